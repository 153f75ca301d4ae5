/*
 * Application subclass that forwards attachBaseContext, onCreate, onConfigurationChanged and
 * onTerminate to NafCommonSdk, each after the superclass call.
 */
package org.cocos2dx.lua;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import naf.sdk.shell.proxy.NafCommonSdk;

/**
 * The game's Application: hands each of its events to the naf SDK.
 */
public class AppApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        // super goes first so the Application has its base context before the SDK uses it.
        super.attachBaseContext(base);
        NafCommonSdk.getInstance().onApplicationAttachBaseContextInApplication(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        NafCommonSdk.getInstance().onApplicationCreate(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        NafCommonSdk.getInstance().onApplicationConfigurationChanged(this, newConfig);
    }

    @Override
    public void onTerminate() {
        // Android does not call onTerminate on production devices, so this forward may never run
        // there.
        super.onTerminate();
        NafCommonSdk.getInstance().onApplicationTerminate(this);
    }
}
