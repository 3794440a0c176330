package com.elravo.bios;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.elravo.base.BiosBase;
import com.elravo.common.FileStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import stub.backend.BackendServer;

/**
 * Plays the uni-app host in tests: one backend stand-in per JVM (each test class runs in its own),
 * the plug-in started as the host starts it, a BiosModule on a host activity, events kept.
 */
public class TestHost {
    public static BackendServer server;
    public final ActivityController<Activity> host;
    public final BiosModule module;
    public final List<Object[]> events = new ArrayList<>();

    public TestHost() throws Exception {
        Server();
        if (BiosBase._pre_auth_addr.isEmpty()) BiosBase._pre_auth_addr = server.Addr() + "/preauth";
        BiosBase._acc_auth_addr = server.Addr() + "/auth";
        new AppHookProxy().onCreate(RuntimeEnvironment.getApplication());
        // The file store keeps the dir of the first test's app; Robolectric drops it after that test.
        new File(FileStore.Get().InternalFilesDir).mkdirs();
        host = Robolectric.buildActivity(Activity.class).setup();
        module = new BiosModule();
        UniSDKInstance page = new UniSDKInstance(host.get()) {
            @Override
            public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
                events.add(new Object[] {eventName, params});
            }
        };
        module.mUniSDKInstance = page;
        module.mWXSDKInstance = page;
    }

    public static BackendServer Server() throws Exception {
        if (server == null) {
            server = new BackendServer();
            server.Start();
        }
        return server;
    }

    /** Signs in as the JS side does, against the stand-in; answers the account. */
    public JSONObject Login() throws InterruptedException {
        Answer ans = new Answer();
        JSONObject ext = new JSONObject();
        ext.put("platform", "guest");
        module.AccountLogin("", ext, ans);
        return ans.Await();
    }

    /** A JS callback that keeps its answer. */
    public static class Answer implements UniJSCallback {
        public JSONObject ans;

        @Override
        public void invoke(Object data) { ans = (JSONObject) data; }

        @Override
        public void invokeAndKeepAlive(Object data) { invoke(data); }

        /** Runs the main looper until the answer is in (the task worker is a real thread). */
        public JSONObject Await() throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (ans == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            return ans;
        }
    }
}
