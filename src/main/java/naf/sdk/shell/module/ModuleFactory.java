/*
 * Loads the channel module class named in the app manifest and holds it in a process-wide
 * singleton. On first use, getChannelModule fills a code-to-class-name map from manifest
 * meta-data. It then instantiates the class for code 1 by reflection and caches the instance. A
 * failed load returns null and is retried on the next call.
 */
package naf.sdk.shell.module;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import naf.sdk.common.utils.misc.FLogger;
import naf.sdk.common.utils.misc.ManifestUtil;

/**
 * 模块工厂
 */
@SuppressLint("UseSparseArrays")
public class ModuleFactory {

    /**
     * volatile lets the unsynchronized first check in getInstance see a fully constructed
     * instance.
     */
    private static volatile ModuleFactory instance;
    //当前支持的 模块类型
    private Map<Integer, String> supportedModules = new HashMap<>();

    /**
     * Cached result of getChannelModule. It stays null until a load succeeds.
     */
    ICommonInterface channelModule;

    private ModuleFactory() {}

    public static ModuleFactory getInstance() {
        if (instance == null) {
            synchronized (ModuleFactory.class) {
                if (instance == null) {
                    instance = new ModuleFactory();
                }
            }
        }
        return instance;
    }

    /**
     * 是否支持当前 模块
     */
    private boolean isSupportModule(int moduleCode) {
        return   supportedModules.containsKey(moduleCode);
    }

    private String getModuleName(int moduleCode) {
        return supportedModules.containsKey(moduleCode) ? supportedModules.get(moduleCode) : null;
    }

    /**
     * Creates the module through its no-argument constructor and records the class name on it. The
     * constructor must be accessible from here and the class must implement IModule. A missing
     * name, a reflection error or a cast error is logged, and null is returned.
     */
    private Object loadModule(int moduleCode) {
        IModule module = null;
        try {
            if (isSupportModule(moduleCode)) {
                String moduleName = getModuleName(moduleCode);
                if (!TextUtils.isEmpty(moduleName)) {
                    Class<?> moduleClass = Class.forName(moduleName);
                    module = (IModule) moduleClass.getDeclaredConstructor().newInstance();
                    module.setModuleName(moduleName);
                } else {
                    FLogger.e("naf_sdk", "the module type is exist ,but the name is not find in list");
                }
            } else {
                FLogger.e("naf_sdk", "The config of the naf is not support module typeCode:" + moduleCode);
            }
        } catch (Exception e) {
            FLogger.Ex("naf_sdk", e);
        }
        return module;
    }

    public ICommonInterface getChannelModule(Context context) {
        // An empty map means the meta-data was missing on the last read, so the manifest is read
        // again on every call until the name is found.
        if (supportedModules.isEmpty()) {
            loadModuleInfo(context);
        }
        if (channelModule == null) {
            // The instance must also implement ICommonInterface. This cast sits outside
            // loadModule's try, so a class that is an IModule but not an ICommonInterface throws
            // ClassCastException to the caller.
            channelModule = (ICommonInterface) getInstance()
                    .loadModule(1);
        }
        return channelModule;
    }

    /**
     * 从manifest配置文件 加载模块信息
     *
     * @param context context
     */
    private void loadModuleInfo(Context context)  {
        // 添加渠道模块
        String user_module_name = ManifestUtil.getMetaString(context, "naf_userimp");
        // Code 1 is the only key this method adds, and it is the code getChannelModule loads.
        if (!TextUtils.isEmpty(user_module_name)) {
            supportedModules.put(1, user_module_name);
            FLogger.d("naf_sdk","Cur Supported Module type: 1, name:" + user_module_name);
        } else {
            FLogger.w("naf_sdk","meta naf_userimp has not declare in manifest ? ");
        }
    }

}
