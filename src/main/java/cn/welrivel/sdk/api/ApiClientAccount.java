/*
 * Wraps each account, configuration and content server call in one method that returns the
 * server's reply as a string. Each method puts its arguments into a JSONObject, usually with the
 * static uid as user_id, and lets getCommonsdkParms add the shared SDK fields. It then encrypts
 * the JSON with a key derived from the current Unix second and sends ct, ac, ts and p through
 * getUrl and doRequest inherited from ApiClient. The reply body is read with readJsonData, and a
 * few methods also decrypt it through parseJsonData. Any exception along the way turns the result
 * into null.
 */
package cn.welrivel.sdk.api;

import android.content.Context;
import android.util.Log;

import cn.kkk.sdk.util.EncoderUtil;
import cn.kkk.sdk.util.Encryption;
import cn.kkk.sdk.util.StrUtil;
import cn.welrivel.sdk.WelrivelService;
import cn.welrivel.sdk.util.Logger;

import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户相关
 */

public class ApiClientAccount extends ApiClient {
	
	/**
	 * Shared instance created by the first getInstance call and returned by every later one.
	 */
	static ApiClientAccount apiClientAccount;
	/**
	 * Static user id read by most request methods; it is refreshed only inside getInstance, and as
	 * an int field it stays 0 until a session has been seen.
	 */
	private static int uid;

	public ApiClientAccount(Context context) {
		// ApiClient receives the context; getInstance passes the application context here.
		super(context);
		
	}

	/**
	 * Only the first call's context is used to build the instance, and the application context is
	 * taken so the static field does not keep the caller's context.
	 */
	public static ApiClientAccount getInstance(Context context) {
		if (apiClientAccount == null) {
			apiClientAccount = new ApiClientAccount(context.getApplicationContext());		
		}		
		// uid is copied on every call, so getting the instance again after a login or account
		// switch updates user_id for later requests; with no session the previous uid is kept.
		if (WelrivelService.mSession != null) {
			uid = WelrivelService.mSession.userId;
		}
		return apiClientAccount;
	}

