/*
 * request joins the parameters into a form string and sends it, either appended to the URL for GET
 * or written as the body for POST. It then reads the whole response as UTF-8 text. The typed get
 * and post parse that text with GsonUtil. Every call blocks its thread, and Android forbids
 * network calls on the main thread, so callers must run these elsewhere.
 */
package naf.sdk.common.api;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import naf.sdk.common.utils.encode.UrlEncoder;
import naf.sdk.common.utils.http.HttpMode;
import naf.sdk.common.utils.misc.FLogger;
import naf.sdk.common.utils.misc.GsonUtil;

/** Blocking HTTP calls; every failure (no answer, a status other than 200, bad JSON) gives null. */
public class HttpRequest {

    /**
     * Null either when the request fails or when Gson cannot map the body onto clazz.
     */
    public static <T> T get(String url, Map<String, String> params, Class<T> clazz) {
        String body = request(HttpMode.Get, url, params);
        return body == null ? null : GsonUtil.GsonToBean(body, clazz);
    }

    public static String post(String url, Map<String, String> params) {
        return request(HttpMode.Post, url, params);
    }

    /**
     * Same request as the untyped post, with its body parsed into clazz.
     */
    public static <T> T post(String url, Map<String, String> params, Class<T> clazz) {
        String body = post(url, params);
        return body == null ? null : GsonUtil.GsonToBean(body, clazz);
    }

    /**
     * Keys are appended as given; only the values pass through UrlEncoder, in the map's iteration
     * order.
     */
    private static String request(HttpMode mode, String url, Map<String, String> params) {
        StringBuilder form = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // The first entry gets no separator; every later one is preceded by "&".
                form.append(form.length() == 0 ? "" : "&").append(e.getKey()).append('=')
                        .append(UrlEncoder.getInstance().encode(e.getValue()));
            }
        }
        HttpURLConnection conn = null;
        try {
            if (mode == HttpMode.Get && form.length() > 0) {
                url = url + (url.contains("?") ? "&" : "?") + form;
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(mode.toString());
            // Ten seconds each to connect and to wait between reads; running out of either throws
            // and ends in the catch.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (mode == HttpMode.Post) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                // With no params the POST body is empty.
                out.write(form.toString().getBytes("UTF-8"));
                out.close();
            }
            // Any status other than exactly 200, even another 2xx, is logged with the URL and
            // returns null.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                FLogger.e("naf_sdk", url + " -> " + conn.getResponseCode());
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // InputStream.read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
            in.close();
            // Always decoded as UTF-8, whatever charset the response declares.
            return bytes.toString("UTF-8");
        } catch (Exception e) {
            // A malformed URL, a timeout or an I/O error all end here as null.
            FLogger.Ex("naf_sdk", e);
            return null;
        } finally {
            // Runs on every path, including the early null return for a bad status.
            if (conn != null) conn.disconnect();
        }
    }
}
