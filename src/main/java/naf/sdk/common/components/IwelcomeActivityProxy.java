/*
 * A channel module hands out, through getProxy, an object whose methods mirror the welcome
 * activity's lifecycle and input callbacks, each receiving that activity.
 */
package naf.sdk.common.components;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import naf.sdk.shell.callback.ICommonCallBack;

/** Optional for a channel module: its part in NafWelcomeActivity. */
public interface IwelcomeActivityProxy {
    IwelcomeActivityLifeCycle getProxy();

    interface IwelcomeActivityLifeCycle {
        /**
         * Only the create step receives an ICommonCallBack, the one way here for the module to
         * report back.
         */
        void welcomeActivityOnCreate(Activity activity, ICommonCallBack callBack);

        void welcomeActivityOnStart(Activity activity);

        void welcomeActivityOnResume(Activity activity);

        void welcomeActivityOnPause(Activity activity);

        void welcomeActivityOnStop(Activity activity);

        void welcomeActivityOnRestart(Activity activity);

        /**
         * The arguments match Activity.onRequestPermissionsResult: the request code, and parallel
         * arrays of permissions and grant results.
         */
        void welcomeActivityOnRequestPermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

        void onBackPressed(Activity activity);

        void welcomeActivityOnNewIntent(Activity activity, Intent intent);

        void welcomeActivityOnDestroy(Activity activity);

        void welcomeActivityOnWindowFocusChanged(Activity activity, boolean hasFocus);

        void welcomeActivityOnConfigurationChanged(Activity activity, Configuration config);

        /**
         * The arguments match Activity.onActivityResult.
         */
        void welcomeActivityOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
    }
}
