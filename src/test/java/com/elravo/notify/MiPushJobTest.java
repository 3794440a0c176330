/*
 * Checks the MiPush path: with the device manufacturer faked and MiPush parameters set, GetVersion
 * registers once with the app id and key split at "|" and starts no poll service. A register
 * broadcast then stores the registration id, and login sets the MiPush user account to the account
 * id. A pass-through message raises no event, and a clicked one reaches JS as NotifyComing and
 * sets the type WakeUp reports.
 */
package com.elravo.notify;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.elravo.base.BiosBase;
import com.elravo.bios.TestHost;
import com.elravo.notify.mipush.MPManager;
import com.elravo.notify.mipush.MPReceiver;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MiPushJobTest {

    /**
     * kv holds extra names and values in pairs, so its length must be even; a register broadcast
     * also carries ["reg-7"] as arguments, and idling the main looper runs the receiver before
     * Deliver returns.
     */
    private static void Deliver(Application app, String type, String... kv) {
        Intent it = new Intent(app, MPReceiver.class).putExtra("type", type);
        for (int i = 0; i < kv.length; i += 2) it.putExtra(kv[i], kv[i + 1]);
        if (type.equals("register"))
            it.putStringArrayListExtra("arguments", new ArrayList<>(List.of("reg-7")));
        app.sendBroadcast(it);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void registersSetsAccountAndMessageReachesJs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowBuild.setManufacturer("Xiaomi");
        BiosBase._mipush_paras = "appid|appkey";
        TestHost host = new TestHost();
        TestHost.Answer ver = new TestHost.Answer();
        host.module.GetVersion(JSONObject.parseObject("{\"build\":\"b\",\"version\":\"1.0\",\"vercode\":1}"), ver);
        assertEquals(0, ver.Await().getIntValue("code"));
        assertEquals(1, MiPushClient.getRegisterCount());
        assertEquals("appid", MiPushClient.getAppId());
        assertEquals("appkey", MiPushClient.getAppKey());
        assertNull(shadowOf(app).getNextStartedService());      // MiPush instead of the poll service

        Deliver(app, "register", "command", MiPushClient.COMMAND_REGISTER);
        assertEquals("reg-7", MPManager.RegId());
        TestHost.Answer login = new TestHost.Answer();
        host.module.AccountLogin("", null, login);
        assertEquals(0, login.Await().getIntValue("code"));
        // The MiPush account must equal the AccountId in the login reply's data.
        assertEquals(login.ans.getJSONObject("data").getString("AccountId"), MiPushClient.getUserAccount());

        int before = host.events.size();
        Deliver(app, "pass", "content", "{\"evt\":\"x\"}");     // pass-through: only logged
        assertEquals(before, host.events.size());
        Deliver(app, "clicked", "content", "{\"evt\":\"chat:9\",\"flag\":1,\"type\":3}");
        Object[] evt = host.events.get(host.events.size() - 1);
        assertEquals("NotifyComing", evt[0]);
        assertEquals("chat:9", ((JSONObject) ((Map<?, ?>) evt[1]).get("data")).getString("evt"));
        TestHost.Answer wake = new TestHost.Answer();
        host.module.WakeUp(wake);
        // WakeUp reports the type 3 sent in the clicked message.
        assertEquals(3, wake.Await().getJSONObject("data").getIntValue("type"));
    }
}
