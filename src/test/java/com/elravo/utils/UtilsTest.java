/*
 * Covers three helper areas: parsing of the auth and pre-auth replies and of the stored account,
 * HttpUtils.Post against a local HttpServer, and the size fitting used by the camera. Post is
 * checked for a normal answer, an error status and a refused connection; the sizes are checked
 * with worked pixel values.
 */
package com.elravo.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Size;

import com.alibaba.fastjson.JSONObject;
import com.elravo.camera.CameraSupport;
import com.elravo.common.account.LocalAcc;
import com.elravo.common.auth.AuthRespon;
import com.elravo.common.auth.PreAuthRespon;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void repliesBindTheWireKeys() {
        AuthRespon auth = AuthRespon.Parse("{\"bc\":{\"code\":0,\"msg\":\"success\"},\"acc-key\":\"k1\","
                + "\"characterid\":\"10001\",\"session\":\"s1\",\"gateway\":\"http://h/gate\",\"binds\":[\"guest\",\"phone\"],"
                + "\"client\":{\"type\":1,\"client\":{\"url\":\"http://h/push\",\"secret\":\"s1\"}}}");
        // characterid arrives as the string "10001" and comes back as the long uid.
        assertEquals(10001L, auth.GetUid());
        assertEquals("k1", auth.getKey());
        assertArrayEquals(new String[]{"guest", "phone"}, auth.getBinds());
        assertEquals(1, auth.Cli().getPType());
        JSONObject gate = auth.GetGateway().toJSO();
        assertEquals("http://h/gate", gate.getString("Gateway"));
        // The gateway's Token is the session "s1".
        assertEquals("s1", gate.getString("Token"));
        assertEquals("http://h/push", gate.getJSONObject("client").getJSONObject("client").getString("url"));
        assertEquals("10001", auth.GetAccount().toJSO().getString("AccountId"));

        AuthRespon refused = AuthRespon.Parse("{\"bc\":{\"code\":2001,\"msg\":\"account unknown\"}}");
        assertEquals(2001, refused.getBc().CodeVal());
        // With no characterid in the reply the uid reads as 0.
        assertEquals(0L, refused.GetUid());

        PreAuthRespon pre = PreAuthRespon.Parse("{\"bc\":{\"code\":1001,\"msg\":\"bad request\"}}");
        assertFalse(pre.Success());
        assertEquals("bad request", pre.getBc().getMsg());
        // A reply without "bc" counts as success.
        PreAuthRespon ok = PreAuthRespon.Parse("{\"url\":\"http://h/auth\",\"svr\":1,\"platform\":[\"guest\"]}");
        assertTrue(ok.Success());
        assertEquals("http://h/auth", ok.getUrl());

        // The stored account goes through ToJson and back, its platform through setPlatform.
        LocalAcc acc = new LocalAcc();
        acc.setAccKey("k1");
        acc.setAccId(10001L);
        acc.setAccSession("s1");
        acc.setPlatform("phone");
        LocalAcc back = LocalAcc.Parse(acc.ToJson());
        assertEquals("k1", back.getAccKey());
        assertEquals(10001L, back.getAccId());
        assertEquals("s1", back.getAccSession());
        assertEquals("phone", back.getPlatform());
    }

    @Test
    public void httpPostAnswersAndFailures() throws Exception {
        // Port 0 lets the system pick a free port; the handler echoes "<Authorization>:<body>"
        // with status 200 on /ok and 401 on any other path.
        HttpServer svr = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        svr.createContext("/", ex -> {
            byte[] in = ex.getRequestBody().readAllBytes();
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            byte[] out = (auth + ":" + new String(in, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/ok") ? 200 : 401, out.length);
            OutputStream os = ex.getResponseBody();
            os.write(out);
            os.close();
        });
        svr.start();
        String addr = "http://127.0.0.1:" + svr.getAddress().getPort();
        try {
            // The é checks that the body goes out and comes back as UTF-8; the X-None header with
            // a null value does not stop the request.
            assertEquals("s1:{\"a\":\"é\"}", HttpUtils.Post(addr + "/ok", "{\"a\":\"é\"}",
                    HeaderUtils.Make("Authorization", "s1", "X-None", null)));
            try {
                HttpUtils.Post(addr + "/push", "", HeaderUtils.Make("Authorization", ""));
                fail("401 taken as an answer");
            } catch (HttpException e) {
                // A non-200 status is raised as HttpException carrying that status.
                assertEquals(401, e.getErrorcode());
            }
        } finally {
            svr.stop(0);
        }
        try {
            HttpUtils.Post(addr + "/ok", "{}", null);
            fail("refused connection taken as an answer");
        } catch (HttpException e) {
            // With the server stopped the connection fails, which Post reports as errorcode -1.
            assertEquals(-1, e.getErrorcode());
        }
    }

    @Test
    public void cameraSizesFitTheScreen() {
        // DisplayAdapter: a 1920x1080 request on a 2400x1080 screen keeps about its area.
        MSize want = new MSize(1920, 1080);
        // 2400/1080 ≈ 2.222; 2147x966 has that shape and 2,074,002 pixels against the 2,073,600 of
        // 1920x1080.
        want.Ajust(2400 / 1080.0, true);
        assertEquals("2147x966", want.toString());

        // MatchViewSize: the nearest size of the same shape wins over one nearer in pixels only.
        CameraSupport sup = new CameraSupport();
        sup.SupportView = Arrays.asList(new Size(1920, 1080), new Size(2400, 1080), new Size(1440, 1080),
                new Size(1600, 720));
        // 1920x1080 is nearer 2147x966 in pixels but has shape 1.78, so 2400x1080 (2.22) wins; for
        // 1920x864 both 2400x1080 and 1600x720 share its shape, and 1600x720 is nearer at
        // 1,152,000 pixels against 1,658,880.
        assertEquals("2400x1080", sup.MatchViewSize(want).toString());
        assertEquals("1600x720", sup.MatchViewSize(new MSize(1920, 864)).toString());

        // AdapterDisplay: the portrait preview fits inside the screen.
        MSize view = new MSize(1080, 1920);
        view.Adjust(new MSize(1200, 1600), false);
        // Inside 1200x1600 the height limits: 1600 × 1080/1920 = 900 wide.
        assertEquals("900x1600", view.toString());
        view.Adjust(new MSize(1080, 2400), false);
        // Inside 1080x2400 the width limits: the 9:16 shape gives 1080 × 16/9 = 1920 high.
        assertEquals("1080x1920", view.toString());
    }
}
