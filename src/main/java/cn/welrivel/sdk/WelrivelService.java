package cn.welrivel.sdk;

import cn.welrivel.sdk.api.Common3KCallBack;
import cn.welrivel.sdk.api.LoginCallBack;
import cn.welrivel.sdk.entry.InitResult;
import cn.welrivel.sdk.entry.QianxiinitInfo;

/** The SDK's state shared by its screens. */
public class WelrivelService {
    public static Session mSession;
    public static boolean isLogin;
    public static LoginCallBack loginCallBack;
    public static Common3KCallBack commonCallBack;
    public static InitResult initResult;
    public static QianxiinitInfo initInfo;

    /** The server's session of the player logged in (ApiClient.saveData). */
    public static class Session {
        public int userId;
        public String oldId;
        public String timestamp;
        public String sign;
        public int loginRealNameCfg;
        public int realNameStatus;
        public int age;
    }
}
