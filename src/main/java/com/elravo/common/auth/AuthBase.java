/*
 * Holds the base block of an authentication request: an int flag, a platform string, the app and
 * BIOS versions taken from an AppVersion, the device description and a guide string. The field
 * annotations serialize these under the keys flag, platform, version, bios, device_info and guide.
 * Both constructors read the version object at once, so it must not be null; later setters replace
 * single fields.
 */
package com.elravo.common.auth;

import com.alibaba.fastjson.annotation.JSONField;
import com.elravo.common.AppVersion;
import com.elravo.common.BiosVersion;
import com.elravo.utils.CJson;

public class AuthBase extends CJson {

    /**
     * Takes the guide from the caller; the other constructor differs only in setting it to an
     * empty string.
     */
    public AuthBase(int flag, String platform, String guide,
            AuthDevice device, AppVersion version)
    {
        Flag = flag;
        PF = platform;
        Ver = version.getAppVer();
        Bios = version.getBios();
        Device = device;
        Guide = guide;
    }

    /**
     * Guide starts as an empty string, not null, when no guide is given.
     */
    public AuthBase(int flag, String platform, AuthDevice device, AppVersion version) {
        Flag = flag;
        PF = platform;
        Ver = version.getAppVer();
        Bios = version.getBios();
        Device = device;
        Guide = "";
    }


    /**
     * 获取
     * @return Bios
     */
    public BiosVersion getBios() {
        return Bios;
    }

    /**
     * 获取
     * @return Device
     */
    public AuthDevice getDevice() {
        return Device;
    }

    /**
     * 获取
     * @return Flag
     */
    public int getFlag() {
        return Flag;
    }


    /**
     * 获取
     * @return Guide
     */
    public String getGuide() {
        return Guide;
    }


    /**
     * 获取
     * @return PF
     */
    public String getPF() {
        return PF;
    }


    /**
     * 获取
     * @return Ver
     */
    public String getVer() {
        return Ver;
    }


    /**
     * 设置
     * @param bios
     */
    public void setBios(BiosVersion bios) {
        Bios = bios;
    }


    /**
     * 设置
     * @param device
     */
    public void setDevice(AuthDevice device) {
        Device = device;
    }


    /**
     * 设置
     * @param flag
     */
    public void setFlag(int flag) {
        Flag = flag;
    }


    /**
     * 设置
     * @param guide
     */
    public void setGuide(String guide) {
        Guide = guide;
    }


    /**
     * 设置
     * @param PF
     */
    public void setPF(String PF) {
        this.PF = PF;
    }


    /**
     * 设置
     * @param Ver
     */
    public void setVer(String Ver) {
        this.Ver = Ver;
    }

    /**
     * Field names differ from the wire keys; for example, PF is written as platform and Device as
     * device_info.
     */
    @JSONField(name = "flag")
    private int Flag;
    @JSONField(name = "platform")
    private String PF;
    @JSONField(name = "version")
    private String Ver;
    @JSONField(name = "bios")
    private BiosVersion Bios;
    @JSONField(name = "device_info")
    private AuthDevice Device;
    @JSONField(name = "guide")
    private String Guide;
}
