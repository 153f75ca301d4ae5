/*
 * Builds and sends the SDK's server requests and decodes their answers. Each request merges the
 * common game and device fields into its JSON params, encrypts them with AES under a key derived
 * from the current seconds timestamp, and sends ct, ac, ts and p as a GET query. An answer carries
 * its own ts and d, which are decrypted with a key derived the same way. Network work runs on
 * plain threads, and async delivers each answer through the main looper, so callbacks may touch
 * views. saveData keeps the session that uid() reads for later requests.
 */
package cn.welrivel.sdk.api;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import cn.kkk.sdk.util.EncoderUtil;
import cn.kkk.sdk.util.Encryption;
import cn.kkk.sdk.util.StrUtil;
import cn.welrivel.sdk.WelrivelService;
import cn.welrivel.sdk.entry.RoleData;
import cn.welrivel.sdk.entry.WelrivelPayInfo;
import cn.welrivel.sdk.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests to the welrivel server: GET on Constants.BASIC_GAMECENTER_URL with ct, ac, ts and p, the
 * AES text of the JSON params. The async calls run off the UI thread and hand the answer ("" when
 * there is none) to the callback on the UI thread.
 */
public class ApiClient {

    /**
     * A single shared instance, built once from the application context so that it does not hold
     * on to an activity.
     */
    static ApiClient apiClient;
    protected Context mContext;

    public ApiClient(Context context) {
        mContext = context;
    }

    public static ApiClient getInstance(Context context) {
        if (apiClient == null) {
            apiClient = new ApiClient(context.getApplicationContext());
        }
        return apiClient;
    }

    /** The parameters every request carries. */
    public void getCommonsdkParms(JSONObject json) throws JSONException {
        // game_id and from_id are sent only after init has stored the game's info; sdk_version and
        // device are always sent.
        if (WelrivelService.initInfo != null) {
            json.put("game_id", WelrivelService.initInfo.getGameId());
            json.put("from_id", WelrivelService.initInfo.getFromId());
        }
        json.put("sdk_version", Constants.SDK_VERSION);
        json.put("device", Build.MODEL);
    }

    public String getUrl(HashMap<String, String> params) {
        return getUrl(Constants.BASIC_GAMECENTER_URL, params);
    }

    /**
     * Values are URL-encoded but keys are not, and the final & is cut off (or the ? when params is
     * empty). For example, {ct: init, ts: 100} gives base?ct=init&ts=100, in the map's iteration
     * order.
     */
    private String getUrl(String base, Map<String, String> params) {
        StringBuilder sb = new StringBuilder(base).append('?');
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                sb.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8")).append('&');
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return sb.substring(0, sb.length() - 1);
    }

