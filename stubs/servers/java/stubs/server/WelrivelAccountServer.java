/*
 * Stand-in for the welrivel server's account centre (ApiClientAccount): ct=user (user_info,
 * password, bind/unbind phone and mail, charge_limit, login_device, update_info, charge_check),
 * ct=cfg (zone, occupation, charge_limit), ct=package (list, receive), ct=tweet, ct=gonglue. It works
 * on WelrivelServer's accounts; gifts, zones, occupations, limits, tweets and guides come from
 * stubs/servers/data/welrivel.json (data: a test may change it, null reloads it). Gift stock and
 * codes are kept in memory. Every answer is WelrivelServer's ok (data encrypted) or fail.
 */
package stubs.server;

import cn.kkk.sdk.util.EncoderUtil;
import cn.welrivel.sdk.util.Utils;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WelrivelAccountServer {
    /** Whether the account page offers the recharge limit (user_info's charge_limit_view_cfg). */
    public static int chargeLimitViewCfg = 1;
    /** Real name before paying (0 none, 1 forced, 2 optional) for users without it; limit mode when none is set. */
    public static int chargeRealNameCfg;
    public static int chargeLimitMode;
    public static JSONObject data;

    static String answer(String ct, String ac, JSONObject p) throws JSONException {
        if (data == null) {
            try {
                data = new JSONObject(new String(Files.readAllBytes(
                        Paths.get(System.getProperty("basedir", "."), "stubs/servers/data/welrivel.json")), "UTF-8"));
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        WelrivelServer.Account a = WelrivelServer.account(p.optInt("user_id"));
        if (ct.equals("cfg") && !"charge_limit".equals(ac)) {
            return WelrivelServer.ok(new JSONObject().put("list", data.getJSONArray(ac.equals("zone") ? "zones" : "occupations")));
        }
        if (ct.equals("package") && ac == null) {
            return WelrivelServer.ok(new JSONObject().putOpt("sdk", data.opt("sdk")).putOpt("other", data.opt("other")));
        }
        if (a == null) {
            return WelrivelServer.fail(1006, "用户不存在");
        }
        switch (ct + "/" + ac) {
            case "user/user_info":
                return WelrivelServer.ok(new JSONObject().put("user_id", "" + a.uid).put("user_name", "wr" + a.uid)
                        .put("mobile", a.phone == null ? "" : a.phone).put("email", a.email == null ? "" : a.email)
                        .put("charge_limit_view_cfg", chargeLimitViewCfg).put("real_name_status", a.realName == null ? 0 : 1));
            case "user/password":
                if (!p.optString("old_password").equals(a.password == null ? "" : a.password)) {
                    return WelrivelServer.fail(1101, "原密码错误");
                }
                if (!Utils.passwordValidation(p.optString("new_password"))) {
                    return WelrivelServer.fail(1102, "密码为6-20位字母或数字");
                }
                a.password = p.getString("new_password");
                return WelrivelServer.ok(new JSONObject());
            case "user/bind_phone":
            case "user/unbind_phone": {
                String phone = p.optString("phone");
                if (ac.equals("bind_phone") ? a.phone != null : !phone.equals(a.phone)) {
                    return WelrivelServer.fail(1103, a.phone == null ? "未绑定手机" : ac.equals("bind_phone") ? "已绑定手机" : "手机号不符");
                }
                if (!WelrivelServer.checkCode(phone, p.optString("code"), p.optString("code_sign"), p.optString("code_timeout"))) {
                    return WelrivelServer.fail(1003, "验证码错误");
                }
                a.phone = ac.equals("bind_phone") ? phone : null;
                return WelrivelServer.ok(new JSONObject());
            }
            case "user/bind_mail":
                if (!p.optString("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    return WelrivelServer.fail(1104, "邮箱格式错误");
                }
                a.email = p.getString("email");
                return WelrivelServer.ok(new JSONObject());
            case "user/unbind_mail":
                if (a.email == null) {
                    return WelrivelServer.fail(1105, "未绑定邮箱");
                }
                a.email = null;
                return WelrivelServer.ok(new JSONObject());
            case "cfg/charge_limit":
                return WelrivelServer.ok(new JSONObject().put("options", data.getJSONArray("charge_limits")).put("count", a.chargeLimit));
            case "user/charge_limit":
                JSONArray limits = data.getJSONArray("charge_limits");
                boolean offered = false;
                for (int i = 0; i < limits.length(); i++) {
                    offered |= limits.getInt(i) == p.optInt("count");
                }
                if (!offered) {
                    return WelrivelServer.fail(1106, "限额不可选");
                }
                a.chargeLimit = p.getInt("count");
                return WelrivelServer.ok(new JSONObject());
            case "user/charge_check":
                return WelrivelServer.ok(new JSONObject().put("charge_real_name_cfg", a.realName == null ? chargeRealNameCfg : 0)
                        .put("charge_limit_cfg", new JSONObject().put("type", 0).put("mode", a.chargeLimit == 0 ? chargeLimitMode : 0)));
            case "user/login_device":
                return WelrivelServer.ok(new JSONObject().put("list", new JSONArray(a.logins)));
            case "user/update_info":
                if (p.optString("province").isEmpty() || p.optString("occupation").isEmpty()) {
                    return WelrivelServer.fail(1107, "请完善地区和职业");
                }
                a.province = p.getString("province");
                a.city = p.optString("city");
                a.birthday = p.optString("birthday");
                a.sex = p.optString("sex");
                a.occupation = p.getString("occupation");
                return WelrivelServer.ok(new JSONObject());
            case "package/receive":
                return receive(a, p.optString("package_id"));
            case "tweet/null":
                return WelrivelServer.ok(page(data.getJSONArray("tweets"), p.optInt("page"), -1));
            case "gonglue/null":
                return WelrivelServer.ok(page(data.getJSONArray("gonglue"), p.optInt("page"), p.optInt("type")));
        }
        return null;
    }

    /** A code the user already has (status 1), or a new one from the stock (status 0). */
    private static String receive(WelrivelServer.Account a, String id) throws JSONException {
        String code = a.giftCodes.get(id);
        if (code != null) {
            return WelrivelServer.ok(new JSONObject().put("status", 1).put("code", code));
        }
        for (String list : new String[] {"sdk", "other"}) {
            JSONArray gifts = data.optJSONArray(list);
            for (int i = 0; gifts != null && i < gifts.length(); i++) {
                JSONObject gift = gifts.getJSONObject(i);
                if (gift.getString("id").equals(id) && gift.optInt("residual") > 0 && gift.optInt("status") != 0) {
                    gift.put("residual", gift.getInt("residual") - 1);
                    code = EncoderUtil.encodeByMD5(id + "/" + a.uid).substring(0, 12).toUpperCase();
                    a.giftCodes.put(id, code);
                    return WelrivelServer.ok(new JSONObject().put("status", 0).put("code", code));
                }
            }
        }
        return WelrivelServer.fail(1201, "礼包已领完");
    }

    /** Page (from 1) of ten items, only those of the type unless it is -1. */
    private static JSONObject page(JSONArray items, int page, int type) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0, n = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if ((type == -1 || item.optInt("type") == type) && n++ / 10 == Math.max(page, 1) - 1) {
                list.put(item);
            }
        }
        return new JSONObject().put("page", page).put("list", list);
    }
}
