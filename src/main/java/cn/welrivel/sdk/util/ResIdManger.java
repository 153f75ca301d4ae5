/*
 * Finds a resource id by type and name in the app's own package; Resources.getIdentifier returns 0
 * when no such resource exists.
 */
package cn.welrivel.sdk.util;

import android.content.Context;

public class ResIdManger {
    public static int getResId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
