/*
 * Checks that the version check and login answer code -1 when a server replies 200 with no body or
 * with HTML, and that a later login against the server TestHost starts still answers 0. A local
 * HttpServer on a free port serves both replies. The pre-auth address is pointed at it before
 * TestHost is built, because TestHost fills that address only when it is empty.
 */
package com.elravo.bios;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.elravo.base.BiosBase;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;

/** Version check and login against a server that answers 200 with an empty body or one that is not JSON. */
@RunWith(RobolectricTestRunner.class)
public class EmptyReplyTest {

    @Test
    public void emptyOrBadRepliesAnswerErrors() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress below.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path not under /html lands here, including /preauth and /auth; a length of -1
        // sends headers with no body at all.
        empty.createContext("/", ex -> { ex.getRequestBody().readAllBytes(); ex.sendResponseHeaders(200, -1); ex.close(); });
        empty.createContext("/html", ex -> {
            ex.getRequestBody().readAllBytes();
            // The declared length of 6 matches the six bytes of "<html>".
            ex.sendResponseHeaders(200, 6);
            ex.getResponseBody().write("<html>".getBytes());
            ex.close();
        });
        empty.start();
        String addr = "http://127.0.0.1:" + empty.getAddress().getPort();
        BiosBase._pre_auth_addr = addr + "/preauth";
        TestHost t = new TestHost();

        TestHost.Answer ver = new TestHost.Answer();
        // The pre-auth address set above points at the empty server, so this version check gets a
        // 200 with no body.
        t.module.GetVersion(JSONObject.parseObject("{\"build\":\"b1\",\"version\":\"1.2.0\",\"vercode\":120}"), ver);
        assertEquals(-1, ver.Await().getIntValue("code"));
        TestHost.Answer login = new TestHost.Answer();
        t.module.AccountLogin(addr + "/auth", JSONObject.parseObject("{\"platform\":\"guest\"}"), login);
        assertEquals(-1, login.Await().getIntValue("code"));
        login = new TestHost.Answer();      // a reply that is not JSON: an error too, and the worker goes on
        t.module.AccountLogin(addr + "/html", JSONObject.parseObject("{\"platform\":\"guest\"}"), login);
        assertEquals(-1, login.Await().getIntValue("code"));
        login = new TestHost.Answer();
        // This last login goes to the TestHost server and answers 0, showing the worker still
        // takes requests after the two failed ones.
        t.module.AccountLogin(TestHost.server.Addr() + "/auth", JSONObject.parseObject("{\"platform\":\"guest\"}"), login);
        assertEquals(0, login.Await().getIntValue("code"));
        // stop(0) closes the server at once, without waiting for open exchanges.
        empty.stop(0);
    }
}
