/*
 * Robolectric tests that drive SdkCenterManger on a bare host Activity against the stub
 * WelrivelServer, whose static settings steer the registration, real-name and notice flows.
 * Callback results are recorded as code-and-text strings in calls, and each test waits on that
 * list, on toasts, on dialogs or on server reports. Login screens are built from the intent the
 * host last started, so every show call must be followed by screen() before its views are touched.
 */
package cn.welrivel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import cn.welrivel.sdk.api.LoginCallBack;
import cn.welrivel.sdk.entry.QianxiinitInfo;
import cn.welrivel.sdk.entry.RoleData;
import cn.welrivel.sdk.entry.WelrivelPayInfo;
import cn.welrivel.sdk.util.SpUtils;
import com.cq.kuniu.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.WelrivelServer;
import testsupport.Fresh;
import testsupport.QxLogin;

/** Each SdkCenterManger call, tried as a new player would. */
@RunWith(RobolectricTestRunner.class)
public class SdkCenterMangerTest {
    /**
     * Used for the successful real-name entries; a variant that differs only in its last character
     * is the one rejected as malformed.
     */
    static final String ID_NUMBER = "11010519491231002X";
    private Activity host;
    /**
     * Controller of the login screen currently under test; view and click read from it, so
     * screen() must set it first.
     */
    private ActivityController<LoginActivity> screen;
    private final List<String> calls = new ArrayList<>();
    /**
     * Records the code and the uid; a failed login shows as the code, a space and an empty uid,
     * such as "1 ".
     */
    private final LoginCallBack login = (code, uid, time, sign, msg) -> calls.add(code + " " + uid);
    private SdkCenterManger sdk;

    @Before
    public void setUp() {
        Fresh.server();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = SdkCenterManger.getInstance();
    }

    /**
     * Static stub settings outlive a test, so they are put back to their defaults here, before
     * Fresh.reset.
     */
    @After
    public void tearDown() {
        WelrivelServer.regUiCfg = 0;
        WelrivelServer.loginRealNameCfg = 0;
        WelrivelServer.loginNotice = null;
        Fresh.reset();
    }

    static String newPhone() {
        // Always 11 digits: 139 followed by a zero-padded eight-digit random number, so a nextInt
        // of 42 gives 13900000042.
        return "139" + String.format("%08d", new Random().nextInt(100000000));
    }

    private void init(String gameId) {
        QianxiinitInfo info = new QianxiinitInfo();
        info.setGameId(gameId);
        sdk.init(host, info, (code, msg) -> calls.add(code + " " + msg));
        // Fails the test if the init callback records nothing before the wait ends.
        assertTrue(Fresh.waitFor(() -> !calls.isEmpty(), 10000));
    }

    /** init, then showloginView; the login screen it started. */
    private LoginActivity open() {
        init("3001");
        // Drops init's entry so that the first element of calls is the login result.
        calls.clear();
        sdk.showloginView(host, login);
        return screen();
    }

    private LoginActivity screen() {
        // getNextStartedActivity takes that intent off the queue, so each screen() call needs a
        // start of its own.
        screen = Robolectric.buildActivity(LoginActivity.class, shadowOf(host.getApplication()).getNextStartedActivity()).setup();
        return screen.get();
    }

