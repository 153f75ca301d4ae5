/*
 * Stand-in for the welrivel server: the API at Constants.BASIC_GAMECENTER_URL (init, send_code,
 * phone login, register, register with real name, user/real_name, role reports, the charge page)
 * and the notice log at Constants.LOG_SEND_URL. A request's p is AES text under a key made from its
 * ts, decrypted with the project's own cn.kkk.sdk.util classes as ApiClient encrypts it; answers
 * are {code,msg,data:{d,ts}} with d encrypted under a fresh ts. Accounts (by phone), SMS codes
 * (printed when sent, as an SMS would arrive) and sessions are kept in memory. Phone login makes an
 * account for a new phone; registering a known phone is refused. What a test may set: regUiCfg,
 * loginRealNameCfg, loginNotice; reports holds every role report and notice log. The account
 * centre's requests go to WelrivelAccountServer.
 */
package stubs.server;

import cn.kkk.sdk.util.EncoderUtil;
import cn.kkk.sdk.util.Encryption;
import cn.kkk.sdk.util.StrUtil;
import cn.welrivel.sdk.util.Utils;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class WelrivelServer {
    private static final String SECRET = "welrivel-stub-secret";

    public static class Account {
        public int uid;
        public String phone;
        public String realName;
        public String idNumber;
        public int age;
        /** The account centre's (WelrivelAccountServer): logins {device, time}, claimed gift codes by package id. */
        public String password;
        public String email;
        public String province;
        public String city;
        public String birthday;
        public String sex;
        public String occupation;
        public int chargeLimit;
        public final List<JSONObject> logins = new ArrayList<>();
        public final Map<String, String> giftCodes = new HashMap<>();
    }

    /** Registration UI (0 plain, 1 with real name, 2 real name after), real name at login (0 no, 1 forced, 2 optional). */
    public static int regUiCfg;
    public static int loginRealNameCfg;
    /** {id, title, content}, or null for no notice. */
    public static JSONObject loginNotice;
    /** Role reports and notice logs: their params plus ct and ac. */
    public static final List<JSONObject> reports = new ArrayList<>();

    private static final Map<Integer, Account> accounts = new HashMap<>();
    private static final Map<String, String> codes = new HashMap<>();
    private static int lastUid = 10000;

    static synchronized String answer(String host, String path, Map<String, String> query, Map<String, String> form)
            throws JSONException {
        Map<String, String> q = new HashMap<>(query);
        q.putAll(form);
        String ct = q.getOrDefault("ct", "");
        String ac = q.get("ac");
        JSONObject p = new JSONObject(Encryption.decrypt(q.get("p"), key(q.get("ts"))));
        if (host.startsWith("log")) {
            if (!ct.equals("notice")) {
                return null;
            }
            reports.add(p.put("ct", ct));
            return ok(new JSONObject());
        }
        switch (ct) {
            case "init":
                if (p.optString("game_id").isEmpty()) {
                    return fail(1001, "游戏不存在");
                }
                return ok(new JSONObject().put("reg_ui_cfg", regUiCfg).put("login_real_name_cfg", loginRealNameCfg)
                        .putOpt("login_notice", loginNotice));
            case "send_code": {
                String phone = p.getString("phone");
                if (!Utils.phoneValidation(phone)) {
                    return fail(1002, "手机号格式错误");
                }
                String code = String.format("%06d", new Random().nextInt(1000000));
                String timeout = "" + (now() + 300);
                codes.put(phone, code);
                System.out.println("SMS to " + phone + ": 验证码 " + code);
                return ok(new JSONObject().put("code_sign", codeSign(phone, code, timeout)).put("timeout", timeout));
            }
            case "login":
            case "register": {
                String phone = p.getString("phone");
                boolean withRealName = "phone_real_name".equals(ac);
                if (withRealName && !validRealName(p)) {
                    return fail(1005, "姓名或身份证号错误");
                }
                if (!checkCode(phone, p.optString("code"), p.optString("code_sign"), p.optString("code_timeout"))) {
                    return fail(1003, "验证码错误");
                }
                Account account = byPhone(phone);
                if (ct.equals("register") && account != null) {
                    return fail(1004, "手机号已注册");
                }
                if (account == null) {
                    account = new Account();
                    account.uid = ++lastUid;
                    account.phone = phone;
                    accounts.put(account.uid, account);
                }
                if (withRealName) {
                    setRealName(account, p);
                }
                account.logins.add(new JSONObject().put("device", p.optString("device")).put("time", "" + java.time.LocalDateTime.now().withNano(0)));
                return ok(session(account));
            }
            case "user":
                if ("real_name".equals(ac)) {
                    Account account = accounts.get(p.optInt("user_id"));
                    if (account == null) {
                        return fail(1006, "用户不存在");
                    }
                    if (!validRealName(p)) {
                        return fail(1005, "姓名或身份证号错误");
                    }
                    setRealName(account, p);
                    return ok(new JSONObject().put("real_name_status", 1).put("age", account.age));
                }
                break;
            case "role":
                reports.add(p.put("ct", ct).put("ac", ac));
                return ok(new JSONObject());
            case "pay":
                return "<html><body><h1>充值</h1><p>订单 " + p.optString("order_id") + "</p><p>金额 "
                        + p.optInt("amount") + "</p><p>用户 " + p.optInt("user_id") + "</p></body></html>";
        }
        return WelrivelAccountServer.answer(ct, ac, p);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String key(String ts) {
        String md5 = EncoderUtil.encodeByMD5(ts);
        return StrUtil.getEvenStr(md5 + md5);
    }

    private static String codeSign(String phone, String code, String timeout) {
        return EncoderUtil.encodeByMD5(phone + code + timeout + SECRET);
    }

    /** A name, and an ID number with a right check digit and a birth date that exists. */
    private static boolean validRealName(JSONObject p) {
        String id = p.optString("id_number");
        if (p.optString("real_name").isEmpty() || !Utils.idNumberValidation(id)) {
            return false;
        }
        try {
            birth(id);
            return true;
        } catch (DateTimeParseException e) {
            return false;
        }
    }

    private static LocalDate birth(String idNumber) {
        return LocalDate.parse(idNumber.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
    }

    private static void setRealName(Account account, JSONObject p) {
        account.realName = p.optString("real_name");
        account.idNumber = p.optString("id_number");
        account.age = Period.between(birth(account.idNumber), LocalDate.now()).getYears();
    }

    private static Account byPhone(String phone) {
        for (Account account : accounts.values()) {
            if (phone.equals(account.phone)) {
                return account;
            }
        }
        return null;
    }

    private static JSONObject session(Account account) throws JSONException {
        String timestamp = "" + now();
        return new JSONObject().put("user_id", account.uid).put("old_id", "" + account.uid).put("timestamp", timestamp)
                .put("sign", sessionSign("" + account.uid, timestamp))
                .put("login_real_name_cfg", account.realName == null ? loginRealNameCfg : 0)
                .put("real_name_status", account.realName == null ? 0 : 1).put("age", account.age);
    }

    private static String sessionSign(String uid, String time) {
        return EncoderUtil.encodeByMD5(uid + time + SECRET);
    }

    /** Whether uid, time and sign are a session this server gave. */
    static synchronized boolean sessionValid(String uid, String time, String sign) {
        return sessionSign(uid, time).equals(sign) && accounts.containsKey(Integer.valueOf(uid));
    }

    /** Whether the code is the one last sent to the phone, under its sign, in time; a good code is used up. */
    static synchronized boolean checkCode(String phone, String code, String codeSign, String timeout) {
        boolean good = code.equals(codes.get(phone)) && codeSign(phone, code, timeout).equals(codeSign)
                && now() <= Long.parseLong(timeout);
        if (good) {
            codes.remove(phone);
        }
        return good;
    }

    /** The code last sent to the phone (what the player reads off the SMS). */
    public static synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    static synchronized Account account(int uid) {
        return accounts.get(uid);
    }

    /** The answer carrying data, encrypted under a fresh ts. */
    static String ok(JSONObject data) {
        String ts = "" + now();
        try {
            return new JSONObject().put("code", 0).put("msg", "成功").put("data",
                    new JSONObject().put("d", Encryption.encrypt(data.toString(), key(ts))).put("ts", ts)).toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String fail(int code, String msg) {
        try {
            return new JSONObject().put("code", code).put("msg", msg).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
