/*
 * Checks the rules NafCommonSdk rests on, outside the full game flow: encryption and MD5, how API
 * replies and failures map to result codes, the down-time window, an unknown plug-in,
 * ActivityCallBacks dispatch, and the READ_PHONE_STATE request flow. The API checks call
 * CommonApiUtil directly after Fresh.server() has started the server. The permission test plays
 * the user's answers through Activity's own result path, so the SDK receives them as it would from
 * the system. asked() remembers the last request it saw in lastAsk, so that each call reports only
 * a new request.
 */
package naf.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import naf.sdk.common.api.CommonApiUtil;
import naf.sdk.common.api.CommonApis;
import naf.sdk.common.api.HttpRequest;
import naf.sdk.common.bean.InitResult;
import naf.sdk.common.utils.encode.Encryption;
import naf.sdk.common.utils.encode.MD5Provider;
import naf.sdk.common.utils.misc.TimeUtils;
import naf.sdk.shell.callback.ActivityCallBacks;
import naf.sdk.shell.callback.IActivityCallback;
import naf.sdk.shell.module.ModuleFactory;
import stubs.server.NafServer;
import testsupport.Fresh;

/** The rules the NafCommonSdk calls rest on. */
@RunWith(RobolectricTestRunner.class)
public class NafRulesTest {
    @After
    public void tearDown() {
        Game.restore();
        Fresh.reset();
        NafServer.reset();
    }

    @Test
    public void encryptionRoundTripAndTheKeysBothSidesDerive() {
        String text = "{\"role_name\":\"勇者 a+b\"}";
        // Encrypting and decrypting with the same 16-character key must round-trip, including CJK
        // text and a plus sign; a different key must not give the text back.
        String sealed = Encryption.encrypt(text, "0123456789abcdef");
        assertNotEquals(text, sealed);
        assertEquals(text, Encryption.decrypt(sealed, "0123456789abcdef"));
        assertNotEquals(text, Encryption.decrypt(sealed, "fedcba9876543210"));
        // A known digest pins the output to lowercase hex of 32 characters.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Provider.md5string("abc"));
        // Starts the server explicitly because this test calls the API without opening the game.
        Fresh.server();
        NafServer.notice("标题", "内容", false);
        // A full request to the init endpoint: code 0 and the notice content show that the reply
        // was read back into InitResult.
        InitResult r = CommonApiUtil.postNafApi(CommonApis.BASIC_URL_INIT_SDK, Map.of("game_id", "1001"), InitResult.class);
        assertEquals(0, r.getCode());
        assertEquals("内容", r.getInit_notice().getContent());
    }

    @Test
    public void aFailedRequestNeverReadsAsSuccess() {
        Fresh.server();
        // A host that never answers makes HttpRequest.post return null; postNafApi must turn that
        // into a non-zero code, never 0.
        String nowhere = "http://sdk-api-demo.example/?ct=nowhere";
        assertNull(HttpRequest.post(nowhere, Map.of("a", "b")));
        assertNotEquals(0, CommonApiUtil.postNafApi(nowhere, Map.of("a", "b"), InitResult.class).getCode());
        NafServer.refuse("init");
        // A refusal from the server arrives as code 1.
        assertEquals(1, CommonApiUtil.postNafApi(CommonApis.BASIC_URL_INIT_SDK, Map.of("game_id", "1001"), InitResult.class).getCode());
    }

    @Test
    public void downTimeWindowHoldsOnlyNow() {
        long now = System.currentTimeMillis() / 1000;
        // The window holds only while now lies inside it: a window 5 s either side holds, one
        // wholly in the future or past does not.
        assertTrue(TimeUtils.checkDownTime(now - 5, now + 5));
        assertFalse(TimeUtils.checkDownTime(now + 60, now + 120));
        assertFalse(TimeUtils.checkDownTime(now - 120, now - 60));
        // A zero window, as in a reply with no down time set, never holds.
        assertFalse(TimeUtils.checkDownTime(0, 0));
    }

    @Test
    public void unknownPlugInLoadsNothingAndInitFails() {
        Game.app("naf.sdk.NoSuchPlugin");
        // An unknown class name makes the factory return null, and init then fails with the
        // message below.
        assertNull(ModuleFactory.getInstance().getChannelModule(RuntimeEnvironment.getApplication()));
        assertEquals("initFailed 拉起 渠道sdk失败", Game.open(true).get("initFailed"));
    }

