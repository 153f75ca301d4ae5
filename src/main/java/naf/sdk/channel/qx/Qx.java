/*
 * Adapts a third-party channel SDK to the AbsChannelSdk hooks and to the activity and application
 * callbacks. initChannel has to run first: it stores mActivity, which getLandscape, logoutChannel
 * and onDestroy all read, and it registers the broadcast receiver that onDestroy later
 * unregisters. loginChannel keeps the login listener, and two places use it to report a logout:
 * logoutChannel and the receiver's account-switch broadcast. onPause and onResume hide and show
 * the SDK's flow view, and onDestroy releases the SDK and blanks the stored uid preference.
 */
package naf.sdk.channel.qx;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import cn.welrivel.sdk.SdkCenterManger;
import cn.welrivel.sdk.api.ExitCallBack;
import cn.welrivel.sdk.api.InitCallBack;
import cn.welrivel.sdk.api.LoginCallBack;
import cn.welrivel.sdk.entry.QianxiinitInfo;

import java.util.HashMap;

import naf.sdk.common.ReleasePro;
import naf.sdk.common.abs.AbsChannelSdk;
import naf.sdk.common.abs.CommonParams;
import naf.sdk.common.abs.innercallbacks.IDialogListener;
import naf.sdk.common.abs.innercallbacks.IinitListener;
import naf.sdk.common.abs.innercallbacks.IloginStateListener;
import naf.sdk.common.abs.innercallbacks.IpayListener;
import naf.sdk.common.utils.misc.FLogger;
import naf.sdk.common.utils.misc.UIUtil;
import naf.sdk.shell.callback.IActivityCallback;
import naf.sdk.shell.callback.IAppication;
import naf.sdk.shell.proxy.NafPayParams;
import naf.sdk.shell.proxy.NafUserExtraData;

public class Qx extends AbsChannelSdk implements IAppication, IActivityCallback {

