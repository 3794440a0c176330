/*
 * JSON model of an app version string plus a nested bios version, written under the keys app and
 * bios, and used to build a pre-auth request.
 */
package com.elravo.common;

import com.alibaba.fastjson.annotation.JSONField;
import com.elravo.common.auth.PreAuthReq;
import com.elravo.utils.CJson;

public class AppVersion extends CJson {

    @JSONField(name="app")
    private String AppVer;

    @JSONField(name="bios")
    private BiosVersion Bios;

    public void setBios(BiosVersion value){   Bios = value;    }
    public AppVersion(String app_ver, int bios_ver, String bios_build)
    {
        AppVer = app_ver;
        Bios = new BiosVersion(bios_ver, bios_build);
    }

    public void setAppVer(String value){   AppVer = value;    }
    public static AppVersion  Parse(String json)
    {   return  ToObj(json, AppVersion.class);  }

    public PreAuthReq MakePAReq()
    {
        // The request takes the bios number and the app string; Bios must be set, as it is after
        // the three-argument constructor.
        return new PreAuthReq(Bios.getVer(),
                                getAppVer());
    }

    public String getAppVer() {
        return AppVer;
    }

    public BiosVersion getBios() {
        return Bios;
    }
}
