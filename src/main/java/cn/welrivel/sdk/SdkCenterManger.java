/*
 * A lazily created singleton that forwards SDK calls (init, login, charge, exit, float view, role
 * data) to one SdkApiImpl and reads login state from static fields of WelrivelService. It also
 * runs the pre-payment check. doPay decrypts a server response and reads its real-name setting
 * first. Only if no real-name prompt is needed does it read the charge-limit setting. Each prompt
 * is built as a BaseHintDialog kept in one shared field, so showing a new prompt first dismisses
 * the old one.
 */
package cn.welrivel.sdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import cn.welrivel.sdk.api.AnimationCallBack;
import cn.welrivel.sdk.api.ApiClient;
import cn.welrivel.sdk.api.Common3KCallBack;
import cn.welrivel.sdk.api.ExitCallBack;
import cn.welrivel.sdk.api.InitCallBack;
import cn.welrivel.sdk.api.LoginCallBack;
import cn.welrivel.sdk.entry.WelrivelPayInfo;
import cn.welrivel.sdk.entry.QianxiinitInfo;
import cn.welrivel.sdk.entry.RoleData;
import cn.welrivel.sdk.ui.BaseHintDialog;
import cn.welrivel.sdk.util.CrashHandler;
import cn.welrivel.sdk.util.Logger;
import cn.welrivel.sdk.util.ToastUitl;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkCenterManger {
	/**
	 * Set on the first getInstance call and reused after that.
	 */
	private static SdkCenterManger instance;
	/**
	 * Shared by doPay, both check methods and their click listeners; each check method dismisses
	 * and nulls it before building a new dialog, so at most one prompt is referenced at a time.
	 */
	BaseHintDialog baseHintDialog = null;

	/**
	 * Created once in the private constructor; every forwarding method delegates to this same
	 * object.
	 */
	private SdkApiImpl impl;

	private SdkCenterManger() {
		impl = new SdkApiImpl();
	}

	public void init(Activity context, QianxiinitInfo info,
			InitCallBack initCallBack) {
		impl.init(context, info, initCallBack);
	}

	public void animation(Activity activity, AnimationCallBack callBack) {
		impl.animation(activity, callBack);
	}

	/**
	 * Being synchronized makes the null check and the creation atomic, so concurrent first callers
	 * get the same instance.
	 */
	public static synchronized SdkCenterManger getInstance() {
		if (instance == null) {
			instance = new SdkCenterManger();
		}
		return instance;
	}

	/**
	 * 显示登陆view
	 */
	public void showloginView(Activity activity, LoginCallBack loginCallBack) {
		impl.showloginView(activity, loginCallBack);
	}

	/**
	 * 显示二次登陆view
	 * 
	 * @param activity
	 * @param loginCallBack
	 */
	public void showReloginView(Activity activity, LoginCallBack loginCallBack) {
		impl.showReLogionView(activity, loginCallBack);
	}

	public void DoRelease(Context context) {
		impl.DoRelease(context);
	}

	/**
	 * 显示充值页面
	 * 
	 * @param activity
	 * @param info
	 */
	public void showChargeView(Activity activity, WelrivelPayInfo info) {
		impl.showChargeView(activity, info);
	}

	public void setDebuggable(boolean isdebuggable) {
		impl.setDebuggable(isdebuggable);
	}

	/**
	 * 显示退出view
	 * 
	 * @param activity
	 */
	public void showExitView(Activity activity, ExitCallBack back) {
		impl.showExitView(activity, back);
	}

	/**
	 * 创建小浮点
	 * 
	 * @param location
	 */
	public void createFloatView(int[] location) {
		impl.createFloatView(location);
	}

	/**
	 * 控制小浮点显示和隐藏 true显示，false 隐藏
	 */
	public void controlFlowView(Activity context, boolean isShow) {
		impl.controlFlowView(context, isShow);
	}

	public String getUid() {

		// Gives an empty string when no session exists, otherwise the session's oldId.
		return WelrivelService.mSession == null ? "" : WelrivelService.mSession.oldId;
	}

	/**
	 * 进入充值页面
	 * 
	 * @param activity
	 * @param info
	 */
	private void goPay(Activity activity, WelrivelPayInfo info) {
		impl.showChargeView(activity, info);
	}

	/**
	 * 提交角色登录信息
	 * 
	 * @param context
	 * @param data
	 *            角色登录
	 */
	public void submitExtendDataRoleLogin(Activity context, RoleData data) {
		impl.submitExtendDataRoleLogin(context, data);
	}

	/**
	 * @param context
	 * @param data
	 *            角色创建
	 */
	public void sendExtendDataRoleCreate(Activity context, RoleData data) {
		impl.sendExtendDataRoleCreate(context, data);
	}

	
	/**
	 * 根据服务端返回的实名和限额配置，校验通过后进入充值
	 * @param activity
	 * @param info
	 * @param result
	 */

	private void doPay(final Activity activity, final WelrivelPayInfo info,
			String result) {
		// Any JSONException from a bad payload or a missing key is caught and printed. By then no
		// dialog has been shown and payment has not started.
		try {
			//对传过来的参数进行解密
			String decryptResult = ApiClient.getInstance(activity)
					.decryptResponseResult(result);
			Logger.d("decryptResult:" + decryptResult);
			//是否无需实名校验，直接进入限额校验
			boolean isGoPay = false;

			// The decrypted text is parsed here and again below for the limit settings.
			int charge_real_name_cfg = (new JSONObject(decryptResult))
					.getInt("charge_real_name_cfg");

			// Only 0 sets isGoPay and leads on to the limit check. A value of 1 or 2 ends the flow
			// with a real-name prompt, and any other value does nothing. For example,
			// {"charge_real_name_cfg":2} shows a two-button dialog whose left button pays without
			// any limit check.
			if (charge_real_name_cfg == 0) {
				isGoPay = true;
			}else if (charge_real_name_cfg==1) {
				showChargeCheckRealName(activity, charge_real_name_cfg, null,
						null);
			}
			// This is a separate if rather than else-if, but the values are exclusive, so at most
			// one real-name branch runs.
			if (charge_real_name_cfg == 2) {
				showChargeCheckRealName(activity, charge_real_name_cfg,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (baseHintDialog != null) {
									baseHintDialog.dismiss();
								}
								// The "continue" button goes straight to the charge view, skipping
								// the charge-limit check.
								goPay(activity, info);
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (baseHintDialog != null) {
									baseHintDialog.dismiss();
								}
								// The other button opens the account tab with 1, the same target
								// as the single-button prompt for setting 1.
								AccountActivity.startAccountActivity(activity,
										AccountActivity.TAB_ACCOUNT,
										1, null);

							}
						});
			}

			// Mode 0 pays at once, mode 1 shows a prompt with no way to continue, and mode 2
			// offers continue or adjust; type is passed on to choose the wording. For example,
			// {"type":1,"mode":2} shows the over-limit prompt, whose only action opens the account
			// tab with 2, so the listeners below go unused. Any other mode shows nothing.
			if (isGoPay) {
				JSONObject limit_cfg =new JSONObject(decryptResult)
						.getJSONObject("charge_limit_cfg");
				int type =limit_cfg.getInt("type");
				int mode=limit_cfg.getInt("mode");
				if (mode==0) {
			            goPay(activity, info);
				}else if (mode==1) {
					showChargeCheck(activity,mode,type, null, null);
				}else if (mode==2) {
					showChargeCheck(activity,mode,type, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (baseHintDialog != null) {
								baseHintDialog.dismiss();
							}
							goPay(activity, info);
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (baseHintDialog != null) {
								baseHintDialog.dismiss();
							}
							 AccountActivity.startAccountActivity(activity,
							  AccountActivity.TAB_ACCOUNT,
							  2, null);
						}
					});
				}	
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
    /**
     * 设置是否为线上环境
     * @param online
     */
	public void setRelease(Boolean online){
		// A null Boolean throws NullPointerException here when it is unboxed.
		if (online) {
			ReleasePro.ON_LINE=true;
		}else{
			ReleasePro.ON_LINE=false;
		}
	}

	
	/**
	 * 充值前校验是否进行实名验证
	 * @param context
	 * @param charge_real_name_cfg
	 * @param leftClick
	 * @param rightClick
	 */
	public void showChargeCheckRealName(final Activity context,int charge_real_name_cfg,final View.OnClickListener leftClick,final View.OnClickListener rightClick) {
		// Clears any earlier prompt so two dialogs never stack.
		if (baseHintDialog != null) {
			baseHintDialog.dismiss();
			baseHintDialog = null;

		}
		// Setting 1 builds a single-action prompt that opens the account tab with 1 and ignores
		// leftClick and rightClick. Setting 0 or any unknown value only clears the old dialog.
		if (charge_real_name_cfg!=0) {
			if (charge_real_name_cfg==1) {
				baseHintDialog = new BaseHintDialog(context);
				baseHintDialog.setTitle("请完善您的个人信息");
				baseHintDialog.setContent("根据国家政策要求,游戏充值时需使用有效身份证进行实名制验证,请补充提交您的个人信息");
				baseHintDialog.setAction("填写我的实名信息");// 前往添加
				baseHintDialog.setActionClick(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (baseHintDialog != null) {
							baseHintDialog.dismiss();
						}
						AccountActivity.startAccountActivity(context,
								AccountActivity.TAB_ACCOUNT,
								1, null);
					}
				});
				baseHintDialog.show();
			}
		}
		// The caller's listeners go straight to the two bottom buttons; they dismiss the dialog
		// themselves, as doPay's listeners do.
		if (charge_real_name_cfg==2) {
			baseHintDialog = new BaseHintDialog(context);
			baseHintDialog.setTitle("请完善您的个人信息");
			baseHintDialog.setContent("根据国家政策要求,游戏充值时需使用有效身份证进行实名制验证,请补充提交您的个人信息");
			baseHintDialog.showBottomAction();
			baseHintDialog.setAction("继续充值", "填写信息");
			baseHintDialog.setBottomActionClick(leftClick, rightClick);
			baseHintDialog.show();
		}
	}
	
	
	
	
	
	/**
	 * 充值前校验充值限额
	 * @param context
	 * @param mode
	 * @param type
	 * @param leftClick
	 * @param rightClick
	 */

	public void showChargeCheck(final Activity context,int mode,int type,final View.OnClickListener leftClick, final View.OnClickListener rightClick) {
		// Same dismissal as in showChargeCheckRealName, so only the newest prompt stays
		// referenced.
		if (baseHintDialog != null) {
			baseHintDialog.dismiss();
			baseHintDialog = null;
		}

		 // Mode 1 always uses a single action opening the account tab with 2, and the caller's
		 // listeners are not used. Type 0 asks the user to set a daily limit; any other type shows
		 // the over-limit text with a close image.
		 if (mode == 1) {
			baseHintDialog = new BaseHintDialog(context);
			if (type == 0) {
				baseHintDialog.setTitle("请设置每日充值限额");
				baseHintDialog.setContent("根据国家政策要求,游戏账号充值前需对每日充值额度进行限定");
				baseHintDialog.setAction("前往设置限额");
			} else {
				baseHintDialog.setTitle("超过充值限额");
				baseHintDialog
						.setContent("您的充值总金额已超过您设置的充值限制，建议前往设置中心进行限额修改");
				baseHintDialog.setAction("调整充值限额");
				baseHintDialog.showCloseImage();
			}
			baseHintDialog.setActionClick(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (baseHintDialog != null) {
						baseHintDialog.dismiss();
					}
					AccountActivity.startAccountActivity(context,
							AccountActivity.TAB_ACCOUNT,
							2, null);
				}
			});
			baseHintDialog.show();
		} else if (mode == 2) {
			// In mode 2, only type 0 uses the caller's listeners, on its two bottom buttons. Other
			// types match mode 1's over-limit prompt but with a different action label. Unknown
			// modes only clear the old dialog.
			baseHintDialog = new BaseHintDialog(context);
			if (type == 0) {
				baseHintDialog.setTitle("请设置每日充值限额");
				baseHintDialog.setContent("根据国家政策要求,游戏账号充值前需对每日充值额度进行限定");
				baseHintDialog.setAction("继续充值", "前往设置");
				baseHintDialog.setBottomActionClick(leftClick,
						rightClick);
				baseHintDialog.showBottomAction();
			} else {
				baseHintDialog.setTitle("超过充值限额");
				baseHintDialog
						.setContent("您的充值总金额已超过您设置的充值限制，建议前往设置中心进行限额修改");
				baseHintDialog.setAction("调整限额设置");
				baseHintDialog.showCloseImage();
				baseHintDialog.setActionClick(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (baseHintDialog != null) {
							baseHintDialog.dismiss();
						}
						AccountActivity.startAccountActivity(context,
								AccountActivity.TAB_ACCOUNT,
								2, null);
					}
				});
			}
			baseHintDialog.show();
		} 
	}
	/**
	 * 判断是实名
	 */
	public boolean isRealName() {
		// Returns false with no session; only a realNameStatus of exactly 1 counts.
		return WelrivelService.mSession != null && WelrivelService.mSession.realNameStatus == 1;
	}

	/**
	 * 得到实名后的年龄
	 */
	public int getUserAge() {
		// Gives 0 when no session exists, so 0 cannot be told apart from a missing session.
		return WelrivelService.mSession == null ? 0 : WelrivelService.mSession.age;

	}

	/**
	 * 供游戏中的application中调用
	 * 
	 * @param context
	 */
	public void initPluginInApplication(Context context) {
		// Forwards first, then installs the CrashHandler with the same context.
		impl.initPluginInApplication(context);
		CrashHandler.getInstance().init(context);

	}

	public void setCommon3KSdkCallBack(Common3KCallBack callBack) {
		impl.setCommon3KSdkCallBack(callBack);
	}
	
	public void showPersonView(Activity activity){
		// Needs both the isLogin flag and a session; if either is missing, only a "please log in
		// first" toast is shown.
		if (WelrivelService.isLogin&&WelrivelService.mSession!=null) {
			AccountActivity.startAccountActivity(activity,AccountActivity.TAB_ACCOUNT);
		}else{
			ToastUitl.ToastMessage(activity, "请先登录");
		}
		
	}

}