	/**
	 * 发送验证码
	 * 
	 * @param phone
	 * @param pos
	 * @return
	 */
	public String sendCode(String phone, int pos) {

		// json stays null unless a response stream arrives and is read, so null covers both a
		// missing reply and any failure.
		String json = null;
		InputStream is = null;

		JSONObject paramJson = new JSONObject();
		try {
			paramJson.put("phone", phone);
			paramJson.put("pos", pos);
			// The shared SDK fields are added to the same object before toString, so they travel
			// inside the encrypted payload p rather than as URL parameters.
			getCommonsdkParms(paramJson);

			// 以时间戳的MD5重复两次后取偶数位作为加密密钥
			String ts = (System.currentTimeMillis() / 1000) + "";
			// The key depends only on ts, and ts is sent unencrypted in the URL, so the receiver
			// can rebuild the same key; a 32-character digest doubled becomes 64 characters before
			// getEvenStr is applied.
			String key = EncoderUtil.encodeByMD5(ts);
			key = StrUtil.getEvenStr(key + key);
			// The whole parameter JSON, including phone and pos, goes only inside p; the ts put
			// into the map below must be the same value used here.
			String p = Encryption.encrypt(paramJson.toString(), key);

			HashMap<String, String> params = new HashMap<String, String>();
			// This call selects the action with ct alone and sends no ac.
			params.put("ct", "send_code");
			params.put("ts", ts);
			params.put("p", p);
			// getUrl turns the ct, ts and p map into the request URL that doRequest sends.
			String url = getUrl(params);
			Logger.d("send_code url = " + url);
			is = doRequest(url, null);

			// A null stream from doRequest leaves json null instead of failing.
			if (is != null) {
				// The raw body is returned without parseJsonData, unlike getTweet, getGongLue,
				// getGifts and loginDevice.
				json = readJsonData(is);
				Logger.d("send_code result = " + json);

			}

		} catch (Exception e) {
			// Errors from building the JSON, from encryption or from I/O all end here, so the
			// caller only sees null.
			e.printStackTrace();
			json = null;
		}
		return json;
	}
	/**
	 * 绑定手机
	 */
	public String bindPhone(String phone, String code, String code_sign , String code_timeout){
		String json = null;
		InputStream is = null;

		JSONObject paramJson = new JSONObject();
		try {
		
			// uid comes from the last getInstance call, so the instance must be fetched after the
			// session is set or the request carries 0 or an older id.
			paramJson.put("user_id", uid);
			paramJson.put("phone", phone);
			paramJson.put("code", code);
			paramJson.put("code_sign", code_sign);
			paramJson.put("code_timeout", code_timeout);
			// code, code_sign and code_timeout are sent exactly as given; nothing here checks
			// them.
			getCommonsdkParms(paramJson);

			String ts = (System.currentTimeMillis() / 1000) + "";
			String key = EncoderUtil.encodeByMD5(ts);
			key = StrUtil.getEvenStr(key + key);
			String p = Encryption.encrypt(paramJson.toString(), key);


			HashMap<String, String> params = new HashMap<String, String>();
			params.put("ct", "user");
			// The ct and ac pair picks the server action; bindPhone and unbindPhone differ only in
			// this value.
			params.put("ac", "bind_phone");
			params.put("ts", ts);
			params.put("p", p);
			String url = getUrl(params);
			Logger.d("bind_phone url = " + url);
			is = doRequest(url, null);

			if (is != null) {
				json = readJsonData(is);
				Logger.d("bind_phone result = " + json);

			}

		} catch (Exception e) {
			e.printStackTrace();
			json = null;
		}
		return json;
	}

	
	public String unbindPhone(String phone, String code, String code_sign, String code_timeout) {
		String json = null;
		InputStream is = null;

		JSONObject paramJson = new JSONObject();
		try {
			
			// The same five fields as bindPhone are sent, so the phone, code and signature must be
			// supplied for unbinding too.
			paramJson.put("user_id", uid);
			paramJson.put("phone", phone);
			paramJson.put("code", code);
			paramJson.put("code_sign", code_sign);
			paramJson.put("code_timeout", code_timeout);
			getCommonsdkParms(paramJson);

			String ts = (System.currentTimeMillis() / 1000) + "";
			String key = EncoderUtil.encodeByMD5(ts);
			key = StrUtil.getEvenStr(key + key);
			String p = Encryption.encrypt(paramJson.toString(), key);

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("ct", "user");
			// Only this ac value separates unbinding from the bindPhone request.
			params.put("ac", "unbind_phone");
			params.put("ts", ts);
			params.put("p", p);
			String url = getUrl(params);
			Logger.d("unbindPhone url = " + url);
			is = doRequest(url, null);

			if (is != null) {
				json = readJsonData(is);
				Logger.d("unbindPhone result = " + json);

			}

		} catch (Exception e) {
			e.printStackTrace();
			json = null;
		}
		return json;
	}
	public String bindMail(String email) {
		String json = null;
		InputStream is = null;
		
		JSONObject paramJson = new JSONObject();
		try {
			Log.w("naf_sdk", "E----------3");
			// Only the email address is added beside user_id; no verification code is part of this
			// request.
			paramJson.put("user_id", uid);
			paramJson.put("email", email);
			getCommonsdkParms(paramJson);

			String ts = (System.currentTimeMillis() / 1000) + "";
			String key = EncoderUtil.encodeByMD5(ts);
			key = StrUtil.getEvenStr(key + key);
			String p = Encryption.encrypt(paramJson.toString(), key);

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("ct", "user");
			params.put("ac", "bind_mail");
			params.put("ts", ts);
			params.put("p", p);
			String url = getUrl(params);
			Logger.d("bind_mail url = " + url);
			is = doRequest(url, null);

			if (is != null) {
				json = readJsonData(is);
				Logger.d("bind_mail result = " + json);

			}

		} catch (Exception e) {
			e.printStackTrace();
			json = null;
		}
		return json;
	}
	
	public String unbindMail(){
		String json = null;
		InputStream is = null;
		
		JSONObject paramJson = new JSONObject();
		try {
			
			// Only user_id and the shared fields are sent, since the address to remove is not
			// passed in.
			paramJson.put("user_id", uid);
			getCommonsdkParms(paramJson);

			String ts = (System.currentTimeMillis() / 1000) + "";
			String key = EncoderUtil.encodeByMD5(ts);
			key = StrUtil.getEvenStr(key + key);
			String p = Encryption.encrypt(paramJson.toString(), key);

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("ct", "user");
			params.put("ac", "unbind_mail");
			params.put("ts", ts);
			params.put("p", p);
			String url = getUrl(params);
			Logger.d("unbind_mail url = " + url);
			is = doRequest(url, null);

			if (is != null) {
				json = readJsonData(is);
				Logger.d("unbind_mail result = " + json);

			}

		} catch (Exception e) {
			e.printStackTrace();
			json = null;
		}
		return json;
	}
	
