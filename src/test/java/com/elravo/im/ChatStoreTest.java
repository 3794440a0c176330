/*
 * Exercises ChatMgr's chat store through its JSON entry points, with Call routing a job name to
 * one method and the tests reading fields back from its reply. Each test builds pages and messages
 * with OldPage and Msgs and saves them. It then waits with Drain for the background file saves,
 * and often builds a new ChatMgr on the same uid to check what comes back from disk. The checks
 * cover the rolling day page and the 90-page queue, reading older pages by flag, discarded and
 * removed messages losing their Info, roster attributes and unread counts, and the friends list.
 */
package com.elravo.im;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elravo.base.BiosHandler;
import com.elravo.common.AsyncTasks;
import com.elravo.common.FileStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Instant;
import java.time.LocalDate;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ChatStoreTest {
    /**
     * Shared by every test: logging is discarded, internal and external storage both resolve to
     * the Robolectric application's files directory, and there is no current activity.
     */
    static final BiosHandler HLR = new BiosHandler() {
        public void VLog(String log) {}
        public void DLog(String log) {}
        public void WLog(String log) {}
        public String internal() { return RuntimeEnvironment.getApplication().getFilesDir().getPath(); }
        public String External() { return internal(); }
        public Application getApplication() { return RuntimeEnvironment.getApplication(); }
        public Context GetContext() { return getApplication(); }
        public Activity CurActivity() { return null; }
    };
    /**
     * A fresh uid per test from System.nanoTime puts each test's page files under their own
     * chat/<uid>/ directory, so files left by one test are not read by the next.
     */
    long uid;
    ChatMgr mgr;
    /**
     * Messages are stamped a few seconds before this, so the checks below find them on today's
     * page.
     */
    final long now = Instant.now().getEpochSecond();
    final String today = ChatRoster.MakePageFlag();

    @Before
    public void setUp() {
        // FileStore.Create comes first because Drain, PageFile and the directory made below all go
        // through FileStore.Get().
        FileStore.Create(HLR);
        AsyncTasks.Get(HLR);
        new File(FileStore.Get().InternalFilesDir).mkdirs();
        uid = System.nanoTime();
        mgr = new ChatMgr(uid, HLR);
    }

    /** Waits until the worker has run every save queued so far. */
    static void Drain() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // AsyncSaveFile gives nonzero when it does not take the save, so the marker is retried
        // every 5 ms until it is queued; the latch is released from onError, the only callback
        // this marker overrides.
        while (FileStore.Get().AsyncSaveFile("im_drain", false, new byte[] {1}, true, new FileStore.SaveFileCallBack() {
            public void onError(AsyncTasks.TaskBase t, int err) { done.countDown(); }
        }) != 0) Thread.sleep(5);
        // Fails the test if the marker save has not reported back within 5 seconds.
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    File PageFile(String flag) {
        // For flag 2000-01-01 the path is InternalFilesDir followed by chat/<uid>/2000-01-01_page.
        return new File(FileStore.Get().InternalFilesDir + "chat/" + uid + "/" + flag + "_page");
    }

    JSONObject Call(String job, String param) {
        JSONObject out = new JSONObject();
        // Each job writes its reply into out; any name not listed, such as "load" in the friends
        // test, falls through to GetFriends.
        switch (job) {
            case "save": mgr.AddChatInfos(param, out); break;
            case "read": mgr.GetMeetChatInfos(param, out); break;
            case "roster": mgr.GetAbstract(param, out); break;
            case "attr": mgr.SetAbsAttr(param, out); break;
            case "unread": mgr.ClearMeetChatUnRead(param, out); break;
            case "remove": mgr.RemoveAbstractAndHistory(param, out); break;
            case "friends": mgr.SaveFriends(param, out); break;
            default: mgr.GetFriends(param, out);
        }
        return out;
    }

    /**
     * Each id becomes a text message from meet with Say "s-<id>" and Info "i-<id>", and times
     * count up by one; Msgs("bob", 2, now - 5, "m1", "m2") stamps m1 at now-5 and m2 at now-4 and
     * sends count 2.
     */
    String Msgs(String meet, int count, long time, String... ids) {
        JSONArray msgs = new JSONArray();
        for (String id : ids) {
            msgs.add(JSONObject.parseObject("{\"MsgId\":\"" + id + "\",\"FromId\":\"" + meet + "\",\"Stat\":1,\"Say\":\"s-" + id
                    + "\",\"Time\":" + (time++) + ",\"MsgType\":\"text\",\"Info\":\"i-" + id + "\"}"));
        }
        return "{\"meet\":\"" + meet + "\",\"count\":" + count + ",\"msgs\":" + msgs + "}";
    }

    /** An old page of the roster with one message of bob, its file saved. */
    void OldPage(String flag, long time) {
        RosterPage rp = new RosterPage(flag, time);
        rp.MeetActive("bob", time);
        mgr._chat.Roster().Pages.put(flag, rp);
        mgr._chat.Roster().UpdateQue(rp);
        // The message's Info is "old", which the read of this page checks later.
        mgr._chat.GetPage(flag).NodeComing("bob", new ChatMsgNode("bob", "s", "text", "old", time, 1, "", "o-" + flag));
    }

    @Test
    public void dayPageRollsAndNinetyPageQueueDropsOldestFile() throws Exception {
        LocalDate first = LocalDate.of(2000, 1, 1);
        // Ninety pages, one a day from 2000-01-01 with times 1000 to 1089, fill the queue before
        // today's page exists.
        for (int i = 0; i < 90; ++i) OldPage(first.plusDays(i).toString(), 1000 + i);
        Drain();
        assertTrue(PageFile("2000-01-01").exists());
        mgr._chat.Roster()._curPage = mgr._chat.Roster().Queue.get(0); // a stale day: the save rolls the page

        assertEquals(0, Call("save", Msgs("bob", 2, now - 5, "m1", "m2")).getIntValue("code"));
        ChatRoster r = mgr._chat.Roster();
        // The queue stays at 90: today's page is at the head, and the 2000-01-01 page is gone from
        // Pages along with its file.
        assertEquals(90, r.Queue.size());
        assertEquals(today, r.Queue.get(0).PageFlag);
        assertNull(r.Pages.get("2000-01-01"));
        // The old file is already deleted without a drain, while today's page file appears only
        // after Drain.
        assertFalse(PageFile("2000-01-01").exists());
        Drain();
        assertTrue(PageFile(today).exists());

        // bob's abstract carries the last message's Info, its page and the count sent with the
        // save (2).
        JSONObject abs = Call("roster", "").getJSONArray("roster").getJSONObject(0);
        assertEquals("bob", abs.getString("Meet"));
        assertEquals("i-m2", abs.getString("Info"));
        assertEquals(today, abs.getString("Page"));
        assertEquals(2, abs.getIntValue("Count"));
    }

    @Test
    public void readOlderPagesByFlagAndDiscardHidesInfo() throws Exception {
        OldPage("2000-01-01", 1000);
        Call("save", Msgs("bob", 0, now - 5, "m1", "m2"));

        // With an empty page the read starts at today's page, newest first, so m2 comes before m1.
        JSONObject rd = Call("read", "{\"meet\":\"bob\",\"page\":\"\",\"idx\":0,\"count\":10}");
        assertEquals(0, rd.getIntValue("code"));
        assertEquals(today, rd.getString("page"));
        assertEquals("m2", rd.getJSONArray("Chats").getJSONObject(0).getString("MsgId"));
        assertEquals(2, rd.getJSONArray("Chats").size());
        // A page flag asks for the page before it: after today comes 2000-01-01 with bob's old
        // message.
        rd = Call("read", "{\"meet\":\"bob\",\"page\":\"" + today + "\",\"idx\":0}");
        assertEquals("2000-01-01", rd.getString("page"));
        assertEquals("old", rd.getJSONArray("Chats").getJSONObject(0).getString("Info"));
        // Reading before the oldest page gives code 1; an empty meet gives -4, a flag not in the
        // roster -6, and a registered page whose file holds junk -7.
        assertEquals(1, Call("read", "{\"meet\":\"bob\",\"page\":\"2000-01-01\"}").getIntValue("code"));
        assertEquals(-4, Call("read", "{\"meet\":\"\"}").getIntValue("code"));
        assertEquals(-6, Call("read", "{\"meet\":\"bob\",\"page\":\"1999-01-01\",\"idx\":3}").getIntValue("code"));
        RosterPage bad = new RosterPage("2000-02-02", 1001); // a page whose file cannot be read
        bad.MeetActive("bob", 1001);
        mgr._chat.Roster().Pages.put(bad.PageFlag, bad);
        FileStore.Get().WriteFile(PageFile("2000-02-02").getPath(), "junk");
        assertEquals(-7, Call("read", "{\"meet\":\"bob\",\"page\":\"2000-02-02\",\"idx\":1}").getIntValue("code"));

        // The abstract's packed index names the last message; discarding it hides only its Info.
        int idx = Call("roster", "").getJSONArray("roster").getJSONObject(0).getIntValue("Idx");
        assertEquals(0, mgr._chat.Roster().RemoveSpeak(today, idx));
        // Today's chats again, newest first: m2 has lost its Info while m1 keeps "i-m1".
        JSONArray chats = Call("read", "{\"meet\":\"bob\"}").getJSONArray("Chats");
        assertFalse(chats.getJSONObject(0).containsKey("Info"));
        assertEquals("i-m1", chats.getJSONObject(1).getString("Info"));
        // A newer message that is kept does not end the discard check of the older ones.
        Call("save", Msgs("bob", 0, now - 1, "m3"));
        chats = Call("read", "{\"meet\":\"bob\"}").getJSONArray("Chats");
        assertEquals("i-m3", chats.getJSONObject(0).getString("Info"));
        assertFalse(chats.getJSONObject(1).containsKey("Info"));
    }

    @Test
    public void rosterAttrUnreadPersistAndRemovalHidesHistory() throws Exception {
        Call("save", Msgs("bob", 3, now - 9, "b1", "b2"));
        Drain(); // the worker's ring holds 9 saves, and a refused save is lost
        Call("save", Msgs("ann", 1, now - 5, "a1"));
        // A meet with no abstract gives -2 for the attribute; clearing unread with an empty meet
        // gives -1.
        assertEquals(0, Call("attr", "{\"meet\":\"bob\",\"attr\":5}").getIntValue("code"));
        assertEquals(-2, Call("attr", "{\"meet\":\"eve\",\"attr\":5}").getIntValue("code"));
        assertEquals(-1, Call("unread", "{\"meet\":\"\"}").getIntValue("code"));
        assertEquals(0, Call("unread", "{\"meet\":\"bob\"}").getIntValue("code"));
        Drain();

        mgr = new ChatMgr(uid, HLR); // reopens the stores from their files
        JSONArray roster = Call("roster", "").getJSONArray("roster");
        // After the reload ann is first, and bob shows the cleared unread count (0) and attribute
        // 5, so both changes reached the file.
        assertEquals("ann", roster.getJSONObject(0).getString("Meet"));
        assertEquals(0, roster.getJSONObject(1).getIntValue("Count"));
        assertEquals(5, roster.getJSONObject(1).getIntValue("Attr"));
        assertEquals("i-b2", Call("read", "{\"meet\":\"bob\"}").getJSONArray("Chats").getJSONObject(0).getString("Info"));

        assertEquals(-1, Call("remove", "{}").getIntValue("code"));
        assertEquals(0, Call("remove", "{\"meet\":\"bob\"}").getIntValue("code"));
        Drain();
        mgr = new ChatMgr(uid, HLR); // the loaded stores saved back to their own files
        roster = Call("roster", "").getJSONArray("roster");
        // Only ann remains in the roster, yet a read for bob still answers; each entry it returns
        // lacks Info.
        assertEquals(1, roster.size());
        assertEquals("ann", roster.getJSONObject(0).getString("Meet"));
        for (Object c : Call("read", "{\"meet\":\"bob\"}").getJSONArray("Chats")) {
            assertFalse(((JSONObject) c).containsKey("Info"));
        }
    }

    @Test
    public void friendsSavedAndLoadedBack() throws Exception {
        JSONObject out = Call("friends", "{\"friends\":[{\"accid\":12,\"nick\":\"bob\",\"platform\":\"guest\",\"head\":\"h.png\"}]}");
        // The reply counts the saved friends; a "friends" value that is not an array gives -1.
        assertEquals(1, out.getIntValue("count"));
        assertEquals(-1, Call("friends", "{\"friends\":3}").getIntValue("code"));
        Call("save", Msgs("bob", 1, now, "m1")); // the roster file holds UserChat, friends too
        Drain();
        mgr = new ChatMgr(uid, HLR);
        // "load" is no case of Call, so it reaches GetFriends; each field of the saved friend
        // comes back, accid as a number.
        JSONObject f = Call("load", "").getJSONArray("friends").getJSONObject(0);
        assertEquals(12, f.getLongValue("accid"));
        assertEquals("bob", f.getString("nick"));
        assertEquals("guest", f.getString("platform"));
        assertEquals("h.png", f.getString("head"));
        assertEquals(0, Call("read", "{\"meet\":\"bob\"}").getIntValue("code"));
    }
}
