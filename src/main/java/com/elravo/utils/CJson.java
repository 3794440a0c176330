package com.elravo.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

/**
 * Base of the wire objects. Binding goes through fastjson, so @JSONField on fields and on
 * accessors (whatever their names) decides the keys; private fields bind by their own annotation
 * (UserInfo's "nick" on Name). ToObj needs a no-arg constructor.
 */
public abstract class CJson {

    public static <T> T ToObj(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz, Feature.SupportNonPublicField);
    }

    public static <T> T ToObj(JSONObject jso, Class<T> clazz) {
        return ToObj(jso.toJSONString(), clazz);
    }

    public String ToJson() {
        return JSON.toJSONString(this);
    }

    public JSONObject toJSO() {
        return (JSONObject) JSON.toJSON(this);
    }
}
