/*
 * Init result: code 0 on success and -1 on failure, with a message.
 */
package cn.welrivel.sdk.api;

public interface InitCallBack {
    void callback(int code, String msg);
}
