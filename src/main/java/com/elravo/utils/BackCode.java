/*
 * Reply status bound by fastjson to "code" and "msg", which stay 0 and "" when the keys are
 * absent.
 */
package com.elravo.utils;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * The back code of a reply: {"code":int,"msg":String}. 0 means success.
 */
public class BackCode extends CJson {

    @JSONField(name = "code")
    private int code = 0;

    @JSONField(name = "msg")
    private String msg = "";

    public BackCode() { }

    public static BackCode MakeCode(int code, String msg) {
        BackCode bc = new BackCode();
        bc.code = code;
        bc.msg = msg;
        return bc;
    }

    /**
     * CodeVal and getCode give the same value; getCode is the one shaped as a bean getter.
     */
    public int CodeVal() { return code; }

    public int getCode() { return code; }

    public String getMsg() { return msg; }
}
