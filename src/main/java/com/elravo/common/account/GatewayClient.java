/*
 * Pairs Addr with Token, which CJson maps to the JSON keys url and secret.
 */
package com.elravo.common.account;

import com.alibaba.fastjson.annotation.JSONField;
import com.elravo.utils.CJson;

public class GatewayClient extends CJson {
    @JSONField(name = "url")
    private String                 Addr;

    @JSONField(name = "secret")
    private String                 Token;

    public String getAddr() {
        return Addr;
    }

    public String getToken() {
        return Token;
    }

    public void setAddr(String Addr) {
        this.Addr = Addr;
    }

    public void setToken(String Token) {
        this.Token = Token;
    }
}
