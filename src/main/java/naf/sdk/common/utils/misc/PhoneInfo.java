/*
 * A single instance, built once from the application context, whose constructor fills every field
 * at once. Each platform query is guarded so that a refused or absent value becomes "" instead of
 * an exception. The fields are a snapshot taken at the first getInstance and do not change
 * afterwards; getNetWorkType alone queries the platform again on each call. uuidstr persists in
 * the naf_sdk preferences file, so it survives restarts, and utma is derived from it together with
 * the Android id.
 */
package naf.sdk.common.utils.misc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.File;
import java.net.NetworkInterface;
import java.util.Locale;
import java.util.UUID;

import naf.sdk.common.utils.encode.MD5Provider;

/** What the platform tells of the device; a value the platform refuses is "". */
@SuppressLint({"MissingPermission", "HardwareIds"})
public class PhoneInfo {
    // volatile lets the double-checked locking in getInstance hand other threads a fully built
    // object.
    private static volatile PhoneInfo instance;

    // Read from Build once, when the class loads.
    public static String model = Build.MODEL;
    public static String brand = Build.BRAND;

    private final Context context;
    public String IMEI;
    public String IMSI;
    public String mac;
    public String deviceInfo;
    public String utma;
    public String resolution;
    public int androidLevel = Build.VERSION.SDK_INT;
    public String androidVersion = Build.VERSION.RELEASE;
    public String isEmulator;
    public String isRoot;
    public String serial;
    public String serialNumber;
    public String android_Id;
    public String operatCodeStr;
    public String uuidstr;
    // Read once when the instance is built, so a later change of locale is not reflected.
    public String lang = Locale.getDefault().getLanguage();

    public static PhoneInfo getInstance(Context context) {
        if (instance == null) {
            synchronized (PhoneInfo.class) {
                if (instance == null) {
                    // The application context is stored, so the long-lived instance does not hold
                    // on to an Activity.
                    instance = new PhoneInfo(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private PhoneInfo(Context context) {
        this.context = context;
        // If tm is null, each call below throws NullPointerException, which the catch turns into
        // "".
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // Without phone-state permission this throws SecurityException, which gives "".
            IMEI = nonNull(tm.getDeviceId());
        } catch (Exception e) {
            IMEI = "";
        }
        try {
            IMSI = nonNull(tm.getSubscriberId());
        } catch (Exception e) {
            IMSI = "";
        }
        try {
            operatCodeStr = nonNull(tm.getSimOperator());
        } catch (Exception e) {
            operatCodeStr = "";
        }
        // A field read, so it needs no try; null becomes "".
        serial = nonNull(Build.SERIAL);
        try {
            // From API 26 the serial comes from Build.getSerial, which throws without permission
            // and then gives ""; below 26 it copies serial.
            serialNumber = Build.VERSION.SDK_INT >= 26 ? nonNull(Build.getSerial()) : serial;
        } catch (Exception e) {
            serialNumber = "";
        }
        android_Id = nonNull(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        mac = readMac();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width comes first in the orientation current at creation, for example "1080*1920" in
        // portrait.
        resolution = dm.widthPixels + "*" + dm.heightPixels;
        // Manufacturer, model and Android release joined by "|".
        deviceInfo = Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.VERSION.RELEASE;
        String fp = nonNull(Build.FINGERPRINT);
        // "1" when the build fingerprint starts with "generic" or contains "emulator", otherwise
        // "0"; these are strings, not booleans.
        isEmulator = fp.startsWith("generic") || fp.contains("emulator") ? "1" : "0";
        // "1" only if su exists at one of these two paths; no other location is checked.
        isRoot = new File("/system/bin/su").exists() || new File("/system/xbin/su").exists() ? "1" : "0";
        SharedPreferences sp = context.getSharedPreferences("naf_sdk", Context.MODE_PRIVATE);
        // On the first run a random UUID is created and stored; later runs reuse it until the
        // app's data is cleared.
        uuidstr = sp.getString("local_uuid", null);
        if (uuidstr == null) {
            uuidstr = UUID.randomUUID().toString();
            sp.edit().putString("local_uuid", uuidstr).apply();
        }
        // The MD5 of the Android id followed directly by the UUID, so an Android id "abc" and a
        // UUID "u" hash "abcu" into 32 hex characters.
        utma = MD5Provider.md5string(android_Id + uuidstr);
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    // Reads only the interface named wlan0; a missing interface or a refused address gives "".
    private static String readMac() {
        try {
            NetworkInterface ni = NetworkInterface.getByName("wlan0");
            byte[] b = ni == null ? null : ni.getHardwareAddress();
            if (b == null) return "";
            StringBuilder sb = new StringBuilder();
            for (byte x : b) {
                // Colon-separated lower-case pairs, so bytes 02 00 00 00 00 00 give
                // "02:00:00:00:00:00".
                sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** wifi, mobile, or "" when offline. */
    public String getNetWorkType() {
        // Queried on each call, unlike the fields filled in the constructor.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) return "";
        // Any connected type other than Wi-Fi, such as Ethernet, reports "mobile".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    /** The manifest asks no location permission, so the platform gives none. */
    public String getLocation() {
        return "";
    }
}
