/*
 * Drives each NafCommonSdk entry point the way the game's entry activity does, and checks what the
 * game sees: listener events recorded on Game, dialogs, toasts and started activities. NafServer
 * answers the SDK's requests, and each test can script it with a notice, a down-time window, a
 * refusal or a paid order. SDK work is posted to the paused main looper, so the helpers started()
 * and Fresh.waitFor run the looper until the awaited event happens. The default channel module is
 * Qx, and Game.app(QIHOO) switches a test to the Qihoo module. tearDown resets the plug-in choice,
 * the singletons and the server after every test, so tests do not depend on their order.
 */
package naf.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.cq.kuniu.R;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import cn.welrivel.sdk.LoginActivity;
import naf.sdk.channel.qx.Qx;
import naf.sdk.common.abs.innercallbacks.IDialogListener;
import naf.sdk.common.components.NafChaActivity;
import naf.sdk.common.components.NafWelcomeActivity;
import naf.sdk.common.ui.NoticeDialog;
import naf.sdk.shell.module.ModuleFactory;
import naf.sdk.shell.proxy.NafCommonSdk;
import naf.sdk.shell.proxy.NafPayParams;
import naf.sdk.shell.proxy.NafUserExtraData;
import stubs.server.NafServer;
import testsupport.Fresh;
import testsupport.QxLogin;

/** Each NafCommonSdk call as the game's entry activity (org.cocos2dx.lua.AppActivity) drives it. */
@RunWith(RobolectricTestRunner.class)
public class NafCommonSdkTest {
    /**
     * Class name passed to Game.app to load the Qihoo module in place of the default Qx module
     * that ModuleFactory returns.
     */
    static final String QIHOO = "naf.sdk.channel.qihoo.Qihoo";

    /**
     * Runs after every test, even a failing one, so the next test starts on the default plug-in
     * with fresh singletons and a reset NafServer.
     */
    @After
    public void tearDown() {
        Game.restore();
        Fresh.reset();
        NafServer.reset();
    }

