/*
 * Called once the logo has faded out and has been removed.
 */
package cn.welrivel.sdk.api;

public interface AnimationCallBack {
    void onFinish();
}
