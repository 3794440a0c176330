/*
 * Carries just an account's platform and id under the same acc_platform and acc_id keys that
 * LocalAcc uses. LocalAcc.GetInfo builds it, and it holds neither key nor session.
 */
package com.elravo.common.account;

import com.alibaba.fastjson.annotation.JSONField;
import com.elravo.utils.CJson;

public class LocalAccInfo extends CJson {

    private   String            acc_platform;

    private   long              acc_id;

    /**
     * This is the only constructor, so every instance starts with both values given.
     */
    public LocalAccInfo(String platform, long acc_id) {
        this.acc_platform = platform;
        this.acc_id       = acc_id;
    }

    @JSONField(name = "acc_platform")
    public String getPlatform() {
        return acc_platform;
    }

    @JSONField(name = "acc_id")
    public long getAccId() {
        return acc_id;
    }

    @JSONField(name = "acc_platform")
    public void setPlatform(String platform) {
        this.acc_platform = platform;
    }

    @JSONField(name = "acc_id")
    public void setAccId(long acc_id) {
        this.acc_id = acc_id;
    }
}
