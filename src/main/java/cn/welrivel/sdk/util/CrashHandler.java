/*
 * A single shared instance, installed by init as the default handler for uncaught exceptions. It
 * keeps the handler it replaced and passes each crash on after logging it, so whatever handled
 * crashes before still runs.
 */
package cn.welrivel.sdk.util;

import android.content.Context;
import android.util.Log;

/** Logs an uncaught exception, then hands it on to the handler that was there before. */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler instance;
    private Thread.UncaughtExceptionHandler previous;

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        // Without this check a second init would store this object as previous, and
        // uncaughtException would then call itself without end.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("welrivel", "crash in " + thread.getName(), ex);
        // When no handler was installed before, the crash is only logged.
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }
}
