package com.elravo.utils;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Base of the server replies; the back code is under "bc". A reply without "bc" counts as code 0.
 */
public class Respon extends CJson {

    @JSONField(name = "bc")
    private BackCode bc = new BackCode();

    public BackCode getBc() { return bc; }

    public void setBc(BackCode bc) { this.bc = bc; }

    public boolean Success() { return bc.CodeVal() == 0; }
}
