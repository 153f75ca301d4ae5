/*
 * Builds a user from a decrypted user_info JSON string in pareJson and keeps the fields the
 * account pages read. Mobile, email and the real-name flag have setters so that BindPhoneView,
 * BindEmailView and RealNameView can update the cached copy after a code-0 answer.
 */
package cn.welrivel.sdk.entry;

import org.json.JSONObject;

/** The logged-in user as the server's user_info answer describes him (AccountActivity.user). */
public class User {
    private String name;
    private String uid;
    private String mobile;
    private String email;
    private int chargeLimitViewCfg;
    private boolean realName;

    /**
     * Returns null instead of throwing when the text is not a JSON object. Missing keys become
     * empty strings or 0 through optString and optInt, so a parsed user can carry empty fields.
     */
    public static User pareJson(String decrypted) {
        try {
            JSONObject o = new JSONObject(decrypted);
            User u = new User();
            u.name = o.optString("user_name");
            u.uid = o.optString("user_id");
            u.mobile = o.optString("mobile");
            u.email = o.optString("email");
            u.chargeLimitViewCfg = o.optInt("charge_limit_view_cfg");
            // Only status 1 counts as verified; any other value, or a missing key read as 0, gives
            // false.
            u.realName = o.optInt("real_name_status") == 1;
            return u;
        } catch (Exception e) {
            return null;
        }
    }

    public String getName() {
        return name;
    }

    public String getUid() {
        return uid;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getChargeLimitViewCfg() {
        return chargeLimitViewCfg;
    }

    public boolean isRealName() {
        return realName;
    }

    public void setRealName(boolean realName) {
        this.realName = realName;
    }
}
