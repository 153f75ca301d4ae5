/*
 * Drives AccountActivity against the stub servers. Each test logs a fresh phone number in through
 * the Qx login screen and opens the account or gift tab from the SDK's own entry points. It then
 * clicks views and waits for the server's answers to appear as titles, labels, toasts or dialogs.
 * Helpers find row views, read texts anywhere in the window and poll for up to ten seconds, since
 * answers arrive asynchronously. Tests change static settings and data of WelrivelAccountServer,
 * which tearDown puts back before Fresh.reset, and a few call ApiClientAccount directly to check
 * what the server stored.
 */
package cn.welrivel.sdk.ui.accountview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import cn.welrivel.sdk.AccountActivity;
import cn.welrivel.sdk.SdkCenterManger;
import cn.welrivel.sdk.WebviewPageActivity;
import cn.welrivel.sdk.api.ApiClientAccount;
import com.cq.kuniu.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import naf.sdk.Game;
import stubs.server.WelrivelAccountServer;
import stubs.server.WelrivelServer;
import testsupport.Fresh;
import testsupport.QxLogin;

/** The account centre and gifts as a player logged in through the Qx login screen uses them. */
@RunWith(RobolectricTestRunner.class)
public class AccountCentreTest {
    /**
     * The entry activity, whose events list records SDK callbacks such as onLogout and onLoginSuc.
     */
    private Game game;
    private String phone;
    /**
     * The account activity built by the latest open call.
     */
    private AccountActivity page;

    @Before
    public void setUp() {
        // Sets the naf_userimp plug-in to Qx and replays the application start before the activity
        // opens.
        Game.app("naf.sdk.channel.qx.Qx");
        game = Game.open(true);
        // The last eight digits of nanoTime, zero-padded, follow 139, so a value ending in
        // 12345678 gives 13912345678, an 11-digit number that varies from test to test.
        phone = String.format("139%08d", System.nanoTime() % 100000000);
        QxLogin.login(game, phone);
    }

    @After
    public void tearDown() {
        // Sets the values changed by the tests below back to their defaults; data goes back to
        // null.
        WelrivelAccountServer.chargeLimitViewCfg = 1;
        WelrivelAccountServer.chargeRealNameCfg = 0;
        WelrivelAccountServer.data = null;
        Fresh.reset();
    }

    /**
     * The start action only requests the activity. Its Intent is taken from the application's
     * shadow and built here, and the method returns once the content frame has its first child.
     */
    private void open(Runnable start) {
        start.run();
        Intent intent = shadowOf(game.getApplication()).getNextStartedActivity();
        page = Robolectric.buildActivity(AccountActivity.class, intent).setup().get();
        assertTrue(Fresh.waitFor(() -> content().getChildCount() > 0, 10000));
    }

    private void openAccount() {
        open(() -> SdkCenterManger.getInstance().showPersonView(game));
    }

    private FrameLayout content() {
        return page.findViewById(R.id.welrivel_content);
    }

    /**
     * Rows sit at even indexes of the item layout, with another child after each, so row i is
     * child 2i.
     */
    private View row(int i) {
        return ((LinearLayout) page.findViewById(R.id.welrivel_item_layout)).getChildAt(2 * i);
    }

    private String label(int i) {
        return text(row(i), R.id.welrivel_tv_item_name);
    }

    private static String text(View in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }

    /**
     * Searches the whole window, so it also finds titles and buttons outside the content frame.
     */
    private String text(int id) {
        return text(page.getWindow().getDecorView(), id);
    }

    private void type(int id, String s) {
        ((TextView) page.findViewById(id)).setText(s);
    }

    private void click(int id) {
        page.findViewById(id).performClick();
    }

    private void waitFor(java.util.function.BooleanSupplier condition) {
        assertTrue(Fresh.waitFor(condition, 10000));
    }

    private void waitToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The bottom bar shows on the main account page and is hidden on its sub-pages.
     */
    private boolean bottomShown() {
        return page.findViewById(R.id.welrivel_bottom).getVisibility() == View.VISIBLE;
    }

