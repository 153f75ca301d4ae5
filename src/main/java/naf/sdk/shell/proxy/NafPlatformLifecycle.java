/*
 * Lazily built singleton that routes lifecycle events to the channel module. Each Application
 * event fetches the module from ModuleFactory with the given context, adds it to the shared
 * ActivityCallBacks when it is an IActivityCallback, and then calls it when it is also an
 * IAppication. Each Activity event goes straight to ActivityCallBacks without a lookup, so within
 * this class a module receives Activity events only after some Application event has registered
 * it.
 */
package naf.sdk.shell.proxy;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import naf.sdk.shell.callback.ActivityCallBacks;
import naf.sdk.shell.callback.IActivityCallback;
import naf.sdk.shell.callback.IAppication;
import naf.sdk.shell.module.ICommonInterface;
import naf.sdk.shell.module.ModuleFactory;

/**
 * Hands the Application events to the channel module when it is an IAppication, and the Activity
 * events through ActivityCallBacks to the module when it is an IActivityCallback.
 */
public class NafPlatformLifecycle {
    /**
     * volatile so that another thread never sees a reference to an object whose construction has
     * not finished, which double-checked locking depends on.
     */
    private static volatile NafPlatformLifecycle instance;
    private final ActivityCallBacks activityCallBacks = new ActivityCallBacks();

    public static NafPlatformLifecycle getInstance() {
        // The first check skips the lock once the instance exists; the second, inside the lock,
        // stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (NafPlatformLifecycle.class) {
                if (instance == null) {
                    instance = new NafPlatformLifecycle();
                }
            }
        }
        return instance;
    }

    private NafPlatformLifecycle() {
    }

    /** The module as an IAppication, or null; registers it for the Activity events. */
    private IAppication module(Context context) {
        // A null module fails both instanceof tests, so nothing is registered and null is
        // returned, which every caller checks.
        ICommonInterface module = ModuleFactory.getInstance().getChannelModule(context);
        if (module instanceof IActivityCallback) {
            // Runs on every Application event, so the same module may be added repeatedly; whether
            // repeats are merged depends on ActivityCallBacks.
            activityCallBacks.addActivityCallBack((IActivityCallback) module);
        }
        return module instanceof IAppication ? (IAppication) module : null;
    }

    public void onApplicationAttachBaseContext(Application application, Context base) {
        // The lookup uses base, the context handed to the attach step, rather than the Application
        // itself.
        IAppication module = module(base);
        if (module != null) module.onAttachBaseContext(application, base);
    }

    public void onApplicationCreate(Application application) {
        IAppication module = module(application);
        if (module != null) module.onCreate(application);
    }

    public void onApplicationConfigurationChanged(Application application, Configuration newConfig) {
        IAppication module = module(application);
        if (module != null) module.onConfigurationChanged(application, newConfig);
    }

    public void onTerminate(Application application) {
        IAppication module = module(application);
        if (module != null) module.onTerminate(application);
    }

    /**
     * Activity events reach only the modules that module() has added so far; before any
     * Application event there are none.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        activityCallBacks.onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onBackPressed(Activity activity) {
        activityCallBacks.onBackPressed(activity);
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfiguration) {
        activityCallBacks.onConfigurationChanged(activity, newConfiguration);
    }

    public void onStart(Activity activity) {
        activityCallBacks.onStart(activity);
    }

    public void onPause(Activity activity) {
        activityCallBacks.onPause(activity);
    }

    public void onResume(Activity activity) {
        activityCallBacks.onResume(activity);
    }

    public void onNewIntent(Activity activity, Intent newIntent) {
        activityCallBacks.onNewIntent(activity, newIntent);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        activityCallBacks.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    public void onStop(Activity activity) {
        activityCallBacks.onStop(activity);
    }

    public void onDestroy(Activity activity) {
        activityCallBacks.onDestroy(activity);
    }

    public void onRestart(Activity activity) {
        activityCallBacks.onRestart(activity);
    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        activityCallBacks.onWindowFocusChanged(activity, hasFocus);
    }
}
