/*
 * Builds and shows one of three alert dialogs over an activity, chosen by a type constant and
 * filled from the title and two message strings given to the constructor. show builds a dialog
 * only when none is cached. Each variant's dismiss listener clears the cached dialog, so the next
 * show builds a new one. Button clicks call the optional IDialogListener and then dismiss, and
 * every dismissal calls the listener's onDismiss.
 */
package naf.sdk.common.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextPaint;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import naf.sdk.common.abs.innercallbacks.IDialogListener;
import naf.sdk.common.utils.misc.FLogger;
import naf.sdk.common.utils.misc.ResUtils;

public class NoticeDialog {

    /**
     * Values accepted by show; each one selects one of the three private builder methods below.
     */
    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_WARNING = 2;
    public static final int TYPE_EXIT = 3;

    /**
     * The constructor always replaces these defaults. The exit dialog uses the title as its
     * message and msg and msg2 as button labels, the warning and normal dialogs show title and
     * msg, and msg2 appears only in the exit dialog.
     */
    private String title = "你瞅啥?";
    private String msg = "瞅你咋的!";
    private String msg2 = "你再瞅试试?";
    /**
     * Cached dialog; it is set when show builds it and reset to null by the dismiss listener of
     * every variant.
     */
    private AlertDialog mDialog;
    private Activity mActivity;

    /**
     * May be null; every callback checks it before calling.
     */
    private IDialogListener listener;

    public NoticeDialog(Activity activity, String title, String msg, String msg2,
                        IDialogListener listener) {
        this.title = title;
        this.msg = msg;
        this.msg2 = msg2;
        this.mActivity = activity;
        this.listener = listener;
    }

    public void show(int type) {
        // The type is read only when no dialog is cached, so calling show with another type while
        // a dialog is still cached reuses the existing one.
        if (mDialog == null) {
            if (type == TYPE_NORMAL) {
                mDialog = initNormalDialog();
            } else if (type == TYPE_WARNING) {
                mDialog = initWainningDialog();
            } else if (type == TYPE_EXIT) {
                mDialog = initExitDialog();
            }
        }

        // An unrecognized type leaves mDialog null; the isShowing call then throws, the catch logs
        // it, and nothing is shown.
        try {
            if (!mDialog.isShowing()) {
                mDialog.show();
            } else {
                FLogger.d("naf_sdk", "dialog is showing...");
            }
        } catch (Exception e) {
            FLogger.Ex("naf_sdk", e);
        }

    }

    /**
     * Does nothing if no dialog is cached or it is not showing; dismiss fires the dismiss
     * listener, which clears mDialog.
     */
    public void disMiss() {
        if (mDialog != null && mDialog.isShowing()) {
            FLogger.v("naf_sdk", "disMiss");
            mDialog.dismiss();
        }
    }

    /**
     * The title becomes the dialog message, the positive button labelled msg reports clickCancel,
     * and the neutral button labelled msg2 reports clickConfirm.
     */
    @SuppressLint("NewApi")
    private AlertDialog initExitDialog() {

        AlertDialog.Builder builder;
        // API 21 and later use the Material light alert theme, and older releases use the Holo
        // light theme; the other two builders make the same choice.
        if (Build.VERSION.SDK_INT >= 21) {
            builder = new AlertDialog.Builder(mActivity,
                    android.R.style.Theme_Material_Light_Dialog_Alert);

        } else {
            builder = new AlertDialog.Builder(mActivity, AlertDialog.THEME_HOLO_LIGHT);

        }

        builder.setMessage(title);
        // A back press also dismisses the dialog, which reaches onDismiss without either click
        // callback.
        builder.setCancelable(true);
        builder.setPositiveButton(msg, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                if (listener != null) {
                    listener.clickCancel();
                }
                // Dismissing fires the dismiss listener, so the listener receives clickCancel and
                // then onDismiss.
                mDialog.dismiss();
            }
        });
        builder.setNeutralButton(msg2, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                if (listener != null) {
                    listener.clickConfirm();
                }
                mDialog.dismiss();
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onDismiss();
                }
                // Clearing the cache lets the next show build a new dialog, possibly of a
                // different type.
                mDialog = null;
            }
        });
        return builder.create();
    }

    /**
     * Uses a custom layout with a bold title, the message indented by two tabs and a fixed confirm
     * label; only the rl_confrim container has a click listener.
     */
    @SuppressLint("NewApi")
    private AlertDialog initWainningDialog() {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= 21) {
            builder = new AlertDialog.Builder(mActivity,
                    android.R.style.Theme_Material_Light_Dialog_Alert);

        } else {
            builder = new AlertDialog.Builder(mActivity, AlertDialog.THEME_HOLO_LIGHT);

        }

        // The layout and view ids come from ResUtils by resource name, and each result is used
        // directly.
        View view = View.inflate(mActivity, ResUtils.getInstance().getLayoutResByName(
                "naf_commonsdk_wdialog"), null);
        TextView tv_title = (TextView) view.findViewById(ResUtils.getInstance().getIdResByName(
                "tv_title"));
        TextPaint tp = tv_title.getPaint();
        // Fake bold is set on the view's paint, so the bold look does not depend on the font
        // having a bold face.
        tp.setFakeBoldText(true);
        tv_title.setText(title);

        TextView tv_msg = (TextView) view.findViewById(ResUtils.getInstance().getIdResByName(
                "tv_msg"));
        // Two tab characters indent the start of the message.
        tv_msg.setText("\t\t" + msg);

        TextView conf = (TextView) view.findViewById(ResUtils.getInstance().getIdResByName(
                "confi"));
        TextPaint tpc = conf.getPaint();
        tpc.setFakeBoldText(true);
        conf.setText("确定");

        // The click listener goes on this container rather than on the conf label.
        RelativeLayout rl_confrim = (RelativeLayout) view.findViewById(ResUtils.getInstance()
                .getIdResByName("rl_confrim"));

        builder.setView(view);
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onDismiss();
                }
                mDialog = null;
            }
        });
        rl_confrim.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.clickConfirm();
                }
                // Fires the dismiss listener as well, so clickConfirm is followed by onDismiss.
                mDialog.dismiss();
            }
        });

        return builder.create();
    }

    /**
     * Uses a custom layout with a title and content; the tv_confrim text view is the only
     * clickable control, and it reports clickConfirm.
     */
    @SuppressLint("NewApi")
    private AlertDialog initNormalDialog() {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= 21) {
            builder = new AlertDialog.Builder(mActivity,
                    android.R.style.Theme_Material_Light_Dialog_Alert);

        } else {
            builder = new AlertDialog.Builder(mActivity, AlertDialog.THEME_HOLO_LIGHT);

        }
        View view = View.inflate(mActivity, ResUtils.getInstance().getLayoutResByName(
                "naf_commonsdk_ndialog"), null);
        TextView tv_title = (TextView) view.findViewById(ResUtils.getInstance().getIdResByName(
                "naf_commonsdk_tv_title"));
        tv_title.setText(title);

        TextView tv_msg = (TextView) view.findViewById(ResUtils.getInstance().getIdResByName(
                "naf_commonsdk_tv_content"));
        tv_msg.setText(msg);

        TextView tv_confrim = (TextView) view.findViewById(ResUtils.getInstance().getIdResByName(
                "naf_commonsdk_tv_comfi"));

        tv_confrim.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.clickConfirm();
                }
                mDialog.dismiss();
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onDismiss();
                }
                // Clears the cache so that a later show builds the dialog again.
                mDialog = null;
            }
        });

        builder.setView(view);

        return builder.create();
    }
}
