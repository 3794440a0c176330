/*
 * Exercises the IM calls on BiosModule. Each test builds a fresh TestHost and logs in first, so
 * every call works on the signed-in user's store. Save builds text messages for one meet and saves
 * them, and answers the data object. Call invokes any module method that takes a JSON string and a
 * callback through reflection. Roster looks up a single entry by Meet in ImLoadRoster's list. The
 * tests cover saving, reading newest first, roster attributes, unread counts, removal, and
 * friends.
 */
package com.elravo.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elravo.bios.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Im JS calls through BiosModule, on the store of the signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
    private TestHost t;

    @Before
    public void start() throws Exception {
        t = new TestHost();
        // Logging in before any IM call ties the store to the signed-in user.
        t.Login();
    }

    private JSONObject Save(String meet, String... says) throws Exception {
        JSONArray msgs = new JSONArray();
        for (int i = 0; i < says.length; ++i) {
            // MsgId is meet plus index and Time rises by one per message, so later says are newer;
            // for example, Save("30001", "a", "b") gives MsgIds 300010 and 300011, and Info "info
            // a" and "info b".
            msgs.add(JSONObject.parseObject("{\"MsgId\":\"" + meet + i + "\",\"FromId\":\"" + meet + "\",\"Stat\":0,\"Say\":\""
                    + says[i] + "\",\"Time\":" + (1765900000 + i) + ",\"MsgType\":\"text\",\"Info\":\"info " + says[i] + "\"}"));
        }
        JSONObject param = new JSONObject();
        param.put("meet", meet);
        param.put("count", says.length);
        param.put("msgs", msgs);
        TestHost.Answer ans = new TestHost.Answer();
        t.module.ImSaveChatHistory(param.toJSONString(), ans);
        return ans.Await().getJSONObject("data");
    }

    private JSONObject Call(String method, String param) throws Exception {
        TestHost.Answer ans = new TestHost.Answer();
        // The lookup needs the exact signature (String, UniJSCallback); any other signature throws
        // NoSuchMethodException.
        t.module.getClass().getMethod(method, String.class, io.dcloud.feature.uniapp.bridge.UniJSCallback.class).invoke(t.module, param, ans);
        return ans.Await().getJSONObject("data");
    }

    private JSONObject Roster(String meet) throws Exception {
        for (Object o : Call("ImLoadRoster", "{}").getJSONArray("roster")) {
            if (meet.equals(((JSONObject) o).getString("Meet"))) return (JSONObject) o;
        }
        // Null when no roster entry has that Meet.
        return null;
    }

    @Test
    public void saveChatHistory() throws Exception {
        assertEquals(2, Save("30001", "a", "b").getIntValue("saved"));
        // An empty meet is refused, with code -1 inside data.
        assertEquals(-1, Save("", "c").getIntValue("code"));
        // The roster entry's Info follows the newest saved message, "b".
        assertEquals("info b", Roster("30001").getString("Info"));
    }

    @Test
    public void readChatHistoryNewestFirst() throws Exception {
        Save("30002", "a", "b", "c");
        // Reads 2 of the 3 messages; an empty page with idx 0 starts from the newest, so "c" comes
        // before "b".
        JSONObject read = Call("ImChatWater", "{\"meet\":\"30002\",\"page\":\"\",\"idx\":0,\"count\":2}");
        assertEquals(0, read.getIntValue("code"));
        assertEquals("c", read.getJSONArray("Chats").getJSONObject(0).getString("Say"));
        assertEquals("b", read.getJSONArray("Chats").getJSONObject(1).getString("Say"));
        // Passing the page back with idx 0 asks for an older day: there is none.
        assertEquals(1, Call("ImChatWater", "{\"meet\":\"30002\",\"page\":\"" + read.getString("page") + "\",\"idx\":0}").getIntValue("code"));
        // An empty meet answers -4.
        assertEquals(-4, Call("ImChatWater", "{\"meet\":\"\"}").getIntValue("code"));
    }

    @Test
    public void rosterAttrUnreadAndRemoval() throws Exception {
        Save("30003", "a", "b");
        // Count is 2 after two saved messages; ImClearRosterUnread sets it back to 0 below.
        assertEquals(2, Roster("30003").getIntValue("Count"));
        assertEquals(0, Call("ImSetRosterAttr", "{\"meet\":\"30003\",\"attr\":5}").getIntValue("code"));
        assertEquals(5, Roster("30003").getIntValue("Attr"));
        assertEquals(0, Call("ImClearRosterUnread", "{\"meet\":\"30003\"}").getIntValue("code"));
        assertEquals(0, Roster("30003").getIntValue("Count"));
        assertEquals(0, Call("ImRemoveRosterAndHistory", "{\"meet\":\"30003\"}").getIntValue("code"));
        assertNull(Roster("30003"));
        JSONObject read = Call("ImChatWater", "{\"meet\":\"30003\",\"page\":\"\",\"idx\":0}");
        // The read after removal still answers a first Chats entry, but it has no Info key, which
        // every saved message carried.
        assertFalse(read.getJSONArray("Chats").getJSONObject(0).containsKey("Info"));
    }

    @Test
    public void friendsSavedAndReadBack() throws Exception {
        // This accid is above the int range, and it reads back as a long.
        JSONObject saved = Call("ImSaveFriends", "{\"friends\":[{\"accid\":5000000004,\"nick\":\"ann\",\"platform\":\"guest\",\"head\":\"h\"}]}");
        assertEquals(1, saved.getIntValue("count"));
        JSONObject friend = Call("ImLoadFriend", "{}").getJSONArray("friends").getJSONObject(0);
        assertEquals(5000000004L, friend.getLongValue("accid"));
        assertEquals("ann", friend.getString("nick"));
    }
}
