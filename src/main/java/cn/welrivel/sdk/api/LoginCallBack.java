/*
 * Login result; LoginActivity reports a cancel as code 1 with empty ids.
 */
package cn.welrivel.sdk.api;

public interface LoginCallBack {
    void callback(int code, String uid, String timer, String sign, String msg);
}
