/*
 * Builds the pre-authentication request from an app string, an int BIOS value, a device id and an
 * OS name, serialized under app, bios, dev and os. ToJson converts through JSON.toJSON instead of
 * the inherited serializer.
 */
package com.elravo.common.auth;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.elravo.common.DeviceInfo;
import com.elravo.utils.CJson;

public class PreAuthReq extends CJson {

    /**
     * Leaves every field at its default: null strings and bios 0.
     */
    public PreAuthReq() { }

    /**
     * Fixes os to Android and takes dev from DeviceInfo.LoginId() at construction time, so only
     * app and bios come from the caller.
     */
    public PreAuthReq(int bios, String app) {
        this.app = app;
        this.bios = bios;
        this.os = "Android";
        this.dev = DeviceInfo.LoginId();
    }

    @Override
    public String ToJson() {
        return ((JSONObject) JSON.toJSON(this)).toJSONString();
    }

    /**
     * 获取
     * @return app
     */
    public String getapp() {
        return app;
    }

    /**
     * 获取
     * @return bios
     */
    public int getbios() {
        return bios;
    }

    /**
     * 获取
     * @return dev
     */
    public String getdev() {
        return dev;
    }

    /**
     * 获取
     * @return os
     */
    public String getos() {
        return os;
    }

    /**
     * 设置
     * @param app
     */
    public void setapp(String app) {
        this.app = app;
    }

    /**
     * 设置
     * @param bios
     */
    public void setbios(int bios) {
        this.bios = bios;
    }

    /**
     * 设置
     * @param dev
     */
    public void setdev(String dev) {
        this.dev = dev;
    }

    /**
     * 设置
     * @param os
     */
    public void setos(String os) {
        this.os = os;
    }

    @JSONField(name = "app")
    private String app;
    @JSONField(name = "bios")
    private int bios;
    @JSONField(name = "dev")
    private String dev;
    @JSONField(name = "os")
    private String os;
}
