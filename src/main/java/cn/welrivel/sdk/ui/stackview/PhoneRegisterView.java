/*
 * Plain phone registration screen: it inflates its layout, tags its controls for the shared
 * listener, and runs the code and register requests that listener triggers. waitCode requests a
 * code, and the base class stores sign and timeout from the reply. phoneRegister submits phone,
 * code and those values, then passes the reply to dealLoginOrRegisterResult as type 3, which may
 * branch into real-name steps depending on the init config.
 */
package cn.welrivel.sdk.ui.stackview;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.welrivel.sdk.api.ApiCallBack;
import cn.welrivel.sdk.api.ApiClient;
import cn.welrivel.sdk.util.DialogHelper;
import cn.welrivel.sdk.util.ResIdManger;

public class PhoneRegisterView extends BaseStackView {
    private View.OnClickListener listener;

    private EditText phoneNumber;
    private EditText code;
    private TextView getCode;

    public PhoneRegisterView(Activity context, View.OnClickListener listener) {
        super(context, "welrivel_register_phone");
        this.listener = listener;
        initView(context, listener);
    }

    /**
     * 初始化并设置点击事件
     *
     * @param context  上下文
     * @param listener 业务处理
     */
    private void initView(Activity context, View.OnClickListener listener) {
        phoneNumber = (EditText) contentView.findViewById(ResIdManger.getResId(context, "id", "welrivel_register_phone_number"));
        code = (EditText) contentView.findViewById(ResIdManger.getResId(context, "id", "welrivel_register_phone_code"));
        TextView phoneLogin = (TextView) contentView.findViewById(ResIdManger.getResId(context, "id", "welrivel_register_phone_login"));
        TextView help = (TextView) contentView.findViewById(ResIdManger.getResId(context, "id", "welrivel_register_phone_help"));
        getCode = (TextView) contentView.findViewById(ResIdManger.getResId(context, "id", "welrivel_register_phone_get_code"));
        Button phoneRegisterBtn = (Button) contentView.findViewById(ResIdManger.getResId(context, "id", "welrivel_register_phone_register"));

        // Tags 2 (login link), 7 (help) and 12 (get code) match those in
        // PhoneRealNameRegisterView; the register button uses 14 instead of 18, so the listener
        // can tell the two register buttons apart.
        phoneLogin.setTag(2);
        phoneLogin.setOnClickListener(listener);

        help.setTag(7);
        help.setOnClickListener(listener);

        getCode.setTag(12);
        getCode.setOnClickListener(listener);

        phoneRegisterBtn.setTag(14);
        phoneRegisterBtn.setOnClickListener(listener);
    }

    /**
     * 短信服务验证码发送请求
     *
     * @param context 上下文
     */
    public void waitCode(final Activity context) {
        if (phoneValidation(context, phoneNumber.getText().toString())) {
            final Dialog dialog = DialogHelper.showProgress(context, "", false);
            // A reply that fails to parse leaves sign and timeout unchanged and shows an error
            // toast instead of starting the countdown.
            ApiClient.getInstance(context).sendCode(2,
                    phoneNumber.getText().toString(), new ApiCallBack() {
                        @Override
                        public void onFinish(String result) {
                            dialog.dismiss();
                            dealSendCode(context, result, getCode);
                        }
                    });
        }
    }

    /**
     * 手机注册请求注册
     *
     * @param context 上下文
     */
    public void phoneRegister(final Activity context) {
        // Only phone and code are checked; sign and timeout are whatever the last successful
        // waitCode stored, or null if there was none.
        if (phoneAndCodeValidation(context, phoneNumber.getText().toString(), code.getText().toString())) {
            final Dialog dialog = DialogHelper.showProgress(context, "账号注册中", false);
            ApiClient.getInstance(context).register(phoneNumber.getText().toString(),
                    code.getText().toString(), sign, timeout, new ApiCallBack() {
                        @Override
                        public void onFinish(String result) {
                            // The dialog is dismissed before result handling, which may open
                            // real-name screens or finish the Activity.
                            dialog.dismiss();
                            //注册返回处理
                            dealLoginOrRegisterResult(3, context, result, listener);
                        }
                    });
        }
    }
}
