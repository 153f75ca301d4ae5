/*
 * Dialog built from the welrivel_hint_dialog layout; its views are looked up by resource name once
 * in the constructor and then filled by the setters. showBottomAction swaps the single action for
 * the left/right pair, so callers using the pair set both texts and listeners and then call it.
 * The action listeners do not dismiss anything themselves, so a listener must call dismiss, or
 * showCloseImage must be called so the user can close it.
 */
package cn.welrivel.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.welrivel.sdk.util.ResIdManger;

/**
 * A hint with a title, a text and either one action or two bottom actions (showBottomAction); the
 * close image (showCloseImage) dismisses it.
 */
public class BaseHintDialog extends Dialog {
    private final TextView title;
    private final TextView content;
    private final TextView action;
    private final TextView left;
    private final TextView right;
    private final View bottom;
    private final View close;

    public BaseHintDialog(Context context) {
        super(context);
        // Android requires window features to be requested before setContentView adds the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResIdManger.getResId(context, "layout", "welrivel_hint_dialog"));
        // Back presses do not close it, so it closes only through dismiss, called by the close
        // image or by a caller's listener.
        setCancelable(false);
        title = (TextView) find("welrivel_hint_title");
        content = (TextView) find("welrivel_hint_content");
        action = (TextView) find("welrivel_hint_action");
        left = (TextView) find("welrivel_hint_left");
        right = (TextView) find("welrivel_hint_right");
        bottom = find("welrivel_hint_bottom");
        close = find("welrivel_hint_close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Gives null when the layout has no view with that name, and the constructor then fails on the
     * close view's listener.
     */
    private View find(String name) {
        return findViewById(ResIdManger.getResId(getContext(), "id", name));
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setContent(String text) {
        content.setText(text);
    }

    public void setAction(String text) {
        action.setText(text);
    }

    public void setAction(String leftText, String rightText) {
        left.setText(leftText);
        right.setText(rightText);
    }

    public void setActionClick(View.OnClickListener listener) {
        action.setOnClickListener(listener);
    }

    public void setBottomActionClick(View.OnClickListener leftClick, View.OnClickListener rightClick) {
        left.setOnClickListener(leftClick);
        right.setOnClickListener(rightClick);
    }

    public void showBottomAction() {
        action.setVisibility(View.GONE);
        bottom.setVisibility(View.VISIBLE);
    }

    public void showCloseImage() {
        close.setVisibility(View.VISIBLE);
    }
}
