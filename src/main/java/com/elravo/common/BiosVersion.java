/*
 * JSON model of a bios version number and build string, read and written under the keys version
 * and build. A copy constructor duplicates both fields, and Parse builds an instance from JSON
 * text through the CJson base.
 */
package com.elravo.common;

import com.alibaba.fastjson.annotation.JSONField;
import com.elravo.utils.CJson;

public class BiosVersion extends CJson {

    @JSONField(name="version")
    private int ver;
    @JSONField(name="build")
    private String Build;

    public BiosVersion(BiosVersion other)
    {   this.ver = other.ver;   this.Build = other.Build;  }

    public BiosVersion(int ver, String build) {
        this.ver = ver;
        Build = build;
    }

    public void setVer(int value) {
        ver = value;
    }

    public int getVer() {
        return ver;
    }

    public void setBuild(String value){   Build = value;    }
    public static BiosVersion  Parse(String json)
    {   return  ToObj(json, BiosVersion.class);  }

    public String getBuild()
    {   return Build;   }
}
