/*
 * Has the server create a guest account, then writes it into the app's local_acc.txt before
 * TestHost starts the plug-in, as an earlier run would have left it. The test then checks that
 * LocalAcc reports that account's id, that the IM roster loads, and that both login and relink
 * answer the same account id.
 */
package com.elravo.bios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.elravo.utils.HttpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;

/** The start with an account stored by an earlier run: the start opens it, login and relink reuse its key. */
@RunWith(RobolectricTestRunner.class)
public class StoredAccountStartTest {

    @Test
    public void startWithAStoredAccount() throws Exception {
        // Creates a guest account with a direct POST to /auth; the reply carries characterid and
        // acc-key.
        JSONObject made = JSONObject.parseObject(HttpUtils.Post(TestHost.Server().Addr() + "/auth",
                "{\"base\":{\"flag\":3,\"platform\":\"guest\"}}", null));
        long uid = made.getLongValue("characterid");
        JSONObject stored = new JSONObject();
        // The stored file uses underscore keys (acc_key), while the server reply uses a hyphen
        // (acc-key).
        stored.put("acc_key", made.getString("acc-key"));
        stored.put("acc_id", uid);
        stored.put("acc_platform", "guest");
        // The file has to exist before the TestHost constructor runs the app hook that starts the
        // plug-in.
        try (FileWriter w = new FileWriter(new File(RuntimeEnvironment.getApplication().getFilesDir(), "local_acc.txt"))) {
            w.write(stored.toJSONString());
        }

        TestHost t = new TestHost();
        TestHost.Answer local = new TestHost.Answer();
        t.module.LocalAcc(local);
        // local.ans is read without Await, so this expects LocalAcc to answer before it returns.
        assertEquals(uid, local.ans.getJSONObject("data").getLongValue("acc_id"));
        TestHost.Answer roster = new TestHost.Answer();
        // No Login call has been made yet, so the roster comes from the stored account opened at
        // start.
        t.module.ImLoadRoster("{}", roster);
        assertTrue(roster.Await().getJSONObject("data").containsKey("roster"));
        assertEquals(String.valueOf(uid), t.Login().getJSONObject("data").getString("AccountId"));
        TestHost.Answer relink = new TestHost.Answer();
        t.module.AccountRelink(relink);
        assertEquals(String.valueOf(uid), relink.Await().getJSONObject("data").getString("AccountId"));
    }
}
