package com.elravo.notify;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class NotifyRulesTest {

    @Test
    public void serviceStartsOnceAndClosesInEachState() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication sa = shadowOf(app);
        touchNotify.notifyBackClass = Activity.class;   // as notifyManager sets it from the main activity
        notifyService.Close(app);                       // nothing started: nothing to stop
        assertNull(sa.getNextStoppedService());

        assertTrue(notifyService.Start(app));
        assertTrue(notifyService.Start(app));           // starting already: no second start
        Intent first = sa.getNextStartedService();
        assertEquals(notifyService.class.getName(), first.getComponent().getClassName());
        assertNull(sa.getNextStartedService());

        // closed before onCreate: WAITCLOSE, the service enters the foreground, stops itself and no start runs meanwhile
        notifyService.Close(app);
        assertFalse(notifyService.Start(app));
        ServiceController<notifyService> sc = Robolectric.buildService(notifyService.class, first).create().startCommand(0, 1);
        assertTrue(shadowOf(sc.get()).isStoppedBySelf());
        assertEquals(1, shadowOf(sc.get()).getLastForegroundNotificationId());   // in the foreground before it stopped
        assertFalse(notifyService.Start(app));
        sc.destroy();

        // once gone it starts again: onCreate puts the welcome in the foreground, Close stops it
        assertTrue(notifyService.Start(app));
        Intent second = sa.getNextStartedService();
        assertNotNull(second);
        sc = Robolectric.buildService(notifyService.class, second).create();
        assertEquals(1, shadowOf(sc.get()).getLastForegroundNotificationId());
        notifyService.Close(app);
        assertSame(second, sa.getNextStoppedService());
        sc.destroy();
        assertTrue(notifyService.Start(app));
        assertNotNull(sa.getNextStartedService());
    }

    @Test
    public void notifyIdsCountFromTheirBases() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(0, touchNotify.GetLocalNotifyId());    // no local channel yet
        touchNotify.InitLocalChannel(app);
        assertEquals(100001, touchNotify.GetLocalNotifyId());
        touchNotify.InitLocalChannel(app);                  // a second init keeps counting
        assertEquals(100002, touchNotify.GetLocalNotifyId());

        touchNotify.InitChannel(app);
        touchNotify.InitChannel(app);
        assertEquals(1001, touchNotify.GetNewNotifyId());
        assertEquals(1002, touchNotify.GetNewNotifyId());
    }
}
