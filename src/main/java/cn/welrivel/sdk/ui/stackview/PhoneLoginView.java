/*
 * Builds the phone-and-SMS-code login page from the layout resource. The get-code, register and
 * help views go to the caller's listener, each marked with an integer tag, while the login button
 * calls phoneLogin here. waitCode and phoneLogin both follow the same path: read the current field
 * text, run a base class check, and show a progress dialog the user cannot cancel. They then start
 * an ApiClient call whose callback dismisses the dialog and hands the raw result to a base class
 * handler.
 */
package cn.welrivel.sdk.ui.stackview;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.welrivel.sdk.api.ApiCallBack;
import cn.welrivel.sdk.api.ApiClient;
import cn.welrivel.sdk.util.DialogHelper;
import cn.welrivel.sdk.util.ResIdManger;

/** Login by phone and SMS code; the server makes an account for a new phone. */
public class PhoneLoginView extends BaseStackView {
    /**
     * Kept after construction because phoneLogin's callback passes this same listener to
     * dealLoginOrRegisterResult, long after the constructor has returned.
     */
    private View.OnClickListener listener;

    private EditText phoneNumber;
    private EditText code;
    private TextView getCode;

    public PhoneLoginView(final Activity context, View.OnClickListener listener) {
        super(context, "welrivel_login_phone");
        this.listener = listener;
        // Each id is looked up by name at runtime, so the layout must contain every one of these
        // names for the casts and calls below to get real views.
        phoneNumber = (EditText) contentView.findViewById(ResIdManger.getResId(context, "id", "welrivel_login_phone_number"));
        code = (EditText) contentView.findViewById(ResIdManger.getResId(context, "id", "welrivel_login_phone_code"));
        getCode = (TextView) contentView.findViewById(ResIdManger.getResId(context, "id", "welrivel_login_phone_get_code"));
        TextView register = (TextView) contentView.findViewById(ResIdManger.getResId(context, "id", "welrivel_login_phone_register"));
        TextView help = (TextView) contentView.findViewById(ResIdManger.getResId(context, "id", "welrivel_login_phone_help"));
        View login = contentView.findViewById(ResIdManger.getResId(context, "id", "welrivel_login_phone_login"));

        // The shared listener can tell these three views apart only by their tags, so a changed
        // tag changes what that listener receives.
        getCode.setTag(12);
        getCode.setOnClickListener(listener);
        register.setTag(3);
        register.setOnClickListener(listener);
        help.setTag(7);
        help.setOnClickListener(listener);
        // Login is handled here rather than by the listener because it needs the two fields this
        // view holds.
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneLogin(context);
            }
        });
    }

    /** 短信服务验证码发送请求 */
    public void waitCode(final Activity context) {
        if (phoneValidation(context, phoneNumber.getText().toString())) {
            // Not cancelable, so the page stays blocked until the callback below dismisses it; a
            // failed check above shows no dialog and sends nothing.
            final Dialog dialog = DialogHelper.showProgress(context, "", false);
            ApiClient.getInstance(context).sendCode(1, phoneNumber.getText().toString(), new ApiCallBack() {
                @Override
                public void onFinish(String result) {
                    dialog.dismiss();
                    // The get-code view is handed on together with the result, so the base handler
                    // can act on that view.
                    dealSendCode(context, result, getCode);
                }
            });
        }
    }

    /** 手机登录请求 */
    public void phoneLogin(final Activity context) {
        // Both the phone number and the code must pass before any request is made.
        if (phoneAndCodeValidation(context, phoneNumber.getText().toString(), code.getText().toString())) {
            final Dialog dialog = DialogHelper.showProgress(context, "登录中", false);
            // sign and timeout are inherited from BaseStackView and go to the server unchanged.
            ApiClient.getInstance(context).phoneLogin(phoneNumber.getText().toString(), code.getText().toString(),
                    sign, timeout, new ApiCallBack() {
                        @Override
                        public void onFinish(String result) {
                            dialog.dismiss();
                            // The listener kept in the field lets the base handler report the
                            // outcome to the caller.
                            dealLoginOrRegisterResult(2, context, result, listener);
                        }
                    });
        }
    }
}
