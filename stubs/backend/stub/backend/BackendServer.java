// Stand-in for the product's own backend: pre-auth (/preauth), sign-in (/auth: login, relink,
// logout, bind, unbind) and the push poll (/push), on a loopback port chosen at Start(). Used by
// the example host and the tests only.
package stub.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BackendServer {
    static final int LOGIN = 0x01, LANDR = 0x03, RELINK = 0x04, LOGOUT = 0x100, BIND = 0x00, UNBIND = 0x200;

    static class Account {
        long uid;
        String key, platform, session;
        List<String> binds = new ArrayList<>();
    }

    private HttpServer _svr;
    private long _next_uid = 10001;
    private final Map<String, Account> _accs = new HashMap<>();         // by acc-key
    private final Map<String, Account> _sessions = new HashMap<>();     // live sessions
    private final Map<String, List<JSONObject>> _push = new HashMap<>(); // queued, by auth

    public int Start() throws IOException {
        _svr = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        _svr.createContext("/preauth", ex -> Handle(ex, 0));
        _svr.createContext("/auth", ex -> Handle(ex, 1));
        _svr.createContext("/push", ex -> Handle(ex, 2));
        _svr.start();
        return _svr.getAddress().getPort();
    }

    public String Addr() { return "http://127.0.0.1:" + _svr.getAddress().getPort(); }

    public void Stop() { _svr.stop(0); }

    public synchronized void QueuePush(String auth, JSONObject msg) {
        _push.computeIfAbsent(auth, k -> new ArrayList<>()).add(msg);
    }

    private void Handle(HttpExchange ex, int which) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (which == 2) {
                JSONObject r = Push(ex.getRequestHeaders().getFirst("Authorization"));
                if (r == null) Reply(ex, 401, ""); else Reply(ex, 200, r.toJSONString());
                return;
            }
            Object o;
            try { o = JSON.parse(body); } catch (RuntimeException e) { o = null; }
            if (!(o instanceof JSONObject)) { Reply(ex, 400, ""); return; }
            JSONObject r = which == 0 ? PreAuth((JSONObject) o) : Auth((JSONObject) o);
            Reply(ex, 200, r.toJSONString());
        } finally {
            ex.close();
        }
    }

    private static void Reply(HttpExchange ex, int status, String s) throws IOException {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        if (b.length > 0) try (OutputStream os = ex.getResponseBody()) { os.write(b); }
    }

    private static JSONObject Code(int code, String msg) {
        JSONObject bc = new JSONObject();
        bc.put("code", code);
        bc.put("msg", msg);
        JSONObject r = new JSONObject();
        r.put("bc", bc);
        return r;
    }

    private static boolean Empty(String s) { return s == null || s.isEmpty(); }

    private JSONObject PreAuth(JSONObject req) {
        if (Empty(req.getString("dev")) || Empty(req.getString("os"))) return Code(1001, "bad request");
        JSONObject r = Code(0, "success");
        r.put("url", Addr() + "/auth");
        r.put("svr", 1);
        r.put("platform", new String[]{"guest", "phone"});
        return r;
    }

    private synchronized JSONObject Auth(JSONObject req) {
        JSONObject base = req.getJSONObject("base");
        if (base == null || base.getInteger("flag") == null) return Code(1001, "bad request");
        int flag = base.getIntValue("flag");
        String pf = base.getString("platform");
        JSONObject token = req.getJSONObject("token");
        Account acc = token == null ? null : _accs.get(token.getString("acc_key"));
        switch (flag) {
            case LOGIN:
            case LANDR:
                if (acc == null) {
                    acc = new Account();
                    acc.uid = _next_uid++;
                    acc.key = UUID.randomUUID().toString().replace("-", "");
                    acc.platform = Empty(pf) ? "guest" : pf;
                    acc.binds.add(acc.platform);
                    _accs.put(acc.key, acc);
                }
                NewSession(acc);
                return AccReply(acc);
            case RELINK:
                if (acc == null) return Code(2001, "account unknown");
                NewSession(acc);
                return AccReply(acc);
            case LOGOUT:
                if (acc == null) return Code(2001, "account unknown");
                if (acc.session != null) _sessions.remove(acc.session);
                acc.session = null;
                return Code(0, "success");
            case BIND:
                if (acc == null) return Code(2001, "account unknown");
                if (Empty(pf)) return Code(1001, "bad request");
                if (acc.binds.contains(pf)) return Code(2002, "already bound");
                acc.binds.add(pf);
                return AccReply(acc);
            case UNBIND:
                if (acc == null) return Code(2001, "account unknown");
                if (!acc.binds.remove(pf)) return Code(2003, "not bound");
                return AccReply(acc);
            default:
                return Code(1001, "bad request");
        }
    }

    private void NewSession(Account acc) {
        if (acc.session != null) _sessions.remove(acc.session);
        acc.session = UUID.randomUUID().toString();
        _sessions.put(acc.session, acc);
    }

    private JSONObject AccReply(Account acc) {
        String sess = acc.session == null ? "" : acc.session;
        JSONObject r = Code(0, "success");
        r.put("acc-key", acc.key);
        r.put("characterid", String.valueOf(acc.uid));
        r.put("session", sess);
        r.put("platform", acc.platform);
        r.put("nick", "user" + acc.uid);
        r.put("head", "");
        r.put("attr", "");
        r.put("binds", new JSONArray(new ArrayList<>(acc.binds)));
        r.put("gateway", Addr() + "/gate");
        r.put("uri", Addr() + "/auth");
        r.put("page", "home");
        JSONObject cli = new JSONObject();
        cli.put("url", Addr() + "/push");
        cli.put("secret", sess);
        JSONObject client = new JSONObject();
        client.put("type", 1);
        client.put("client", cli);
        r.put("client", client);
        return r;
    }

    private synchronized JSONObject Push(String auth) {
        if (Empty(auth) || !_sessions.containsKey(auth)) return null;
        List<JSONObject> q = _push.remove(auth);
        JSONObject r = new JSONObject();
        r.put("msgs", new JSONArray(q == null ? new ArrayList<>() : new ArrayList<>(q)));
        return r;
    }
}
