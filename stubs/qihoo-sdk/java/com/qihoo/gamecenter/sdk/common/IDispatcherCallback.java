/*
 * Stand-in for the 360 game SDK: the callback that gets a function's JSON answer.
 */
package com.qihoo.gamecenter.sdk.common;

public interface IDispatcherCallback {
    void onFinished(String data);
}