    /** GET, or POST when there is a body; the answer's stream, or null. */
    public InputStream doRequest(String url, String body) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // The timeout is 15 s to connect and 15 s per read; a timeout surfaces as an
            // exception, and the method returns null.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            // Only status 200 yields the body; any other status and every exception give null, so
            // callers cannot tell them apart.
            return conn.getResponseCode() == 200 ? conn.getInputStream() : null;
        } catch (Exception e) {
            Logger.d("request failed: " + e);
            return null;
        }
    }

    public String readJsonData(InputStream is) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Collects the body in 4096-byte chunks and decodes it as UTF-8 only at the end, so a
        // multi-byte character split across chunks stays intact.
        for (int n; (n = is.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        is.close();
        return out.toString("UTF-8");
    }

    /** The decrypted data.d of an answer, the key made from data.ts. */
    public String decryptResponseResult(String result) throws JSONException {
        JSONObject data = new JSONObject(result).getJSONObject("data");
        // The MD5 hex of ts (32 characters) is doubled to 64 and then every even character is
        // kept, giving 32 characters: h0 h1 … h31 becomes h0 h2 … h30 followed by h0 h2 … h30.
        String key = EncoderUtil.encodeByMD5(data.getString("ts"));
        // A missing data, ts or d throws JSONException, while a decryption failure returns null.
        return Encryption.decrypt(data.getString("d"), StrUtil.getEvenStr(key + key));
    }

    /** Keeps the session of a login or register answer. */
    public void saveData(int type, String decrypted) throws JSONException {
        // user_id, old_id, timestamp and sign are required and throw if absent; the three
        // real-name fields default to 0.
        JSONObject json = new JSONObject(decrypted);
        WelrivelService.Session session = new WelrivelService.Session();
        session.userId = json.getInt("user_id");
        session.oldId = json.getString("old_id");
        session.timestamp = json.getString("timestamp");
        session.sign = json.getString("sign");
        session.loginRealNameCfg = json.optInt("login_real_name_cfg");
        session.realNameStatus = json.optInt("real_name_status");
        session.age = json.optInt("age");
        // The new session replaces the old one only after every required field has parsed.
        WelrivelService.mSession = session;
        // old_id is also stored in the default shared preferences under welrivel_uid, so it
        // outlasts the process.
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("welrivel_uid", session.oldId).apply();
        Logger.d("saveData type " + type + ": " + decrypted);
    }

    /** The request URL built like ApiClientAccount's. */
    private String url(String base, String ct, String ac, JSONObject paramJson) throws Exception {
        getCommonsdkParms(paramJson);
        // Seconds since the epoch; it is sent as ts so that the server can rebuild the same key.
        String ts = (System.currentTimeMillis() / 1000) + "";
        String key = EncoderUtil.encodeByMD5(ts);
        key = StrUtil.getEvenStr(key + key);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("ct", ct);
        // ac is optional: the init, pay and notice requests send none.
        if (ac != null) {
            params.put("ac", ac);
        }
        params.put("ts", ts);
        // p is the Base64 AES text of the whole param JSON, common fields included.
        params.put("p", Encryption.encrypt(paramJson.toString(), key));
        return getUrl(base, params);
    }

    /** The answer text, or null. */
    private String request(String base, String ct, String ac, JSONObject paramJson) {
        try {
            String url = url(base, ct, ac, paramJson);
            Logger.d(ct + " url = " + url);
            InputStream is = doRequest(url, null);
            // A null stream, from a status other than 200 or a failed connection, gives null
            // without any read.
            String json = is == null ? null : readJsonData(is);
            Logger.d(ct + " result = " + json);
            return json;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** A server call, run off the UI thread; its answer, or null. */
    public interface Call {
        String run();
    }

    /** Runs the call on a worker thread and hands its answer ("" for none) to cb on the UI thread. */
    public static void async(final Call call, final ApiCallBack cb) {
        // Each call gets a new thread; the Handler posts to the main looper, so onFinish runs on
        // the UI thread even though call.run did not.
        new Thread() {
            @Override
            public void run() {
                final String result = call.run();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Null is replaced by an empty string, so callbacks never receive null.
                        cb.onFinish(result == null ? "" : result);
                    }
                });
            }
        }.start();
    }

    private void async(final String ct, final String ac, final JSONObject params, ApiCallBack cb) {
        async(new Call() {
            @Override
            public String run() {
                return request(Constants.BASIC_GAMECENTER_URL, ct, ac, params);
            }
        }, cb);
    }

    /** The server's msg of a raw answer, else the fallback. */
    public static String msg(String result, String fallback) {
        try {
            // An empty or non-JSON answer, or one without msg, gives the fallback.
            return new JSONObject(result).getString("msg");
        } catch (Exception e) {
            return fallback;
        }
    }

    /**
     * Takes pairs of key then value: json("a", 1, "b", 2) gives {"a":1,"b":2}. Keys must be
     * Strings and the count even, and a null value leaves its key out.
     */
    private static JSONObject json(Object... keyValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < keyValues.length; i += 2) {
                json.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    private static int uid() {
        // This is 0 when no session is held, for example before login or after a re-login has
        // cleared it.
        return WelrivelService.mSession == null ? 0 : WelrivelService.mSession.userId;
    }

    public void init(ApiCallBack cb) {
        async("init", null, new JSONObject(), cb);
    }

    /**
     * ApiClientAccount builds this request; only the threading and callback delivery are shared
     * with the other calls.
     */
    public void sendCode(final int pos, final String phone, ApiCallBack cb) {
        async(new Call() {
            @Override
            public String run() {
                return ApiClientAccount.getInstance(mContext).sendCode(phone, pos);
            }
        }, cb);
    }

    public void phoneLogin(String phone, String code, String sign, String timeout, ApiCallBack cb) {
        // Login and register send the same fields and differ only in ct.
        async("login", "phone", json("phone", phone, "code", code, "code_sign", sign, "code_timeout", timeout), cb);
    }

    public void register(String phone, String code, String sign, String timeout, ApiCallBack cb) {
        async("register", "phone", json("phone", phone, "code", code, "code_sign", sign, "code_timeout", timeout), cb);
    }

    public void registerRealName(String phone, String code, String sign, String timeout, String realName,
                                 String idNumber, ApiCallBack cb) {
        async("register", "phone_real_name", json("phone", phone, "code", code, "code_sign", sign,
                "code_timeout", timeout, "real_name", realName, "id_number", idNumber), cb);
    }

    /** Reports a role event (ac "create" or "login"); the answer is only logged. */
    public void roleReport(String ac, RoleData data) {
        // user_id is read when the report is built, so a report made without a session carries 0.
        async("role", ac, json("user_id", uid(), "server_id", data.getServerId(), "server_name", data.getServerName(),
                "role_id", data.getRoleId(), "role_name", data.getRoleName(), "role_level", data.getRoleLevel()),
                new ApiCallBack() {
                    @Override
                    public void onFinish(String result) {
                    }
                });
    }

    /** Tells the log server that a notice was shown. */
    public void sendNoticeLog(final int type, final int noticeId, final int uid) {
        // Runs on its own thread and discards the answer; it goes to LOG_SEND_URL rather than the
        // game-centre URL.
        new Thread() {
            @Override
            public void run() {
                request(Constants.LOG_SEND_URL, "notice", null, json("type", type, "notice_id", noticeId, "user_id", uid));
            }
        }.start();
    }

    /** The charge page's URL for this order. */
    public String getChargeUrl(WelrivelPayInfo info) {
        try {
            // Builds the signed URL without sending it, and its ts is fixed at build time; the web
            // page later loads this URL.
            return url(Constants.BASIC_GAMECENTER_URL, "pay", null, json("user_id", uid(), "order_id", info.getOrderId(),
                    "amount", info.getAmount(), "product_name", info.getProductName(), "server_id", info.getServerId(),
                    "role_id", info.getRoleId(), "extra", info.getExtra()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
