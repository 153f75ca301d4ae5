package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import cn.welrivel.sdk.LoginActivity;
import cn.welrivel.sdk.WelrivelService;
import com.cq.kuniu.R;

import org.robolectric.Robolectric;

import stubs.server.WelrivelServer;

/**
 * Plays the player on the welrivel login screen the host started (nafLogin / showloginView): types
 * the phone, asks for a code, types the code the server printed, logs in. Returns once
 * LoginCallBack has fired; the server makes an account for a new phone.
 */
public final class QxLogin {
    private QxLogin() {
    }

    public static LoginActivity login(Activity host, String phone) {
        if (!Fresh.waitFor(() -> shadowOf(host.getApplication()).peekNextStartedActivity() != null, 8000)) {
            throw new AssertionError("no login screen");
        }
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(host.getApplication()).getNextStartedActivity()).setup().get();
        ((TextView) screen.findViewById(R.id.welrivel_login_phone_number)).setText(phone);
        TextView getCode = screen.findViewById(R.id.welrivel_login_phone_get_code);
        getCode.performClick();
        if (!Fresh.waitFor(() -> getCode.getText().toString().startsWith("等待"), 10000)) {
            throw new AssertionError("no SMS code");
        }
        ((TextView) screen.findViewById(R.id.welrivel_login_phone_code)).setText(WelrivelServer.lastCode(phone));
        screen.findViewById(R.id.welrivel_login_phone_login).performClick();
        if (!Fresh.waitFor(() -> WelrivelService.isLogin, 10000)) {
            throw new AssertionError("no login");
        }
        return screen;
    }
}
