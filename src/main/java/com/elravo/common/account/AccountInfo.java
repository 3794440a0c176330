/*
 * Holds an account profile that CJson converts to and from JSON, with each @JSONField naming the
 * key for a private field: Id under AccountId, Name under Nick, PF under AccPlatform, Icon under
 * Head and Dev under Model.
 */
package com.elravo.common.account;

import com.alibaba.fastjson.annotation.JSONField;
import com.elravo.utils.CJson;

public class AccountInfo extends CJson {

    @JSONField(name = "AccountId")
    private  String                Id;

    @JSONField(name = "Nick")
    private  String                Name;

    @JSONField(name = "Attr")
    private  String                Attr;

    @JSONField(name = "AccPlatform")
    private  String                PF;

    @JSONField(name = "Head")
    private  String                Icon;

    @JSONField(name = "Model")
    private  String                Dev;

    /**
     * Binds is an array of strings under the Binds key. The getter and setter hand over the array
     * itself, so changes made through either one reach this object.
     */
    @JSONField(name = "Binds")
    private  String[]               Binds;

    public String getId() {
        return Id;
    }

    public String getName() {
        return Name;
    }

    public String getAttr() {
        return Attr;
    }

    public String getPF() {
        return PF;
    }

    public String getIcon() {
        return Icon;
    }

    public String getDev() {
        return Dev;
    }

    public String[] getBinds() {
        return Binds;
    }

    public void setId(String id) {
        Id = id;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setAttr(String attr) {
        Attr = attr;
    }

    public void setPF(String pf) {
        PF = pf;
    }

    public void setIcon(String icon) {
        Icon = icon;
    }

    public void setDev(String dev) {
        Dev = dev;
    }

    public void setBinds(String[] binds) {
        Binds = binds;
    }
}
