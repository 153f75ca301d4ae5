/*
 * Gives the game a single entry point to the channel SDK. It forwards Application and Activity
 * lifecycle events to NafPlatformLifecycle, and delegates init, login, logout, exit, payment, data
 * reporting and channel queries to the ICommonInterface module that ModuleFactory loads.
 * onApplicationCreate must run first, because it is the only place channelModule is set; before
 * that, nafInit reports initFailed and the other calls log and return or give a default. nafInit
 * stores the listener and gates channelModule.initModule behind READ_PHONE_STATE. Request code 100
 * ties checkPermissions, onRequestPermissionsResult and onActivityResult together, so the module
 * is initialised once the permission has been granted.
 */
package naf.sdk.shell.proxy;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.tencent.bugly.crashreport.CrashReport;

import java.lang.reflect.Method;

import naf.sdk.common.utils.misc.FLogger;
import naf.sdk.shell.callback.INafsdkListener;
import naf.sdk.shell.module.ICommonInterface;
import naf.sdk.shell.module.ModuleFactory;

/**
 * <!---------------------------------------------------><br>
 * <!-- 统一操作类.  -->
 * <!---------------------------------------------------><br>
 */
public class NafCommonSdk {
    /**
     * Holds whichever was set last: the base context from
     * onApplicationAttachBaseContextInApplication, or the application context from
     * onApplicationCreate or nafInit.
     */
    private Context context;
    private static volatile NafCommonSdk instance = null;
    /**
     * Set only by nafInit after its checks pass. It is passed to initModule and returned by
     * getINafsdkListener.
     */
    private INafsdkListener iNafsdkListener;
    /**
     * Assigned only in onApplicationCreate. It is null before that, or when the manifest names no
     * loadable module.
     */
    private ICommonInterface channelModule;

    /**
     * 调用此方法获取实例<br>
     */
    public static NafCommonSdk getInstance() {
        if (instance == null) {
            synchronized (NafCommonSdk.class) {
                if (instance == null) {
                    instance = new NafCommonSdk();
                }
            }
        }
        return instance;
    }


    private NafCommonSdk() {
    }

    /**
     * 初始化:需要先于此方法调用实例<br>
     * 成功或失败回调调用init的时候设置的方法<br>
     */
    public void nafInit(Activity activity, INafsdkListener listener) {
        // A null activity or listener only logs and returns, so no callback fires in those cases.
        // A missing channelModule is the one failure reported through listener.initFailed.
        if (activity == null) {
            Log.e("naf_sdk", "NafCommonsdk -> init, activity 参数为空!");
            return;
        }

        if (listener == null) {
            Log.e("naf_sdk", "NafCommonsdk -> init listener 参数为空!");
            return;
        }

        // context is updated even when the module check below fails.
        this.context = activity.getApplicationContext();

        if (channelModule == null) {
            listener.initFailed("拉起 渠道sdk失败");
            return;
        }
        // Stored before checkPermissions because the grant may arrive later, in
        // onRequestPermissionsResult or onActivityResult, and those methods read the listener from
        // this field.
        this.iNafsdkListener = listener;
        checkPermissions(activity);
    }

