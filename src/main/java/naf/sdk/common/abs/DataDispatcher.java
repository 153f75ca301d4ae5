/*
 * Sends a role report to the server: it flattens a NafUserExtraData into a string map, adds the
 * user id, and posts through CommonApiUtil.postNafDataApi to one of three role endpoints chosen by
 * an integer type. The reply comes back as a raw string.
 */
package naf.sdk.common.abs;

import java.util.HashMap;
import java.util.Map;

import naf.sdk.common.api.CommonApiUtil;
import naf.sdk.common.api.CommonApis;
import naf.sdk.shell.module.ICommonInterface;
import naf.sdk.shell.proxy.NafUserExtraData;

/**
 * 数据上报分发器
 */
public class DataDispatcher {

    /**
     * dataType 2 posts to the role-create endpoint, 3 to role-login and 4 to role-level. Any other
     * value sends nothing and returns "".
     */
    public static String sendData2(ICommonInterface common, NafUserExtraData params, String uid, int dataType) {
        String result = "";
        Map<String, String> oriParam = getBaseParam(params);
        oriParam.put("user_id", uid);
        switch (dataType) {
            case 3:
                result = CommonApiUtil.postNafDataApi(common, CommonApis.BASIC_URL_ROLD_LOGIN, oriParam);
                break;
            case 4:
                result = CommonApiUtil.postNafDataApi(common, CommonApis.BASIC_URL_ROLD_LEVEL, oriParam);
                break;
            case 2:
                result = CommonApiUtil.postNafDataApi(common, CommonApis.BASIC_URL_ROLD_ADD, oriParam);
                break;
            default:
                break;
        }
        return result;
    }

    private static Map<String, String> getBaseParam(NafUserExtraData oriParams) {
        // Numeric fields are turned into strings by appending "", so a level of 35 becomes "35".
        // String fields such as role_name are put in as returned and may be null.
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("role_id", oriParams.getRoleId());// 角色ID
        hashMap.put("role_name", oriParams.getRoleName());// 角色名称
        hashMap.put("role_level", oriParams.getRoleLevel() + "");// 角色等级
        hashMap.put("server_id", oriParams.getServerId() + "");// 游戏区服ID
        hashMap.put("server_name", oriParams.getServerName());// 游戏区服名称
        hashMap.put("vip_level", oriParams.getVip() + "");// 角色VIP等级
        hashMap.put("balance", oriParams.getRemainCoinNum() + "");// 角色剩余元宝数
        hashMap.put("guild_name", oriParams.getPartyName());// 角色工会名称
        hashMap.put("guild_id", oriParams.getPartyId() + "");// 角色工会ID
        hashMap.put("fighting", oriParams.getPower() + "");// 角色战力
        return hashMap;
    }
}
