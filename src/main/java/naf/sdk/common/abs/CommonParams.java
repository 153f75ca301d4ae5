/*
 * Lazily created singleton that holds game identifiers read once from manifest meta-data, plus the
 * SDK version constants. The static context is taken from NafCommonSdk when this class loads, so
 * NafCommonSdk must already have its context by then. Integer meta-data values become decimal
 * strings, so 1001 becomes "1001".
 */
package naf.sdk.common.abs;

import android.content.Context;

import naf.sdk.common.utils.misc.ManifestUtil;
import naf.sdk.shell.proxy.NafCommonSdk;

public class CommonParams {
    public static final String SDK_VERSION = "2.0";
    public static final int SDK_VERSION_INT = 2;
    private static volatile CommonParams instance;
    /**
     * Captured once at class initialization; it is not refreshed later.
     */
    private static Context context = NafCommonSdk.getInstance().getContext();
    /**
     * The field initializers run inside the private constructor, so manifest reads happen only
     * once, when getInstance first builds the instance.
     */
    private String naf_game_id = "" + ManifestUtil.getMetaInt(context, "naf_game_id"); // 游戏id
    private String naf_game_name = ManifestUtil.getMetaString(context, "naf_game_name"); // 游戏名字
    private String naf_package_id = "" + ManifestUtil.getMetaInt(context, "naf_package_id"); // 版本ID
    private String naf_app_id = "" + ManifestUtil.getMetaInt(context, "naf_app_id");;
    private String naf_appkey = ManifestUtil.getMetaString(context, "naf_app_key");;

    private CommonParams() {

    }

    public static CommonParams getInstance() {
        if (instance == null) {
            // Double-checked locking: the volatile field stops another thread from seeing a partly
            // built instance, and the inner check stops a second thread from building another one.
            synchronized (CommonParams.class) {
                if (instance == null) {
                    instance = new CommonParams();
                }
            }
        }
        return instance;
    }

    /**
     * 游戏ID
     */
    public String getNafGameId() {
        return naf_game_id;
    }

    /**
     * 游戏名字
     */
    public String getNafGameName() {
        return naf_game_name;
    }

    /**
     * 版本ID
     */
    public String getNafPackageId() {
        return naf_package_id;
    }

    public String getNafAppId() {
        return naf_app_id;
    }

    public String getNafAppKey() {
        return naf_appkey;
    }

    @Override
    public String toString() {
        return "CommonParams [naf_game_id=" + naf_game_id +
                ", naf_game_name=" + naf_game_name +
                ", naf_package_id=" + naf_package_id +
                ", naf_app_id=" + naf_app_id +
                ", naf_appkey=" + naf_appkey + "]";
    }

}
