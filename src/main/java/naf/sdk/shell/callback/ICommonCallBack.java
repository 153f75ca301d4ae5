/*
 * Reports an outcome as success or failure, each with an int code and a message.
 */
package naf.sdk.shell.callback;

public interface ICommonCallBack {
    void onSuccess(int code, String msg);

    void onFailed(int code, String msg);
}
