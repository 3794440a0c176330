/*
 * Extends a device description with two push values, a mode and a token, serialized as push_mode
 * and push_token. Both constructors first copy the given DeviceInfo through its copying
 * constructor. The one-argument form sets both push values to empty strings.
 */
package com.elravo.common.auth;

import com.alibaba.fastjson.annotation.JSONField;
import com.elravo.common.DeviceInfo;

public class AuthDevice extends DeviceInfo {

    public AuthDevice(DeviceInfo s) {
        super(s);
        ptype = "";
        ptoken = "";
    }

    /**
     * Takes type before token; swapping them would put the token under push_mode.
     */
    public AuthDevice(String type, String token, DeviceInfo s) {
        super(s);
        ptype = type;
        ptoken = token;
    }

    /**
     * 获取
     * @return ptoken
     */
    public String getPtoken() {
        return ptoken;
    }


    /**
     * 获取
     * @return ptype
     */
    public String getPtype() {
        return ptype;
    }


    /**
     * 设置
     * @param ptoken
     */
    public void setPtoken(String ptoken) {
        this.ptoken = ptoken;
    }


    /**
     * 设置
     * @param ptype
     */
    public void setPtype(String ptype) {
        this.ptype = ptype;
    }

    @JSONField(name = "push_mode")
    private String ptype;
    @JSONField(name = "push_token")
    private String ptoken;
}