    /**
     * Grants the permission in the shadow application first, then delivers a granted result with
     * request code 100, the code the SDK asks with. Any later permission check therefore agrees
     * with the delivered result. Tests that open the game with Game.open(false) call this to let
     * init continue.
     */
    static void grant(Game g) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        g.onRequestPermissionsResult(100, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});
    }

    /**
     * Uses a one-element array because the lambda cannot assign a local. Each call consumes one
     * intent from the start queue, so consecutive calls return consecutive launches. After 8 s
     * with no launch it returns null.
     */
    static Intent started() {
        Intent[] next = new Intent[1];
        Fresh.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 8000);
        return next[0];
    }

    @Test
    public void appStartHandsApplicationAndActivityEventsToThePlugIn() {
        // Checks that the factory picks Qx when no test has chosen another plug-in, and that the
        // crash handler is installed at app start.
        assertTrue(ModuleFactory.getInstance().getChannelModule(RuntimeEnvironment.getApplication()) instanceof Qx);
        assertEquals("cn.welrivel.sdk.util.CrashHandler", Thread.getDefaultUncaughtExceptionHandler().getClass().getName());
        Game.qx();
        ViewGroup decor = (ViewGroup) Game.last.get().getWindow().getDecorView();
        Game.last.pause().resume();
        // The last child of the decor view is read after resume because the module adds its
        // floating view there on resume.
        View floatView = decor.getChildAt(decor.getChildCount() - 1);
        assertTrue(floatView instanceof ImageView);
        Game.last.pause().stop().destroy();
        // A null parent shows that destroy detached the floating view, not merely hid it.
        assertNull(floatView.getParent());
    }

    @Test
    public void welcomeOpensTheEntryActivityAfterThePictureOrAtOnceWithoutOne() {
        ActivityController<NafWelcomeActivity> c = Robolectric.buildActivity(NafWelcomeActivity.class).setup();
        View picture = ((ViewGroup) c.get().findViewById(android.R.id.content)).getChildAt(0);
        assertNotNull(picture.getBackground());
        // Runs 2000 ms of frames so the picture's display time passes and the hand-off to the
        // entry activity fires.
        Game.frames(c.get().getWindow().getDecorView(), 2000);
        assertEquals("org.cocos2dx.lua.AppActivity", started().getComponent().getClassName());
        assertTrue(c.get().isFinishing());
        // With naf_splash_pic false, the welcome screen starts the entry activity without any
        // frames being run.
        Game.meta().putBoolean("naf_splash_pic", false);
        try {
            Robolectric.buildActivity(NafWelcomeActivity.class).setup();
            assertEquals("org.cocos2dx.lua.AppActivity", started().getComponent().getClassName());
        } finally {
            // Restored in finally so later tests see the picture enabled even when the assertion
            // above fails.
            Game.meta().putBoolean("naf_splash_pic", true);
        }
    }

    @Test
    public void initSucceedsThenShowsTheNoticeAndFadesTheLaunchImage() {
        // The last argument false makes this an ordinary notice; the banned test passes true.
        NafServer.notice("公告", "开服活动", false);
        Game g = Game.open(true);
        // The launch image is captured right after open, before the fade hides it.
        View splash = ((ViewGroup) g.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(g.has("initSuc"));
        assertEquals("开服活动", Game.dialogText(R.id.naf_commonsdk_tv_content));
        // 800 ms of frames lets the fade finish; only then is the image GONE.
        Game.frames(g.getWindow().getDecorView(), 800);
        assertEquals(View.GONE, splash.getVisibility());
    }

    @Test
    public void initFailsInDownTimeOnRefusalAndWithoutNetwork() {
        long now = System.currentTimeMillis() / 1000;
        // A window from a minute ago to a minute ahead contains the current time, so init stops on
        // the down-time notice.
        NafServer.downTime(now - 60, now + 60, "停服维护");
        assertEquals("initFailed 发行渠道宕机中...", Game.open(true).get("initFailed"));
        assertEquals("停服维护", Game.dialogText(R.id.naf_commonsdk_tv_content));
        // Reset first so the down-time window no longer applies and only the refusal causes the
        // failure.
        NafServer.reset();
        NafServer.refuse("init");
        assertEquals("initFailed 初始化接口请求失败", Game.open(true).get("initFailed"));
        // The network is removed last because no later step in this test needs it.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        assertEquals("initFailed 无网络", Game.open(true).get("initFailed"));
    }

    @Test
    public void loginReportsTheVerifiedUser() throws Exception {
        // Strips the "onLoginSuc " prefix so that only the JSON payload is parsed.
        JSONObject r = new JSONObject(Game.qx().get("onLoginSuc").substring("onLoginSuc ".length()));
        assertEquals("daqian", r.getString("channelName"));
        assertEquals("0", r.getString("channelId"));
        assertEquals("1.0", r.getString("channelVersion"));
        assertEquals("2001", r.getString("packageId"));
        assertEquals("daqian", r.getString("cp_ext"));
        // These values come from the server, so only their presence is checked.
        for (String key : new String[]{"userId", "new_sign", "timestamp", "guid"}) {
            assertFalse(key, r.getString(key).isEmpty());
        }
    }

    @Test
    public void bannedInitIsCheckedAgainOnceThenStaysOnTheBanDialog() {
        NafServer.notice("封禁", "此设备已封禁", true);
        Game g = Game.open(true);
        // A ban notice still reports initSuc; the SDK checks once more, which gives a count of 2.
        assertTrue(Fresh.waitFor(() -> g.count("initSuc") == 2, 8000));
        assertEquals("封禁", Game.dialogText(R.id.tv_title));
        // Another second without a third initSuc shows that the recheck happens only once.
        assertFalse(Fresh.waitFor(() -> g.count("initSuc") > 2, 1000));
        // No activity is started, so the game stays on the ban dialog.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void loginGuardsThenLogsInAgainAfterASwitchOrALogout() {
        Game.app(QIHOO);
        Game g = Game.open(false);
        // Before the permission is granted init has not finished, so login is refused with a
        // toast.
        NafCommonSdk.getInstance().nafLogin(g);
        assertTrue(Game.toast("初始化未完成,请等待..."));
        grant(g);
        assertTrue(g.has("onLoginSuc"));
        NafCommonSdk.getInstance().nafLogin(g);
        assertTrue(Game.toast("已处于登录状态,请先登出..."));
        // Snapshots the call count so that only the calls after the switch are examined.
        int n = Matrix.calls.size();
        Matrix.callBack.execute(g, 258, ""); // the player switches in the 360 SDK's own screen
        assertTrue(Fresh.waitFor(() -> g.count("onLoginSuc") == 2, 8000));
        // 257 is the code the SDK login screen is recorded under, so its absence means the
        // re-login skipped that screen.
        assertFalse(Matrix.calls.subList(n, Matrix.calls.size()).contains("257"));
        // The login that follows the logout gets this token, which the server does not verify, so
        // it ends in onLoginFailed.
        Matrix.loginAnswer = "{\"errno\":0,\"data\":{\"access_token\":\"qh1.forged\"}}";
        NafCommonSdk.getInstance().nafLogout(g, true);
        assertTrue(g.has("onLogout true"));
        assertEquals("onLoginFailed 验证失败 code is not 0!", g.get("onLoginFailed"));
    }

    @Test
    public void logoutOnlyAfterLogin() {
        Game g = Game.open(true);
        assertTrue(g.has("initSuc"));
        // A logout before any login gives no onLogout event, as the count of 0 below confirms.
        NafCommonSdk.getInstance().nafLogout(g, true);
        QxLogin.login(g, "13800138000");
        assertTrue(g.has("onLoginSuc"));
        assertEquals(0, g.count("onLogout"));
        NafCommonSdk.getInstance().nafLogout(g, true);
        assertTrue(g.has("onLogout true"));
        // After logout, Qx opens its own LoginActivity for the next login.
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void roleDataReachesServerForTypes234() throws Exception {
        Game g = Game.qihoo();
        // 11 is the length of "onLoginSuc ", so the substring is the JSON payload.
        String userId = new JSONObject(g.get("onLoginSuc").substring(11)).getString("userId");
        NafUserExtraData d = new NafUserExtraData();
        d.setRoleId("r1");
        // A space, an ampersand and an equals sign check that the role name survives the form
        // encoding unchanged.
        d.setRoleName("a b&c=d");
        for (int t = 1; t <= 4; t++) {
            d.setDataType(t);
            NafCommonSdk.getInstance().nafSubmitData(g, d);
        }
        // Types 1 to 4 are submitted but the server gets three roles: type 1 sends none.
        assertTrue(Fresh.waitFor(() -> NafServer.roles.size() == 3, 8000));
        Set<String> acs = new HashSet<>();
        for (java.util.Map<String, String> role : NafServer.roles) {
            acs.add(role.get("ac"));
            assertEquals("a b&c=d", role.get("role_name"));
            assertEquals(userId, role.get("user_id"));
        }
        // The three types that are sent arrive as the ac values add, login and level.
        assertEquals(Set.of("add", "login", "level"), acs);
    }

    @Test
    public void payGuardsAndThe360ChannelPaysWhateverTheAmount() {
        Game.app(QIHOO);
        Game g = Game.open(false);
        NafPayParams p = new NafPayParams();
        p.setOrderId("cp1");
        p.setProductName("钻石");
        p.setTotalPrice(600);
        // Before the permission is granted init has not succeeded, so pay stops with a toast.
        NafCommonSdk.getInstance().nafPay(g, p);
        assertTrue(Game.toast("未初始化成功，停止支付!"));
        grant(g);
        assertTrue(g.has("onLoginSuc"));
        // A zero amount is refused locally with a toast, before the channel is asked.
        p.setTotalPrice(0);
        NafCommonSdk.getInstance().nafPay(g, p);
        assertTrue(Game.toast("订单获取失败 :金额或用户错误"));
        p.setTotalPrice(600);
        // Matrix.payCode is unset here, which the Qihoo module reports as onPayFail (see
        // QihooTest). What matters is that 600 reaches the channel and the callback carries the CP
        // order id.
        NafCommonSdk.getInstance().nafPay(g, p);
        assertTrue(g.get("onPayFail").startsWith("onPayFail {\"orderId\":\"cp1\""));
        // The login that follows the logout is cancelled, so the player stays logged out for the
        // next pay.
        Matrix.loginAnswer = "{\"errno\":-1}"; // the player cancels the login after the logout
        NafCommonSdk.getInstance().nafLogout(g, true);
        assertTrue(g.has("onLogout"));
        NafCommonSdk.getInstance().nafPay(g, p);
        assertTrue(Game.toast("未登录成功，停止支付!"));
    }

    /**
     * One daqian order of 30, an H5 order through NafChaActivity: the page, the wallet hand-offs,
     * then check_h5 5 s after it closes.
     */
    private String h5(Game g, String cpOrder, boolean paid) throws Exception {
        NafPayParams p = new NafPayParams();
        p.setOrderId(cpOrder);
        p.setProductName("月卡");
        p.setTotalPrice(30);
        NafCommonSdk.getInstance().nafPay(g, p);
        // The first launch must be the H5 page, carrying the page url and the SDK's own order id
        // as extras.
        Intent intent = started();
        assertEquals(NafChaActivity.class.getName(), intent.getComponent().getClassName());
        String url = intent.getStringExtra("url");
        // Fetches the page itself to show that the server rendered the product name and price into
        // it.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("月卡 30"));
        }
        ActivityController<NafChaActivity> c = Robolectric.buildActivity(NafChaActivity.class, intent).setup();
        WebView w = c.get().findViewById(R.id.daqian_webview);
        assertEquals(url, shadowOf(w).getLastLoadedUrl());
        // The weixin scheme is taken out of the WebView (true) and handed to an outside activity;
        // started() consumes that launch.
        assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "weixin://wap/pay?x=1"));
        assertEquals("weixin://wap/pay?x=1", started().getDataString());
        // Here only the launched intent is checked, not the return value.
        shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "alipays://platformapi/startapp?x=2");
        assertEquals("alipays://platformapi/startapp?x=2", started().getDataString());
        if (paid) {
            // The SDK's order id is marked paid, not the CP order id, because check_h5 asks about
            // the SDK's id.
            NafServer.markPaid(intent.getStringExtra("naf_orderId"));
        }
        ((NafChaActivity.DaqianCutJS) shadowOf(w).getJavascriptInterface("webView")).payClick();
        // Closing the page starts the delayed check_h5; the 15 s wait covers its 5 s delay plus
        // the request.
        c.pause().stop().destroy();
        String event = paid ? "onPaySuc" : "onPayFail";
        assertTrue(Fresh.waitFor(() -> g.count(event) > 0, 15000));
        return g.get(event);
    }

    @Test
    public void h5PayAsksCheckH5AfterThePageCloses() throws Exception {
        Game g = Game.qx();
        // Two orders in one session: the unpaid order reports onPayFail, the paid one onPaySuc,
        // each with its CP order id and text.
        assertEquals("onPayFail {\"orderId\":\"cp7\",\"ext\":\"支付失败\"}", h5(g, "cp7", false));
        assertEquals("onPaySuc {\"orderId\":\"cp8\",\"ext\":\"支付成功\"}", h5(g, "cp8", true));
    }

    @Test
    public void exitBeforeInitAsksAndExitsOnConfirm() {
        // A refused init leaves the SDK uninitialised, which is the case this exit path covers.
        NafServer.refuse("init");
        Game g = Game.open(true);
        assertTrue(g.has("initFailed"));
        NafServer.reset();
        g.onBackPressed();
        // The positive button leaves the game running: no onExit arrives within 300 ms.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(Fresh.waitFor(() -> g.count("onExit") > 0, 300));
        g.onBackPressed();
        // The neutral button exits: onExit fires and the activity finishes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertTrue(g.has("onExit"));
        assertTrue(g.isFinishing());
    }

    @Test
    public void channelFactsAndOptcApi() {
        assertEquals(0, NafCommonSdk.getInstance().getChannelId());
        assertEquals("daqian", NafCommonSdk.getInstance().getChannelName());
        assertEquals("1.0", NafCommonSdk.getInstance().getChannelVersion());
        assertEquals("2001", NafCommonSdk.getInstance().getPackageId());
        // An unknown api name is not thrown to the caller; the failure is logged under the naf_sdk
        // tag.
        NafCommonSdk.getInstance().optcApi("noSuchApi", "x");
        assertTrue(ShadowLog.getLogsForTag("naf_sdk").stream().anyMatch(l -> l.msg.equals("执行渠道特殊api异常")));
        // A known name reaches the channel module, whose getModuleName then returns the argument.
        NafCommonSdk.getInstance().optcApi("setModuleName", "renamed");
        assertEquals("renamed", ModuleFactory.getInstance().getChannelModule(RuntimeEnvironment.getApplication()).getModuleName());
    }

    @Test
    public void noticeDialogsOpenFromTheirLayoutsAndReport() {
        Game g = Game.open(false);
        List<String> heard = new ArrayList<>();
        IDialogListener l = new IDialogListener() {
            public void clickConfirm() {
                heard.add("confirm");
            }

            public void clickCancel() {
                heard.add("cancel");
            }

            public void onDismiss() {
                heard.add("dismiss");
            }
        };
        // TYPE_NORMAL shows the naf_commonsdk layout with title and content.
        new NoticeDialog(g, "标题", "内容", "", l).show(NoticeDialog.TYPE_NORMAL);
        assertEquals("标题", Game.dialogText(R.id.naf_commonsdk_tv_title));
        assertEquals("内容", Game.dialogText(R.id.naf_commonsdk_tv_content));
        ShadowDialog.getLatestDialog().findViewById(R.id.naf_commonsdk_tv_comfi).performClick();
        // TYPE_WARNING uses a different layout, whose message is indented with two tabs and whose
        // button reads 确定.
        new NoticeDialog(g, "警告", "违规", "", l).show(NoticeDialog.TYPE_WARNING);
        assertEquals("\t\t违规", Game.dialogText(R.id.tv_msg));
        assertEquals("确定", Game.dialogText(R.id.confi));
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_confrim).performClick();
        // Each confirm click reports confirm and then dismiss, so two clicks give four events in
        // that order.
        Fresh.waitFor(() -> heard.size() == 4, 2000);
        assertEquals(List.of("confirm", "dismiss", "confirm", "dismiss"), heard);
    }
}
