package com.elravo.base;

import android.content.Intent;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

/**
 * Request codes of the activities the plug-in started for a result, each with the JS callback
 * that waits for it.
 */
public class ActivityWatch {
    public static final String ANS_CODE = "code";
    public static final String ANS_MSG = "msg";
    public static final String ANS_DATA = "data";

    private static final Map<Integer, UniJSCallback> _watches = new HashMap<>();
    private static int _next_code = 0x5100;

    public static synchronized int Watch(UniJSCallback callback) {
        int code = ++_next_code;
        _watches.put(code, callback);
        return code;
    }

    public static synchronized boolean IsWatchRequest(int requestCode) {
        return _watches.containsKey(requestCode);
    }

    /**
     * The page's answer for the callback of this code, which is then forgotten. A page that set
     * no answer (e.g. closed by back) answers -1.
     */
    public static synchronized UIMsgBlock ActivityBack(int requestCode, int resultCode, Intent data) {
        UniJSCallback callback = _watches.remove(requestCode);
        if (callback == null) return null;
        if (data == null || !data.hasExtra(ANS_CODE)) return new UIMsgBlock(callback, -1, "cancel");
        String js = data.getStringExtra(ANS_DATA);
        return new UIMsgBlock(callback, data.getIntExtra(ANS_CODE, -1), data.getStringExtra(ANS_MSG),
                js == null ? null : JSON.parse(js));
    }
}
