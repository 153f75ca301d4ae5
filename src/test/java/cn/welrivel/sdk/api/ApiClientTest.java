/*
 * Checks that the request key is derived from a timestamp and that answers encrypted with it
 * decrypt through both API clients. It then sends every HTTP request through a closed local port
 * to see what init, the SMS code button and phone login report when no answer comes. The second
 * test reads those results through a callback and through the latest toast, polling with
 * Fresh.waitFor for up to ten seconds each.
 */
package cn.welrivel.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.kkk.sdk.util.EncoderUtil;
import cn.kkk.sdk.util.Encryption;
import cn.kkk.sdk.util.StrUtil;
import cn.welrivel.sdk.LoginActivity;
import com.cq.kuniu.R;

import java.net.ServerSocket;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testsupport.Fresh;

/** The request encryption, the answer's decryption, and what the callers get when no answer comes. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    @After
    public void tearDown() {
        Fresh.server();
        Fresh.reset();
    }

    @Test
    public void keyAndAesFromTheTimestamp() throws Exception {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", EncoderUtil.encodeByMD5("abc"));
        assertEquals("ace", StrUtil.getEvenStr("abcdef"));
        String md5 = EncoderUtil.encodeByMD5("1700000000");
        // The 32-character MD5 hex of the timestamp is doubled to 64 characters, and getEvenStr
        // keeps indexes 0, 2, 4 and so on ("abcdef" gives "ace"), so the key is 32 characters
        // again.
        String key = StrUtil.getEvenStr(md5 + md5);
        assertEquals(32, key.length());
        String d = Encryption.encrypt("{\"a\":\"中文\"}", key);
        // The ciphertext is plain Base64 with padding, so its length is a multiple of four.
        assertTrue(d, d.matches("[A-Za-z0-9+/]+=*") && d.length() % 4 == 0);
        // Decrypting with the reversed key yields null rather than garbage or an exception.
        assertNull(Encryption.decrypt(d, new StringBuilder(key).reverse().toString()));
        // The answer has the server's shape: code 0 and a data object holding the ciphertext d and
        // the ts its key came from. Both clients rebuild the key from ts.
        String answer = new JSONObject().put("code", 0).put("data", new JSONObject().put("d", d).put("ts", "1700000000")).toString();
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        assertEquals("{\"a\":\"中文\"}", ApiClientAccount.getInstance(activity).parseJsonData(answer));
        assertEquals("{\"a\":\"中文\"}", ApiClient.getInstance(activity).decryptResponseResult(answer));
        // A non-zero code yields null instead of data.
        assertNull(ApiClientAccount.getInstance(activity).parseJsonData("{\"code\":1,\"msg\":\"x\"}"));
    }

    @Test
    public void noAnswerGivesEmptyTextAndTheNetworkToasts() throws Exception {
        int port;
        // Binding port 0 picks a free port, and closing the socket leaves nothing listening there,
        // so every HTTP connection through the proxy set below is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + port);
        // A one-slot array lets the lambda store the callback's result.
        String[] result = {null};
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ApiClient.getInstance(screen).init(r -> result[0] = r);
        assertTrue(Fresh.waitFor(() -> result[0] != null, 10000));
        // A failed init answers with the empty string, not null.
        assertEquals("", result[0]);
        screen.<android.widget.TextView>findViewById(R.id.welrivel_login_phone_number).setText("13912345678");
        screen.findViewById(R.id.welrivel_login_phone_get_code).performClick();
        assertTrue(Fresh.waitFor(() -> "网络异常, 短信发送失败".equals(ShadowToast.getTextOfLatestToast()), 10000));
        screen.<android.widget.TextView>findViewById(R.id.welrivel_login_phone_code).setText("123456");
        screen.findViewById(R.id.welrivel_login_phone_login).performClick();
        assertTrue(Fresh.waitFor(() -> "网络异常, 手机登录失败".equals(ShadowToast.getTextOfLatestToast()), 10000));
    }
}