    private TextView view(int id) {
        return screen.get().findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static String text(int id) {
        // Null when no dialog is showing yet or the dialog lacks the view, which lets wait
        // conditions poll it before the dialog exists.
        TextView v = dialog() == null ? null : dialog().findViewById(id);
        return v == null ? null : v.getText().toString();
    }

    /** Types the phone, asks for a code and types the one the server sent. */
    private void code(int number, int getCode, int code, String phone) {
        view(number).setText(phone);
        click(getCode);
        // Waits for the get-code label to start with 等待 before reading the code the stub server
        // recorded for this phone.
        assertTrue(Fresh.waitFor(() -> view(getCode).getText().toString().startsWith("等待"), 10000));
        view(code).setText(WelrivelServer.lastCode(phone));
    }

    private void phoneLogin(String phone) {
        code(R.id.welrivel_login_phone_number, R.id.welrivel_login_phone_get_code, R.id.welrivel_login_phone_code, phone);
        click(R.id.welrivel_login_phone_login);
    }

    private void register(String phone) {
        code(R.id.welrivel_register_phone_number, R.id.welrivel_register_phone_get_code, R.id.welrivel_register_phone_code, phone);
        click(R.id.welrivel_register_phone_register);
    }

    private boolean answered() {
        return Fresh.waitFor(() -> !calls.isEmpty(), 10000);
    }

    private String nextStarted() {
        // Consumes the next started intent and returns the class name of its target.
        return shadowOf(host.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void initGivesTheServersConfig() {
        WelrivelServer.regUiCfg = 2;
        init("3001");
        // remove(0) clears the success entry, so the failure from the second init lands at index
        // 0.
        assertEquals("0 初始化成功", calls.remove(0));
        // The regUiCfg set on the stub must reach the service's stored init result unchanged.
        assertEquals(2, WelrivelService.initResult.getRegUiCfg());
        init(null);
        assertEquals("-1 初始化失败, 游戏不存在", calls.get(0));
    }

    @Test
    public void registerByPhone() {
        open();
        click(R.id.welrivel_login_phone_register);
        // Validation is checked in order: an empty phone, then a bad format for an 11-digit number
        // starting 12, then an empty code on submit.
        click(R.id.welrivel_register_phone_get_code);
        assertEquals("手机号不能为空", toast());
        view(R.id.welrivel_register_phone_number).setText("12345678901");
        click(R.id.welrivel_register_phone_get_code);
        assertEquals("手机号格式错误", toast());
        click(R.id.welrivel_register_phone_register);
        assertEquals("验证码不能为空", toast());
        register(newPhone());
        assertTrue(answered());
        assertEquals("手机注册成功", toast());
        // Success reports code 0 with the uid the SDK now holds, and the login screen finishes.
        assertEquals("0 " + sdk.getUid(), calls.get(0));
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void registerWithRealName() {
        // Setting 1 makes the register page the real-name form, with its own phone, code, name and
        // id fields.
        WelrivelServer.regUiCfg = 1;
        open();
        int[] age = {0};
        sdk.setCommon3KSdkCallBack(a -> age[0] = a);
        click(R.id.welrivel_login_phone_register);
        code(R.id.welrivel_register_real_name_phone_number, R.id.welrivel_register_real_name_phone_get_code,
                R.id.welrivel_register_real_name_phone_code, newPhone());
        click(R.id.welrivel_register_real_name_phone_register);
        // The name is checked before the id number, and the id's emptiness before its format.
        assertEquals("姓名不能为空", toast());
        view(R.id.welrivel_register_real_name).setText("张三");
        click(R.id.welrivel_register_real_name_phone_register);
        assertEquals("身份证号不能为空", toast());
        view(R.id.welrivel_register_real_name_id_number).setText("110105194912310021");
        click(R.id.welrivel_register_real_name_phone_register);
        assertEquals("身份证格式错误", toast());
        view(R.id.welrivel_register_real_name_id_number).setText(ID_NUMBER);
        click(R.id.welrivel_register_real_name_phone_register);
        assertTrue(answered());
        assertEquals("手机实名注册成功", toast());
        assertTrue(sdk.isRealName());
        // The age listener set above must receive the same age the SDK reports, which for
        // ID_NUMBER is at least 76.
        assertTrue(sdk.getUserAge() >= 76);
        assertEquals(sdk.getUserAge(), age[0]);
    }

    @Test
    public void realNameEntryAfterRegistering() {
        // Setting 2 keeps plain phone registration but follows it with a real-name entry page.
        WelrivelServer.regUiCfg = 2;
        open();
        click(R.id.welrivel_login_phone_register);
        register(newPhone());
        assertTrue(Fresh.waitFor(() -> view(R.id.welrivel_real_name_entry_name) != null, 10000));
        // No login result is reported while the entry page is open; it comes only after
        // submitting.
        assertTrue(calls.isEmpty());
        // Registration must also have stored 1 under log2_8 through SpUtils.
        assertEquals(1, SpUtils.getIntValue(host, "log2_8"));
        view(R.id.welrivel_real_name_entry_name).setText("张三");
        view(R.id.welrivel_real_name_entry_id_number).setText(ID_NUMBER);
        click(R.id.welrivel_real_name_entry_submit);
        assertTrue(answered());
        assertEquals("0 " + sdk.getUid(), calls.get(0));
        assertTrue(sdk.isRealName());
    }

    @Test
    public void realNameAtLoginForcedThenOptional() {
        // Setting 1 shows a tips dialog after login whose cancel button is gone and whose confirm
        // opens the real-name entry.
        WelrivelServer.loginRealNameCfg = 1;
        open();
        phoneLogin(newPhone());
        assertTrue(Fresh.waitFor(() -> text(R.id.welrivel_tips_confirm) != null && dialog().isShowing(), 10000));
        assertEquals(View.GONE, dialog().findViewById(R.id.welrivel_tips_cancel).getVisibility());
        dialog().findViewById(R.id.welrivel_tips_confirm).performClick();
        assertTrue(view(R.id.welrivel_real_name_entry_name).isShown());

        // Setting 2 offers a cancel labelled 下次再说 that completes the login with code 0 and leaves
        // the user without a real name.
        WelrivelServer.loginRealNameCfg = 2;
        open();
        phoneLogin(newPhone());
        assertTrue(Fresh.waitFor(() -> "下次再说".equals(text(R.id.welrivel_tips_cancel)) && dialog().isShowing(), 10000));
        dialog().findViewById(R.id.welrivel_tips_cancel).performClick();
        assertEquals("0 " + sdk.getUid(), calls.get(0));
        assertFalse(sdk.isRealName());
    }

    @Test
    public void loginNoticeIsShownAndLogged() throws Exception {
        // A notice with id 7 on the stub must appear after login as a dialog titled from it.
        WelrivelServer.loginNotice = new JSONObject().put("id", 7).put("title", "停服公告").put("content", "今晚维护");
        init("3001");
        sdk.showloginView(host, login);
        LoginActivity screen = QxLogin.login(host, newPhone());
        assertEquals("停服公告", text(R.id.welrivel_tips_title));
        // The view of the notice must be reported with its id and the logged-in uid.
        assertTrue(Fresh.waitFor(() -> WelrivelServer.reports.stream().anyMatch(r -> r.optInt("notice_id") == 7
                && r.optString("user_id").equals(sdk.getUid())), 10000));
        // The login screen stays open until the notice is confirmed.
        assertFalse(screen.isFinishing());
        dialog().findViewById(R.id.welrivel_tips_confirm).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void refusalHelpCloseAndRelogin() {
        String phone = newPhone();
        open();
        phoneLogin(phone);
        assertTrue(answered());
        String uid = sdk.getUid();
        calls.clear();
        sdk.showloginView(host, login);
        screen();
        click(R.id.welrivel_login_phone_register);
        // Registering the phone that has just logged in must fail with the already-registered
        // toast.
        register(phone);
        assertTrue(Fresh.waitFor(() -> "手机注册失败, 手机号已注册".equals(toast()), 10000));
        click(R.id.welrivel_register_phone_help);
        assertEquals("帮助", text(R.id.welrivel_tips_title));
        // The first back press does not finish the screen; after the second one and the destroy,
        // the SDK reports code 1 with an empty uid.
        screen.get().onBackPressed();
        assertFalse(screen.get().isFinishing());
        screen.get().onBackPressed();
        screen.pause().stop().destroy();
        assertEquals("1 ", calls.remove(0));

        sdk.showReloginView(host, login);
        // showReloginView clears the uid at once, before the new screen is even built.
        assertEquals("", sdk.getUid());
        screen();
        phoneLogin(newPhone());
        assertTrue(answered());
        // A new phone must give a uid different from the first login's.
        assertNotEquals(uid, sdk.getUid());
    }

    @Test
    public void floatButtonWhileLoggedIn() {
        // Before login, controlFlowView adds no child and showPersonView only shows the toast
        // 请先登录.
        sdk.createFloatView(new int[]{100, 200});
        ViewGroup decor = (ViewGroup) host.getWindow().getDecorView();
        int children = decor.getChildCount();
        sdk.controlFlowView(host, true);
        assertEquals(children, decor.getChildCount());
        sdk.showPersonView(host);
        assertEquals("请先登录", toast());

        open();
        phoneLogin(newPhone());
        assertTrue(answered());
        sdk.controlFlowView(host, true);
        // Clears earlier starts so that nextStarted reads the one the float click causes.
        shadowOf(host.getApplication()).clearNextStartedActivities();
        // After login the float button is the decor's last child, and clicking it opens
        // AccountActivity.
        decor.getChildAt(decor.getChildCount() - 1).performClick();
        assertEquals(AccountActivity.class.getName(), nextStarted());
        // DoRelease must remove the float view, bringing the child count back to where it started.
        sdk.DoRelease(host);
        assertEquals(children, decor.getChildCount());
    }

    @Test
    public void roleReportsReachTheServer() {
        open();
        phoneLogin(newPhone());
        assertTrue(answered());
        RoleData role = new RoleData();
        role.setRoleId("r" + sdk.getUid());
        role.setRoleName("勇者");
        sdk.sendExtendDataRoleCreate(host, role);
        sdk.submitExtendDataRoleLogin(host, role);
        // Reports are matched by role id and reduced to ac plus the numeric user_id, then sorted
        // so arrival order does not matter; for uid 12 the list must be create12 and login12.
        assertTrue(Fresh.waitFor(() -> WelrivelServer.reports.stream().filter(r -> r.optString("role_id").equals(role.getRoleId()))
                .map(r -> r.optString("ac") + r.optInt("user_id")).sorted().toList()
                .equals(List.of("create" + sdk.getUid(), "login" + sdk.getUid())), 10000));
    }

    @Test
    public void animationEndsInItsCallback() {
        boolean[] done = {false};
        // The callback runs when the animation ends; the test only waits for it to be called.
        sdk.animation(host, () -> done[0] = true);
        assertTrue(Fresh.waitFor(() -> done[0], 10000));
    }

    @Test
    public void chargePageOnTheWebView() {
        WelrivelPayInfo info = new WelrivelPayInfo();
        info.setOrderId("o1");
        info.setAmount(6);
        // The charge view opens as an Activity whose webview_url extra must point at the stub API
        // and carry ct=pay.
        sdk.showChargeView(host, info);
        Intent intent = shadowOf(host.getApplication()).getNextStartedActivity();
        String url = intent.getStringExtra("webview_url");
        assertTrue(url, url.startsWith("http://api-demo.sdkvendor.example/?") && url.contains("ct=pay"));
        WebviewPageActivity page = Robolectric.buildActivity(WebviewPageActivity.class, intent).setup().get();
        // The WebView is the first child of the content frame and must have loaded that same
        // address.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void chargeChecksContinueOrOpenTheAccountCentre() {
        boolean[] left = {false};
        View.OnClickListener go = v -> left[0] = true;
        // Real-name check type 1 shows an action to fill in real-name data, and that action opens
        // AccountActivity.
        sdk.showChargeCheckRealName(host, 1, null, null);
        assertEquals("填写我的实名信息", text(R.id.welrivel_hint_action));
        dialog().findViewById(R.id.welrivel_hint_action).performClick();
        assertEquals(AccountActivity.class.getName(), nextStarted());
        // Type 2 runs the given listener from the left button.
        sdk.showChargeCheckRealName(host, 2, go, null);
        dialog().findViewById(R.id.welrivel_hint_left).performClick();
        assertTrue(left[0]);
        // With arguments 1 and 1 the dialog is the over-limit one, with a visible close button and
        // an action that opens AccountActivity.
        sdk.showChargeCheck(host, 1, 1, null, null);
        assertEquals("超过充值限额", text(R.id.welrivel_hint_title));
        assertTrue(dialog().findViewById(R.id.welrivel_hint_close).isShown());
        dialog().findViewById(R.id.welrivel_hint_action).performClick();
        assertEquals(AccountActivity.class.getName(), nextStarted());
        // Reset so the next assertion proves that the second dialog called the listener.
        left[0] = false;
        sdk.showChargeCheck(host, 2, 0, go, null);
        dialog().findViewById(R.id.welrivel_hint_left).performClick();
        assertTrue(left[0]);
    }

    @Test
    public void debugLog() {
        sdk.setDebuggable(true);
        init("3001");
        assertFalse(ShadowLog.getLogsForTag("welrivel").isEmpty());
        // Turned off again so that logging does not carry into later tests through the singleton.
        sdk.setDebuggable(false);
    }
}
