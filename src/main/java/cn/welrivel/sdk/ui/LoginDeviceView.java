/*
 * Account page that loads the login-device list once, when it is constructed, and appends one text
 * line per entry with its device and time fields. The answer is read straight from the top-level
 * list key, not through parseJsonData. Any parse error or missing key toasts a generic
 * network-failure text.
 */
package cn.welrivel.sdk.ui;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welrivel.sdk.api.ApiCallBack;
import cn.welrivel.sdk.api.ApiClient;
import cn.welrivel.sdk.api.ApiClientAccount;
import cn.welrivel.sdk.util.ToastUitl;

import org.json.JSONArray;
import org.json.JSONObject;

/** 登录设备: the devices the account logged in from (loginDevice), one line each. */
public class LoginDeviceView extends BaseAccountView {

    public LoginDeviceView(final Context context) {
        super(context);
        inflate("welrivel_login_device");
        final LinearLayout list = (LinearLayout) view("welrivel_ll_devices");
        ApiClient.async(new ApiClient.Call() {
            @Override
            public String run() {
                return ApiClientAccount.getInstance(context.getApplicationContext()).loginDevice();
            }
        }, new ApiCallBack() {
            @Override
            public void onFinish(String result) {
                try {
                    JSONArray devices = new JSONObject(result).getJSONArray("list");
                    // The catch stops at the first malformed entry, and lines already added for
                    // earlier entries stay on screen.
                    for (int i = 0; i < devices.length(); i++) {
                        JSONObject device = devices.getJSONObject(i);
                        TextView line = new TextView(context);
                        line.setText(device.getString("device") + "  " + device.getString("time"));
                        list.addView(line);
                    }
                } catch (Exception e) {
                    // Unlike the other pages, this one shows only the fixed text, never the
                    // server's own message.
                    ToastUitl.ToastMessage(context, "网络连接失败");
                }
            }
        });
    }
}
