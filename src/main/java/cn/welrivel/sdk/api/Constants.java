/*
 * Fixed SDK values: version, a package name and file name, a storage path, an asset folder, and
 * service base URLs chosen by ReleasePro.ON_LINE when the class is loaded.
 */
package cn.welrivel.sdk.api;

import cn.welrivel.sdk.ReleasePro;

public class Constants {
    public static final String SDK_VERSION = "1.0.1";
    public static final int SDK_PAG_Code = 1;
    public static final String SDK_PAG_Name = "welrivel_charge_v1.0.apk";
    public static final String SDK_PAG = "cn.welrivel.charge.widget";
    public static final String ACCOUNT_PASSWORD_FILE = "/Android/data/welrivel/ZM.DAT";
    public static final String BASIC_GAMECENTER_URL = ReleasePro.ON_LINE ? "http://api.sdkvendor.example/" :
            "http://api-demo.sdkvendor.example/";

    public static final String ASSETS_RES_PATH = "welrivel_res/";
    public static final String LOG_SEND_URL = ReleasePro.ON_LINE ? "http://log.sdkvendor.example/" : "http://log-demo.sdkvendor.example/";
}
