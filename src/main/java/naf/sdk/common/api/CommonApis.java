/*
 * Holds the endpoint strings for the SDK backend. The base prefix is chosen by ReleasePro.ON_LINE,
 * and each endpoint adds ct and ac query values to it.
 */
package naf.sdk.common.api;

import naf.sdk.common.ReleasePro;

public class CommonApis {
    public static String BASIC_URL_TITLE = ReleasePro.ON_LINE ? "http://sdk-api.example/" : "http://sdk-api-demo.example/"; // basic_url前缀
    public static String BASIC_URL_DOWNTIME = "http://files.example/sdk/notice.json"; // 维护接口

    /**
     * These are computed once at class initialization, so assigning BASIC_URL_TITLE later does not
     * change them.
     */
    public static String BASIC_URL_INIT_SDK = BASIC_URL_TITLE + "?ct=init"; // 【sdk】初始化sdk接口
    public static String BASIC_URL_USER_LOGIN = BASIC_URL_TITLE + "?ct=user&ac=login"; // 【sdk】登陆接口
    public static String BASIC_URL_ORDER = BASIC_URL_TITLE + "?ct=pay&ac=make_order"; // 【pay】下单接口
    public static String BASIC_URL_ORDER_QUERY = BASIC_URL_TITLE + "?ct=order&ac=check_h5"; // 【网页充值】查询用户的充值结果接口
    public static String BASIC_URL_ROLD_ADD = BASIC_URL_TITLE + "?ct=role&ac=add"; // 创建角色
    public static String BASIC_URL_ROLD_LOGIN = BASIC_URL_TITLE + "?ct=role&ac=login"; // 登陆时候提交用户信息
    public static String BASIC_URL_ROLD_LEVEL = BASIC_URL_TITLE + "?ct=role&ac=level"; // 升级时候提交用户信息

    public static String BASIC_URL_ERRORAPI = BASIC_URL_TITLE + "?ct=monitor&ac=error"; // 异常上报接口

    /**
     * Chosen by the same ON_LINE flag, but it is built from its own base rather than
     * BASIC_URL_TITLE.
     */
    public static String BASIC_URL_H5ORDER = ReleasePro.ON_LINE ? "http://pay.example/?ct=wap" : "http://pay-demo.example/?ct=wap"; // 下单接口[网页充值]
    public static String BASIC_URL_DAQIAN_H5 = BASIC_URL_TITLE + "?ct=notify&channel=daqian"; // 渠道H5消息通知接口
}
