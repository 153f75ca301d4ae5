/*
 * Checks the validators in Utils on edge inputs and walks BaseStackView.dealLoginOrRegisterResult
 * through its failure, real-name and success branches. Server answers are built as encrypted JSON
 * with the same timestamp-derived key the API client expects. The views the method hands to the
 * click listener are recorded by their tags.
 */
package cn.welrivel.sdk.ui.stackview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import cn.kkk.sdk.util.EncoderUtil;
import cn.kkk.sdk.util.Encryption;
import cn.kkk.sdk.util.StrUtil;
import cn.welrivel.sdk.WelrivelService;
import cn.welrivel.sdk.entry.InitResult;
import cn.welrivel.sdk.util.SpUtils;
import cn.welrivel.sdk.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testsupport.Fresh;

/** The rules the login screens rest on: Utils' validations and dealLoginOrRegisterResult's branches. */
@RunWith(RobolectricTestRunner.class)
public class StackViewRulesTest {

    @After
    public void tearDown() {
        Fresh.reset();
    }

    @Test
    public void validations() {
        assertTrue(Utils.phoneValidation("13912345678"));
        // A second digit of 2 after the leading 1 is refused.
        assertFalse(Utils.phoneValidation("12912345678"));
        assertTrue(Utils.idNumberValidation("11010519491231002X"));
        // A final X is accepted in either case, while a final 1 in its place is refused.
        assertTrue(Utils.idNumberValidation("11010519491231002x"));
        assertFalse(Utils.idNumberValidation("110105194912310021"));
        assertTrue(Utils.usernameValidationForLogin("abcde"));
        // Login names need at least five characters and no underscore. Register names also need
        // both letters and digits, and passwords need at least six characters.
        assertFalse(Utils.usernameValidationForLogin("abcd"));
        assertFalse(Utils.usernameValidationForLogin("abc_de"));
        assertTrue(Utils.usernameValidationForRegister("abc12"));
        assertFalse(Utils.usernameValidationForRegister("abcde"));
        assertFalse(Utils.usernameValidationForRegister("12345"));
        assertTrue(Utils.passwordValidation("abc123"));
        assertFalse(Utils.passwordValidation("abc12"));
    }

    /**
     * Encrypts the session with the key built from ts, as in ApiClientTest, inside a code 0
     * answer.
     */
    private static String answer(String session) throws Exception {
        String md5 = EncoderUtil.encodeByMD5("1700000000");
        return new JSONObject().put("code", 0).put("data", new JSONObject().put("ts", "1700000000")
                .put("d", Encryption.encrypt(session, StrUtil.getEvenStr(md5 + md5)))).toString();
    }

    @Test
    public void loginOrRegisterResultBranches() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BaseStackView view = new BaseStackView(activity);
        List<Object> tags = new ArrayList<>();
        View.OnClickListener listener = v -> tags.add(v.getTag());
        List<String> logins = new ArrayList<>();
        // Records each login callback as code, uid, time and sign.
        WelrivelService.loginCallBack = (code, uid, time, sign, msg) -> logins.add(code + " " + uid + " " + time + " " + sign);
        String plain = "{\"user_id\":5,\"old_id\":\"5\",\"timestamp\":\"9\",\"sign\":\"s\",\"login_real_name_cfg\":0}";
        String needsName = "{\"user_id\":5,\"old_id\":\"5\",\"timestamp\":\"9\",\"sign\":\"s\",\"login_real_name_cfg\":1}";

        // Type 2 is phone login and type 3 phone register, as the toasts show. An empty result and
        // an error code both return false with a toast, the second carrying the server's msg, and
        // neither one logs in.
        assertFalse(view.dealLoginOrRegisterResult(2, activity, "", listener));
        assertEquals("网络异常, 手机登录失败", ShadowToast.getTextOfLatestToast());
        assertFalse(view.dealLoginOrRegisterResult(3, activity, "{\"code\":1004,\"msg\":\"手机号已注册\"}", listener));
        assertEquals("手机注册失败, 手机号已注册", ShadowToast.getTextOfLatestToast());
        assertTrue(logins.isEmpty());

        // With login_real_name_cfg 1, or for a register once reg_ui_cfg is 2, the method returns
        // true without logging in and passes the listener a view. The tags of those views are
        // recorded in order.
        assertTrue(view.dealLoginOrRegisterResult(2, activity, answer(needsName), listener));
        assertTrue(view.dealLoginOrRegisterResult(3, activity, answer(needsName), listener));
        WelrivelService.initResult = new InitResult("{\"reg_ui_cfg\":2}");
        assertTrue(view.dealLoginOrRegisterResult(3, activity, answer(plain), listener));
        assertTrue(view.dealLoginOrRegisterResult(2, activity, answer(needsName), listener));
        assertEquals(List.of(23, 23, 19, 23), tags);
        assertEquals(1, SpUtils.getIntValue(activity, "log2_8"));
        assertTrue(logins.isEmpty());

        // A plain login answer toasts success and calls back with code 0 and the decrypted uid,
        // timestamp and sign. It also marks the service as logged in and finishes the activity.
        assertTrue(view.dealLoginOrRegisterResult(2, activity, answer(plain), listener));
        assertEquals("手机登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("0 5 9 s"), logins);
        assertTrue(WelrivelService.isLogin);
        assertTrue(activity.isFinishing());
    }
}
