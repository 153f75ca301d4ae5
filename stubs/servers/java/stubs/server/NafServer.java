/*
 * Stand-in for the naf server (CommonApis): the down-time file on files.example, the API on
 * sdk-api-demo.example (init, user login, make_order, check_h5, role add/login/level) and the H5
 * pay page on pay-demo.example. A request's form p is AES text under a key derived from its ts,
 * decrypted with the project's own Encryption/MD5Provider as CommonApiUtil encrypts it; answers are
 * {code,msg,data:{d,ts}} with d encrypted under a fresh ts. Users, orders and role reports are kept
 * in memory. Rules: make_order with amount <= 0 is refused; the pay mode is the channel's, an H5
 * (chapy) order for daqian and the channel's own pay for 360, whatever the amount; an order stays
 * unpaid until a test calls markPaid. What a test may
 * set: downTime, notice, refuse, markPaid; roles holds every role report.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import naf.sdk.common.utils.encode.Encryption;
import naf.sdk.common.utils.encode.MD5Provider;

public class NafServer {
    /** The game's app key by naf_app_id, as the server is configured. */
    private static final Map<String, String> APP_KEYS = Map.of("3001", "naf-demo-app-key");
    /** The channels the server knows, by name. */
    private static final Set<String> CHANNELS = Set.of("daqian", "360");
    private static final Gson GSON = new Gson();

    private static Map<String, Object> downTime;
    private static Map<String, Object> initData = new HashMap<>();
    private static final Set<String> refused = new HashSet<>();
    private static final Map<String, String> users = new HashMap<>();
    private static final Map<String, Map<String, String>> orders = new HashMap<>();
    private static final Set<String> paid = new HashSet<>();
    /** Every role report: its form plus "ac" (add, login, level). */
    public static final List<Map<String, String>> roles = new CopyOnWriteArrayList<>();

    /** The down-time window in Unix seconds; none by default. */
    public static synchronized void downTime(long start, long end, String content) {
        downTime = Map.of("start_time", start, "end_time", end, "content", content);
    }

    /** The init notice, and whether init reports the device banned. */
    public static synchronized void notice(String title, String content, boolean ban) {
        initData = Map.of("ban", ban, "init_notice", Map.of("title", title, "content", content));
    }

    /** Refuses the API ct/ac ("init", "user/login" ...) with code 1. */
    public static synchronized void refuse(String api) {
        refused.add(api);
    }

    public static synchronized void markPaid(String orderId) {
        paid.add(orderId);
    }

    /** Forgets every setting, user and order. */
    public static synchronized void reset() {
        downTime = null;
        initData = new HashMap<>();
        refused.clear();
        users.clear();
        orders.clear();
        paid.clear();
        roles.clear();
    }

    static synchronized String answer(String host, String path, Map<String, String> query, Map<String, String> form) {
        if (host.equals("files.example") && path.equals("/sdk/notice.json")) {
            return GSON.toJson(downTime == null ? Map.of("start_time", 0, "end_time", 0, "content", "") : downTime);
        }
        if (host.equals("pay-demo.example") && "wap".equals(query.get("ct"))) {
            return payPage(query.get("p"), query.get("ts"));
        }
        if (!host.equals("sdk-api-demo.example") || form.get("p") == null) {
            return null;
        }
        String api = query.get("ct") + (query.get("ac") == null ? "" : "/" + query.get("ac"));
        Map<String, String> req = GSON.fromJson(Encryption.decrypt(form.get("p"), key(form.get("ts"), 3)),
                new TypeToken<Map<String, String>>() { }.getType());
        if (req == null || refused.contains(api)) {
            return fail("refused");
        }
        switch (api) {
            case "init":
                return empty(req.get("game_id")) ? fail("no game") : ok(initData);
            case "user/login":
                return login(req);
            case "pay/make_order":
                return makeOrder(req);
            case "order/check_h5":
                if (!orders.containsKey(req.get("order_id"))) {
                    return fail("no such order");
                }
                return ok(Map.of("status", paid.contains(req.get("order_id"))));
            case "role/add":
            case "role/login":
            case "role/level":
                if (empty(req.get("role_id")) || !users.containsValue(req.get("user_id"))) {
                    return fail("bad role");
                }
                req.put("ac", query.get("ac"));
                roles.add(req);
                return ok(Map.of());
            default:
                return null;
        }
    }

    private static String login(Map<String, String> req) {
        Map<String, String> data = GSON.fromJson(req.get("data"), new TypeToken<Map<String, String>>() { }.getType());
        String channel = req.get("channel");
        String channelUser = null;
        if (data == null || !CHANNELS.contains(channel)) {
            return fail("unknown channel");
        }
        if ("daqian".equals(channel)
                && WelrivelServer.sessionValid(data.get("uid"), data.get("time"), data.get("sign"))) {
            channelUser = data.get("uid");
        } else if ("360".equals(channel) && data.get("access_token") != null) {
            String token = data.get("access_token");
            int dot = token.lastIndexOf('.');
            if (dot > 0 && token.substring(dot + 1).equals(MD5Provider.md5string(token.substring(0, dot) + ":360"))) {
                channelUser = token.substring(0, dot);
            }
        }
        if (channelUser == null) {
            return fail("verify failed");
        }
        String key = channel + ":" + channelUser;
        String userId = users.computeIfAbsent(key, k -> "" + (100000 + users.size() + 1));
        String timestamp = "" + System.currentTimeMillis() / 1000;
        return ok(Map.of("user_id", userId, "new_sign", MD5Provider.md5string(userId + timestamp + req.get("game_id")),
                "timestamp", timestamp, "guid", MD5Provider.md5string(key), "cp_ext", channel));
    }

    private static String makeOrder(Map<String, String> req) {
        int amount;
        try {
            amount = Integer.parseInt(req.get("amount"));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (amount <= 0 || !users.containsValue(req.get("user_id"))) {
            return fail("金额或用户错误");
        }
        String orderId = "N" + (orders.size() + 1);
        orders.put(orderId, req);
        return ok(Map.of("order_id", orderId, "chapy", "daqian".equals(req.get("channel")),
                "order_sign", MD5Provider.md5string(orderId + req.get("user_id") + amount)));
    }

    /** The H5 page for an order: decrypts p with the key get_url derives from ts and checks the sign. */
    private static String payPage(String p, String ts) {
        if (p == null || ts == null) {
            return null;
        }
        Map<String, String> req = GSON.fromJson(Encryption.decrypt(p, key(ts, 7)),
                new TypeToken<Map<String, String>>() { }.getType());
        Map<String, String> order = req == null ? null : orders.get(req.get("callback_info"));
        String sign = req == null ? null : MD5Provider.md5string(req.get("uid") + req.get("server_id")
                + req.get("server_name") + req.get("role_id") + req.get("callback_info") + req.get("notify_url")
                + req.get("timestamp") + APP_KEYS.get(req.get("game_id")));
        if (order == null || !sign.equals(req.get("sign")) || !req.get("fee").equals(order.get("amount"))) {
            return "<html><body>订单无效</body></html>";
        }
        String orderId = req.get("callback_info");
        return "<html><body><p>" + req.get("productName") + " " + req.get("fee") + "</p>"
                + "<a href=\"weixin://wap/pay?order=" + orderId + "\" onclick=\"webView.payClick()\">微信支付</a>"
                + "<a href=\"alipays://platformapi/startapp?order=" + orderId + "\" onclick=\"webView.payClick()\">支付宝</a>"
                + "<button onclick=\"webView.PayConfirm()\">完成</button></body></html>";
    }

    /**
     * The 16-character AES key: every step-th character of md5(ts) repeated (CommonApiUtil takes
     * every 3rd of two copies, get_url every 7th of eight).
     */
    private static String key(String ts, int step) {
        String md5 = MD5Provider.md5string(ts);
        String s = md5.repeat(step == 3 ? 2 : 8);
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < s.length() && key.length() < 16; i += step) {
            key.append(s.charAt(i));
        }
        return key.toString();
    }

    private static String ok(Object data) {
        String ts = UUID.randomUUID().toString().replace("-", "");
        return GSON.toJson(Map.of("code", 0, "msg", "ok",
                "data", Map.of("d", Encryption.encrypt(GSON.toJson(data), key(ts, 3)), "ts", ts)));
    }

    private static String fail(String msg) {
        return GSON.toJson(Map.of("code", 1, "msg", msg));
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
