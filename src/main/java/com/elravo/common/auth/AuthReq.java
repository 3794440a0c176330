/*
 * Wraps an AuthBase and an optional account token into an authentication request, serialized under
 * base and token. An extra auth object stored by AddAuth is merged in under the auth key only when
 * ToJson runs.
 */
package com.elravo.common.auth;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.elravo.common.account.LocalAcc;
import com.elravo.utils.CJson;

public class AuthReq extends CJson {

    public AuthReq(AuthBase b) { Base = b; }

    public void AddAuth(JSONObject a) { _auth = a; }

    public JSONObject Auth() { return _auth; }

    @Override
    public String ToJson() {
        // With no auth object the inherited serializer is used unchanged; otherwise the bean
        // becomes a JSONObject and auth is added by hand, since _auth has no getter or annotation.
        if (_auth == null) { return super.ToJson(); }
        JSONObject object = (JSONObject) JSON.toJSON(this);
        object.put("auth", _auth);
        return object.toJSONString();
    }

    /**
     * 获取
     * @return Base
     */
    public AuthBase getBase() {
        return Base;
    }

    /**
     * 获取
     * @return Token
     */
    public JSONObject getToken() {
        return Token;
    }

    /**
     * 设置
     * @param base
     */
    public void setBase(AuthBase base) {
        Base = base;
    }

    /**
     * 设置
     * @param acc
     */
    public void setToken(LocalAcc acc) {
        // Stores the result of acc.LocalJson(), so acc must not be null.
        Token = acc.LocalJson();
    }

    @JSONField(name = "token")
    private JSONObject Token;
    @JSONField(name = "base")
    private AuthBase Base;

    private JSONObject _auth;
}
