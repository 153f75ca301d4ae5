package cn.welrivel.sdk.ui;

import android.content.Context;

/** 提醒通知: the reminders go to the e-mail bound here (BindEmailView). */
public class NoticeView extends BaseAccountView {
    private final BindEmailView bindEmailView;

    public NoticeView(Context context) {
        super(context);
        inflate("welrivel_notice");
        bindEmailView = new BindEmailView(context);
        addView(bindEmailView);
    }

    @Override
    public void refreshView() {
        bindEmailView.refreshView();
    }
}
