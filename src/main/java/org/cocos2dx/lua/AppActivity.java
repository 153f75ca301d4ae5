/*
 * Entry Activity of the game and its listener for naf SDK results. onCreate shows a launch image
 * and calls nafInit with itself in both roles; the first initSuc removes the image and calls
 * nafLogin, and each onLogout posts a fresh nafLogin to the main thread. A back press asks the SDK
 * to exit, and the Activity finishes only on onExit; each other lifecycle callback calls super and
 * then the NafCommonSdk method of the same name.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;

import naf.sdk.shell.callback.INafsdkListener;
import naf.sdk.shell.proxy.NafCommonSdk;

/**
 * The game's entry activity: shows the launch image, starts the naf SDK and logs in once it is
 * first ready and again after each logout, and forwards every Activity event to it.
 */
public class AppActivity extends Activity implements INafsdkListener {

    /**
     * Set by the first initSuc, so a repeated success neither removes the image twice nor starts a
     * second login.
     */
    private boolean started;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launch image replaces the content view and stays until initSuc removes it.
        setContentView(new SplashView(this).createLaunchImage());
        NafCommonSdk.getInstance().nafInit(this, this);
    }

    @Override
    public void initSuc(String msg) {
        if (started) {
            return;
        }
        started = true;
        SplashView.removeLaunchImage();
        NafCommonSdk.getInstance().nafLogin(this);
    }

    /**
     * Left empty, so after a failed init the launch image stays and no login starts.
     */
    @Override
    public void initFailed(String msg) {
    }

    /**
     * Login and pay results are not acted on here.
     */
    @Override
    public void onLoginSuc(String result) {
    }

    @Override
    public void onLoginFailed(String msg) {
    }

    @Override
    public void onLogout(boolean isCallChannel) {
        // Posting to the main looper runs nafLogin on the UI thread, whichever thread reported the
        // logout, and only after this callback returns.
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                NafCommonSdk.getInstance().nafLogin(AppActivity.this);
            }
        });
    }

    @Override
    public void onPaySuc(String msg) {
    }

    @Override
    public void onPayFail(String msg) {
    }

    @Override
    public void onExit() {
        // Closing the Activity waits for the SDK's exit answer rather than for the back press
        // itself.
        finish();
    }

    @Override
    public void onBackPressed() {
        // The SDK sees the back press before the exit request; super.onBackPressed is never
        // called, so back alone does not close the Activity.
        NafCommonSdk.getInstance().onBackPressed(this);
        NafCommonSdk.getInstance().nafExit(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        NafCommonSdk.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        NafCommonSdk.getInstance().onConfigurationChanged(this, newConfig);
    }

    @Override
    protected void onStart() {
        super.onStart();
        NafCommonSdk.getInstance().onStart(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        NafCommonSdk.getInstance().onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        NafCommonSdk.getInstance().onResume(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        NafCommonSdk.getInstance().onNewIntent(this, intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        NafCommonSdk.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onStop() {
        super.onStop();
        NafCommonSdk.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NafCommonSdk.getInstance().onDestroy(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        NafCommonSdk.getInstance().onRestart(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        NafCommonSdk.getInstance().onWindowFocusChanged(this, hasFocus);
    }
}
