/*
 * Robolectric tests of the welrivel SDK reached through NafCommonSdk. Each test gets a fresh stub
 * server and game, then checks login identity across logouts, the two buttons of the exit dialog,
 * and the float button's visibility together with a change-user broadcast.
 */
package cn.welrivel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.cq.kuniu.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import naf.sdk.Game;
import naf.sdk.shell.proxy.NafCommonSdk;
import testsupport.Fresh;
import testsupport.QxLogin;

/** The welrivel SDK driven through naf by the Qx plug-in. */
@RunWith(RobolectricTestRunner.class)
public class QxChannelTest {
    private Game game;

    @Before
    public void setUp() {
        Fresh.server();
        // Opening the game must already have produced an initSuc event before any test runs.
        game = Game.open(true);
        assertTrue(game.has("initSuc"));
    }

    @After
    public void tearDown() {
        Fresh.reset();
    }

    /**
     * Clears earlier events so that the onLoginSuc read below comes from this login.
     */
    private String nafUser(String phone) throws Exception {
        game.events.clear();
        QxLogin.login(game, phone);
        assertTrue(game.has("onLoginSuc"));
        // substring(11) skips the ten letters of onLoginSuc and one separator, leaving the JSON
        // payload.
        return new JSONObject(game.get("onLoginSuc").substring(11)).getString("userId");
    }

    @Test
    public void nafLoginGivesTheNafUserOfTheWelrivelAccount() throws Exception {
        String phone = SdkCenterMangerTest.newPhone();
        String user = nafUser(phone);
        NafCommonSdk.getInstance().nafLogout(game, true); // the game opens the login screen again
        // The same phone after a logout must yield the same naf user, and a new phone must yield
        // another.
        assertEquals(user, nafUser(phone));
        NafCommonSdk.getInstance().nafLogout(game, true);
        assertNotEquals(user, nafUser(SdkCenterMangerTest.newPhone()));
    }

    @Test
    public void nafExitShowsTheWelrivelExit() {
        NafCommonSdk.getInstance().nafExit(game);
        // The left button must not produce onExit; the right one must.
        ShadowDialog.getLatestDialog().findViewById(R.id.welrivel_hint_left).performClick();
        assertEquals(0, game.count("onExit"));
        NafCommonSdk.getInstance().nafExit(game);
        ShadowDialog.getLatestDialog().findViewById(R.id.welrivel_hint_right).performClick();
        assertTrue(game.has("onExit"));
    }

    @Test
    public void floatOnResumeAndChangeUserBroadcastLogsOut() throws Exception {
        nafUser(SdkCenterMangerTest.newPhone());
        ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
        Game.last.pause().resume();
        // Taken as the decor's last child, where the float view is expected after a resume.
        View button = decor.getChildAt(decor.getChildCount() - 1);
        assertTrue(button.isShown());
        Game.last.pause();
        assertFalse(button.isShown());
        Game.last.resume();
        // A change-user broadcast must log out with true and hide the float button.
        game.sendBroadcast(new Intent("cn.welrivel.change.user"));
        assertTrue(game.has("onLogout true"));
        assertFalse(button.isShown());
    }
}