    /**
     * Created and registered in initChannel; onDestroy passes this same instance to
     * unregisterReceiver, so it must not be replaced in between.
     */
    private ChangeUserRevice changeUserRevice;
    private Activity mActivity;
    /**
     * Set only by loginChannel; until then logoutChannel and the receiver skip their logout
     * callbacks because it is null.
     */
    private IloginStateListener listener;
    private String userId;
    @Override
    protected void initChannel(Activity activity, final IinitListener initListener) {
        mActivity = activity;
        // The package id and app id come from manifest meta-data through CommonParams as decimal
        // strings, and the orientation comes from mActivity, which was set just above.
        QianxiinitInfo iniInfo = new QianxiinitInfo();
        iniInfo.setFromId(CommonParams.getInstance().getNafPackageId());
        iniInfo.setGameId(CommonParams.getInstance().getNafAppId());
        iniInfo.setLandS(getLandscape(activity));
        // Passes the full screen width and half the screen height, so a 1080x1920 screen gives x
        // 1080 and y 960.
        iniInfo.setxLocation(UIUtil.getScreenWidth(activity));
        iniInfo.setyLocation(UIUtil.getScreenHeight(activity) / 2);
        SdkCenterManger sdkCenterManger = SdkCenterManger.getInstance();
        sdkCenterManger.setDebuggable(ReleasePro.SHOW_LOG);
        sdkCenterManger.init(activity, iniInfo, new InitCallBack() {
            @Override
            public void callback(int code, String msg) {
                FLogger.d(TAG, "code:" + code+" msg:"+msg);
                // Code 0 is the only success value; anything else fails init, and concatenating
                // with "" turns a null msg into the text "null".
                if (code == 0) {
                    initListener.initSuc(null);
                } else {
                    initListener.initFailed("" + msg);
                }
            }
        });
        changeUserRevice = new ChangeUserRevice();
        // The filter takes two actions, but onReceive acts only on the account-switch one; a pay
        // broadcast matches and then does nothing.
        IntentFilter intentFilter = new IntentFilter("cn.welrivel.change.user");
        intentFilter.addAction("cn.welrivel.sdk.pay.action");
        activity.registerReceiver(changeUserRevice, intentFilter);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onBackPressed(Activity activity) {
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfiguration) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {
        FLogger.d(TAG, "onPause");
        try {
            // Wrapped in try because it is called on every pause, and an SDK exception here would
            // otherwise escape the lifecycle callback.
            SdkCenterManger.getInstance().controlFlowView(activity, false);
        } catch (Exception e) {
            FLogger.Ex(TAG, e);
        }
    }

    @Override
    public void onResume(Activity activity) {
        FLogger.d(TAG, "onResume");
        try {
            SdkCenterManger.getInstance().controlFlowView(activity, true);
        } catch (Exception e) {
            FLogger.Ex(TAG, e);
        }
    }

    @Override
    public void onNewIntent(Activity activity, Intent newIntent) {

    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {
        FLogger.d(TAG, "onDestroy");
        try {
            // unregisterReceiver throws if the receiver was never registered, for example when
            // initChannel did not run; the shared catch then also skips the release and the
            // preference reset below.
            activity.unregisterReceiver(changeUserRevice);
            SdkCenterManger.getInstance().DoRelease(activity);
            // Uses mActivity rather than the activity argument, so it relies on initChannel having
            // stored it.
            SharedPreferences sharedPreferences = PreferenceManager
                    .getDefaultSharedPreferences(mActivity);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Writes an empty string rather than removing the key. commit() writes synchronously,
            // so the value is stored before the activity goes away.
            editor.putString("welrivel_uid", "");
            editor.commit();
        } catch (Exception e) {
            FLogger.Ex(TAG, e);
        }
    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {

    }

    @Override
    protected void loginChannel(Activity activity, final IloginStateListener listener) {
        this.listener = listener;
        SdkCenterManger.getInstance().showloginView(activity, new LoginCallBack() {

            @Override
            public void callback(int code, String userid, String timer,
                                 String sign, String message) {
                FLogger.d(TAG, "code:" + code + " userid:" + userid+" timer:"+timer+" sign:"+sign);
                // On success the server-verifiable fields (uid, time, sign) are packed with the
                // channel name and game id and handed to onLoginSuc. The userid is also kept on
                // the instance.
                if (code == 0) {
                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    Qx.this.userId = userid;
                    hashMap.put("uid",userid);
                    hashMap.put("time",timer);
                    hashMap.put("sign",sign);
                    hashMap.put("channel",getChannelName());
                    hashMap.put("game_id",CommonParams.getInstance().getNafGameId());
                    listener.onLoginSuc(hashMap,null);
                } else {
                    // The failure text puts the numeric code and the SDK message together, so the
                    // caller sees both.
                    listener.onLoginFailed("code:" + code + " message:" + message);
                }
            }
        });
    }

    @Override
    protected void logoutChannel(Activity activity, boolean isRelogin) {
        // Hides the flow view on mActivity, not on the activity passed in, then forwards isRelogin
        // to the stored listener if login has happened.
        SdkCenterManger.getInstance().controlFlowView(mActivity, false);
        if(listener != null){
            listener.onLogout(isRelogin);
        }
    }

    @Override
    protected void submitChannelData(Activity activity, NafUserExtraData params) {

    }

    @Override
    protected void payChannel(final Activity activity, final NafPayParams params, final IpayListener listener) {
    }

    @Override
    protected boolean exitChannel(final Activity activity, final IDialogListener listener) {
        SdkCenterManger.getInstance().showExitView(activity, new ExitCallBack() {

            @Override
            public void onFinish(String msg, int code) {
                FLogger.d(TAG, "code:"+code+" msg:"+msg);
                // Exit code 0 means the user confirmed. Any other code is reported as cancel.
                if(code==0){
                    listener.clickConfirm();
                }else{
                    listener.clickCancel();
                }
            }

        });
        // Always returns true right after showing the SDK's exit view, before the user answers;
        // the answer arrives later through the listener.
        return true;
    }

    protected boolean getLandscape(Context context) {
        // The null check covers only the context argument, while the orientation is read from
        // mActivity, which initChannel assigns before calling this.
        return context != null
                && mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public int getChannelId() {
        // Always reports id 0.
        return 0;
    }

    @Override
    public String getChannelName() {
        // The same name travels as "channel" in the login result and as "channel" and "channel_id"
        // in every request header map.
        return "daqian";
    }

    @Override
    public String getChannelVersion() {
        return "1.0";
    }

    @Override
    public void onCreate(Application application) {
        // The SDK's plugin setup happens at Application creation, before any activity reaches
        // initChannel.
        SdkCenterManger.getInstance().initPluginInApplication(application);
        FLogger.d(TAG,"onCreate onCreate");
    }

    @Override
    public void onAttachBaseContext(Application application, Context base) {

    }

    @Override
    public void onConfigurationChanged(Application application, Configuration config) {

    }

    @Override
    public void onTerminate(Application application) {

    }

    private class ChangeUserRevice extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Compares the action exactly; an intent with a null action would throw here.
            if (intent.getAction().equals("cn.welrivel.change.user")) {
                FLogger.d(TAG,"ChangeUserRevice onReceive");
                if(listener != null) {
                    // Reports the switch as a logout with relogin set to true, then hides the flow
                    // view; both are skipped when nobody has logged in yet.
                    listener.onLogout(true);
                    SdkCenterManger.getInstance().controlFlowView(mActivity, false);
                }
            }
        }
    }
}
