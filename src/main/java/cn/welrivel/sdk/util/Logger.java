/*
 * Debug logging under the tag welrivel, written only while DEBUG is true.
 */
package cn.welrivel.sdk.util;

import android.util.Log;

public class Logger {
    /** Set by SdkCenterManger.setDebuggable. */
    public static boolean DEBUG = false;

    public static void d(String msg) {
        if (DEBUG) {
            Log.d("welrivel", msg);
        }
    }
}
