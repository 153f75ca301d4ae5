/*
 * Sends requests to the SDK backend. getHeadInfo gathers device and game fields, the caller's map
 * is merged on top, and encodeNafParams turns everything into JSON encrypted under a key taken
 * from a fresh random ts, so the request carries only p and ts. On replies, processResultInfo
 * decrypts data.d with a key taken the same way from the ts the server sent back, and postNafApi
 * maps the plaintext onto the requested IResponse class with Gson.
 */
package naf.sdk.common.api;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import naf.sdk.common.abs.CommonParams;
import naf.sdk.common.bean.BaseResultInfo;
import naf.sdk.common.bean.IResponse;
import naf.sdk.common.bean.ServerResult;
import naf.sdk.common.utils.encode.Encryption;
import naf.sdk.common.utils.encode.MD5Provider;
import naf.sdk.common.utils.misc.FLogger;
import naf.sdk.common.utils.misc.GsonUtil;
import naf.sdk.common.utils.misc.ManifestUtil;
import naf.sdk.common.utils.misc.PhoneInfo;
import naf.sdk.shell.module.ICommonInterface;
import naf.sdk.shell.proxy.NafCommonSdk;

public class CommonApiUtil {
    public static final int SUCESS_CODE = 0;

    public static String postNafDataApi(ICommonInterface iCommonInterface, String url, Map<String, String> oriPrams) {
        String s = "";
        try {
            Map<String, String> param = getHeadInfo(iCommonInterface);
            if (oriPrams != null) {
                // putAll lets a caller value replace a header value that has the same key.
                param.putAll(oriPrams);
            }
            // Returns the raw response body; any exception, including one from encryption, is
            // logged and turns into "".
            s = HttpRequest.post(url, encodeNafParams(param));
        } catch (Exception e) {
            FLogger.Ex("naf_sdk", e);
        }
        return s;
    }

    @Deprecated
    public static <T extends IResponse> T postNafApi(String url, Map<String, String> params, ServerResult<T> result) {
        // Takes the target class from the ServerResult, fills that result with the reply, and
        // returns it.
        Class<? extends IResponse> clazz = result.getResponseClassType();
        T res = postNafApi(url, params, clazz);
        result.setValue(res);
        return result.getValue();
    }

    /**
     * 调用接口
     *
     * @param url   服务器地址
     * @param clazz 不能传空，否则返回null
     * @param <T>   返回参数的类型
     */
    public static <T extends IResponse> T postNafApi(String url, Map<String, String> params,
                                                     Class<? extends IResponse> clazz) {
        IResponse response = null;
        // Returns null without sending anything when params is null or empty or clazz is null. It
        // also returns null when anything below throws.
        if (params != null && !params.isEmpty() && clazz != null) {
            try {
                BaseResultInfo oriResultInfo = HttpRequest.post(url, encodeNafParams(params), BaseResultInfo.class);
                BaseResultInfo processedResultInfo = processResultInfo(oriResultInfo);
                // A null result from processResultInfo becomes an empty BaseResultInfo, so the
                // next branch creates a bare instance instead of failing.
                if (processedResultInfo == null) {
                    processedResultInfo = new BaseResultInfo();
                }
                FLogger.v("naf_sdk", "解密序列化:" + processedResultInfo);
                if (processedResultInfo.getData() == null || processedResultInfo.getData().getD() == null) {
                    response = clazz.newInstance();
                    response.setCode(processedResultInfo.getCode());
                    response.setMsg(processedResultInfo.getMsg());
                } else {
                    String plainText = "" + processedResultInfo.getData().getD();
                    // If Gson yields null, an empty instance is created so that the code and
                    // message can still be set on it.
                    response = GsonUtil.GsonToBean(plainText.trim(), clazz);
                    if (response == null) {
                        response = clazz.newInstance();
                    }
                    response.setCode(processedResultInfo.getCode());
                    response.setMsg(processedResultInfo.getMsg());
                }
            } catch (Exception e) {
                FLogger.Ex("naf_sdk", e);
                response = null;
            }
        }
        @SuppressWarnings("unchecked")
        T res = (T) response;
        return res;
    }

    /**
     * 带有公共参数的接口
     */
    public static <T extends IResponse> T postNafCommonApi(ICommonInterface iCommonInterface,
                                                           String url, Map<String, String> params,
                                                           Class<? extends IResponse> clazz) {
        // Same as postNafApi, except that the header fields are added and caller params override
        // them.
        Map<String, String> param = getHeadInfo(iCommonInterface);
        if (params != null) {
            param.putAll(params);
        }
        return postNafApi(url, param, clazz);
    }

    private static BaseResultInfo processResultInfo(BaseResultInfo oriResultInfo) {
        BaseResultInfo resultInfo = null;
        if (oriResultInfo == null) {
            resultInfo = null;
        } else if (oriResultInfo.getCode() == SUCESS_CODE // 拿到了正确的结果
                && oriResultInfo.getData() != null
                && !TextUtils.isEmpty(oriResultInfo.getData().getD())
                && !TextUtils.isEmpty(oriResultInfo.getData().getTs())) {
            resultInfo = oriResultInfo;
            String result = decodeResult(oriResultInfo.getData().getD(), oriResultInfo.getData().getTs());
            FLogger.i("naf_sdk", "解密密文:" + result);
            // Replaces the ciphertext in place, so the object postNafApi reads from now holds
            // plaintext.
            resultInfo.getData().setD(result);
        } else {
            resultInfo = oriResultInfo;
        }
        return resultInfo;
    }

