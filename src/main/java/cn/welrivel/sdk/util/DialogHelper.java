/*
 * Creates each dialog, shows it at once and returns it so the caller can dismiss it later. The
 * three tips variants differ only in the cancel label and the last boolean passed to TipsDialog.
 */
package cn.welrivel.sdk.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import cn.welrivel.sdk.ui.TipsDialog;

/** Shows the SDK's dialogs; each tips dialog has the buttons its name leaves in. */
public class DialogHelper {

    /**
     * Callers in this SDK pass false for cancelable and dismiss the returned dialog from their API
     * callback.
     */
    public static Dialog showProgress(Context context, String msg, boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }

    /** Confirm and close. */
    public static TipsDialog showTipsOnlyNoCancel(Context context, String title, String content, String action) {
        // Differs from showTipsNoCloseAndNoCancel only in its last argument, true here, which is
        // what adds the close button.
        return show(new TipsDialog(context, title, content, action, null, true));
    }

    /** Confirm only. */
    public static TipsDialog showTipsNoCloseAndNoCancel(Context context, String title, String content, String action) {
        return show(new TipsDialog(context, title, content, action, null, false));
    }

    /** Confirm and cancel. */
    public static TipsDialog showTipsOnlyNoClose(Context context, String title, String content, String action, String cancel) {
        // A non-null cancel label is what gives this variant its cancel button.
        return show(new TipsDialog(context, title, content, action, cancel, false));
    }

    private static TipsDialog show(TipsDialog dialog) {
        dialog.show();
        return dialog;
    }
}
