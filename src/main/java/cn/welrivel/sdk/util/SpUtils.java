/*
 * Stores and reads ints in the app's private preferences file named welrivel.
 */
package cn.welrivel.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtils {
    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences("welrivel", Context.MODE_PRIVATE);
    }

    public static int getIntValue(Context context, String key) {
        // A key never set reads as 0, so it cannot be told apart from a stored zero.
        return sp(context).getInt(key, 0);
    }

    public static void setIntValue(Context context, String key, int value) {
        // apply updates memory at once and writes to disk in the background.
        sp(context).edit().putInt(key, value).apply();
    }
}