	/***
	 * 修改密码
	 * 
	 * @param mode
	 *            0为旧方式，1为新方式
	 * @param new_password
	 *            新密码
	 * @param old_password
	 *            旧密码
	 * @param code
	 *            验证码
	 * @param code_sign
	 *            凭证签名
	 * @param code_timeout
	 *            到期时间
	 * @return
	 */
	public String updatePassword(int mode, String new_password, String old_password, String code,
			String code_sign, String code_timeout
			) {
		String json = null;
		InputStream is = null;

		JSONObject paramJson = new JSONObject();
		try {
		
			// mode is always sent, so the server sees which of the two field sets to expect.
			paramJson.put("user_id", uid);
			paramJson.put("mode", mode);

			// Mode 0 proves identity with the old password; mode 1 uses the code triple instead,
			// and any other value sends only user_id and mode.
			if (mode == 0) {
				paramJson.put("new_password", new_password);
				paramJson.put("old_password", old_password);
				
			} else if (mode == 1) {
				paramJson.put("new_password", new_password);
				paramJson.put("code", code);
				paramJson.put("code_sign", code_sign);
				paramJson.put("code_timeout", code_timeout);
				
			}
			
			getCommonsdkParms(paramJson);

			String ts = (System.currentTimeMillis() / 1000) + "";
			String key = EncoderUtil.encodeByMD5(ts);
			key = StrUtil.getEvenStr(key + key);
			String p = Encryption.encrypt(paramJson.toString(), key);

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("ct", "user");
			params.put("ac", "password");
			params.put("ts", ts);
			params.put("p", p);
			String url = getUrl(params);
			Logger.d("updatePassword url = " + url);
			is = doRequest(url, null);

			if (is != null) {
				json = readJsonData(is);
				Logger.d("updatePassword result = " + json);

			}

		} catch (Exception e) {
			e.printStackTrace();
			json = null;
		}
		return json;
	}

	public String chargeLimit(int count) {
		String json = null;
		InputStream is = null;

		JSONObject paramJson = new JSONObject();
		try {
			
			paramJson.put("user_id", uid);
			// count is sent as a JSON number; this user-level charge_limit action differs from
			// getChargeLimit, which uses ct "cfg".
			paramJson.put("count", count);
			getCommonsdkParms(paramJson);

			String ts = (System.currentTimeMillis() / 1000) + "";
			String key = EncoderUtil.encodeByMD5(ts);
			key = StrUtil.getEvenStr(key + key);
			String p = Encryption.encrypt(paramJson.toString(), key);


			HashMap<String, String> params = new HashMap<String, String>();
			params.put("ct", "user");
			params.put("ac", "charge_limit");
			params.put("ts", ts);
			params.put("p", p);
			String url = getUrl(params);
			Logger.d("charge_limit url = " + url);
			is = doRequest(url, null);

			if (is != null) {
				json = readJsonData(is);
				Logger.d("charge_limit result = " + json);

			}

		} catch (Exception e) {
			e.printStackTrace();
			json = null;
		}
		return json;
	}
	
	public String realName(String real_name, String id_number, int pos) {
		String json = null;
		InputStream is = null;

		JSONObject paramJson = new JSONObject();
		try {
			
			paramJson.put("user_id", uid);
			paramJson.put("real_name", real_name);
			paramJson.put("id_number", id_number);
			// pos is sent alongside the name and ID number, as in sendCode.
			paramJson.put("pos", pos);
			
			getCommonsdkParms(paramJson);

			String ts = (System.currentTimeMillis() / 1000) + "";
			String key = EncoderUtil.encodeByMD5(ts);
			key = StrUtil.getEvenStr(key + key);
			String p = Encryption.encrypt(paramJson.toString(), key);

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("ct", "user");
			params.put("ac", "real_name");
			params.put("ts", ts);
			params.put("p", p);
			String url = getUrl(params);
			Logger.d("real_name url = " + url);
			is = doRequest(url, null);

			if (is != null) {
				json = readJsonData(is);
				Logger.d("real_name result = " + json);

			}

		} catch (Exception e) {
			e.printStackTrace();
			json = null;
		}
		return json;
	}
	
