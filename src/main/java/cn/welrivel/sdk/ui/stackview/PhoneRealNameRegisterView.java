/*
 * Phone registration screen that also collects a real name and ID number: it inflates its layout,
 * tags each control so the shared listener can tell them apart, and runs the two requests that
 * listener triggers. waitCode sends a code request and lets the base class store sign and timeout
 * and start the countdown. realNameRegister then submits phone, code, those stored values, name
 * and ID number, and hands the reply to dealLoginOrRegisterResult as type 5.
 */
package cn.welrivel.sdk.ui.stackview;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.welrivel.sdk.api.ApiCallBack;
import cn.welrivel.sdk.api.ApiClient;
import cn.welrivel.sdk.util.DialogHelper;
import cn.welrivel.sdk.util.ResIdManger;

public class PhoneRealNameRegisterView extends BaseStackView {
    /**
     * Kept so the asynchronous register result can pass it on to the base class's follow-up steps.
     */
    private View.OnClickListener listener;

    private EditText phoneNumber;
    private EditText realName;
    private EditText code;
    private EditText idNumber;
    private TextView getCode;

    public PhoneRealNameRegisterView(Activity context, View.OnClickListener listener) {
        super(context, "welrivel_register_real_name_phone");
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
        phoneNumber = (EditText) contentView.findViewById(ResIdManger.getResId(context,"id","welrivel_register_real_name_phone_number"));
        code = (EditText) contentView.findViewById(ResIdManger.getResId(context,"id","welrivel_register_real_name_phone_code"));
        realName = (EditText) contentView.findViewById(ResIdManger.getResId(context,"id","welrivel_register_real_name"));
        idNumber = (EditText) contentView.findViewById(ResIdManger.getResId(context,"id","welrivel_register_real_name_id_number"));
        // The login link has the same id in both orientations but is a TextView in portrait and a
        // Button in landscape, so the cast follows the current orientation; either way it gets tag
        // 2.
        if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            TextView phoneLogin = (TextView)contentView.findViewById(ResIdManger.getResId(context,"id","welrivel_register_real_name_phone_login"));
            phoneLogin.setTag(2);
            phoneLogin.setOnClickListener(listener);
        }else{
            Button phoneLogin = (Button)contentView.findViewById(ResIdManger.getResId(context,"id","welrivel_register_real_name_phone_login"));
            phoneLogin.setTag(2);
            phoneLogin.setOnClickListener(listener);
        }
        TextView help = (TextView) contentView.findViewById(ResIdManger.getResId(context,"id","welrivel_register_real_name_help"));
        getCode = (TextView) contentView.findViewById(ResIdManger.getResId(context,"id","welrivel_register_real_name_phone_get_code"));
        Button phoneRegisterBtn = (Button) contentView.findViewById(ResIdManger.getResId(context,"id","welrivel_register_real_name_phone_register"));

        // Tag 7 goes on the help link, 12 on the get-code button and 18 on the register button;
        // the listener tells the clicks apart by these values.
        help.setTag(7);
        help.setOnClickListener(listener);

        getCode.setTag(12);
        getCode.setOnClickListener(listener);

        phoneRegisterBtn.setTag(18);
        phoneRegisterBtn.setOnClickListener(listener);
    }

    /**
     * 手机实名请求注册
     *
     * @param context 上下文
     */
    public void realNameRegister(final Activity context) {
        // Phone and code are checked first, and name and ID number only if that passes, so at most
        // one toast appears. sign and timeout come from the last successful waitCode and are still
        // null before one.
        if (phoneAndCodeValidation(context, phoneNumber.getText().toString(), code.getText().toString()) &&
                realNameAndIdNumberValidation(context, realName.getText().toString(), idNumber.getText().toString())) {
            // The non-cancelable progress dialog blocks input until the callback dismisses it,
            // just before the result is processed.
            final Dialog dialog = DialogHelper.showProgress(context, "账号注册中", false);
            ApiClient.getInstance(context).registerRealName(phoneNumber.getText().toString(), code.getText().toString(),
                    sign, timeout, realName.getText().toString(), idNumber.getText().toString(), new ApiCallBack() {
                        @Override
                        public void onFinish(String result) {
                            dialog.dismiss();
                            //注册返回处理
                            dealLoginOrRegisterResult(5, context, result, listener);
                        }
                    });
        }
    }

    /**
     * 短信服务验证码发送请求
     *
     * @param context 上下文
     */
    public void waitCode(final Activity context) {
        if (phoneValidation(context, phoneNumber.getText().toString())) {
            final Dialog dialog = DialogHelper.showProgress(context, "", false);
            // Uses the same first argument, 2, as PhoneRegisterView; dealSendCode decrypts the
            // reply, stores sign and timeout, and starts the countdown on getCode.
            ApiClient.getInstance(context).sendCode(2, phoneNumber.getText().toString(), new ApiCallBack() {
                @Override
                public void onFinish(String result) {
                    dialog.dismiss();
                    dealSendCode(context, result, getCode);
                }
            });
        }
    }
}
