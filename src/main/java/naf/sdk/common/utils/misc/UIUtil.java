/*
 * Static helpers that run work on an Activity's UI thread, show a short toast there from any
 * thread, and read the default display's size in pixels.
 */
package naf.sdk.common.utils.misc;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.widget.Toast;

public class UIUtil {
    public static void toastShortOnMain(final Activity activity, final String msg) {
        runUI(activity, new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * runOnUiThread runs the task at once when already on the UI thread, and otherwise queues it
     * there.
     */
    public static void runUI(Activity activity, Runnable runnable) {
        activity.runOnUiThread(runnable);
    }

    public static int getScreenWidth(Activity activity) {
        return metrics(activity).widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        return metrics(activity).heightPixels;
    }

    /**
     * Fills a new DisplayMetrics on each call, so the sizes follow the display's current state,
     * such as a rotation.
     */
    private static DisplayMetrics metrics(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm;
    }
}
