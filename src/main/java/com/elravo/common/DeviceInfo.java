/*
 * Describes the device for JSON exchange: a persistent login id, maker, model, OS name and
 * version, and the default locale's country and language. The static helpers read android.os.Build
 * directly. LoginId also reads and writes a file through the FileStore singleton. The fill
 * constructor gathers every field at once, the empty one leaves them null for Parse or the
 * setters, and the copy constructor copies each field.
 */
package com.elravo.common;

import android.os.Build;

import com.alibaba.fastjson.annotation.JSONField;
import com.elravo.utils.CJson;

import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

public class DeviceInfo extends CJson {

    @JSONField(name="deviceid")
    private String Id;
    @JSONField(name="device_type")
    private String Type;
    @JSONField(name="device_name")
    private String Name;
    @JSONField(name="os_type")
    private String OS;
    @JSONField(name="os_version")
    private String OSVer;
    @JSONField(name="country")
    private String Country;
    @JSONField(name="language")
    private String Language;

    /**
     * Name of the file, passed to FileStore with false for both reading and writing, that keeps
     * the login id between runs.
     */
    protected static String _login_file= "login-identifier.txt";

    public static String DeviceKey()
    {  return Build.MODEL;    }

    public static String DeviceType()
    {   return Build.MANUFACTURER;  }

    /** 返回本地唯一标识，第一次调用时并创建 */
    public static String LoginId()
    {
        FileStore ds = FileStore.Get();
        String login_id = ds.GetFile( _login_file, false );

        // When the stored content is empty, a new id of "adr_" plus a random UUID is written, so
        // later calls return the same value.
        if( Objects.equals(login_id, "") )
        {
            login_id = "adr_" + UUID.randomUUID().toString();
            ds.WriteFile ( ds.GetPath(_login_file, false), login_id );
        }
        return login_id;
    }

    /** 返回终端信息描述字符串，包括终端名称和操作系统*/
    public static String Model ()
    {  return "(" + Build.MANUFACTURER + ")" + Build.MODEL;    }

    /** 返回操作系统版本号*/
    public static String OSVersion ()
    {   return Build.VERSION.RELEASE;   }

    public  DeviceInfo ( boolean fill )
    {
        if( fill )
        {
            // LoginId may create and store a new id here on first use.
            setId( LoginId() );
            setName(Build.MODEL);
            setType(Build.MANUFACTURER);
            setOS("Android");
            setOSVer( Build.VERSION.RELEASE );

            Locale locale = Locale.getDefault();
            setCountry( locale.getCountry() );
            setLanguage( locale.getLanguage() );
        }
    }

    public DeviceInfo ()
    {   }

    public DeviceInfo (DeviceInfo info)
    {
        setId(info.getId());
        setName(info.getName());
        setType(info.getType());
        setOS(info.getOS());
        setOSVer(info.getOSVer());
        setCountry(info.getCountry());
        setLanguage(info.getLanguage());
    }

    public static DeviceInfo Parse(String json)
    {   return  ToObj(json, DeviceInfo.class);  }

    public String getId()
    {   return Id;   }
    public void setId(String value){   Id = value;    }
    public String getType() {   return Type;   }
    public void setType(String type) {   Type = type;   }
    public String getName() {   return Name;  }
    public void setName(String name) {   Name = name; }
    public String getOS() {   return OS;    }
    public void setOS(String os) {   OS = os;  }
    public String getOSVer() {  return OSVer;    }
    public void setOSVer(String ver) { OSVer = ver; }
    public String getCountry() {   return Country;  }
    public void setCountry(String country) { Country = country;  }
    public String getLanguage() {   return Language;   }
    public void setLanguage(String language) {   Language = language;    }
}
