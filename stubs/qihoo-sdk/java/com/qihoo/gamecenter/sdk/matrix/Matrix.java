/*
 * Stand-in for the 360 game SDK's entry class. It answers each function code on the main thread,
 * as the SDK would once its screen closes: 257 login and 258 switch account give a new access
 * token "qh<n>.<md5("qh<n>:360")>", 265 logout, 1025 pay (unpaid unless a test sets payCode),
 * 2050 exit (the "which" a test sets). The fields below are what a test sets and reads.
 */
package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Matrix {
    /** The SDK's callback from setActivity: a test plays the user's switch-account tap (258) on it. */
    public static CPCallBackMgr.MatrixCallBack callBack;
    /** The next login/switch answer instead of a token (e.g. {"errno":-1} cancel); used once. */
    public static String loginAnswer;
    /** error_code of the pay answer; null: 1 (unpaid). */
    public static Integer payCode;
    /** which of the exit answer: 0 keeps playing. */
    public static int exitWhich;
    /** The last map statEventInfo got. */
    public static Map<String, String> stat;
    /** The calls in order: their names, function codes for execute/invokeActivity. */
    public static final List<String> calls = new ArrayList<>();
    private static int serial;

    public static void initInApplication(Application application) {
        calls.add("initInApplication");
    }

    public static void setActivity(final Activity activity, final CPCallBackMgr.MatrixCallBack callBack, boolean debug) {
        Matrix.callBack = callBack;
        answer(new Runnable() {
            @Override
            public void run() {
                callBack.execute(activity, 2091, "");
            }
        });
    }

    public static void execute(Context context, Intent intent, IDispatcherCallback callback) {
        invokeActivity(context, intent, callback);
    }

    public static void invokeActivity(Context context, Intent intent, final IDispatcherCallback callback) {
        int code = intent.getIntExtra("function_code", 0);
        calls.add("" + code);
        final String data;
        if (code == 257 || code == 258) {
            data = loginAnswer != null ? loginAnswer : "{\"errno\":0,\"data\":{\"access_token\":\"" + token() + "\"}}";
            loginAnswer = null;
        } else if (code == 1025) {
            data = "{\"error_code\":" + (payCode == null ? 1 : payCode) + ",\"error_msg\":\"\"}";
        } else if (code == 2050) {
            data = "{\"which\":" + exitWhich + ",\"label\":\"" + (exitWhich == 0 ? "continue" : "exit") + "\"}";
        } else {
            data = "{\"errno\":0}";
        }
        answer(new Runnable() {
            @Override
            public void run() {
                callback.onFinished(data);
            }
        });
    }

    public static void statEventInfo(Context context, Map<String, String> map) {
        stat = map;
    }

    public static void onStart(Activity activity) {
        calls.add("onStart");
    }

    public static void onResume(Activity activity) {
        calls.add("onResume");
    }

    public static void onPause(Activity activity) {
        calls.add("onPause");
    }

    public static void onStop(Activity activity) {
        calls.add("onStop");
    }

    public static void onRestart(Activity activity) {
        calls.add("onRestart");
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        calls.add("onNewIntent");
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        calls.add("onActivityResult");
    }

    public static void destroy(Activity activity) {
        calls.add("destroy");
    }

    private static String token() {
        String s = "qh" + ++serial;
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest((s + ":360").getBytes("UTF-8"));
            return s + "." + String.format("%032x", new BigInteger(1, md5));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void answer(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