	public String chargeCheck() {
		String json = null;
		InputStream is = null;

		JSONObject paramJson = new JSONObject();
		try {
			
			// Only the user id is needed; the result is returned as the raw reply body.
			paramJson.put("user_id", uid);
			getCommonsdkParms(paramJson);

			String ts = (System.currentTimeMillis() / 1000) + "";
			String key = EncoderUtil.encodeByMD5(ts);
			key = StrUtil.getEvenStr(key + key);
			String p = Encryption.encrypt(paramJson.toString(), key);

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("ct", "user");
			params.put("ac", "charge_check");
			params.put("ts", ts);
			params.put("p", p);
			String url = getUrl(params);
			Logger.d("charge_check url = " + url);
			is = doRequest(url, null);

			if (is != null) {
				json = readJsonData(is);
				Logger.d("charge_check result = " + json);

			}

		} catch (Exception e) {
			e.printStackTrace();
			json = null;
		}
		return json;
	}
	
	public String userInfo() {
		String json = null;
		InputStream is = null;

		JSONObject paramJson = new JSONObject();
		try {

			// The reply body is returned without parseJsonData.
			paramJson.put("user_id", uid);
			getCommonsdkParms(paramJson);

			String ts = (System.currentTimeMillis() / 1000) + "";
			String key = EncoderUtil.encodeByMD5(ts);
			key = StrUtil.getEvenStr(key + key);
			String p = Encryption.encrypt(paramJson.toString(), key);

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("ct", "user");
			params.put("ac", "user_info");
			params.put("ts", ts);
			params.put("p", p);
			String url = getUrl(params);
			Logger.d("user_info url = " + url);
			is = doRequest(url, null);

			if (is != null) {
				json = readJsonData(is);
				Logger.d("user_info result = " + json);

			}
		} catch (Exception e) {
			e.printStackTrace();
			json = null;
		}
		return json;
	}

	/**
	 * 补充用户信息
	 * 
	 * @param province
	 *            省份
	 * @param city
	 *            市
	 * @param birthday
	 *            生日
	 * @param sex
	 *            性别
	 * @param occupation
	 *            职业
	 * @return
	 */
	public String updateInfo(String province, String city, String birthday, String sex, String occupation) {
		String json = null;
		InputStream is = null;

		JSONObject paramJson = new JSONObject();
		try {
			paramJson.put("user_id", uid);
			// With org.json, putting a null value removes the key, so a null argument such as sex
			// is left out of the payload instead of being sent as null.
			paramJson.put("province", province);
			paramJson.put("city", city);
			paramJson.put("birthday", birthday);
			paramJson.put("sex", sex);
			paramJson.put("occupation", occupation);
			getCommonsdkParms(paramJson);

			String ts = (System.currentTimeMillis() / 1000) + "";
			String key = EncoderUtil.encodeByMD5(ts);
			key = StrUtil.getEvenStr(key + key);
			String p = Encryption.encrypt(paramJson.toString(), key);

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("ct", "user");
			params.put("ac", "update_info");
			params.put("ts", ts);
			params.put("p", p);
			String url = getUrl(params);
			Logger.d("update_info url = " + url);
			is = doRequest(url, null);

			if (is != null) {
				json = readJsonData(is);
				Logger.d("update_info result = " + json);

			}

		} catch (Exception e) {
			e.printStackTrace();
			json = null;
		}
		return json;
	}

	/**
	 * 获取城市信息
	 * 
	 * @return
	 */
	public String getZone() {
		String json = null;
		InputStream is = null;

		JSONObject paramJson = new JSONObject();
		try {

			// No user_id is added; only the shared fields form the encrypted payload.
			getCommonsdkParms(paramJson);

			String ts = (System.currentTimeMillis() / 1000) + "";
			String key = EncoderUtil.encodeByMD5(ts);
			key = StrUtil.getEvenStr(key + key);
			String p = Encryption.encrypt(paramJson.toString(), key);

			HashMap<String, String> params = new HashMap<String, String>();
			// ct "cfg" groups the configuration lookups made by getZone, getOccupation and
			// getChargeLimit.
			params.put("ct", "cfg");
			params.put("ac", "zone");
			params.put("ts", ts);
			params.put("p", p);
			String url = getUrl(params);
			Logger.d("zone url = " + url);
			is = doRequest(url, null);

			if (is != null) {
				json = readJsonData(is);
				Logger.d("zone result = " + json);

			}

		} catch (Exception e) {
			e.printStackTrace();
			json = null;
		}
		return json;

	}

