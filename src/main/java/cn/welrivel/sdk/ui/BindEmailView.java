package cn.welrivel.sdk.ui;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import cn.welrivel.sdk.AccountActivity;
import cn.welrivel.sdk.api.ApiClientAccount;

/** Binds an e-mail (bindMail), or unbinds the one bound (unbindMail). */
public class BindEmailView extends BaseAccountView {

    public BindEmailView(Context context) {
        super(context);
        inflate("welrivel_bind_email");
        refreshView();
        onSubmit(v -> {
            String email = text("welrivel_et_email");
            boolean bound = bound();
            submit(() -> bound ? ApiClientAccount.getInstance(context).unbindMail()
                    : ApiClientAccount.getInstance(context).bindMail(email), result -> {
                AccountActivity.user.setEmail(bound ? "" : email);
                refreshView();
            });
        });
    }

    private boolean bound() {
        return !TextUtils.isEmpty(AccountActivity.user.getEmail());
    }

    @Override
    public void refreshView() {
        TextView email = find("welrivel_et_email");
        email.setText(AccountActivity.user.getEmail());
        email.setEnabled(!bound());
        find("welrivel_btn_submit").setText(bound() ? "解绑邮箱" : "绑定邮箱");
    }
}
