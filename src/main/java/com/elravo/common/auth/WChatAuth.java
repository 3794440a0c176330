/*
 * Holds a single code string read from the code key; Parse maps JSON text straight into it through
 * CJson.
 */
package com.elravo.common.auth;

import com.alibaba.fastjson.annotation.JSONField;
import com.elravo.utils.CJson;

public class WChatAuth extends CJson {

    public static WChatAuth Parse(String data) {
        return CJson.ToObj(data, WChatAuth.class);
    }

    /**
     * 获取
     * @return Code
     */
    public String getCode() {
        return Code;
    }

    /**
     * 设置
     * @param code
     */
    public void setCode(String code) {
        Code = code;
    }

    @JSONField(name = "code")
    private String Code;
}
