/*
 * Declares the Activity lifecycle, result, permission and focus events that ActivityCallBacks fans
 * out. Each method takes the Activity the event came from plus that event's own arguments, and
 * none returns a value.
 */
package naf.sdk.shell.callback;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

public interface IActivityCallback {
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
    void onBackPressed(Activity activity);
    void onConfigurationChanged(Activity activity, Configuration newConfiguration);
    void onStart(Activity activity);
    void onPause(Activity activity);
    void onResume(Activity activity);
    void onNewIntent(Activity activity, Intent newIntent);
    /**
     * grantResults pairs index by index with permissions.
     */
    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);
    void onStop(Activity activity);
    void onDestroy(Activity activity);
    void onRestart(Activity activity);
    void onWindowFocusChanged(Activity activity, boolean hasFocus);
}
