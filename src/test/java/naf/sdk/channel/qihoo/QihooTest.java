/*
 * Tests the Qihoo channel module as the game reaches it through NafCommonSdk, using a plain
 * Activity and a listener that records each event as a prefixed string in got. Matrix records each
 * SDK call in Matrix.calls, takes its answers from static fields (loginAnswer, payCode, exitWhich)
 * that the tests set, and exposes callBack so a test can raise an SDK-side event. start switches
 * the app to the Qihoo module and grants the permission up front, so nafInit does not wait on a
 * permission request. init, login, await and answered walk through the asynchronous round trips:
 * await polls got for a prefix, and answered waits until Matrix has logged one more call with a
 * given code.
 */
package naf.sdk.channel.qihoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import naf.sdk.Game;
import naf.sdk.shell.callback.INafsdkListener;
import naf.sdk.shell.proxy.NafCommonSdk;
import naf.sdk.shell.proxy.NafPayParams;
import naf.sdk.shell.proxy.NafUserExtraData;

import org.cocos2dx.lua.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import testsupport.Fresh;

/** The 360 channel module, joined through NafCommonSdk as the game joins it. */
@RunWith(RobolectricTestRunner.class)
public class QihooTest {
    /**
     * Event strings in arrival order; tests clear it between steps so that size and index 0 refer
     * to the last step only.
     */
    private final List<String> got = new ArrayList<>();
    /**
     * The prefixes (login, paid, payFail, logout...) differ from the method names, and await and
     * the assertions match on them.
     */
    private final INafsdkListener game = new INafsdkListener() {
        public void initSuc(String m) { got.add("initSuc"); }
        public void initFailed(String m) { got.add("initFailed " + m); }
        public void onLoginSuc(String m) { got.add("login " + m); }
        public void onLoginFailed(String m) { got.add("loginFailed " + m); }
        public void onLogout(boolean c) { got.add("logout " + c); }
        public void onPaySuc(String m) { got.add("paid " + m); }
        public void onPayFail(String m) { got.add("payFail " + m); }
        public void onExit() { got.add("exit"); }
    };
    private NafCommonSdk sdk;
    private Activity act;

