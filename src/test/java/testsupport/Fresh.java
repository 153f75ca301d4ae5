package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

/**
 * Shared by the tests: Robolectric keeps one class loader for many tests, so the SDKs' singletons
 * would outlive the Application each test gets. reset() drops them (call it in @After); waitFor()
 * runs the paused main looper until the work the code posted there has happened.
 */
public final class Fresh {

    /** Classes whose static fields of their own type hold a singleton. */
    private static final String[] SINGLETONS = {
            "naf.sdk.common.abs.CommonParams", // first: setting a static runs its initializer, which reads NafCommonSdk's context
            "naf.sdk.shell.proxy.NafCommonSdk",
            "naf.sdk.shell.module.ModuleFactory",
            "naf.sdk.shell.proxy.NafPlatformLifecycle",
            "naf.sdk.common.utils.misc.PhoneInfo",
            "cn.welrivel.sdk.SdkCenterManger",
            "cn.welrivel.sdk.api.ApiClient",
            "cn.welrivel.sdk.api.ApiClientAccount",
    };

    /** Classes whose every non-final static field goes back to its default. */
    private static final String[] STATE = {
            "cn.welrivel.sdk.WelrivelService",
            "cn.welrivel.sdk.AccountActivity",
            "com.qihoo.gamecenter.sdk.matrix.Matrix",
    };

    private Fresh() {
    }

    /** Starts the server stand-in (once) and points the JVM's proxy at it. */
    public static void server() {
        StubServer.start();
    }

    public static void reset() {
        for (String name : SINGLETONS) {
            clear(name, true);
        }
        for (String name : STATE) {
            clear(name, false);
        }
    }

    private static void clear(String name, boolean ownTypeOnly) {
        Class<?> clazz;
        try {
            clazz = Class.forName(name, false, Fresh.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            return;
        }
        for (Field field : clazz.getDeclaredFields()) {
            int mod = field.getModifiers();
            if (!Modifier.isStatic(mod) || Modifier.isFinal(mod)) {
                continue;
            }
            if (ownTypeOnly && !clazz.isAssignableFrom(field.getType())) {
                continue;
            }
            try {
                field.setAccessible(true);
                Class<?> t = field.getType();
                field.set(null, t == boolean.class ? Boolean.FALSE
                        : t == int.class ? (Object) Integer.valueOf(0)
                        : t == long.class ? Long.valueOf(0) : null);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs the main looper (and its delayed tasks) until the condition holds or ms pass. */
    public static boolean waitFor(BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }
}
