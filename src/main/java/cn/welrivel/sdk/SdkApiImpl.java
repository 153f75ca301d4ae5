/*
 * Carries out the SDK's public operations using ApiClient and the static state in WelrivelService.
 * Init stores the game's info and the float button's position, asks the server for its config and
 * reports through the callback. Login and re-login clear the login flag and open LoginActivity,
 * which later reports through the stored callback. The float button is a single ImageView attached
 * to one activity's decor view at a time: controlFlowView moves it when the activity changes and
 * shows it only after login, and DoRelease detaches it. Role events and the charge page are built
 * into server requests by ApiClient.
 */
package cn.welrivel.sdk;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.welrivel.sdk.api.AnimationCallBack;
import cn.welrivel.sdk.api.ApiCallBack;
import cn.welrivel.sdk.api.ApiClient;
import cn.welrivel.sdk.api.Common3KCallBack;
import cn.welrivel.sdk.api.ExitCallBack;
import cn.welrivel.sdk.api.InitCallBack;
import cn.welrivel.sdk.api.LoginCallBack;
import cn.welrivel.sdk.entry.InitResult;
import cn.welrivel.sdk.entry.QianxiinitInfo;
import cn.welrivel.sdk.entry.RoleData;
import cn.welrivel.sdk.entry.WelrivelPayInfo;
import cn.welrivel.sdk.ui.BaseHintDialog;
import cn.welrivel.sdk.util.Logger;
import cn.welrivel.sdk.util.ResIdManger;

/** What SdkCenterManger's calls do. */
public class SdkApiImpl {
    /**
     * The float button's position as {x, y} in pixels; init and createFloatView set it, and it is
     * read only when the button is first built.
     */
    private int[] floatLocation;
    private ImageView floatView;

    public void init(final Activity context, QianxiinitInfo info, final InitCallBack callBack) {
        WelrivelService.initInfo = info;
        floatLocation = new int[]{info.getxLocation(), info.getyLocation()};
        ApiClient.getInstance(context).init(new ApiCallBack() {
            @Override
            public void onFinish(String result) {
                try {
                    // Any failure to decrypt or to build the init result, including an empty
                    // answer, reports -1 with the server's msg if there is one; on success the
                    // parsed result is kept in WelrivelService.initResult for the login screen.
                    WelrivelService.initResult = new InitResult(ApiClient.getInstance(context).decryptResponseResult(result));
                } catch (Exception e) {
                    callBack.callback(-1, "初始化失败, " + ApiClient.msg(result, "网络异常"));
                    return;
                }
                callBack.callback(0, "初始化成功");
            }
        });
    }

