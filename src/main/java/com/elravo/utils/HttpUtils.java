/*
 * Sends a JSON body by POST with HttpURLConnection and returns the reply body as text. ApiPost
 * logs the full url through the handler and prefixes the stored address. Post makes the request
 * and turns failures into HttpException, and ReadAll drains the reply stream.
 */
package com.elravo.utils;

import com.elravo.base.BiosHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * JSON POSTs to one server address. A non-2xx reply throws HttpException with its status, a
 * failed connection or a bad url throws it with -1.
 */
public class HttpUtils {

    private final String _addr;
    private final BiosHandler _hlr;

    public HttpUtils(String addr, BiosHandler hlr) {
        _addr = addr;
        _hlr = hlr;
    }

    public String ApiPost(String api, String body, Map<String, String> headers) throws HttpException {
        _hlr.VLog("http post " + _addr + api);
        return Post(_addr + api, body, headers);
    }

    /**
     * Returns the reply body as UTF-8 text, "" for an empty body.
     */
    public static String Post(String url, String body, Map<String, String> headers) throws HttpException {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // Set before the caller's headers, so a Content-Type given in headers replaces this
            // one.
            conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            if (headers != null) {
                for (Map.Entry<String, String> h : headers.entrySet()) conn.setRequestProperty(h.getKey(), h.getValue());
            }
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes(StandardCharsets.UTF_8));
            out.close();
            int status = conn.getResponseCode();
            // Thrown inside the try, but not an IOException, so it passes the catch with its
            // status kept.
            if (status < 200 || status >= 300) throw new HttpException(status, status + " " + conn.getResponseMessage());
            return ReadAll(conn.getInputStream());
        } catch (IOException e) {
            // Covers a malformed url, a refused connection and a failed read alike.
            throw new HttpException(-1, e.getMessage());
        } finally {
            // Runs on every exit, success or throw.
            if (conn != null) conn.disconnect();
        }
    }

    private static String ReadAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) != -1) buf.write(b, 0, n);
        in.close();
        return buf.toString("UTF-8");
    }
}