	/**
	 * 获取职业列表
	 * 
	 * @return
	 */
	public String getOccupation() {
		String json = null;
		InputStream is = null;

		JSONObject paramJson = new JSONObject();
		try {

			// As in getZone, the payload holds only the shared SDK fields.
			getCommonsdkParms(paramJson);

			String ts = (System.currentTimeMillis() / 1000) + "";
			String key = EncoderUtil.encodeByMD5(ts);
			key = StrUtil.getEvenStr(key + key);
			String p = Encryption.encrypt(paramJson.toString(), key);

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("ct", "cfg");
			params.put("ac", "occupation");
			params.put("ts", ts);
			params.put("p", p);
			String url = getUrl(params);
			Logger.d("occupation url = " + url);
			is = doRequest(url, null);

			if (is != null) {
				json = readJsonData(is);
				Logger.d("occupation result = " + json);

			}
		} catch (Exception e) {
			e.printStackTrace();
			json = null;
		}
		return json;
	}

	/**
	 * 获取充值限额配置
	 * 
	 * @return
	 */
	public String getChargeLimit() {
		String json = null;
		InputStream is = null;

		JSONObject paramJson = new JSONObject();
		try {

			// Unlike the other cfg lookups, this one includes user_id.
			paramJson.put("user_id", uid);
			getCommonsdkParms(paramJson);

			String ts = (System.currentTimeMillis() / 1000) + "";
			String key = EncoderUtil.encodeByMD5(ts);
			key = StrUtil.getEvenStr(key + key);
			String p = Encryption.encrypt(paramJson.toString(), key);

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("ct", "cfg");
			// Same ac as chargeLimit but under ct "cfg", so it reaches a different server action.
			params.put("ac", "charge_limit");
			params.put("ts", ts);
			params.put("p", p);
			String url = getUrl(params);
			Logger.d("get_charge_limit url = " + url);
			is = doRequest(url, null);

			if (is != null) {
				json = readJsonData(is);
				Logger.d("get_charge_limit result = " + json);

			}
		} catch (Exception e) {
			e.printStackTrace();
			json = null;
		}
		return json;
	}

	/**
	 * @param page
	 *            页数
	 * @return
	 */
	public String getTweet(int page) {
		String json = null;
		InputStream is = null;

		JSONObject paramJson = new JSONObject();
		try {
			paramJson.put("page", page);
			// The id is read from the live session rather than from uid; if mSession is null the
			// NullPointerException is caught below and null is returned.
			paramJson.put("user_id", WelrivelService.mSession.userId);
			getCommonsdkParms(paramJson);

			String ts = (System.currentTimeMillis() / 1000) + "";
			String key = EncoderUtil.encodeByMD5(ts);
			key = StrUtil.getEvenStr(key + key);
			String p = Encryption.encrypt(paramJson.toString(), key);

			HashMap<String, String> params = new HashMap<String, String>();
			// Like sendCode, this call selects the action with ct alone.
			params.put("ct", "tweet");
			params.put("ts", ts);
			params.put("p", p);
			String url = getUrl(params);
			Logger.d("tweet url = " + url);

			is = doRequest(url, null);

			if (is != null) {
				json = readJsonData(is);
				Logger.d("tweet result = " + json);
				// The returned string is the decrypted data payload, or null when the reply lacks
				// a data object or cannot be parsed.
				json = parseJsonData(json);
			}
		} catch (Exception e) {
			e.printStackTrace();
			json = null;
		}
		return json;
	}

	/**
	 * 
	 * @param page
	 *            页数
	 * @param type
	 * @return
	 */
	public String getGongLue(int page, int type) {
		String json = null;
		InputStream is = null;

		JSONObject paramJson = new JSONObject();
		try {

			paramJson.put("page", page);
			paramJson.put("type", type);
			// As in getTweet, user_id comes straight from the session.
			paramJson.put("user_id", WelrivelService.mSession.userId);
			
			getCommonsdkParms(paramJson);

			String ts = (System.currentTimeMillis() / 1000) + "";
			String key = EncoderUtil.encodeByMD5(ts);
			key = StrUtil.getEvenStr(key + key);
			String p = Encryption.encrypt(paramJson.toString(), key);

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("ct", "gonglue");
			params.put("ts", ts);
			params.put("p", p);
			String url = getUrl(params);
			Logger.d("gonglue url = " + url);
			is = doRequest(url, null);

			if (is != null) {
				json = readJsonData(is);
				Logger.d("gonglue result = " + json);
				// The decrypted content is returned, not the outer JSON envelope.
				json = parseJsonData(json);
			}
		} catch (Exception e) {
			e.printStackTrace();
			json = null;
		}
		return json;
	}

