/*
 * Dialog from the welrivel_gift_dialog layout that shows a gift code with a title and content. Its
 * one button gets its text and listener from the caller and does not dismiss the dialog on its
 * own, so a listener meant to close it must call dismiss. The code view is public so callers can
 * read or change it directly.
 */
package cn.welrivel.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.welrivel.sdk.util.ResIdManger;

/** Shows a claimed gift's code; the copy/close button runs the listener GiftPageView gives. */
public class GiftDialog extends Dialog {
    public TextView giftCodeView;
    private final TextView title;
    private final TextView content;
    private final TextView copy;

    public GiftDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResIdManger.getResId(context, "layout", "welrivel_gift_dialog"));
        giftCodeView = find("welrivel_gift_code");
        title = find("welrivel_gift_dialog_title");
        content = find("welrivel_gift_dialog_content");
        copy = find("welrivel_gift_copy");
    }

    private TextView find(String name) {
        return (TextView) findViewById(ResIdManger.getResId(getContext(), "id", name));
    }

    public void setCopyCodeClick(View.OnClickListener listener) {
        copy.setOnClickListener(listener);
    }

    public void setCode(String code) {
        giftCodeView.setText(code);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setContent(String text) {
        content.setText(text);
    }

    /**
     * Sets the text of the same button that setCopyCodeClick wires, so copying and closing share
     * one control.
     */
    public void setCloseText(String text) {
        copy.setText(text);
    }
}
