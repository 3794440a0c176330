/*
 * Hooks the uni-app application startup: on main-process creation it logs the build type and
 * library package, then initialises the shared bios state via BiosModule.InitModule; sub-process
 * creation does nothing.
 */
package com.elravo.bios;

import android.app.Application;
import android.util.Log;

import io.dcloud.feature.uniapp.UniAppHookProxy;

public class AppHookProxy implements UniAppHookProxy {

    @Override
    public void onCreate(Application application) {
        Log.d("uni","call AppHookProxy.onCreate type:"+BuildConfig.BUILD_TYPE+" lib:"+BuildConfig.LIBRARY_PACKAGE_NAME);
        BiosModule.InitModule(application);
    }

    @Override
    public void onSubProcessCreate(Application application) {}
}
