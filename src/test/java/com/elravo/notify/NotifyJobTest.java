/*
 * Follows a push from the test server to the screen and back to JS. GetVersion starts
 * notifyService, and login plus the gateway reply give the secret the server queues two pushes
 * under. The service is then built with a one-second timer. While an app activity is in front the
 * ticks post nothing; once the last one stops both pushes are posted as notifications 1001 and
 * 1002. Tapping the first reopens the main activity, closes that notification, sends NotifyComing
 * to JS and leaves type 2 for WakeUp.
 */
package com.elravo.notify;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;
import com.elravo.bios.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NotifyJobTest {

    @Test
    public void polledInBackgroundPostedAndTapReachesJs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestHost host = new TestHost();
        TestHost.Answer ver = new TestHost.Answer();
        host.module.GetVersion(JSONObject.parseObject("{\"build\":\"b\",\"version\":\"1.0\",\"vercode\":1}"), ver);
        assertEquals(0, ver.Await().getIntValue("code"));
        // This start's intent is reused to build the service below.
        Intent svc = shadowOf(app).getNextStartedService();     // the plug-in started its service
        assertEquals(notifyService.class.getName(), svc.getComponent().getClassName());
        TestHost.Answer login = new TestHost.Answer(), gate = new TestHost.Answer();
        host.module.AccountLogin("", null, login);
        assertEquals(0, login.Await().getIntValue("code"));
        host.module.GetGateway(gate);
        String secret = (String) JSONPath.eval(gate.ans, "$.data.client.client.secret");
        TestHost.server.QueuePush(secret, JSONObject.parseObject("{\"title\":\"t1\",\"msg\":\"m1\",\"evt\":\"chat:1\",\"flag\":1,\"type\":2}"));
        TestHost.server.QueuePush(secret, JSONObject.parseObject("{\"title\":\"t2\",\"msg\":\"m2\",\"evt\":\"chat:2\",\"flag\":1,\"type\":2}"));

        // Static timer settings, set before the service is built: the first tick at once, then one
        // each second.
        notifyTimer.delaySec = 0;
        notifyTimer.periodSec = 1;
        ServiceController<notifyService> sc = Robolectric.buildService(notifyService.class, svc).create().startCommand(0, 1);
        ShadowNotificationManager snm = shadowOf(app.getSystemService(NotificationManager.class));
        // Waits up to 300 × 20 ms, 6 seconds, for two ticks.
        for (int i = 0; i < 300 && sc.get().timerCounter < 2; ++i) Thread.sleep(20);
        assertTrue(sc.get().timerCounter >= 2);                 // two ticks while active: nothing polled
        assertNull(snm.getNotification(1001));

        // moving on to another activity of the app keeps it active: still nothing polled
        ActivityController<Activity> next = Robolectric.buildActivity(Activity.class);
        // Pause, set up the next activity, then stop: the order of an activity switch on Android,
        // so one activity is always started.
        host.host.pause();
        next.setup();
        host.host.stop();
        int ticks = sc.get().timerCounter;
        for (int i = 0; i < 300 && sc.get().timerCounter < ticks + 2; ++i) Thread.sleep(20);
        assertNull(snm.getNotification(1001));

        next.pause().stop();
        // Waiting for 1002 covers both pushes, since the second is posted under that id.
        for (int i = 0; i < 300 && snm.getNotification(1002) == null; ++i) Thread.sleep(20);
        Notification n = snm.getNotification(1001);
        assertEquals("t1", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("m2", snm.getNotification(1002).extras.getString(Notification.EXTRA_TEXT));

        // the tap reaches the single-top main activity; the host gives it the tap's intent (onNewIntent)
        n.contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(host.host.get().getClass().getName(), tap.getComponent().getClassName());
        host.host.get().setIntent(tap);
        host.host.start().resume();
        assertNull(snm.getNotification(1001));                  // the tapped one is closed
        Object[] evt = host.events.get(host.events.size() - 1);
        assertEquals("NotifyComing", evt[0]);
        assertEquals("chat:1", ((JSONObject) ((Map<?, ?>) evt[1]).get("data")).getString("evt"));
        TestHost.Answer wake = new TestHost.Answer();
        host.module.WakeUp(wake);
        // WakeUp reports the type 2 carried by the tapped push.
        assertEquals(2, wake.Await().getJSONObject("data").getIntValue("type"));
        sc.destroy();
    }
}
