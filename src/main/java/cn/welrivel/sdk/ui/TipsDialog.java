/*
 * Non-cancellable dialog from the welrivel_tips_dialog layout with a title, content and a confirm
 * button. It also has a cancel button, wired only when the cancel text is non-null, and a close
 * image, wired only when close is true. Each wired button first dismisses the dialog and then
 * calls its listener if one is set. Listeners can be set after construction, because the click
 * handlers read the fields at click time.
 */
package cn.welrivel.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.welrivel.sdk.util.ResIdManger;

/** Tips with a confirm action and, as DialogHelper asks, a cancel action and a close image. */
public class TipsDialog extends Dialog {

    public interface TipsActionListener {
        void onConfirm();
    }

    public interface TipsCancelListener {
        void onCancel();
    }

    public interface TipsCloseListener {
        void onClose();
    }

    /**
     * Null until set; while a listener is null, its button only dismisses the dialog.
     */
    private TipsActionListener confirmListener;
    private TipsCancelListener cancelListener;
    private TipsCloseListener closeListener;

    public TipsDialog(Context context, String title, String content, String confirm, String cancel, boolean close) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResIdManger.getResId(context, "layout", "welrivel_tips_dialog"));
        setCancelable(false);
        text("welrivel_tips_title").setText(title);
        text("welrivel_tips_content").setText(content);
        TextView confirmView = text("welrivel_tips_confirm");
        confirmView.setText(confirm);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
            }
        });
        TextView cancelView = text("welrivel_tips_cancel");
        // With null cancel text, the view keeps the layout's own visibility and gets no click
        // handler.
        if (cancel != null) {
            cancelView.setText(cancel);
            cancelView.setVisibility(View.VISIBLE);
            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (cancelListener != null) {
                        cancelListener.onCancel();
                    }
                }
            });
        }
        if (close) {
            // Looked up only when requested; otherwise the close view keeps the layout's own
            // visibility and has no handler.
            View closeView = findViewById(ResIdManger.getResId(context, "id", "welrivel_tips_close"));
            closeView.setVisibility(View.VISIBLE);
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (closeListener != null) {
                        closeListener.onClose();
                    }
                }
            });
        }
    }

    private TextView text(String name) {
        return (TextView) findViewById(ResIdManger.getResId(getContext(), "id", name));
    }

    /**
     * content1 and content2 are separate views from the constructor's content and are filled only
     * through these two setters.
     */
    public void setContent1Text(String text) {
        text("welrivel_tips_content1").setText(text);
    }

    public void setContent2Text(String text) {
        text("welrivel_tips_content2").setText(text);
    }

    public void setOnConfirmListener(TipsActionListener listener) {
        confirmListener = listener;
    }

    public void setOnCancelListener(TipsCancelListener listener) {
        cancelListener = listener;
    }

    public void setOnCloseListener(TipsCloseListener listener) {
        closeListener = listener;
    }
}
