/*
 * Exit dialog result: code 1 to continue, code 0 to exit, with the button text.
 */
package cn.welrivel.sdk.api;

public interface ExitCallBack {
    void onFinish(String msg, int code);
}
