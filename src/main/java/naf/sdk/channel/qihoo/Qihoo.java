/*
 * Connects the game to a channel SDK reached through the Matrix class, covering init, login,
 * account switching, logout, role-data reporting, payment and exit, and passing activity and
 * application lifecycle events on to Matrix. Each SDK screen is opened through an Intent carrying
 * a function_code, and its answer comes back as a JSON string in an IDispatcherCallback. The
 * login-state listener saved by the first loginChannel call is shared by the logout, pay and
 * switch callbacks, so those callbacks rely on a login having run first. An account switch parks
 * its token in fields that the next loginChannel call consumes.
 */
package naf.sdk.channel.qihoo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;

import java.util.HashMap;

import naf.sdk.common.abs.AbsChannelSdk;
import naf.sdk.common.abs.innercallbacks.IDialogListener;
import naf.sdk.common.abs.innercallbacks.IinitListener;
import naf.sdk.common.abs.innercallbacks.IloginStateListener;
import naf.sdk.common.abs.innercallbacks.IpayListener;
import naf.sdk.common.utils.misc.FLogger;
import naf.sdk.common.utils.misc.ManifestUtil;
import naf.sdk.shell.callback.IActivityCallback;
import naf.sdk.shell.callback.IAppication;
import naf.sdk.shell.proxy.NafPayParams;
import naf.sdk.shell.proxy.NafUserExtraData;

import org.json.JSONObject;

public class Qihoo extends AbsChannelSdk implements IActivityCallback, IAppication {
	/**
	 * Set only on the first loginChannel call; listeners passed to later calls are ignored.
	 */
	private IloginStateListener iloginStateListener;
	/**
	 * Set by the switch-account callback together with switchLoginInfo; both are cleared when
	 * loginChannel reports the parked token.
	 */
	private boolean switchLogin = false;
	private HashMap<String, String> switchLoginInfo;

	@Override
	public int getChannelId() {
		return 3;
	}

	@Override
	public String getChannelName() {
		return "360";
	}

	@Override
	public String getChannelVersion() {
		return "2.1.8";
	}

