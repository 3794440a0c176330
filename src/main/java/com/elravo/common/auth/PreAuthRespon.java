/*
 * Models the pre-authentication reply: a list of platform strings, an int server type and a URL,
 * read from the platform, svr and url keys on top of what Respon holds. Parse maps parsed JSON
 * text into it through CJson.
 */
package com.elravo.common.auth;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.elravo.utils.BackCode;
import com.elravo.utils.CJson;
import com.elravo.utils.Respon;

public class PreAuthRespon extends Respon {

    public static PreAuthRespon Parse(String data) {
        return CJson.ToObj(JSON.parseObject(data), PreAuthRespon.class);
    }

    public PreAuthRespon() {}

    /**
     * Builds a reply locally without parsing and stores only a back code made from bc and msg. The
     * platform list and URL stay null, and the server type stays 0.
     */
    public PreAuthRespon(int bc, String msg) {
        setBc(BackCode.MakeCode(bc, msg));
    }

    /**
     * 获取
     * @return Platform
     */
    @JSONField(name = "platform")
    public String[] getPlatform() {
        return Platform;
    }

    /**
     * 获取
     * @return SvrType
     */
    @JSONField(name = "svr")
    public int getSvrType() {
        return SvrType;
    }

    /**
     * 获取
     * @return Url
     */
    @JSONField(name = "url")
    public String getUrl() {
        return Url;
    }

    /**
     * 设置
     * @param platform
     */
    @JSONField(name = "platform")
    public void setPlatform(String[] platform) {
        Platform = platform;
    }

    /**
     * 设置
     * @param svrType
     */
    @JSONField(name = "svr")
    public void setSvrType(int svrType) {
        SvrType = svrType;
    }

    /**
     * 设置
     * @param url
     */
    @JSONField(name = "url")
    public void setUrl(String url) {
        Url = url;
    }

    private String[] Platform;
    private int SvrType;
    private String Url;
}
