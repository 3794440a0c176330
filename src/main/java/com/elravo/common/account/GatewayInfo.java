/*
 * Holds Url and Sess under the JSON keys Gateway and Token, plus at most one attached ClientProxy.
 * toJSO nests that proxy's own JSON, including its client object, under client.
 */
package com.elravo.common.account;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.elravo.utils.CJson;

public class GatewayInfo extends CJson {

    @JSONField(name = "Gateway")
    private String                 Url;

    @JSONField(name = "Token")
    private String                 Sess;

    private ClientProxy            _cli;

    /**
     * Replaces any proxy added before.
     */
    public void AddCli(ClientProxy proxy) {
        this._cli = proxy;
    }

    public String getSess() {
        return Sess;
    }

    public String getUrl() {
        return Url;
    }

    public void setSess(String session) {
        this.Sess = session;
    }

    public void setUrl(String url) {
        this.Url = url;
    }

    public JSONObject toJSO() {
        JSONObject  jso = super.toJSO();
        if(_cli!=null){
            jso.put("client",_cli.toJSO());
        }
        return  jso;
    }
}
