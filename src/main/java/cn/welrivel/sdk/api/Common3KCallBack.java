/*
 * An age callback, which setCommon3KSdkCallBack stores in WelrivelService.
 */
package cn.welrivel.sdk.api;

public interface Common3KCallBack {
    void realNameOnFinish(int age);
}