	@Override
	protected void initChannel(final Activity activity, final IinitListener listener) {
		// Matrix.setActivity runs on the UI thread, so initChannel returns before the callback is
		// registered.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Matrix.setActivity(activity, new CPCallBackMgr.MatrixCallBack() {
					@Override
					public void execute(Context context, int functionCode, String data) {
						// Code 258 is the same function_code that doSdkSwitchAccount sends. Only
						// code 2091 calls initSuc, with null data. Other codes are ignored.
						switch (functionCode) {
						case 258:
							doSdkSwitchAccount(activity);
							break;
						case 2091:
							listener.initSuc(null);
							break;
						}
					}
				}, false);
			}
		});

	}

	@Override
	protected void loginChannel(Activity activity, IloginStateListener listener) {

		if (iloginStateListener == null) {
			iloginStateListener = listener;
		}
		// If a switch result is pending, it is reported at once with no login screen, then cleared
		// so the following login opens the SDK screen again.
		if (switchLogin) {
			iloginStateListener.onLoginSuc(switchLoginInfo, null);
			switchLogin = false;
			switchLoginInfo = null;
			return;
		} else {

			Intent intent = new Intent(activity, ContainerActivity.class);
			intent.putExtra("function_code", 257);
			// Reads the isLandscape manifest meta value and falls back to true when it is absent.
			intent.putExtra("screen_orientation", ManifestUtil.getMetaBoolean(activity, "isLandscape", true));
			Matrix.execute(activity, intent, new IDispatcherCallback() {

				@Override
				public void onFinished(String data) {
					// A missing errno also counts as cancel. Unparseable data is not a cancel: the
					// token parse then returns null, and onLoginFailed gets the raw data.
					if (isCancelLogin(data)) {
						/**
						 * 当错误码为-1时代表取消登陆，不处理即可；
						 */
					} else {

						// The token is read from data.access_token, and only that token is passed
						// on, under the key access_token.
						String loginAcessToken = parseAccessTokenFromLoginResult(data);
						if (!TextUtils.isEmpty(loginAcessToken)) {
							HashMap<String, String> map = new HashMap<>();
							map.put("access_token", loginAcessToken);
							iloginStateListener.onLoginSuc(map, null);

						} else {
							/**
							 * 登录失败处理
							 */
							iloginStateListener.onLoginFailed("360LoginFail:" + data);
						}

					}
				}
			});
		}
	}

	@Override
	protected void logoutChannel(Activity activity, boolean isRelogin) {
		// 调用注销接口
		Intent intent = new Intent();
		intent.putExtra("function_code", 265);
		Matrix.execute(activity, intent, new IDispatcherCallback() {
			@Override
			public void onFinished(String data) {
				// Logout is reported whatever data the SDK returns.
				iloginStateListener.onLogout(true);
			}
		});
	}

	@Override
	protected void submitChannelData(Activity activity, NafUserExtraData params) {

		HashMap<String, String> paramMap = new HashMap<String, String>();

		// Data types other than 1, 2, 4 and 5 leave "type" unset, but the remaining fields are
		// still sent.
		switch (params.getDataType()) {
		case 1:
			paramMap.put("type", "enterServer");
			break;
		case 2:
			paramMap.put("type", "createRole");
			break;
		case 5:
			paramMap.put("type", "exitServer");
			break;
		case 4:
			paramMap.put("type", "levelUp");
			break;
		}

		// Numeric fields are turned into strings by appending "", because the map takes only
		// strings.
		paramMap.put("zoneid", params.getServerId() + "");
		paramMap.put("zonename", params.getServerName());

		paramMap.put("roleid", params.getRoleId());
		paramMap.put("rolename", params.getRoleName());
		paramMap.put("professionid", params.getProfessionId() + "");
		paramMap.put("profession", params.getProfession());
		paramMap.put("gender", params.getRoleGender());
		paramMap.put("rolelevel", params.getRoleLevel() + "");
		paramMap.put("power", params.getPower() + "");
		paramMap.put("vip", params.getVip() + "");
		paramMap.put("balance", params.getBanlance());
		paramMap.put("partyid", params.getPartyId() + "");
		paramMap.put("partyname", params.getPartyName());
		paramMap.put("partyroleid", params.getPartyRoleId() + "");
		paramMap.put("partyrolename", params.getPartyRoleName());
		paramMap.put("friendlist", params.getFriendShip());
		Matrix.statEventInfo(activity, paramMap);

	}

	@Override
	protected void payChannel(Activity activity, NafPayParams params, final IpayListener listener) {
		Bundle bundle = new Bundle();

		bundle.putBoolean("screen_orientation", ManifestUtil.getMetaBoolean(activity, "isLandscape", true));
		bundle.putString("qihoo_user_id", getUser_id());
		// The total price is sent as its string form.
		bundle.putString("amount", params.getTotalPrice() + "");
		bundle.putString("product_name", params.getProductName());
		bundle.putString("product_id", params.getProductId());
		bundle.putString("notify_uri", params.getCallBackUrl());
		bundle.putString("app_name", ManifestUtil.getMetaMsg(activity, "naf_game_name"));

		bundle.putString("app_user_name", params.getRoleName());
		bundle.putString("app_user_id", params.getRoleId());
		bundle.putInt("function_code", 1025);
		Intent intent = new Intent(activity, ContainerActivity.class);
		intent.putExtras(bundle);
		Matrix.invokeActivity(activity, intent, new IDispatcherCallback() {
			@Override
			public void onFinished(String data) {
				try {
					JSONObject json = new JSONObject(data);
					// optInt returns 0 when error_code is missing, so a reply without that field
					// is treated as a success.
					int code = json.optInt("error_code");
					switch (code) {
					case 0: // 支付成功
						listener.onPaySuc(data);
						break;
					// These two codes end the session through the login listener, and the pay
					// listener gets no callback.
					case 4009911:
						iloginStateListener.onLogout(true);
						break;
					case 4010201:
						iloginStateListener.onLogout(true);
						break;
					// For example, {"error_code":1} leads to onPayFail with the raw reply. Codes
					// not listed here produce no callback at all.
					case 1:
					case -1:
						listener.onPayFail("360PayFail:" + data);
						break;
					default:
						break;
					}
				} catch (Exception e) {
					// A reply that is not JSON is reported as a pay failure carrying the exception
					// text.
					listener.onPayFail("360PayFail:" + e.toString());

				}

			}
		});

	}

	@Override
	protected boolean exitChannel(Activity activity, final IDialogListener listener) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", ManifestUtil.getMetaBoolean(activity, "isLandscape", true));
		bundle.putInt("function_code", 2050);
		Intent intent = new Intent(activity, ContainerActivity.class);
		intent.putExtras(bundle);
		Matrix.invokeActivity(activity, intent, new IDispatcherCallback() {
			@Override
			public void onFinished(String data) {
				try {
					JSONObject json = new JSONObject(data);
					// which defaults to -1, so only an explicit 0 keeps the game running. A
					// missing value or any other number confirms the exit.
					int which = json.optInt("which", -1);
					switch (which) {
					case 0:
						break;
					default:
						listener.clickConfirm();
						// The listener is called before System.exit(0) ends the process.
						System.exit(0);
					}
				} catch (Exception e) {
					// Malformed JSON only prints the stack trace, and the game keeps running.
					e.printStackTrace();
				}
			}
		});
		// Returns true right away, before the user has answered the dialog.
		return true;
	}

	/**
	 * Activity生命周期方法
	 */
	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// Hands every result to Matrix unchanged.
		Matrix.onActivityResult(activity, requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed(Activity activity) {
		// Back presses are left to the host.
		return;
	}

	@Override
	public void onConfigurationChanged(Activity activity, Configuration newConfig) {
		return;
	}

	@Override
	public void onStart(Activity activity) {
		FLogger.e("naf_sdk", "onStart");
		Matrix.onStart(activity);
	}

	@Override
	public void onPause(Activity activity) {
		FLogger.e("naf_sdk", "onPause");
		Matrix.onPause(activity);

	}

	@Override
	public void onResume(Activity activity) {
		FLogger.e("naf_sdk", "onResume");
		Matrix.onResume(activity);
	}

	@Override
	public void onNewIntent(Activity activity, Intent intent) {
		Matrix.onNewIntent(activity, intent);
	}

	@Override
	public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
		return;

	}

	@Override
	public void onStop(Activity activity) {
		FLogger.e("naf_sdk", "onStop");
		Matrix.onStop(activity);
	}

	@Override
	public void onDestroy(Activity activity) {
		FLogger.e("naf_sdk", "onDestroy");
		// On destroy, Matrix is told through destroy rather than an onDestroy call.
		Matrix.destroy(activity);
	}

	@Override
	public void onRestart(Activity activity) {
		FLogger.e("naf_sdk", "onRestart");

		Matrix.onRestart(activity);
	}

	@Override
	public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
		return;

	}

	/**
	 * Application生命周期方法
	 */
	@Override
	public void onCreate(Application application) {
		// Matrix is set up at application creation, before initChannel calls Matrix.setActivity
		// from an activity.
		Matrix.initInApplication(application);

	}

	@Override
	public void onAttachBaseContext(Application application, Context base) {
		return;

	}

	@Override
	public void onConfigurationChanged(Application application, Configuration newConfig) {
		return;

	}

	@Override
	public void onTerminate(Application application) {
		return;

	}

	/**
	 * 
	 * 内部方法
	 */
	private boolean isCancelLogin(String resultString) {
		// Returns true only when the string parses as JSON and errno is -1 or absent. Parse
		// failures give false.
		boolean isCancel = false;
		try {
			JSONObject jsonRes = new JSONObject(resultString);
			int errNo = jsonRes.optInt("errno", -1);
			if (-1 == errNo) {
				isCancel = true;
			}
		} catch (Exception e) {
		}
		return isCancel;
	}

	/**
	 * 
	 * 内部方法
	 */
	private String parseAccessTokenFromLoginResult(String resultString) {
		// Stays null when data or access_token is missing, because getJSONObject and getString
		// throw and the exception is caught here.
		String loginAcessToken = null;
		try {
			JSONObject jsonRes = new JSONObject(resultString);

			JSONObject dataObj;
			dataObj = jsonRes.getJSONObject("data");

			loginAcessToken = dataObj.getString("access_token");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return loginAcessToken;
	}

	/**
	 * 切换账号
	 */
	protected void doSdkSwitchAccount(Activity activity) {
		Intent intent = new Intent(activity, ContainerActivity.class);
		// 横屏请填: true，竖屏请填false
		intent.putExtra("screen_orientation", ManifestUtil.getMetaBoolean(activity, "isLandscape", true));
		intent.putExtra("function_code", 258);
		Matrix.invokeActivity(activity, intent, new IDispatcherCallback() {
			@Override
			public void onFinished(String data) {

				if (isCancelLogin(data)) {

				} else {
					// The current session is logged out before the token is checked, so a failed
					// switch still leaves the game logged out. A cancel leaves the session alone.
					iloginStateListener.onLogout(true);

					String loginAcessToken = parseAccessTokenFromLoginResult(data);
					if (!TextUtils.isEmpty(loginAcessToken)) {
						// The token is parked rather than reported, and the next loginChannel call
						// hands it to the listener.
						switchLogin = true;
						switchLoginInfo = new HashMap<>();
						switchLoginInfo.put("access_token", loginAcessToken);
					} else {
						iloginStateListener.onLoginFailed("360LoginFail:" + data);
					}

				}
			}
		});
	}
}
