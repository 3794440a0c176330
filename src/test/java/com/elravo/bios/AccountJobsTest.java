/*
 * Drives BiosModule through a TestHost built per test, checking the answers its calls put into
 * TestHost.Answer. Tests run in name order from a_ to e_: start and account state, a refused
 * login, relink and logout, platform bind and unbind, then local files, navigation and the gesture
 * bar. Answers read through Await are waited for; the others are read from ans right after the
 * call.
 */
package com.elravo.bios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.elravo.common.AccountMgr;
import com.elravo.common.AsyncTasks;
import com.elravo.common.FileStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

import java.util.Base64;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import io.dcloud.feature.uniapp.UniSDKInstance;

/**
 * Start, version check, account calls, local file, navigation and gesture bar through BiosModule
 * as the host calls it, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AccountJobsTest {

    @Test
    public void a_startVersionLoginAndAccountState() throws Exception {
        TestHost t = new TestHost();
        // The start ran before any activity: stores are up, the portrait lock reached the main activity.
        assertNotNull(FileStore.Get());
        assertNotNull(AsyncTasks.Get());
        // A worker starts again after a stop, and takes a task given right after its start.
        AsyncTasks worker = new AsyncTasks(AsyncTasks.BHDL());
        worker.Restart();
        worker.Stop();
        // The pause lets the first stop take effect before the worker is restarted.
        Thread.sleep(200);
        worker.Restart();
        // The latch is counted down only by callBack, so an await that succeeds proves callBack
        // ran within 5 s.
        CountDownLatch ran = new CountDownLatch(1);
        // InsertTask answers 0 when it takes the task.
        assertEquals(0, worker.InsertTask(new AsyncTasks.TaskBody(new AsyncTasks.TaskCallback() {
            public void callBack(AsyncTasks.TaskBase task) { ran.countDown(); }
            public void onError(AsyncTasks.TaskBase task, int code) { }
        }) {
            public String TaskType() { return "test"; }
            public int DoTask() { return 0; }
        }));
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        // Stopped so that the worker does not outlive the test.
        worker.Stop();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, t.host.get().getRequestedOrientation());
        TestHost.Answer acc = new TestHost.Answer();
        t.module.GetAccount(acc);
        // Before any login, GetAccount answers -1.
        assertEquals(-1, acc.ans.getIntValue("code"));

        TestHost.Answer ver = new TestHost.Answer();
        // With build, version and vercode given, the answer gives the auth url under the server's
        // address and "guest" as the first platform.
        t.module.GetVersion(JSONObject.parseObject("{\"build\":\"b1\",\"version\":\"1.2.0\",\"vercode\":120}"), ver);
        JSONObject pre = ver.Await();
        assertEquals(0, pre.getIntValue("code"));
        assertEquals(TestHost.server.Addr() + "/auth", pre.getJSONObject("data").getString("url"));
        assertEquals("guest", pre.getJSONObject("data").getJSONArray("platform").getString(0));
        ver = new TestHost.Answer();
        t.module.GetVersion(JSONObject.parseObject("{\"build\":\"b1\"}"), ver);    // no version: pre-auth still runs
        assertEquals(0, ver.Await().getIntValue("code"));

        // The AccountId of this login is the uid later compared with GetAccount as a string and
        // with LocalAcc as a long.
        JSONObject login = t.Login();
        assertEquals(0, login.getIntValue("code"));
        String uid = login.getJSONObject("data").getString("AccountId");
        TestHost.Answer roster = new TestHost.Answer();
        // The roster loads once an account is logged in.
        t.module.ImLoadRoster("{}", roster);
        assertTrue(roster.Await().getJSONObject("data").containsKey("roster"));

        acc = new TestHost.Answer();
        t.module.GetAccount(acc);
        assertEquals(uid, acc.ans.getJSONObject("data").getString("AccountId"));
        TestHost.Answer gw = new TestHost.Answer();
        t.module.GetGateway(gw);
        // The gateway is the server's address plus "/gate".
        assertEquals(TestHost.server.Addr() + "/gate", gw.ans.getJSONObject("data").getString("Gateway"));
        TestHost.Answer local = new TestHost.Answer();
        t.module.LocalAcc(local);
        assertEquals(Long.parseLong(uid), local.ans.getJSONObject("data").getLongValue("acc_id"));
        TestHost.Answer page = new TestHost.Answer();
        t.module.GetAppPage(page);
        // The app page after login is "home".
        assertEquals("home", page.ans.getJSONObject("data").getString("page"));
    }

    @Test
    public void b_refusedLoginKeepsTheStoredAccount() throws Exception {
        TestHost t = new TestHost();
        t.Login();
        String key = AccountMgr.Get().GetLocalAcc().getAccKey();
        TestHost.Answer ans = new TestHost.Answer();
        // Port 1 on the local host refuses the login, which answers -1; the stored account key
        // must be unchanged afterwards.
        t.module.AccountLogin("http://127.0.0.1:1/auth", null, ans);
        assertEquals(-1, ans.Await().getIntValue("code"));
        assertEquals(key, AccountMgr.Get().GetLocalAcc().getAccKey());
    }

    @Test
    public void c_relinkAndSecondLoginUseTheStoredKeyLogoutClearsIt() throws Exception {
        TestHost t = new TestHost();
        String uid = t.Login().getJSONObject("data").getString("AccountId");
        // A second login answers the same AccountId, and so does a relink.
        assertEquals(uid, t.Login().getJSONObject("data").getString("AccountId"));
        TestHost.Answer relink = new TestHost.Answer();
        t.module.AccountRelink(relink);
        assertEquals(uid, relink.Await().getJSONObject("data").getString("AccountId"));

        TestHost.Answer out = new TestHost.Answer();
        t.module.AccountLogout(out);
        assertEquals(0, out.Await().getIntValue("code"));
        // Logout drops the stored account and the online state, so the relink after it answers
        // 2001 and the next login gets a new id.
        assertFalse(AccountMgr.Get().HaveLocalAcc());
        assertFalse(AccountMgr.Get().IsOnline());
        relink = new TestHost.Answer();
        t.module.AccountRelink(relink);
        assertEquals(2001, relink.Await().getIntValue("code"));
        assertNotEquals(uid, t.Login().getJSONObject("data").getString("AccountId"));
    }

    @Test
    public void d_bindAddsAndUnbindRemovesThePlatform() throws Exception {
        TestHost t = new TestHost();
        t.Login();
        JSONObject auth = JSONObject.parseObject("{\"code\":\"c1\"}");
        TestHost.Answer bind = new TestHost.Answer();
        t.module.AccountBind("phone", auth, true, bind);
        // Binding "phone" adds it to Binds and CheckPlatformBind sees it; binding it again answers
        // 2002.
        assertTrue(bind.Await().getJSONObject("data").getJSONArray("Binds").contains("phone"));
        assertTrue(AccountMgr.Get().CheckPlatformBind("phone"));
        bind = new TestHost.Answer();
        t.module.AccountBind("phone", auth, true, bind);
        assertEquals(2002, bind.Await().getIntValue("code"));
        TestHost.Answer unbind = new TestHost.Answer();
        // Unbinding removes it, and unbinding it again answers 2003.
        t.module.AccountBind("phone", auth, false, unbind);
        assertFalse(unbind.Await().getJSONObject("data").getJSONArray("Binds").contains("phone"));
        unbind = new TestHost.Answer();
        t.module.AccountBind("phone", auth, false, unbind);
        assertEquals(2003, unbind.Await().getIntValue("code"));
    }

    @Test
    public void e_localFileNavigateAndGestureBar() throws Exception {
        TestHost t = new TestHost();
        FileStore fs = FileStore.Get();
        String path = fs.GetPath("pic.png", false);
        // Three bytes are written, so LocalFile must answer with their Base64 form under data.
        fs.WriteFile(path, new byte[] {1, 2, 3});
        TestHost.Answer file = new TestHost.Answer();
        t.module.LocalFile("file://" + path, file);
        assertEquals(Base64.getEncoder().encodeToString(new byte[] {1, 2, 3}), file.Await().getJSONObject("data").getString("data"));
        int fds = new java.io.File("/proc/self/fd").list().length;     // a read keeps no file open
        for (int i = 0; i < 50; ++i) fs.GetFileData(path);
        // Allows up to 9 descriptors opened elsewhere; 50 reads that each left one open would
        // exceed that.
        assertTrue(new java.io.File("/proc/self/fd").list().length < fds + 10);
        file = new TestHost.Answer();
        t.module.LocalFile("file://" + path + ".none", file);
        // A path with no file behind it answers FS_ERR_FILE_NOT_FIND, and an https url is refused
        // with -1.
        assertEquals(FileStore.FS_ERR_FILE_NOT_FIND, file.Await().getIntValue("code"));
        file = new TestHost.Answer();
        t.module.LocalFile("https://host/x.png", file);
        assertEquals(-1, file.Await().getIntValue("code"));

        JSONObject nav = JSONObject.parseObject("{\"desc\":\"home\",\"map\":0}");
        TestHost.Answer go = new TestHost.Answer();
        t.module.NavigateTo(nav, go);
        // With no "postion" object, NavigateTo answers -1.
        assertEquals(-1, go.ans.getIntValue("code"));
        nav.put("postion", JSONObject.parseObject("{\"latitude\":31.2,\"longitude\":121.5}"));
        go = new TestHost.Answer();
        t.module.NavigateTo(nav, go);
        // With a position but no app to handle the geo intent, it answers -3.
        assertEquals(-3, go.ans.getIntValue("code"));
        ResolveInfo map = new ResolveInfo();
        map.activityInfo = new ActivityInfo();
        map.activityInfo.packageName = "com.example.maps";
        map.activityInfo.name = "Map";
        // The registered intent must equal the one NavigateTo builds, geo:lat,lng?q=lat,lng(desc),
        // for the package manager shadow to resolve it.
        Intent geo = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("geo:31.2,121.5?q=31.2,121.5(home)"));
        shadowOf(t.host.get().getPackageManager()).addResolveInfoForIntent(geo, map);
        go = new TestHost.Answer();
        t.module.NavigateTo(nav, go);
        assertEquals(0, go.ans.getIntValue("code"));
        // The started intent names the resolved package.
        assertEquals("com.example.maps", shadowOf(t.host.get()).getNextStartedActivity().getPackage());

        TestHost.Answer bar = new TestHost.Answer();
        t.module.ShowGestureBar(false, bar);
        assertEquals(0, bar.ans.getIntValue("code"));
        // ShowGestureBar(false) sets SYSTEM_UI_FLAG_HIDE_NAVIGATION on the host's decor view.
        assertTrue((t.host.get().getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
        BiosModule noPage = new BiosModule();
        // A module built on UniSDKInstance(null) has no host page, and ShowGestureBar answers -1
        // on it.
        noPage.mWXSDKInstance = new UniSDKInstance(null);
        bar = new TestHost.Answer();
        noPage.ShowGestureBar(true, bar);
        assertEquals(-1, bar.ans.getIntValue("code"));
    }
}