    @Test
    public void accountPageShowsTheUserAndOpensEachRow() {
        openAccount();
        // The account label puts wr before the uid; the ID label shows the uid bare.
        String uid = SdkCenterManger.getInstance().getUid();
        assertEquals("账号:wr" + uid, text(R.id.welrivel_tv_3k_account));
        assertEquals("ID:" + uid, text(R.id.welrivel_tv_3k_id));
        String[] titles = {"修改密码", "解绑手机", "实名认证", "充值限额", "提醒通知", "登录设备"};
        // Each of the six rows opens a page titled like the row, without the bottom bar, and back
        // returns to the main page with the bar.
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], label(i));
            row(i).performClick();
            assertEquals(titles[i], text(R.id.welrivel_tv_title));
            assertFalse(bottomShown());
            page.onBackPressed();
            assertEquals("账号", text(R.id.welrivel_tv_title));
            assertTrue(bottomShown());
        }
        // Row 6 is checked only by its label here. Back from the main page closes the activity.
        assertEquals("切换账号", label(6));
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void rechargeLimitRowAndPageOffWhenTheUsersConfigIsZero() {
        // With the user's limit config at 0, the request to open page 2 (the recharge-limit page)
        // stays on the main page.
        WelrivelAccountServer.chargeLimitViewCfg = 0;
        open(() -> AccountActivity.startAccountActivity(game, AccountActivity.TAB_ACCOUNT, 2, null));
        // Row 3 and the child after it are both gone, while the next row still shows.
        assertEquals(View.GONE, row(3).getVisibility());
        assertEquals(View.GONE, ((LinearLayout) page.findViewById(R.id.welrivel_item_layout)).getChildAt(7).getVisibility());
        assertEquals(View.VISIBLE, row(4).getVisibility());
        assertEquals("账号", text(R.id.welrivel_tv_title));
    }

    @Test
    public void changePasswordThenAWrongOldOneGetsTheServersMsg() {
        openAccount();
        // The first change leaves the old-password field empty and still succeeds. The second
        // gives a wrong old password, and the toast carries the server's message.
        row(0).performClick();
        type(R.id.welrivel_et_new_pwd, "abc123");
        click(R.id.welrivel_btn_submit);
        waitToast("成功");
        type(R.id.welrivel_et_old_pwd, "abc999");
        type(R.id.welrivel_et_new_pwd, "abc456");
        click(R.id.welrivel_btn_submit);
        waitToast("原密码错误");
    }

    /**
     * Waits for the code button to read 已发送, types the code the stub server last issued to this
     * phone, and returns once the page is back on the account title.
     */
    private void sendCodeAndSubmit() {
        click(R.id.welrivel_btn_code);
        waitFor(() -> text(R.id.welrivel_btn_code).equals("已发送"));
        type(R.id.welrivel_et_code, WelrivelServer.lastCode(phone));
        click(R.id.welrivel_btn_submit);
        waitFor(() -> text(R.id.welrivel_tv_title).equals("账号"));
    }

    @Test
    public void unbindThenBindPhoneRetitlesTheRow() {
        openAccount();
        row(1).performClick();
        // The unbind page opens with the logged-in phone filled in.
        assertEquals(phone, text(R.id.welrivel_et_phone));
        sendCodeAndSubmit();
        // After unbinding, row 1 and its page switch to binding, and binding the same number again
        // switches them back.
        assertEquals("绑定手机", label(1));
        row(1).performClick();
        assertEquals("绑定手机", text(R.id.welrivel_tv_title));
        type(R.id.welrivel_et_phone, phone);
        sendCodeAndSubmit();
        assertEquals("解绑手机", label(1));
    }

    @Test
    public void realNameFromTheChargeCheckFollowsTheIdRules() {
        // Page 1 with a scene text opens the real-name page directly and shows that text.
        open(() -> AccountActivity.startAccountActivity(game, AccountActivity.TAB_ACCOUNT, 1, "充值需实名"));
        assertEquals("实名认证", text(R.id.welrivel_tv_title));
        assertEquals("充值需实名", text(R.id.welrivel_tv_scene));
        type(R.id.welrivel_et_real_name, "张三");
        // The two ID numbers differ only in the last character. The first is refused with a toast;
        // the second is accepted, and the SDK then reports the user as real-named.
        type(R.id.welrivel_et_id_number, "110101199003071234");
        click(R.id.welrivel_btn_submit);
        waitToast("身份证格式错误");
        type(R.id.welrivel_et_id_number, "110101199003071233");
        click(R.id.welrivel_btn_submit);
        waitFor(() -> SdkCenterManger.getInstance().isRealName());
    }

    @Test
    public void rechargeLimitFromTheChargeCheckSetsAServerOption() throws Exception {
        open(() -> AccountActivity.startAccountActivity(game, AccountActivity.TAB_ACCOUNT, 2, null));
        assertEquals("充值限额", text(R.id.welrivel_tv_title));
        RadioGroup group = page.findViewById(R.id.welrivel_rg_limit);
        // The options are filled from the server, so the test waits for all three before picking
        // the second.
        waitFor(() -> group.getChildCount() == 3);
        RadioButton option = (RadioButton) group.getChildAt(1);
        assertEquals("500元/天", option.getText().toString());
        option.setChecked(true);
        click(R.id.welrivel_btn_submit);
        waitToast("成功");
        ApiClientAccount api = ApiClientAccount.getInstance(page);
        // getChargeLimit's answer is encrypted, so it goes through parseJsonData before the stored
        // count is read.
        assertEquals(500, new JSONObject(api.parseJsonData(api.getChargeLimit())).getInt("count"));
    }

    @Test
    public void remindersBindAndUnbindAnEmail() {
        openAccount();
        row(4).performClick();
        type(R.id.welrivel_et_email, "player@mail.example");
        click(R.id.welrivel_btn_submit);
        // The submit button toggles between binding and unbinding, and unbinding also empties the
        // email field.
        waitFor(() -> text(R.id.welrivel_btn_submit).equals("解绑邮箱"));
        click(R.id.welrivel_btn_submit);
        waitFor(() -> text(R.id.welrivel_btn_submit).equals("绑定邮箱"));
        assertEquals("", text(R.id.welrivel_et_email));
    }

    @Test
    public void loginDevicesListTheLogin() {
        openAccount();
        row(5).performClick();
        LinearLayout list = page.findViewById(R.id.welrivel_ll_devices);
        waitFor(() -> list.getChildCount() == 1);
        // The single device entry starts with this device's model followed by a space.
        assertTrue(((TextView) list.getChildAt(0)).getText().toString().startsWith(Build.MODEL + " "));
    }

    @Test
    public void completeInfoFromTheServersListsIsSaved() {
        openAccount();
        // The edit link opens the complete-info page with the bottom bar hidden.
        click(R.id.welrivel_user_info_update);
        assertEquals("完善信息", text(R.id.welrivel_tv_title));
        assertFalse(bottomShown());
        Spinner province = page.findViewById(R.id.welrivel_sp_province);
        Spinner city = page.findViewById(R.id.welrivel_sp_city);
        Spinner occupation = page.findViewById(R.id.welrivel_sp_occupation);
        // Occupation and province lists load from the server. Choosing province 1 loads its
        // cities, and the first one, 杭州, becomes selected.
        waitFor(() -> occupation.getCount() == 3 && province.getCount() == 2);
        province.setSelection(1);
        waitFor(() -> "杭州".equals(city.getSelectedItem()));
        type(R.id.welrivel_et_birthday, "1990-03-07");
        click(R.id.welrivel_btn_submit);
        waitToast("成功");
    }

    @Test
    public void switchAccountCancelledThenConfirmedLogsInAgain() {
        openAccount();
        row(6).performClick();
        // The left button cancels. Idling the main looper runs any posted work, and the page stays
        // open with no logout recorded.
        ShadowDialog.getLatestDialog().findViewById(R.id.welrivel_hint_left).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(page.isFinishing());
        assertFalse(game.events.contains("onLogout true"));
        assertTrue(bottomShown());
        row(6).performClick();
        // The right button closes the page and reports onLogout true. The events are then cleared,
        // so the onLoginSuc checked next can only come from the new login with a 137 number.
        ShadowDialog.getLatestDialog().findViewById(R.id.welrivel_hint_right).performClick();
        assertTrue(page.isFinishing());
        assertTrue(game.has("onLogout true"));
        game.events.clear();
        QxLogin.login(game, String.format("137%08d", System.nanoTime() % 100000000));
        assertTrue(game.has("onLoginSuc"));
    }

    private GiftPageView openGifts() {
        // The two-argument start opens the gift tab, whose first content child is the
        // GiftPageView. Its gameGiftContainer is set only once the gifts have loaded.
        open(() -> AccountActivity.startAccountActivity(game, AccountActivity.TAB_GIFT));
        GiftPageView gifts = (GiftPageView) content().getChildAt(0);
        waitFor(() -> gifts.gameGiftContainer != null);
        return gifts;
    }

    @Test
    public void giftsListCutLongIntrosAndTheDetailFitsTheGift() {
        GiftPageView gifts = openGifts();
        assertEquals(3, gifts.gameGiftContainer.getChildCount());
        View first = gifts.gameGiftContainer.getChildAt(0);
        // The first intro, 12 characters long, shows whole, while the longer ones show their first
        // 11 characters followed by "...". A gift row also shows how many gifts remain.
        assertEquals("新手礼包含金币钻石各一份", text(first, R.id.welrivel_gift_detail));
        assertEquals("剩余50个", text(first, R.id.welrivel_tv_next));
        assertEquals("每日登录即可领取金币一...", text(gifts.gameGiftContainer.getChildAt(1), R.id.welrivel_gift_detail));
        View other = gifts.otherGiftContent.getChildAt(0);
        // Rows of other gifts show a next arrow.
        assertEquals(View.VISIBLE, other.findViewById(R.id.welrivel_iv_next).getVisibility());
        assertEquals("关注社区并签到七天即可...", text(other, R.id.welrivel_gift_detail));

        // In the detail view, the first gift can be claimed, while the third has ended and its
        // claim button is disabled. The other gift's button opens the guide URL in
        // WebviewPageActivity.
        first.performClick();
        assertFalse(bottomShown());
        assertEquals("目前可领取", text(R.id.welrivel_gift_state));
        assertTrue(gifts.btnGetGift.isEnabled());
        page.onBackPressed();
        gifts.gameGiftContainer.getChildAt(2).performClick();
        assertEquals("礼包发放结束", text(R.id.welrivel_gift_state));
        assertFalse(gifts.btnGetGift.isEnabled());
        page.onBackPressed();
        other.performClick();
        assertEquals("领取社区礼包教程", gifts.btnGetGift.getText().toString());
        gifts.btnGetGift.performClick();
        Intent web = shadowOf(game.getApplication()).getNextStartedActivity();
        assertEquals(WebviewPageActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://bbs.sdkvendor.example/gift-guide", web.getStringExtra("webview_url"));
    }

    /**
     * Opens a gift's detail and claims it, then waits until the claim has finished and a dialog is
     * showing. It leaves the detail and returns the dialog's title view.
     */
    private TextView claim(GiftPageView gifts, int row) {
        gifts.gameGiftContainer.getChildAt(row).performClick();
        gifts.btnGetGift.performClick();
        waitFor(() -> !gifts.isGetGifting && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        page.onBackPressed();
        return ShadowDialog.getLatestDialog().findViewById(R.id.welrivel_gift_dialog_title);
    }

    @Test
    public void claimGivesACodeThenTheSameAgainThenAFailureThenACode() throws Exception {
        GiftPageView gifts = openGifts();
        claim(gifts, 0);
        String code = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.welrivel_gift_code)).getText().toString();
        // A successful claim shows a 12-character code. The copy button puts that code on the
        // clipboard and closes the dialog.
        assertEquals(12, code.length());
        ShadowDialog.getLatestDialog().findViewById(R.id.welrivel_gift_copy).performClick();
        assertEquals(code, ((ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Claiming the same gift again reports it as already claimed and shows the same code.
        assertEquals("您已经领取过该礼包", claim(gifts, 0).getText().toString());
        assertEquals(code, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.welrivel_gift_code)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        // data holds the stub's gift lists once the page has loaded. With no residual left for the
        // second gift, its claim fails, the code is empty, and copy leaves the clipboard as it
        // was.
        WelrivelAccountServer.data.getJSONArray("sdk").getJSONObject(1).put("residual", 0);
        assertEquals("礼包领取失败", claim(gifts, 1).getText().toString());
        assertEquals("", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.welrivel_gift_code)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.welrivel_gift_copy).performClick();
        assertEquals(code, ((ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

        // Restoring the residual lets the same gift be claimed.
        WelrivelAccountServer.data.getJSONArray("sdk").getJSONObject(1).put("residual", 50);
        assertEquals("领取成功", claim(gifts, 1).getText().toString());
    }

    @Test
    public void giftPageIsEmptyWithoutGiftsAndListsOtherGiftsAlone() throws Exception {
        // Opening the account first leaves data non-null, so the test can edit it before building
        // GiftPageView by hand.
        openAccount();
        WelrivelAccountServer.data.put("sdk", new JSONArray()).put("other", new JSONArray());
        GiftPageView empty = new GiftPageView(page);
        // With both lists empty, the no-data ViewStub is inflated, which removes it from the view
        // tree, and the gift container is never built.
        waitFor(() -> empty.findViewById(R.id.viewstub_no_data) == null);
        assertNull(empty.gameGiftContainer);
        // Without the sdk key but with one other gift, the game container exists but stays empty,
        // and the other section shows the one row.
        WelrivelAccountServer.data.remove("sdk");
        WelrivelAccountServer.data.put("other", new JSONArray().put(new JSONObject()
                .put("id", "9").put("name", "社区").put("intro", "签到")));
        GiftPageView others = new GiftPageView(page);
        waitFor(() -> others.otherGiftContent != null);
        assertEquals(0, others.gameGiftContainer.getChildCount());
        assertEquals(View.VISIBLE, others.otherGift.getVisibility());
        assertEquals(1, others.otherGiftContent.getChildCount());
    }

    @Test
    public void tweetsGuidesAndChargeCheckAreTheServersAnswers() throws Exception {
        // Tweets and guides come back as plain JSON. chargeCheck's answer is encrypted and echoes
        // the real-name config set here.
        WelrivelAccountServer.chargeRealNameCfg = 2;
        ApiClientAccount api = ApiClientAccount.getInstance(game);
        assertEquals(2, new JSONObject(api.getTweet(1)).getJSONArray("list").length());
        assertEquals("副本打法", new JSONObject(api.getGongLue(1, 2)).getJSONArray("list").getJSONObject(0).getString("title"));
        assertEquals(2, new JSONObject(api.parseJsonData(api.chargeCheck())).getInt("charge_real_name_cfg"));
    }
}
