package cn.welrivel.sdk.ui;

import android.content.Context;

import cn.welrivel.sdk.api.ApiClientAccount;

/** 修改密码: the old and the new password (updatePassword, mode 0). */
public class PasswordAmendView extends BaseAccountView {

    public PasswordAmendView(Context context) {
        super(context);
        inflate("welrivel_password_amend");
        onSubmit(v -> {
            String oldPwd = text("welrivel_et_old_pwd");
            String newPwd = text("welrivel_et_new_pwd");
            submit(() -> ApiClientAccount.getInstance(context).updatePassword(0, newPwd, oldPwd, null, null, null),
                    result -> {
                        find("welrivel_et_old_pwd").setText("");
                        find("welrivel_et_new_pwd").setText("");
                    });
        });
    }
}
