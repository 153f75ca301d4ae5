package cn.welrivel.sdk.entry;

import org.json.JSONException;
import org.json.JSONObject;

/** The server's init config (the decrypted init answer). */
public class InitResult {
    /** 0 plain phone registration, 1 registration with real name, 2 real-name entry after registering. */
    private int regUiCfg;
    private LoginNotice loginNotice;

    public InitResult(String decrypted) throws JSONException {
        JSONObject json = new JSONObject(decrypted);
        regUiCfg = json.optInt("reg_ui_cfg");
        JSONObject notice = json.optJSONObject("login_notice");
        if (notice != null) {
            loginNotice = new LoginNotice(notice.getInt("id"), notice.getString("title"), notice.getString("content"));
        }
    }

    public int getRegUiCfg() { return regUiCfg; }
    public LoginNotice getLoginNotice() { return loginNotice; }
}
