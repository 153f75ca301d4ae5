package naf.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cocos2dx.lua.AppActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import naf.sdk.common.utils.misc.ManifestUtil;
import naf.sdk.shell.proxy.NafCommonSdk;
import testsupport.Fresh;
import testsupport.QxLogin;

/** The game's entry activity with its callbacks written down, and how the tests start the app. */
public class Game extends AppActivity {
    public final List<String> events = new CopyOnWriteArrayList<>();
    public static ActivityController<Game> last;

    private static String original;

    /** The app started with naf_userimp = plugin (AppApplication's onCreate replayed); restore() puts it back. */
    public static void app(String plugin) {
        Application app = RuntimeEnvironment.getApplication();
        Fresh.server();
        original = ManifestUtil.getMetaString(app, "naf_userimp");
        meta().putString("naf_userimp", plugin);
        Fresh.reset();
        NafCommonSdk.getInstance().onApplicationCreate(app);
    }

    /** The parsed manifest's meta-data, which outlives the test. */
    static android.os.Bundle meta() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
    }

    public static void restore() {
        if (original != null) {
            meta().putString("naf_userimp", original);
            original = null;
        }
    }

    /** The entry activity opened with READ_PHONE_STATE granted, or not. */
    public static Game open(boolean granted) {
        Fresh.server();
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        }
        last = Robolectric.buildActivity(Game.class).setup();
        return last.get();
    }

    /** Opened, and logged in on the Qx login screen. */
    public static Game qx() {
        Game g = open(true);
        if (!g.has("initSuc")) throw new AssertionError(g.events.toString());
        QxLogin.login(g, "13800138000");
        if (!g.has("onLoginSuc")) throw new AssertionError(g.events.toString());
        return g;
    }

    /** With the 360 plug-in: opened and logged in (its SDK answers by itself). */
    public static Game qihoo() {
        app("naf.sdk.channel.qihoo.Qihoo");
        Game g = open(true);
        if (!g.has("onLoginSuc")) throw new AssertionError(g.events.toString());
        return g;
    }

    /** Draws root as the screen would for ms of the clock, so its view animations run. */
    public static void frames(View root, long ms) {
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888));
        for (long t = 0; t <= ms; t += 100) {
            root.draw(canvas);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
    }

    public static boolean toast(String text) {
        return Fresh.waitFor(() -> text.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 8000);
    }

    /** The text of the view with that id in the latest dialog, once one shows. */
    public static String dialogText(int id) {
        Fresh.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null, 8000);
        return ((TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    public long count(String prefix) {
        return events.stream().filter(e -> e.startsWith(prefix)).count();
    }

    public boolean has(String prefix) {
        return Fresh.waitFor(() -> events.stream().anyMatch(e -> e.startsWith(prefix)), 8000);
    }

    public String get(String prefix) {
        return has(prefix) ? events.stream().filter(e -> e.startsWith(prefix)).findFirst().get() : null;
    }

    @Override
    public void initSuc(String msg) {
        events.add("initSuc");
        super.initSuc(msg);
    }

    @Override
    public void initFailed(String msg) {
        events.add("initFailed " + msg);
    }

    @Override
    public void onLoginSuc(String result) {
        events.add("onLoginSuc " + result);
    }

    @Override
    public void onLoginFailed(String msg) {
        events.add("onLoginFailed " + msg);
    }

    @Override
    public void onLogout(boolean isCallChannel) {
        events.add("onLogout " + isCallChannel);
        super.onLogout(isCallChannel);
    }

    @Override
    public void onPaySuc(String msg) {
        events.add("onPaySuc " + msg);
    }

    @Override
    public void onPayFail(String msg) {
        events.add("onPayFail " + msg);
    }

    @Override
    public void onExit() {
        events.add("onExit");
        super.onExit();
    }
}
