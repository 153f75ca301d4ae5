/*
 * Receives a raw server answer; ApiClient.async calls it on the UI thread.
 */
package cn.welrivel.sdk.api;

public interface ApiCallBack {
    void onFinish(String result);
}
