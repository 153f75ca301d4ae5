/*
 * Splash activity that opens the game's entry activity, named by the naf_entryactivity meta-data,
 * and forwards its lifecycle to the channel plugin when that plugin implements
 * IwelcomeActivityProxy. When the launch happens depends on the naf_splash_pic meta flag and on
 * whether a proxy exists. With the flag set, a fading splash image is shown and the launch follows
 * the end of the animation. Without it, the launch waits for the proxy's onCreate callback, or
 * happens at once if there is no proxy. goCpLauncherActivity acts only on its first call, so
 * overlapping triggers start the entry activity once.
 */
package naf.sdk.common.components;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import naf.sdk.common.utils.misc.FLogger;
import naf.sdk.common.utils.misc.ManifestUtil;
import naf.sdk.common.utils.misc.ResUtils;
import naf.sdk.shell.callback.ICommonCallBack;
import naf.sdk.shell.module.ICommonInterface;
import naf.sdk.shell.module.ModuleFactory;

@SuppressLint("NewApi")
public class NafWelcomeActivity extends Activity {

    private String TAG = "naf_sdk";
    /**
     * Read from the naf_splash_pic meta-data, default false. When true, the proxy callbacks never
     * launch anything and the animation end does instead.
     */
    private boolean hasPic = false;
    /**
     * Guards goCpLauncherActivity so that only one launch attempt is made.
     */
    private boolean hasEnter = false;
    private Activity activity;

    /**
     * Null unless the channel module implements IwelcomeActivityProxy. Every lifecycle override
     * below checks it before forwarding.
     */
    private IwelcomeActivityProxy.IwelcomeActivityLifeCycle proxy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;

        ICommonInterface channelPlugin = ModuleFactory.getInstance().getChannelModule(activity);

        hasPic = ManifestUtil.getMetaBoolean(activity, "naf_splash_pic", false);

        // instanceof is already false for null, so the null check before it and the one inside add
        // no extra case.
        if (channelPlugin != null && channelPlugin instanceof IwelcomeActivityProxy) {
            IwelcomeActivityProxy welcomeActivityProxy = (IwelcomeActivityProxy) channelPlugin;
            if (welcomeActivityProxy != null) {
                proxy = welcomeActivityProxy.getProxy();
                // The plugin gets its onCreate before any splash view is set. Its success and
                // failure callbacks both launch the entry activity, but only when there is no
                // splash picture.
                proxy.welcomeActivityOnCreate(activity, new ICommonCallBack() {

                    @Override
                    public void onSuccess(int code, String msg) {

                        FLogger.d(TAG, "code:" + code + " msg:" + msg);

                        // 图片没显示 那我直接进去 否则显示完动画再进
                        if (!hasPic) {
                            goCpLauncherActivity();
                        }
                    }

                    @Override
                    public void onFailed(int code, String msg) {

                        FLogger.e(TAG, "code:" + code + " msg:" + msg);
                        if (!hasPic) {
                            goCpLauncherActivity();
                        }
                    }
                });
            }
        }

        if (hasPic) {

            // The view fades from half to full opacity over 1500 ms, and onAnimationEnd then
            // performs the launch.
            AlphaAnimation mAnimation = new AlphaAnimation(0.5f, 1.0f);
            mAnimation.setDuration(1500);

            mAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    FLogger.d(TAG, "onAnimationEnd");

                    // 图片显示完毕 自动进入cp的入口Activity
                    goCpLauncherActivity();
                }
            });

            Drawable drawable = null;
            // Only landscape and portrait select an image. Any other orientation value leaves
            // drawable null and falls into the immediate launch below.
            int ori = getResources().getConfiguration().orientation;
            FLogger.d(TAG, "ori:" + ori);
            if (ori == Configuration.ORIENTATION_LANDSCAPE /* 2 */) {
                drawable = ResUtils.getInstance().getDrawable("naf_commonsdk_welecome_land");
            } else if (ori == Configuration.ORIENTATION_PORTRAIT/* 1 */) {
                drawable = ResUtils.getInstance().getDrawable("naf_commonsdk_welecome");
            }

            // A missing drawable launches at once, so the animation listener is never attached to
            // a view and never fires.
            if (drawable == null) {
                FLogger.e(TAG, "drawable == null");
                goCpLauncherActivity();
            } else {
                FLogger.d(TAG, "drawable:" + drawable);
                FrameLayout frameLayout = new FrameLayout(this);
                frameLayout.setBackground(drawable);
                frameLayout.setAnimation(mAnimation);
                setContentView(frameLayout);
            }
        } else {
            FLogger.d(TAG, " this channel hasPic :false ");
            // With a proxy present and no picture, nothing launches here; the launch waits for the
            // proxy's onCreate callback.
            if (proxy == null) {
                goCpLauncherActivity();
            }
        }

    }

    /**
     * Starts the class named in the naf_entryactivity meta-data and finishes the splash. hasEnter
     * is set before the class lookup, so a missing meta value or unknown class name is logged once
     * and every later call only logs a warning.
     */
    private void goCpLauncherActivity() {

        try {
            if (hasEnter) {
                FLogger.w(TAG, "goCpLauncherActivity return!");
            } else {
                hasEnter = true;
                // The class is resolved by name through reflection, so the meta-data must hold a
                // fully qualified activity class name present in the app.
                Class<?> clazz = Class.forName(ManifestUtil.getMetaString(activity, "naf_entryactivity"));
                Intent intent = new Intent();
                intent.setClass(this, clazz);
                startActivity(intent);
                // Finishing the splash after the start removes it from the back stack, and it also
                // triggers the onDestroy forwarding below.
                finish();
            }
        } catch (Exception e) {
            FLogger.Ex(TAG, e);
        }

    }

    /* =============activity生命周期回调========= */
    @Override
    protected void onStart() {
        super.onStart();

        // Each lifecycle override calls super first and then passes the same event to the channel
        // proxy, if one was found in onCreate.
        if (proxy != null) {
            proxy.welcomeActivityOnStart(activity);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (proxy != null) {
            proxy.welcomeActivityOnResume(activity);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (proxy != null) {
            proxy.welcomeActivityOnPause(activity);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (proxy != null) {
            proxy.welcomeActivityOnStop(activity);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (proxy != null) {
            proxy.welcomeActivityOnRestart(activity);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (proxy != null) {
            // Permission results go to the proxy, so a channel plugin can request permissions from
            // this activity and still see the answers.
            proxy.welcomeActivityOnRequestPermissionResult(activity, requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed() {
        // super runs first, so the activity may already be finishing by the time the proxy gets
        // the back press.
        super.onBackPressed();
        if (proxy != null) {
            proxy.onBackPressed(activity);
        }
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        if (proxy != null) {
            proxy.welcomeActivityOnNewIntent(activity, newIntent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (proxy != null) {
            proxy.welcomeActivityOnDestroy(activity);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (proxy != null) {
            proxy.welcomeActivityOnWindowFocusChanged(activity, hasFocus);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (proxy != null) {
            proxy.welcomeActivityOnConfigurationChanged(activity, newConfig);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (proxy != null) {
            // Results of activities that the proxy started from this activity are passed back to
            // it with the original request and result codes.
            proxy.welcomeActivityOnActivityResult(activity, requestCode, resultCode, data);
        }
    }

}