    private void checkPermissions(final Activity activity) {
        // If READ_PHONE_STATE is already granted, the module is initialised at once. Otherwise
        // both branches issue the same request with code 100, and initialisation waits for
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.READ_PHONE_STATE)) {
                ActivityCompat
                        .requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE},
                                100);
                return;
            }
            ActivityCompat
                    .requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE},
                            100);
            return;
        }else{
            channelModule.initModule(activity, iNafsdkListener);
        }
    }

    /**
     * <h2>退出游戏</h2>
     */
    public void nafExit(
                    Activity activity) {
        // exit, login, logout, submitData and pay follow one pattern: log and return when no
        // module is loaded, otherwise delegate the arguments unchanged. None of them returns a
        // result here.
        if (channelModule == null) {
            Log.e("naf_sdk", "NafCommonsdk -> exit,channelModule == null");
            return;
        }
        channelModule.exit(activity);
    }

    /**
     * <h2>显示登录窗口</h2>
     * 回调调用init的时候设置的方法<br>
     */
    public void nafLogin(Activity activity) {
        if (channelModule == null) {
            Log.e("naf_sdk", "NafCommonsdk -> login,channelModule == null");
            return;
        }
        channelModule.login(activity);
    }

    /**
     * <h2>切换账号</h2>
     * 回调调用init的时候设置的方法<br>
     */
    public void nafLogout(Activity activity, boolean isRelogin) {
        if (channelModule == null) {
            Log.e("naf_sdk", "NafCommonsdk -> logout,channelModule == null");
            return;
        }
        channelModule.logout(activity, isRelogin);
    }

    /**
     * 上报用户信息接口<br>
     */
    public void nafSubmitData(Activity activity, NafUserExtraData params) {
        if (params == null) {
            Log.e("naf_sdk", "NafCommonsdk -> submitData,参数为空!");
            return;
        }

        if (channelModule == null) {
            Log.e("naf_sdk", "NafCommonsdk -> submitExtraData,channelModule == null");
            return;
        }
        channelModule.submitData(activity, params);
    }

    /**
     * <h2>充值接口</h2>
     */
    public void nafPay(Activity activity, NafPayParams params) {
        // params is checked before channelModule, so a null params logs the parameter message even
        // when no module is loaded.
        if (params == null) {
            Log.e("naf_sdk", "NafCommonsdk -> pay,参数为空!");
            return;
        }
        if (channelModule == null) {
            Log.e("naf_sdk", "NafCommonsdk -> pay,channelModule == null");
            return;
        }
        channelModule.pay(activity, params);
    }

    public INafsdkListener getINafsdkListener() {
        return iNafsdkListener;
    }

    /**
     * <h2>获取渠道ID</h2>
     */
    public int getChannelId() {
        // Without a module the getters return fixed defaults: 0 for the id, an empty name, and "0"
        // for both version and package id.
        if (channelModule == null) {
            Log.e("naf_sdk", "NafCommonsdk -> getChannelId,channelModule == null");
            return 0;
        }
        return channelModule.getChannelId();
    }

    /**
     * <h2>获取渠道名称</h2>
     */
    public String getChannelName() {
        if (channelModule == null) {
            Log.e("naf_sdk", "NafCommonsdk -> getChannelName,channelModule == null");
            return "";
        }
        return channelModule.getChannelName();
    }

    /**
     * <h2>获取渠道版本编号</h2>
     */
    public String getChannelVersion() {
        if (channelModule == null) {
            Log.e("naf_sdk", "NafCommonsdk -> getChannelVersion,channelModule == null");
            return "0";
        }
        return channelModule.getChannelVersion();
    }

    /**
     * <h2>获取包Id</h2>
     */
    public String getPackageId() {
        if (channelModule == null) {
            Log.e("naf_sdk", "NafCommonsdk -> getChannelVersion,channelModule == null");
            return "0";
        }
        return channelModule.getGamePackageId();
    }

    /**
     * application生命周期统一入口
     */
    public void onApplicationAttachBaseContextInApplication(Application myApplication, Context base) {
        // Android calls attachBaseContext before onCreate, so context holds the base context until
        // onApplicationCreate replaces it.
        context = base;
        FLogger.e("naf_sdk","|<========>|onApplicationAttachBaseContext");
        NafPlatformLifecycle.getInstance().onApplicationAttachBaseContext(myApplication, base);
    }

    public void onApplicationCreate(Application application) {
        context = application.getApplicationContext();
        FLogger.e("naf_sdk","|<========>|onApplicationCreate");
        CrashReport.initCrashReport(application);
        // The only assignment of channelModule. nafInit and every delegating method depend on this
        // having run.
        channelModule = ModuleFactory.getInstance().getChannelModule(application);
        NafPlatformLifecycle.getInstance().onApplicationCreate(application);
    }

    public void onApplicationConfigurationChanged(Application application, Configuration newConfig) {
        FLogger.e("naf_sdk","|<========>|onApplicationConfigurationChanged");
        NafPlatformLifecycle.getInstance().onApplicationConfigurationChanged(application, newConfig);
    }

    public void onApplicationTerminate(Application application) {
        FLogger.e("naf_sdk","|<========>|onApplicationTerminate");
        NafPlatformLifecycle.getInstance().onTerminate(application);
    }

    /**
     * activity生命周期统一入口
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Code 100 marks the return from the app-details settings screen opened by the permission
        // dialog. Running checkPermissions again initialises the module if the permission is now
        // granted, or requests it again if not. resultCode is not used.
        switch (requestCode) {
            case 100:
                checkPermissions(activity);
                break;
            default:
                break;
        }
        FLogger.e("naf_sdk", "|<========>|onActivityResult");
        // Every request code, including 100, is still forwarded to the platform lifecycle.
        NafPlatformLifecycle.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onBackPressed(Activity activity) {
        FLogger.e("naf_sdk","|<========>|onBackPressed");
        NafPlatformLifecycle.getInstance().onBackPressed(activity);
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfiguration) {
        FLogger.e("naf_sdk","|<========>|onConfigurationChanged");
        NafPlatformLifecycle.getInstance().onConfigurationChanged(activity, newConfiguration);
    }

    public void onStart(Activity activity) {
        FLogger.e("naf_sdk","|<========>|onStart");
        NafPlatformLifecycle.getInstance().onStart(activity);
    }

    public void onPause(Activity activity) {
        FLogger.e("naf_sdk","|<========>|onPause");
        NafPlatformLifecycle.getInstance().onPause(activity);
    }

    public void onResume(Activity activity) {
        FLogger.e("naf_sdk","|<========>|onResume");
        NafPlatformLifecycle.getInstance().onResume(activity);
    }

    public void onNewIntent(Activity activity, Intent newIntent) {
        FLogger.e("naf_sdk","|<========>|onNewIntent");
        NafPlatformLifecycle.getInstance().onNewIntent(activity, newIntent);
    }

    public void onRequestPermissionsResult(final Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        FLogger.e("naf_sdk","|<========>|onRequestPermissionsResult");
        // Code 100 answers the single-permission request from checkPermissions, so only
        // grantResults[0] is read. An empty grantResults, which Android delivers when the request
        // is interrupted, is treated as a denial.
        switch (requestCode) {
            case 100:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    channelModule.initModule(activity, iNafsdkListener);
                } else {
                    // After a denial the user sees a toast. If Android will still show a
                    // rationale, the request is repeated. Otherwise the user has opted out of
                    // further prompts, and a dialog offers to open this app's settings page.
                    Toast.makeText(activity, "请打\"获取手机信息\"权限，否则无法正常运行游戏！", Toast.LENGTH_SHORT).show();
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                            Manifest.permission.READ_PHONE_STATE))
                        checkPermissions(activity);
                    else {
                        AlertDialog dialog = new AlertDialog.Builder(activity)
                                .setTitle("游戏提示：")
                                .setMessage("请打\"获取手机信息\"权限，否则无法正常运行游戏！")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {//设置确定按钮
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent();
                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.parse("package:" + activity.getPackageName());
                                        intent.setData(uri);
                                        // Using code 100 sends the return from settings to
                                        // onActivityResult, which checks the permission again. The
                                        // host Activity must forward onActivityResult to this
                                        // class for that to happen.
                                        activity.startActivityForResult(intent, 100);
                                    }
                                }).create();
                        dialog.show();
                    }
                }
                break;
        }

        // Every request code is forwarded after the handling above, so other listeners also see
        // code 100.
        NafPlatformLifecycle.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    public void onStop(Activity activity) {
        FLogger.e("naf_sdk","|<========>|onStop");
        NafPlatformLifecycle.getInstance().onStop(activity);
    }

    public void onDestroy(Activity activity) {
        FLogger.e("naf_sdk","|<========>|onDestroy");
        NafPlatformLifecycle.getInstance().onDestroy(activity);
    }

    public void onRestart(Activity activity) {
        FLogger.e("naf_sdk","|<========>|onRestart");
        NafPlatformLifecycle.getInstance().onRestart(activity);
    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        FLogger.e("naf_sdk","|<========>|onWindowFocusChanged");
        NafPlatformLifecycle.getInstance().onWindowFocusChanged(activity, hasFocus);
    }

    public Context getContext() {
        return context;
    }

    /**
     * Calls a channel-specific method by name. It loads the class named by
     * channelModule.getModuleName(), finds a public method called functionName that takes a single
     * String, and invokes it on the module with str. The method's return value is discarded. A
     * missing class or method, or an exception thrown by the method, is only logged, and nothing
     * happens when no module is loaded.
     */
    public void optcApi(String functionName, String str) {
        if (channelModule != null) {
            try {
                Class<?> moduleClass = Class.forName(channelModule.getModuleName());
                Method method = moduleClass.getMethod(functionName, String.class);
                method.invoke(channelModule, str);
            } catch (Exception e) {
                FLogger.e("naf_sdk","执行渠道特殊api异常");
                FLogger.Ex("naf_sdk",e);
            }
        }
    }



}
