/*
 * Account page that sends the typed old and new passwords through updatePassword, with mode 0 and
 * null for the last three arguments. Both fields are cleared after a code-0 answer; after any
 * other answer they keep their text for another try.
 */
package cn.welrivel.sdk.ui;

import android.content.Context;
import android.view.View;

import cn.welrivel.sdk.api.ApiCallBack;
import cn.welrivel.sdk.api.ApiClient;
import cn.welrivel.sdk.api.ApiClientAccount;

/** 修改密码: the old and the new password (updatePassword, mode 0). */
public class PasswordAmendView extends BaseAccountView {

    public PasswordAmendView(final Context context) {
        super(context);
        inflate("welrivel_password_amend");
        onSubmit(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are trimmed by text(). Nothing here checks that they are non-empty
                // or that they differ, so the server's answer decides.
                final String oldPwd = text("welrivel_et_old_pwd");
                final String newPwd = text("welrivel_et_new_pwd");
                submit(new ApiClient.Call() {
                    @Override
                    public String run() {
                        return ApiClientAccount.getInstance(context.getApplicationContext())
                                .updatePassword(0, newPwd, oldPwd, null, null, null);
                    }
                }, new ApiCallBack() {
                    @Override
                    public void onFinish(String result) {
                        find("welrivel_et_old_pwd").setText("");
                        find("welrivel_et_new_pwd").setText("");
                    }
                });
            }
        });
    }
}
