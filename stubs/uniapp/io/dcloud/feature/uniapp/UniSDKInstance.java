// Stand-in for the uni-app host SDK: the page instance a module belongs to. The host (here the
// example or a test) subclasses it to receive global events.
package io.dcloud.feature.uniapp;

import android.content.Context;

import java.util.Map;

public class UniSDKInstance {
    private final Context context;

    public UniSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
    }
}
