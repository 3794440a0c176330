/*
 * Builds the {"code","msg","data"} object that a JS callback receives. The constructors fill it,
 * Send hands it to the callback, and the SendBack helpers build and send in one step. Pages build
 * blocks without a callback and read Ans() to put the answer into their result intent.
 */
package com.elravo.base;

import com.alibaba.fastjson.JSONObject;
import com.elravo.utils.CJson;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

/**
 * One answer to a JS call: {"code", "msg", "data"}. A CJson data object is sent as its JSON.
 */
public class UIMsgBlock {
    private final UniJSCallback _callback;
    private final JSONObject _ans = new JSONObject();

    public UIMsgBlock(UniJSCallback callback, int code, String msg, Object data) {
        _callback = callback;
        _ans.put("code", code);
        _ans.put("msg", msg);
        // A CJson value is stored as its toJSO() object; any other data is stored as given.
        _ans.put("data", data instanceof CJson ? ((CJson) data).toJSO() : data);
    }

    public UIMsgBlock(UniJSCallback callback, int code, String msg) {
        this(callback, code, msg, null);
    }

    /**
     * Data answers always carry code 0 and msg "success".
     */
    public UIMsgBlock(UniJSCallback callback, JSONObject data) {
        this(callback, 0, "success", data);
    }

    public static UIMsgBlock StandAns(JSONObject data) {
        return new UIMsgBlock(null, data);
    }

    public static void SendBack(UniJSCallback callback, int code, String msg, Object data) {
        new UIMsgBlock(callback, code, msg, data).Send();
    }

    public static void SendBack(UniJSCallback callback, int code, String msg) {
        SendBack(callback, code, msg, null);
    }

    public static void SendBack(UniJSCallback callback, int code, JSONObject data) {
        SendBack(callback, code, "success", data);
    }

    public static void SendBack(UniJSCallback callback, Object data) {
        SendBack(callback, 0, "success", data);
    }

    public JSONObject Ans() {
        return _ans;
    }

    public void Send() {
        // With a null callback, as from StandAns or ErrorBack, nothing is sent.
        if (_callback != null) _callback.invoke(_ans);
    }
}