    /**
     * 获取公共参数
     */
    public static Map<String, String> getHeadInfo(ICommonInterface iCommonInterface) {
        Context context = NafCommonSdk.getInstance().getContext();
        Map<String, String> map = new HashMap<String, String>();
        map.put("channel", iCommonInterface.getChannelName());
        // Both channel and channel_id carry the channel name.
        map.put("channel_id", iCommonInterface.getChannelName());
        map.put("platform_version", iCommonInterface.getChannelVersion());
        map.put("game_id", CommonParams.getInstance().getNafGameId());
        map.put("game_name", CommonParams.getInstance().getNafGameName());
        map.put("from_id", CommonParams.getInstance().getNafPackageId());

        map.put("version", CommonParams.SDK_VERSION); // 客户端开发版本
        map.put("version_int", "" + CommonParams.SDK_VERSION_INT); // 客户端开发版本
        map.put("game_version", ManifestUtil.getVersionName(context));// APP
        // 版本

        map.put("imei", PhoneInfo.getInstance(context).IMEI); // 设备识别码
        map.put("mac", PhoneInfo.getInstance(context).mac); // mac地址
        map.put("deviceId", PhoneInfo.getInstance(context).deviceInfo); // 设备信息
        map.put("utma", PhoneInfo.getInstance(context).utma); // utma 识别码
        map.put("screen", PhoneInfo.getInstance(context).resolution);// 分辨率
        map.put("model", PhoneInfo.model); // 机型
        map.put("brand", PhoneInfo.brand); // 设备品牌
        map.put("os", "1"); // 平台，1：android
        map.put("os_api", PhoneInfo.getInstance(context).androidLevel + ""); // 系统版本level
        map.put("os_version", PhoneInfo.getInstance(context).androidVersion); // 系统版本

        map.put("simulator", PhoneInfo.getInstance(context).isEmulator); // 是否是模拟器
        map.put("isroot", PhoneInfo.getInstance(context).isRoot); // 是否root
        map.put("serial", PhoneInfo.getInstance(context).serial); // 序列号
        map.put("serial_number", PhoneInfo.getInstance(context).serialNumber); // 序列号
        map.put("imsi", PhoneInfo.getInstance(context).IMSI); // sim卡识别码
        map.put("android_id", PhoneInfo.getInstance(context).android_Id); // android id

        map.put("net", PhoneInfo.getInstance(context).getNetWorkType()); // 网络类型
        map.put("operators", PhoneInfo.getInstance(context).operatCodeStr); // 运营商
        map.put("location", PhoneInfo.getInstance(context).getLocation());

        map.put("local_uuid", PhoneInfo.getInstance(context).uuidstr);

        // These three account fields are always sent as fixed values.
        map.put("phone", "");
        map.put("is_bind_phone", "0");
        map.put("is_realname", "0");

        return map;
    }

    /**
     * 加密我们的数据
     *
     * @param params 原来的参数
     * @return 加密以后的密文
     */
    private static Map<String, String> encodeNafParams(Map<String, String> params) {
        // Builds the key from MD5 of ts, doubled. The 13 characters that getEncKey appends are cut
        // off again before encrypting, so the key depends only on ts. Because the server learns ts
        // from the p and ts pair it receives, it can derive the same key.
        String orijsonparams = GsonUtil.GsonToString(params);
        FLogger.v("naf_sdk", "加密前的参数:" + orijsonparams);
        String ts = getRandomMd5string();
        String tsMD5 = MD5Provider.md5string(ts);
        String timestamp = System.currentTimeMillis() + "";
        String aestempkey = getEncKey(tsMD5 + tsMD5, timestamp);
        // A current millisecond timestamp has exactly 13 digits, so this substring keeps only the
        // characters sampled from the doubled MD5.
        String ciphertext = Encryption.encrypt(orijsonparams, aestempkey.substring(0, aestempkey.length() - 13));
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("p", ciphertext);// 密文
        hashMap.put("ts", ts);
        return hashMap;
    }


    private static String getRandomMd5string() {
        String time = System.currentTimeMillis() + "";
        // Mixes the hash code of MD5(time), the time itself and 10 random digits, then hashes the
        // whole string again so the result has a fixed form.
        String s = MD5Provider.md5string(time).hashCode() + time + ranNumber();
        s = MD5Provider.md5string(s);
        return s;
    }

    private static String ranNumber() {
        String digits = "";
        for (int i = 0; i < 10; i++) {
            // Math.random() is below 1, so the cast gives a digit from 0 to 9.
            int ranNum = (int) (Math.random() * 10);
            digits += ranNum;
        }
        return digits;
    }

    private static String decodeResult(String data, String ts) {
        String s = "";
        if (!TextUtils.isEmpty(data) && !TextUtils.isEmpty(ts)) {
            String tsMD5 = MD5Provider.md5string(ts);
            // The appended timestamp is cut off below, so the time of decryption has no effect on
            // the key. Only the server's ts matters, which is how this matches encodeNafParams.
            String key = getEncKey(tsMD5 + tsMD5, System.currentTimeMillis() + "");
            String realkey = key.substring(0, key.length() - 13);
            s = Encryption.decrypt(data, realkey);
        } else {
            s = "";
        }
        return s;
    }

    private static String getEncKey(String s, String k) {
        String encKey = "";
        try {
            String newStr = "";
            int i;
            int length = s.length();
            i = 0;
            // Takes every third character of s until 16 are collected. With 32-character digests,
            // the doubled 64-character string gives indices 0, 3, …, 45. A shorter s gives fewer
            // than 16 characters.
            while (i <= length - 1 && newStr.length() < 16) {
                newStr += s.charAt(i);
                i = i + 3;
            }
            encKey = newStr + k;
        } catch (Exception e) {
            FLogger.Ex("naf_sdk", e);
        }
        return encKey;
    }
}