    /**
     * a is added twice and throws on every call, yet each event reaches a once and then b, in the
     * order they were added. The null activity is simply passed through.
     */
    @Test
    public void activityCallBacksKeepOrderOnceEachPastAThrowingOne() {
        List<String> seen = new ArrayList<>();
        ActivityCallBacks callBacks = new ActivityCallBacks();
        IActivityCallback a = callback("a", seen, true);
        callBacks.addActivityCallBack(a);
        callBacks.addActivityCallBack(callback("b", seen, false));
        callBacks.addActivityCallBack(a);
        callBacks.onResume(null);
        callBacks.onDestroy(null);
        assertEquals(List.of("a onResume", "b onResume", "a onDestroy", "b onDestroy"), seen);
    }

    /**
     * A dynamic proxy records every interface call as "name method" and throws when asked. It
     * answers equals by identity and hashCode by name, so a second add of the same instance is
     * seen as a duplicate.
     */
    private static IActivityCallback callback(String name, List<String> seen, boolean throwing) {
        return (IActivityCallback) Proxy.newProxyInstance(NafRulesTest.class.getClassLoader(),
                new Class<?>[]{IActivityCallback.class}, (proxy, m, args) -> {
                    if (m.getName().equals("equals")) return proxy == args[0];
                    if (m.getName().equals("hashCode")) return name.hashCode();
                    seen.add(name + " " + m.getName());
                    if (throwing) throw new IllegalStateException(name);
                    return null;
                });
    }

    /**
     * getLastRequestedPermission keeps returning the same request, so it is compared by identity
     * with this field to count only new requests.
     */
    private Object lastAsk;

    /** Whether the app asked for READ_PHONE_STATE with code 100 since the last look (either way Robolectric takes it). */
    private boolean asked(Game g) {
        // The request can show up either as a started activity for result with the
        // request-permissions action or as a recorded permission request, so either one counts.
        ShadowActivity.IntentForResult r = shadowOf(g).getNextStartedActivityForResult();
        ShadowActivity.PermissionsRequest p = shadowOf(g).getLastRequestedPermission();
        boolean asked = r != null && r.requestCode == 100 && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(r.intent.getAction())
                || p != null && p != lastAsk && p.requestCode == 100;
        lastAsk = p;
        return asked;
    }

    /** The user's answer, delivered the way the system delivers it. */
    private static void deny(Game g) {
        // Builds the result intent the system returns for a permission request. The
        // "@android:requestPermissions:" who string makes Activity route it to
        // onRequestPermissionsResult.
        Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.READ_PHONE_STATE})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_DENIED});
        ReflectionHelpers.callInstanceMethod(Activity.class, g, "dispatchActivityResult",
                ClassParameter.from(String.class, "@android:requestPermissions:"), ClassParameter.from(int.class, 100),
                ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, data),
                ClassParameter.from(String.class, "test"));
    }

    @Test
    public void deniedPermissionAsksAgainOrSendsToSettingsAndBack() {
        Game g = Game.open(false);
        String permission = Manifest.permission.READ_PHONE_STATE;
        // Opening the game asks for the permission at once.
        assertTrue(asked(g));
        shadowOf(g.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        // Denied while a rationale is still allowed: the SDK shows a toast and asks again.
        deny(g);
        assertTrue(Game.toast("请打\"获取手机信息\"权限，否则无法正常运行游戏！"));
        assertTrue(asked(g));
        shadowOf(g.getPackageManager()).setShouldShowRequestPermissionRationale(permission, false);
        // Denied with no rationale allowed: the SDK does not ask again and shows a dialog instead.
        deny(g);
        assertFalse(asked(g));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The settings screen is started from a posted task, so the looper is idled before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult settings = shadowOf(g).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals(100, settings.requestCode);
        // init waits while the player is in settings.
        assertEquals(0, g.count("initSuc"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        // The return from settings is CANCELED, yet init succeeds, because the permission is now
        // granted.
        shadowOf(g).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertTrue(g.has("initSuc"));
    }
}
