// Stand-in for the uni-app host SDK: the hook the host calls from its Application.onCreate.
package io.dcloud.feature.uniapp;

import android.app.Application;

public interface UniAppHookProxy {
    void onCreate(Application application);

    void onSubProcessCreate(Application application);
}
