/*
 * Each method is one android.util.Log call with the given tag and the matching priority. The flag
 * is read again on every call, so changing ReleasePro.SHOW_LOG at runtime takes effect at once.
 */
package naf.sdk.common.utils.misc;

import android.util.Log;

import naf.sdk.common.ReleasePro;

/** android.util.Log, silent unless ReleasePro.SHOW_LOG. */
public class FLogger {
    public static void d(String tag, String msg) {
        // The "" + prefix turns a null message into the text "null" before it reaches Log.
        if (ReleasePro.SHOW_LOG) Log.d(tag, "" + msg);
    }

    public static void i(String tag, String msg) {
        if (ReleasePro.SHOW_LOG) Log.i(tag, "" + msg);
    }

    public static void v(String tag, String msg) {
        if (ReleasePro.SHOW_LOG) Log.v(tag, "" + msg);
    }

    public static void w(String tag, String msg) {
        if (ReleasePro.SHOW_LOG) Log.w(tag, "" + msg);
    }

    public static void e(String tag, String msg) {
        if (ReleasePro.SHOW_LOG) Log.e(tag, "" + msg);
    }

    public static void Ex(String tag, Throwable e) {
        // Logs the throwable's text as the message, followed by its stack trace.
        if (ReleasePro.SHOW_LOG) Log.e(tag, "" + e, e);
    }
}
