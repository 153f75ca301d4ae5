/*
 * Account page that binds or unbinds a phone in two steps. The code button asks the server to send
 * a code (type 3 while no phone is bound, 4 otherwise) and keeps the returned code_sign and
 * timeout. The submit button then sends the phone, the typed code and those two values to
 * bindPhone or unbindPhone. On a code-0 answer it updates the cached mobile, resets the fields and
 * pops the page through the activity, so the AccountActivity passed in must not be null.
 */
package cn.welrivel.sdk.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.welrivel.sdk.AccountActivity;
import cn.welrivel.sdk.api.ApiCallBack;
import cn.welrivel.sdk.api.ApiClient;
import cn.welrivel.sdk.api.ApiClientAccount;
import cn.welrivel.sdk.util.ToastUitl;

import org.json.JSONObject;

/** 绑定手机 / 解绑手机: a code sent to the phone, then bindPhone or unbindPhone. */
public class BindPhoneView extends BaseAccountView {
    /**
     * Set only by a successful code request and sent back with the submit. Both are null if submit
     * is pressed before any code was sent.
     */
    private String sign;
    private String timeout;

    public BindPhoneView(final Context context, AccountActivity accountActivity) {
        super(context);
        setActivity(accountActivity);
        inflate("welrivel_bind_phone");
        refreshView();
        find("welrivel_btn_code").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String phone = text("welrivel_et_phone");
                ApiClient.async(new ApiClient.Call() {
                    @Override
                    public String run() {
                        // bound() is read when the call runs off the UI thread, not at click time.
                        return ApiClientAccount.getInstance(context.getApplicationContext()).sendCode(phone, bound() ? 4 : 3);
                    }
                }, new ApiCallBack() {
                    @Override
                    public void onFinish(String result) {
                        try {
                            // A failure to parse the data or to find either key lands in the
                            // catch. The catch toasts the server message instead and leaves any
                            // earlier sign and timeout in place.
                            JSONObject o = new JSONObject(ApiClientAccount.getInstance(context.getApplicationContext()).parseJsonData(result));
                            sign = o.getString("code_sign");
                            timeout = o.getString("timeout");
                            // Only the label changes and the button stays clickable, so a second
                            // request replaces sign and timeout.
                            find("welrivel_btn_code").setText("已发送");
                        } catch (Exception e) {
                            ToastUitl.ToastMessage(context, ApiClient.msg(result, "网络连接失败"));
                        }
                    }
                });
            }
        });
        onSubmit(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String phone = text("welrivel_et_phone");
                final String code = text("welrivel_et_code");
                // Captured at click time so the success branch matches the request that was sent.
                final boolean bound = bound();
                submit(new ApiClient.Call() {
                    @Override
                    public String run() {
                        return bound ? ApiClientAccount.getInstance(context.getApplicationContext()).unbindPhone(phone, code, sign, timeout)
                                : ApiClientAccount.getInstance(context.getApplicationContext()).bindPhone(phone, code, sign, timeout);
                    }
                }, new ApiCallBack() {
                    @Override
                    public void onFinish(String result) {
                        AccountActivity.user.setMobile(bound ? "" : phone);
                        refreshView();
                        activity.popView();
                    }
                });
            }
        });
    }

    private boolean bound() {
        return !TextUtils.isEmpty(AccountActivity.user.getMobile());
    }

    @Override
    public void refreshView() {
        TextView phone = find("welrivel_et_phone");
        phone.setText(AccountActivity.user.getMobile());
        phone.setEnabled(!bound());
        // Clearing the code and resetting the code button's label readies the page for the
        // opposite action after a bind or unbind.
        find("welrivel_et_code").setText("");
        find("welrivel_btn_code").setText("获取验证码");
        find("welrivel_btn_submit").setText(bound() ? "解绑手机" : "绑定手机");
    }
}