	/**
	 * 礼包列表
	 * 
	 * @return
	 */
	public String getGifts() {
		String json = null;
		InputStream is = null;

		JSONObject paramJson = new JSONObject();
		try {
			// No user id is sent; the list depends only on the shared SDK fields.
			getCommonsdkParms(paramJson);

			String ts = (System.currentTimeMillis() / 1000) + "";
			String key = EncoderUtil.encodeByMD5(ts);
			key = StrUtil.getEvenStr(key + key);
			String p = Encryption.encrypt(paramJson.toString(), key);

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("ct", "package");
			params.put("ts", ts);
			params.put("p", p);
			String url = getUrl(params);
			Logger.d("package url = " + url);
			is = doRequest(url, null);

			if (is != null) {
				json = readJsonData(is);
				Logger.d("package result = " + json);
				json = parseJsonData(json);

			}
		} catch (Exception e) {
			e.printStackTrace();
			json = null;
		}
		return json;
	}

	/**
	 * 
	 * 领取礼包
	 * 
	 * @param package_id
	 * @return
	 */
	public String getGift(String package_id) {
		String json = null;
		InputStream is = null;

		JSONObject paramJson = new JSONObject();
		try {

			// package_id is sent as a string, unlike page and type, which are numbers.
			paramJson.put("package_id", package_id);
			paramJson.put("user_id", uid);
			getCommonsdkParms(paramJson);

			String ts = (System.currentTimeMillis() / 1000) + "";
			String key = EncoderUtil.encodeByMD5(ts);
			key = StrUtil.getEvenStr(key + key);
			String p = Encryption.encrypt(paramJson.toString(), key);

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("ct", "package");
			// With the same ct as getGifts, the ac value picks the claim action instead of the
			// list.
			params.put("ac", "receive");
			params.put("ts", ts);
			params.put("p", p);
			String url = getUrl(params);
			Logger.d("package receive url = " + url);
			is = doRequest(url, null);

			if (is != null) {
				json = readJsonData(is);
				Logger.d("package receive result = " + json);

			}
		} catch (Exception e) {
			e.printStackTrace();
			json = null;
		}
		return json;
	}

	public String loginDevice() {
		String json = null;
		InputStream is = null;

		JSONObject paramJson = new JSONObject();
		try {
			// This request includes user_id, and its reply, unlike most account calls, is
			// decrypted before it is returned.
			paramJson.put("user_id", uid);
			getCommonsdkParms(paramJson);

			String ts = (System.currentTimeMillis() / 1000) + "";
			String key = EncoderUtil.encodeByMD5(ts);
			key = StrUtil.getEvenStr(key + key);
			String p = Encryption.encrypt(paramJson.toString(), key);

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("ct", "user");
			params.put("ac", "login_device");
			params.put("ts", ts);
			params.put("p", p);
			String url = getUrl(params);
			Logger.d("login_device url = " + url);
			is = doRequest(url, null);

			if (is != null) {
				json = readJsonData(is);
				Logger.d("login_device result = " + json);
				// A reply without a data object comes back as null here, even if the server
				// returned a body.
				json = parseJsonData(json);
			}
		} catch (Exception e) {
			e.printStackTrace();
			json = null;
		}
		return json;
	}

	public String parseJsonData(String result) {
		// Stays null unless a data object is found and decrypted.
		String decryptResult = null;

		try {
			// The reply must be a JSON object shaped like data → d and ts, where d is the
			// ciphertext.
			JSONObject response = new JSONObject(result);
			if (response.has("data")) {

				String result_d = response.getJSONObject("data").getString("d");
				String result_ts = response.getJSONObject("data").getString("ts");

				// 解密密钥由响应中的时间戳按同样方式生成
				String decryptkey = EncoderUtil.encodeByMD5(result_ts);
				decryptkey = StrUtil.getEvenStr(decryptkey + decryptkey);
				decryptResult = Encryption.decrypt(result_d, decryptkey);

				Logger.d("parseJsonData = " + decryptResult);
			}
		} catch (JSONException e) {
			// A reply that is not JSON, or a data object without d or ts, lands here and leaves
			// the result null.
			Logger.d("parseJsonData exception ");
			e.printStackTrace();
		} finally {
			// A return inside finally discards any exception still in flight, including ones not
			// caught above, so the caller always gets a string or null.
			return decryptResult;
		}

	}

}
