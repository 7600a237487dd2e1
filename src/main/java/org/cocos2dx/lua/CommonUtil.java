/*
 * Static helpers that read device and app identifiers and the display size through an Android
 * Context. getDeviceID returns the secure ANDROID_ID when READ_PHONE_STATE is granted to the
 * package, and otherwise a random UUID saved through Cocos2dxHelper under the key deviceUUID, so
 * the fallback stays the same across calls once stored. The other getters query the telephony,
 * Wi-Fi and window services directly, and some return placeholder strings when a value cannot be
 * read.
 */
package org.cocos2dx.lua;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxHelper;

public class CommonUtil {

    /**
     * The check goes through the PackageManager for this package's name, and any result other than
     * PERMISSION_GRANTED counts as false.
     */
    public static boolean checkPermissions(Context ctx, String permissionName) {
        return ctx.getPackageManager().checkPermission(permissionName, ctx.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    public static String getDeviceID(Context ctx) {
        if (checkPermissions(ctx, Manifest.permission.READ_PHONE_STATE)) {
            String deviceId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
            if(checkPhoneState(ctx)) {
                deviceId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            // Settings.Secure.getString can return null, which is reported as "unknown".
            return deviceId != null ? deviceId: "unknown";
        }

        Log.d("SDKHelper", "lost----->android.permission.READ_PHONE_STATE");

        String autoUUID = Cocos2dxHelper.getStringForKey("deviceUUID", "");
        // An empty value, the default when the key is absent, leads to creating and saving a new
        // UUID.
        if(autoUUID.length() <= 0)
        {
            autoUUID = UUID.randomUUID().toString();
            Cocos2dxHelper.setStringForKey("deviceUUID", autoUUID);
        }
        return autoUUID;
    }

    public static String getIMEI(Context ctx) {
        String imei = "";
        // Any exception, such as a SecurityException without phone permission, leaves imei as the
        // empty string.
        try {
            imei = ((TelephonyManager)
                    ctx.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
        }
        return imei;
    }

    public static String getMacID(Context ctx) {
        WifiManager wifi = (WifiManager)ctx.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        // With no connection info the placeholder "unknow" is returned; a null MAC is logged and
        // returned as null.
        if(info == null) {
            return "unknow";
        }else {
            String macAddress = info.getMacAddress();
            if(macAddress == null){
                Log.e("SDKHelper", "mac:0000000");
            }
            Log.d("SDKHelper", "mac:"+macAddress);
            return macAddress;
        }
    }

    public static String getResolution(Context activity) {
        WindowManager wm = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // Raw pixel size of the default display, width first, e.g. "1080x2340".
        return dm.widthPixels + "x" + dm.heightPixels;
    }
    public static boolean checkPhoneState(Context ctx) {
        PackageManager pm = ctx.getPackageManager();
        return pm.checkPermission(android.Manifest.permission.READ_PHONE_STATE, ctx.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    public static String getAppID(Context activity){
        String appId;
        try {
            // If reading the package name throws, "0" is returned instead.
            appId = activity.getPackageName();
        } catch (Exception e) {
            e.printStackTrace();
            appId = "0";
        }
        return appId;
    }

}
