package cn.welrivel.sdk.ui;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import cn.welrivel.sdk.AccountActivity;
import cn.welrivel.sdk.api.ApiClientAccount;
import cn.welrivel.sdk.util.ToastUitl;

import org.json.JSONObject;

/** 绑定手机 / 解绑手机: a code sent to the phone, then bindPhone or unbindPhone. */
public class BindPhoneView extends BaseAccountView {
    private String sign;
    private String timeout;

    public BindPhoneView(Context context, AccountActivity accountActivity) {
        super(context);
        setActivity(accountActivity);
        inflate("welrivel_bind_phone");
        refreshView();
        find("welrivel_btn_code").setOnClickListener(v -> {
            String phone = text("welrivel_et_phone");
            request(() -> ApiClientAccount.getInstance(context).sendCode(phone, bound() ? 4 : 3), result -> {
                try {
                    JSONObject o = new JSONObject(ApiClientAccount.getInstance(context).parseJsonData(result));
                    sign = o.getString("code_sign");
                    timeout = o.getString("timeout");
                    find("welrivel_btn_code").setText("已发送");
                } catch (Exception e) {
                    ToastUitl.ToastMessage(context, AccountActivity.msg(result));
                }
            });
        });
        onSubmit(v -> {
            String phone = text("welrivel_et_phone");
            String code = text("welrivel_et_code");
            boolean bound = bound();
            submit(() -> bound ? ApiClientAccount.getInstance(context).unbindPhone(phone, code, sign, timeout)
                    : ApiClientAccount.getInstance(context).bindPhone(phone, code, sign, timeout), result -> {
                AccountActivity.user.setMobile(bound ? "" : phone);
                refreshView();
                activity.popView();
            });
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
        find("welrivel_et_code").setText("");
        find("welrivel_btn_code").setText("获取验证码");
        find("welrivel_btn_submit").setText(bound() ? "解绑手机" : "绑定手机");
    }
}
