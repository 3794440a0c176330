/*
 * Holds a numeric type under the JSON key type, plus a nested client object that sits outside the
 * annotated mapping and is copied by hand. ToObj reads the object from the source JSON, and toJSO
 * writes it back under the same client key.
 */
package com.elravo.common.account;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.elravo.utils.CJson;

public class ClientProxy extends CJson {

    @JSONField(name = "type")
    private int                 PType;

    private JSONObject          _client;

    /**
     * When CJson's conversion gives null, null is returned and the client object is never read.
     */
    public static ClientProxy ToObj(JSONObject jso){
        ClientProxy proxy=ToObj(jso,ClientProxy.class);
        if(proxy!=null){
            proxy.SetCli(jso.getJSONObject("client"));
        }
        return proxy;
    }

    public JSONObject Cli() {
        return _client;
    }

    public void SetCli(JSONObject cli) {
        this._client = cli;
    }

    public int getPType() {
        return PType;
    }

    public void setPType(int PType) {
        this.PType = PType;
    }

    /**
     * Leaves out the client key entirely when no client is set.
     */
    public JSONObject   toJSO(){
        JSONObject    jso     = super.toJSO();
        if(_client!=null){
            jso.put("client",_client);
        }
        return jso;
    }
}
