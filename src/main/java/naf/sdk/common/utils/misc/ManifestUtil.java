/*
 * Every getter reads the application info again with GET_META_DATA, so each call queries the
 * package manager. A failed lookup is logged and treated as having no meta-data at all.
 */
package naf.sdk.common.utils.misc;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/** The application's meta-data; a missing key gives 0, null or the default. */
public class ManifestUtil {
    /**
     * metaData itself is null when the manifest declares no meta-data, and the getters handle that
     * like a failed lookup.
     */
    private static Bundle meta(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
        } catch (Exception e) {
            FLogger.Ex("naf_sdk", e);
            return null;
        }
    }

    public static int getMetaInt(Context context, String key) {
        Bundle b = meta(context);
        // A key that holds something other than an int also reads as 0.
        return b == null ? 0 : b.getInt(key);
    }

    public static String getMetaString(Context context, String key) {
        Bundle b = meta(context);
        // The manifest stores a value that looks numeric as a number, so android:value="123" reads
        // as null here and must be read with getMetaInt.
        return b == null ? null : b.getString(key);
    }

    public static String getMetaMsg(Context context, String key) {
        // Returns exactly what getMetaString returns.
        return getMetaString(context, key);
    }

    public static boolean getMetaBoolean(Context context, String key, boolean def) {
        Bundle b = meta(context);
        // def is returned for a failed lookup, a missing key, or a value that is not a boolean.
        return b == null ? def : b.getBoolean(key, def);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            FLogger.Ex("naf_sdk", e);
            // Failure gives "", but versionName itself can be null when the manifest sets none.
            return "";
        }
    }
}