    @Before
    public void start() {
        // The manifest names Qx: the app starts again as it would with naf_userimp naming Qihoo.
        Matrix.calls.clear();
        // Switching plug-ins starts the app again, so Matrix.calls, cleared just before, holds
        // only this start's calls.
        Game.app(Qihoo.class.getName());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        sdk = NafCommonSdk.getInstance();
        // A plain Activity, not the game's entry activity, so that only calls made through
        // NafCommonSdk reach the SDK.
        act = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void end() {
        Game.restore();
        Fresh.reset();
    }

    private String await(String prefix) {
        Fresh.waitFor(() -> got.stream().anyMatch(s -> s.startsWith(prefix)), 10000);
        // Returns the first matching event; if none arrived within 10 s, orElseThrow fails the
        // test.
        return got.stream().filter(s -> s.startsWith(prefix)).findFirst().orElseThrow();
    }

    /** Does the step, then runs until the SDK got one more call with this code and answered it. */
    private void answered(String code, Runnable step) {
        // The calls are counted, not checked for presence, because loops repeat the same code and
        // only a new call should end the wait.
        long n = Matrix.calls.stream().filter(code::equals).count();
        step.run();
        Fresh.waitFor(() -> Matrix.calls.stream().filter(code::equals).count() > n, 10000);
        // The SDK's answer is posted to the main thread, so the looper is idled once more to
        // deliver it before the step's events are checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void init() {
        sdk.nafInit(act, game);
        await("initSuc");
    }

    private void login() {
        sdk.nafLogin(act);
        // A successful login reports channel id 3 for this module; got is then cleared for the
        // test's next step.
        assertTrue(await("login ").contains("\"channelId\":\"3\""));
        got.clear();
    }

    @Test
    public void startsTheSdkThenTheServer() {
        // Starting the app alone calls the SDK exactly once, before any nafInit.
        assertEquals(Arrays.asList("initInApplication"), Matrix.calls);
        init();
    }

    @Test
    public void logsInWithTheTokenUnlessCancelledOrTokenless() {
        init();
        got.clear();
        // errno -1 or none is a cancel (no answer); no token, or no JSON, fails.
        for (String s : new String[] {"{\"errno\":-1}", "{}", "{\"errno\":0}", "x"}) {
            Matrix.loginAnswer = s;
            answered("257", () -> sdk.nafLogin(act));
            assertEquals(s, s.startsWith("{\"errno\":0") || s.equals("x") ? 1 : 0, got.size());
            got.clear();
        }
        login();
    }

    @Test
    public void switchFromTheSdkLogsOutThenInWithoutTheLoginScreen() {
        init();
        login();
        // Code 258 is a switch raised from the SDK's own screen: the game first gets logout true.
        Matrix.callBack.execute(act, 258, ""); // the user switches in the SDK's own screen
        assertEquals("logout true", await("logout"));
        int n = Matrix.calls.size();
        sdk.nafLogin(act);
        await("login ");
        // The next login uses the switched account, so no 257 login screen call follows the
        // snapshot.
        assertFalse(Matrix.calls.subList(n, Matrix.calls.size()).contains("257"));
    }

    @Test
    public void logsOut() {
        init();
        login();
        // Passing false still yields onLogout(true) from this module.
        sdk.nafLogout(act, false);
        assertEquals("logout true", await("logout"));
    }

    @Test
    public void submitsRoleData() {
        init();
        NafUserExtraData d = new NafUserExtraData();
        d.setServerId(12);
        d.setRoleId("r7");
        d.setRoleLevel(30);
        // Indexed by data type: 1 enterServer, 2 createRole, 4 levelUp, 5 exitServer. After type 3
        // Matrix.stat holds no type, and index 0 is unused.
        String[] types = {null, "enterServer", "createRole", null, "levelUp", "exitServer"};
        for (int t = 1; t <= 5; t++) {
            d.setDataType(t);
            sdk.nafSubmitData(act, d);
            assertEquals(types[t], Matrix.stat.get("type"));
        }
        Map<String, String> m = Matrix.stat;
        // The last stat, for exitServer, carries the server id, role id and level as strings.
        assertEquals("12 r7 30", m.get("zoneid") + " " + m.get("roleid") + " " + m.get("rolelevel"));
    }

    @Test
    public void paysByTheErrorCode() {
        init();
        login();
        NafPayParams p = new NafPayParams();
        p.setOrderId("cp9");
        p.setTotalPrice(6);
        p.setRoleId("r7");
        // Trace by code: unset gives payFail, 0 gives paid, 77 gives no event, and both 4009911
        // and 4010201 log the player out.
        Integer[] codes = {null, 0, 77, 4009911, 4010201};
        String[] want = {"payFail", "paid", null, "logout true", "logout true"};
        for (int i = 0; i < codes.length; i++) {
            Matrix.payCode = codes[i];
            answered("1025", () -> sdk.nafPay(act, p));
            assertEquals(want[i] == null ? 0 : 1, got.size());
            if (want[i] != null) {
                assertTrue(got.get(0), got.get(0).startsWith(want[i]));
                // Pay events carry the CP order id; logout events do not.
                assertTrue(want[i].startsWith("logout") || got.get(0).contains("\"orderId\":\"cp9\""));
            }
            // The logout at index 3 would block the last pay, so the player logs in again first.
            if (i == 3) {
                login();
            }
            got.clear();
        }
    }

    @Test
    public void exitsOnlyWhenConfirmed() {
        init();
        // With exitWhich unset the exit dialog is answered but not confirmed, so no exit event is
        // sent.
        answered("2050", () -> sdk.nafExit(act));
        assertFalse(got.contains("exit"));
        Matrix.exitWhich = 1;
        // Qihoo ends the process after a confirm: refuse that System.exit for this call.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission p) {
            }

            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            sdk.nafExit(act);
            await("exit");
        } finally {
            // Removed in finally so later tests run without the exit block.
            System.setSecurityManager(null);
        }
    }

    @Test
    public void activityEventsReachTheSdk() {
        ActivityController<AppActivity> c = Robolectric.buildActivity(AppActivity.class).setup();
        // Walks the full lifecycle, including restart and a new intent, so every forwarded event
        // is recorded.
        c.pause().stop().restart().resume().newIntent(new Intent());
        Activity a = c.get();
        Intent i = new Intent();
        a.startActivityForResult(i, 5);
        // Delivers a result for the request started above, which the activity forwards as
        // onActivityResult.
        shadowOf(a).receiveResult(i, Activity.RESULT_OK, null);
        c.pause().stop().destroy();
        // containsAll ignores order and repeats; the message prints the full call list on failure.
        assertTrue(Matrix.calls.toString(), Matrix.calls.containsAll(Arrays.asList("onStart", "onResume",
                "onPause", "onStop", "onRestart", "onNewIntent", "onActivityResult", "destroy")));
    }
}
