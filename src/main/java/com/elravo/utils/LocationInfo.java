package com.elravo.utils;

import com.alibaba.fastjson.JSONObject;

/**
 * A navigation target from JS: latitude, longitude and an optional name; the description is set
 * apart.
 */
public class LocationInfo {

    private final double latitude;
    private final double longitude;
    private final String name;
    private String desc;

    public LocationInfo(JSONObject jso) {
        latitude = jso.getDoubleValue("latitude");
        longitude = jso.getDoubleValue("longitude");
        name = jso.getString("name");
    }

    public void SetDesc(String desc) { this.desc = desc; }

    public double getLatitude() { return latitude; }

    public double getLongitude() { return longitude; }

    public String getDesc() { return desc; }

    public String getName() { return name; }
}
