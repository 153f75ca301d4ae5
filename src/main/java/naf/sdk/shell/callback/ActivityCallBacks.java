/*
 * Fans out activity lifecycle, result, permission and focus events to a list of registered
 * IActivityCallback listeners. It implements the same interface itself, so it can stand in
 * wherever a single listener is expected. addActivityCallBack fills the list. Each on* method then
 * walks the list in registration order and calls the same method with the same arguments. Each
 * call has its own try block, so an exception from one listener is logged and the listeners after
 * it still run.
 */
package naf.sdk.shell.callback;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import java.util.ArrayList;
import java.util.List;

import naf.sdk.common.utils.misc.FLogger;

public class ActivityCallBacks implements IActivityCallback {

    /**
     * Registration order is dispatch order. Nothing in this class removes an entry, so a listener
     * stays registered for the life of this object.
     */
    private List<IActivityCallback> activityCallbacks = new ArrayList<IActivityCallback>();

    /**
     * Recreates the list if it is null, then adds the callback only if it is non-null and not
     * already contained (by equals). Registering the same instance twice still gives one call per
     * event. The list is unsynchronized and the dispatch loops iterate it, so registering from
     * inside a dispatched callback makes the loop's iterator throw ConcurrentModificationException
     * outside the per-listener catch.
     */
    public void addActivityCallBack(IActivityCallback callback) {
        if (activityCallbacks == null) {
            activityCallbacks = new ArrayList<IActivityCallback>();
        }
        if (!activityCallbacks.contains(callback)) {
            if (callback != null) {
                activityCallbacks.add(callback);
            }
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The null guard matches addActivityCallBack's rebuild; with an empty list the event
        // reaches no one.
        if (activityCallbacks != null) {
            for (IActivityCallback callback : activityCallbacks) {
                try {
                    callback.onActivityResult(activity, requestCode, resultCode, data);
                } catch (Exception e) {
                    // Only e.getMessage() is logged, so the stack trace of a failing listener does
                    // not appear in the log.
                    FLogger.e("naf_sdk", e.getMessage());
                }
            }
        }
    }

    @Override
    public void onBackPressed(Activity activity) {
        if (activityCallbacks != null) {
            for (IActivityCallback callback : activityCallbacks) {
                try {
                    // Every listener receives the back press. The methods return void, so no
                    // listener can consume the event and stop the rest.
                    callback.onBackPressed(activity);
                } catch (Exception e) {
                    FLogger.e("naf_sdk", e.getMessage());
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfiguration) {
        if (activityCallbacks != null) {
            for (IActivityCallback callback : activityCallbacks) {
                try {
                    callback.onConfigurationChanged(activity, newConfiguration);
                } catch (Exception e) {
                    FLogger.e("naf_sdk", e.getMessage());
                }
            }
        }
    }

    @Override
    public void onStart(Activity activity) {
        if (activityCallbacks != null) {
            for (IActivityCallback callback : activityCallbacks) {
                try {
                    callback.onStart(activity);
                } catch (Exception e) {
                    FLogger.e("naf_sdk", e.getMessage());
                }
            }
        }
    }

    @Override
    public void onPause(Activity activity) {
        if (activityCallbacks != null) {
            for (IActivityCallback callback : activityCallbacks) {
                try {
                    callback.onPause(activity);
                } catch (Exception e) {
                    FLogger.e("naf_sdk", e.getMessage());
                }
            }
        }
    }

    @Override
    public void onResume(Activity activity) {
        if (activityCallbacks != null) {
            for (IActivityCallback callback : activityCallbacks) {
                try {
                    callback.onResume(activity);
                } catch (Exception e) {
                    FLogger.e("naf_sdk", e.getMessage());
                }
            }
        }
    }

    @Override
    public void onNewIntent(Activity activity, Intent newIntent) {
        if (activityCallbacks != null) {
            for (IActivityCallback callback : activityCallbacks) {
                try {
                    callback.onNewIntent(activity, newIntent);
                } catch (Exception e) {
                    FLogger.e("naf_sdk", e.getMessage());
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (activityCallbacks != null) {
            for (IActivityCallback callback : activityCallbacks) {
                try {
                    // The same arrays go to every listener, so a listener that writes into
                    // permissions or grantResults changes what later listeners see.
                    callback.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
                } catch (Exception e) {
                    FLogger.e("naf_sdk", e.getMessage());
                }
            }
        }
    }

    @Override
    public void onStop(Activity activity) {
        if (activityCallbacks != null) {
            for (IActivityCallback callback : activityCallbacks) {
                try {
                    callback.onStop(activity);
                } catch (Exception e) {
                    FLogger.e("naf_sdk", e.getMessage());
                }
            }
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        if (activityCallbacks != null) {
            for (IActivityCallback callback : activityCallbacks) {
                try {
                    callback.onDestroy(activity);
                } catch (Exception e) {
                    FLogger.e("naf_sdk", e.getMessage());
                }
            }
        }
    }

    @Override
    public void onRestart(Activity activity) {
        if (activityCallbacks != null) {
            for (IActivityCallback callback : activityCallbacks) {
                try {
                    callback.onRestart(activity);
                } catch (Exception e) {
                    FLogger.e("naf_sdk", e.getMessage());
                }
            }
        }
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        if (activityCallbacks != null) {
            for (IActivityCallback callback : activityCallbacks) {
                try {
                    callback.onWindowFocusChanged(activity, hasFocus);
                } catch (Exception e) {
                    FLogger.e("naf_sdk", e.getMessage());
                }
            }
        }
    }

}
