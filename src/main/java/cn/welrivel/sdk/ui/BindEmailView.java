/*
 * Account page that toggles the bound e-mail. The same submit button binds the typed address when
 * the cached user has none and unbinds it otherwise. After a code-0 answer it updates
 * AccountActivity.user's email and redraws, so the next click takes the other branch.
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

/** Binds an e-mail (bindMail), or unbinds the one bound (unbindMail). */
public class BindEmailView extends BaseAccountView {

    public BindEmailView(final Context context) {
        super(context);
        inflate("welrivel_bind_email");
        refreshView();
        onSubmit(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String email = text("welrivel_et_email");
                // Captured at click time, so the success callback records the result of the action
                // actually sent even if the cached e-mail changes meanwhile.
                final boolean bound = bound();
                submit(new ApiClient.Call() {
                    @Override
                    public String run() {
                        return bound ? ApiClientAccount.getInstance(context.getApplicationContext()).unbindMail()
                                : ApiClientAccount.getInstance(context.getApplicationContext()).bindMail(email);
                    }
                }, new ApiCallBack() {
                    @Override
                    public void onFinish(String result) {
                        AccountActivity.user.setEmail(bound ? "" : email);
                        refreshView();
                    }
                });
            }
        });
    }

    private boolean bound() {
        return !TextUtils.isEmpty(AccountActivity.user.getEmail());
    }

    @Override
    public void refreshView() {
        TextView email = find("welrivel_et_email");
        email.setText(AccountActivity.user.getEmail());
        // The field is read-only while an address is bound, so the shown address cannot be edited.
        // An unbind sends no address at all.
        email.setEnabled(!bound());
        find("welrivel_btn_submit").setText(bound() ? "解绑邮箱" : "绑定邮箱");
    }
}