    /** The logo fades out over the activity, then the callback runs. */
    public void animation(Activity activity, final AnimationCallBack callBack) {
        // The logo covers the activity on a white background while its alpha goes from 1 to 0 over
        // 1500 ms.
        final ImageView logo = new ImageView(activity);
        logo.setImageResource(ResIdManger.getResId(activity, "drawable", "welrivel_logo"));
        logo.setBackgroundColor(0xffffffff);
        activity.addContentView(logo, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ObjectAnimator fade = ObjectAnimator.ofFloat(logo, "alpha", 1f, 0f).setDuration(1500);
        fade.addListener(new AnimatorListenerAdapter() {
            // The logo is removed before the callback runs, so the activity looks as it did
            // before.
            @Override
            public void onAnimationEnd(Animator animation) {
                ((ViewGroup) logo.getParent()).removeView(logo);
                callBack.onFinish();
            }
        });
        fade.start();
    }

    /**
     * isLogin is cleared first so that closing LoginActivity without a login reports a cancel to
     * this callback.
     */
    public void showloginView(Activity activity, LoginCallBack loginCallBack) {
        WelrivelService.loginCallBack = loginCallBack;
        WelrivelService.isLogin = false;
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }

    /** Drops the current session and logs in again. */
    public void showReLogionView(Activity activity, LoginCallBack loginCallBack) {
        // With the session cleared, ApiClient sends user id 0 until a new session is saved.
        WelrivelService.mSession = null;
        showloginView(activity, loginCallBack);
    }

    public void DoRelease(Context context) {
        // Detaches the button from its parent and forgets it, so the next controlFlowView call
        // builds a new one; the context argument is not used.
        if (floatView != null && floatView.getParent() != null) {
            ((ViewGroup) floatView.getParent()).removeView(floatView);
        }
        floatView = null;
    }

    public void showChargeView(Activity activity, WelrivelPayInfo info) {
        Intent intent = new Intent(activity, WebviewPageActivity.class);
        intent.putExtra("webview_url", ApiClient.getInstance(activity).getChargeUrl(info));
        activity.startActivity(intent);
    }

    public void setDebuggable(boolean isdebuggable) {
        Logger.DEBUG = isdebuggable;
    }

    /** Continue (code 1) or exit (code 0). */
    public void showExitView(Activity activity, final ExitCallBack back) {
        // The left action continues with code 1 and the right action exits with code 0; both
        // dismiss the dialog first.
        final BaseHintDialog dialog = new BaseHintDialog(activity);
        dialog.setTitle("退出游戏");
        dialog.setContent("确定要退出游戏吗?");
        dialog.showBottomAction();
        dialog.setAction("继续游戏", "退出游戏");
        dialog.setBottomActionClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                back.onFinish("继续游戏", 1);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                back.onFinish("退出游戏", 0);
            }
        });
        dialog.show();
    }

    /**
     * This only stores the position; a button that is already built keeps its margins until it is
     * released and rebuilt.
     */
    public void createFloatView(int[] location) {
        floatLocation = location;
    }

    /** The float button over the activity shows only while a player is logged in; a tap opens the account centre. */
    public void controlFlowView(final Activity context, boolean isShow) {
        // A button that belongs to another activity is released so that it can be rebuilt on this
        // activity's window.
        if (floatView != null && floatView.getContext() != context) {
            DoRelease(context);
        }
        if (isShow && WelrivelService.isLogin) {
            if (floatView == null) {
                floatView = new ImageView(context);
                floatView.setImageResource(ResIdManger.getResId(context, "drawable", "welrivel_float_button"));
                floatView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SdkCenterManger.getInstance().showPersonView(context);
                    }
                });
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                if (floatLocation != null) {
                    // size is 48 dp in pixels, and the left margin is x minus size, clamped at 0:
                    // with x 1000 and density 2, size is 96 and leftMargin is 904, while x 50
                    // gives 0.
                    int size = (int) (48 * context.getResources().getDisplayMetrics().density);
                    params.leftMargin = Math.max(0, floatLocation[0] - size);
                    params.topMargin = floatLocation[1];
                }
                ((ViewGroup) context.getWindow().getDecorView()).addView(floatView, params);
            }
            // The decor view lets the button float above the activity's own content; later calls
            // only toggle its visibility.
            floatView.setVisibility(View.VISIBLE);
        } else if (floatView != null) {
            // Hiding keeps the view attached, so it can be shown again without being rebuilt.
            floatView.setVisibility(View.GONE);
        }
    }

    /**
     * Both role reports are fire-and-forget: ApiClient sends them with a callback that does
     * nothing.
     */
    public void submitExtendDataRoleLogin(Activity context, RoleData data) {
        ApiClient.getInstance(context).roleReport("login", data);
    }

    public void sendExtendDataRoleCreate(Activity context, RoleData data) {
        ApiClient.getInstance(context).roleReport("create", data);
    }

    public void initPluginInApplication(Context context) {
        Logger.d("initPluginInApplication");
    }

    public void setCommon3KSdkCallBack(Common3KCallBack callBack) {
        WelrivelService.commonCallBack = callBack;
    }
}
