/*
 * Bridges the game's Lua scripts to Android: it gathers device details into a LuaTable, builds
 * expansion-file paths, reads the app's signing data and sends each result to Lua as a Lua-table
 * string. init must run first, because appActivity and deviceInfo are set only there and many
 * methods dereference them. Replies go through callLuaFunctionWithString, which posts to the GL
 * thread, calls the Lua callback handle with the string and then releases that handle, so each
 * handle serves one reply. getExpansionPath and getSandglass do their work on the UI thread before
 * replying.
 */
package org.cocos2dx.lua;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class LuaHelper {
    /**
     * Set by init; supplies system services and posts work to the UI and GL threads.
     */
    protected static Cocos2dxActivity appActivity;
    /**
     * Built in init and extended in place by loadPhoneInfo with phoneNumber and ip, so later
     * replies carry those keys too.
     */
    private static LuaTable deviceInfo;
    /**
     * One-shot flag: when set, the next log call skips its output and clears the flag.
     */
    private static boolean noLog;
    private static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 1;

    /**
     * Version string placed in expansion file names, e.g. "main.1.<package>.obb".
     */
    protected static String EXPANSION_VERSION_CODE = "1";
    /**
     * The segments Android, obb joined and wrapped by the platform separator, appended to the
     * external storage root.
     */
    public static final String EXP_PATH = File.separator + "Android" + File.separator + "obb" + File.separator;

    public static void init(Cocos2dxActivity activity) {
        appActivity = activity;

        deviceInfo = new LuaTable();
        deviceInfo.add("imei", CommonUtil.getIMEI(appActivity));
        deviceInfo.add("deviceId", CommonUtil.getDeviceID(appActivity));
        // pushToken gets the same value as deviceId.
        deviceInfo.add("pushToken", CommonUtil.getDeviceID(appActivity));
        deviceInfo.add("mac", CommonUtil.getMacID(appActivity));
        deviceInfo.add("resolution", CommonUtil.getResolution(appActivity));
        deviceInfo.add("os", "android");
        deviceInfo.add("osVersion", Build.VERSION.RELEASE);
        deviceInfo.add("model", Build.MODEL);
    }

    public static String getExpansionAPKFileName(boolean main, String fileVersion) {
        // For main true, version "1" and package com.example.game this gives
        // "main.1.com.example.game.obb".
        return (main ? "main" : "patch") + "." + fileVersion + "." + appActivity.getPackageName() + ".obb";
    }

    public static String generateSaveFileName(String fileName) {
        return getSaveFilePath() + File.separator + fileName;
    }

    public static String getSaveFilePath() {
        // For a storage root R this gives R/Android/obb/<package name>.
        return Environment.getExternalStorageDirectory().toString()
                + LuaHelper.EXP_PATH
                + appActivity.getPackageName();
    }
    
    public static void getExpansionPath(final String params, final int pLuaFunc) {
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // params is parsed only as a validity check; on a JSONException the stack
                    // trace is printed and no reply is sent.
                    JSONObject jsonInfo = new JSONObject(params);

                    LuaTable resultInfo = new LuaTable();
                    resultInfo.add("versionCode", EXPANSION_VERSION_CODE);
                    resultInfo.add("main", generateSaveFileName(getExpansionAPKFileName(true, EXPANSION_VERSION_CODE)));
                    resultInfo.add("patch", generateSaveFileName(getExpansionAPKFileName(false, EXPANSION_VERSION_CODE)));

                    callLuaFunctionWithString(resultInfo.toString(), pLuaFunc);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static String getDeviceId() {
        return CommonUtil.getDeviceID(appActivity);
    }

    /*设备信息*/
    public static void loadPhoneInfo(final int pLuaFunc) {
        if (appActivity != null) {

            // Runtime permission checks need API 23 or later; on older versions phoneNumber is
            // always "0".
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                TelephonyManager mTelephonyMgr = (TelephonyManager) appActivity.getSystemService(Context.TELEPHONY_SERVICE);

                // Any one of the three permissions is enough to read the line number; a null or
                // empty number becomes "0".
                if (appActivity.checkSelfPermission(Manifest.permission.READ_SMS)
                        == PackageManager.PERMISSION_GRANTED
                        || appActivity.checkSelfPermission(Manifest.permission.READ_PHONE_NUMBERS)
                        == PackageManager.PERMISSION_GRANTED
                        || appActivity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                        == PackageManager.PERMISSION_GRANTED) {
                    String number = mTelephonyMgr.getLine1Number();
                    if (number != null && !number.isEmpty()) {
                        deviceInfo.add("phoneNumber", mTelephonyMgr.getLine1Number());
                    } else {
                        deviceInfo.add("phoneNumber", "0");
                    }
                } else {
                    deviceInfo.add("phoneNumber", "0");
                }
            } else {
                deviceInfo.add("phoneNumber", "0");
            }

            // Mobile data is checked before Wi-Fi; "0" means neither yielded an address.
            deviceInfo.add("ip", getLocalIPAdress());
        }

        callLuaFunctionWithString(deviceInfo.toString(), pLuaFunc);
    }

    public static void loadDeviceToken(final int pLuaFunc) {
        // saveNewRegistrationToken is called before getDevicePushToken, and the token goes back
        // under the key token.
        MyFirebaseInstanceIdService.saveNewRegistrationToken();
        String deviceToken = MyFirebaseInstanceIdService.getDevicePushToken();
        LuaTable resultInfo = new LuaTable();
        resultInfo.add("token", deviceToken);

        callLuaFunctionWithString(resultInfo.toString(), pLuaFunc);
    }

    public static void callLuaFunctionWithString(final String data, final int pLuaFunc) {
        // The handle is released after its single call, so pLuaFunc must not be passed again.
        appActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                log(data);
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(pLuaFunc, data);

                Cocos2dxLuaJavaBridge.releaseLuaFunction(pLuaFunc);
            }
        });
    }

    /**
     * Unlike callLuaFunctionWithString, the handle stays retained, so the same pLuaFunc can be
     * called again.
     */
    public static void callLuaRetainFunctionWithString(final String data, final int pLuaFunc) {
        appActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                log(data);
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(pLuaFunc, data);
            }
        });
    }

    /**
     * Calls a Lua global function by name rather than by handle, so there is nothing to release.
     */
    public static void callLuaGlobalFunctionWithString(final String data, final String pLuaFunc) {
        appActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                log(data);
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(pLuaFunc, data);
            }
        });
    }

    /**
     * The flag is consumed by the first log call that follows, whichever method makes it.
     */
    protected static void log(String log) {
        if (noLog) {
            noLog = false;
            return;
        }
        if (log != null) Log.d("SDKHelper", log);
    }

    /**
     * Matches this process's pid against the running app processes and returns "" when none
     * matches.
     */
    private static String getAppProcessName() {
        Context ctx = Cocos2dxActivity.getContext();
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return "";
    }

    private static boolean isIPv4Address(String input) {
        if (!input.contains(".") && !input.contains(":")) {
            return false;
        }

        if (input.contains(".")) {//IPV4
            // Needed because split drops trailing empty strings, so "1.2.3.4." would otherwise
            // give four parts and pass.
            if (input.endsWith(".")) {
                return false;
            }

            String[] octets = input.split("\\.");
            if (octets.length != 4)
                return false;

            for (int i = 0; i < 4; i++) {
                if ((octets[i].length() == 0) || (octets[i].length() > 3)) {
                    return false;
                }

                for (int j = 0; j < octets[i].length(); j++) {
                    if ((octets[i].charAt(j) < '0') || (octets[i].charAt(j) > '9')) {
                        return false;
                    }
                }
                // At most three digits, so Integer.valueOf cannot overflow; "256" fails here.
                if (Integer.valueOf(octets[i]) > 255) {
                    return false;
                }
                // Rejects leading zeros such as "01", while a lone "0" is allowed.
                if (octets[i].length() >= 2 && octets[i].startsWith("0"))
                    return false;
            }

            return true;
        }

        return false;
    }

    /**
     * On mobile data it scans every interface's non-loopback addresses for IPv4; on Wi-Fi alone it
     * converts the Wi-Fi manager's int address. Returns "0" when neither network is connected or
     * no IPv4 address turns up.
     */
    private static String getLocalIPAdress() {
        ConnectivityManager connectivityManager = (ConnectivityManager)appActivity.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo gprsInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        String myAddress = "0";
        if (gprsInfo!=null && gprsInfo.isConnected()) {
            try {
                for (Enumeration<NetworkInterface> en = NetworkInterface
                        .getNetworkInterfaces(); en.hasMoreElements();) {
                    NetworkInterface networkInterface = en.nextElement();
                    for (Enumeration<InetAddress> enumIpAddr = networkInterface
                            .getInetAddresses(); enumIpAddr.hasMoreElements();) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress()) {
                            String ipaddress = inetAddress.getHostAddress();
                            if (isIPv4Address(ipaddress)) {
                                // Later matches overwrite earlier ones, so the last IPv4 address
                                // in enumeration order wins.
                                myAddress = ipaddress;
                            }
                        }
                    }
                }
            } catch (SocketException e) {
                Log.e("localip", e.toString());
            }
        } else if (wifiInfo!=null && wifiInfo.isConnected()) {
            WifiManager wifiManager = (WifiManager)appActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiinfo = wifiManager.getConnectionInfo();
            myAddress = intToIp(wifiinfo.getIpAddress());
        }
        return myAddress;
    }
    private static String intToIp(int i) {

        // The first octet sits in the low byte: 0x0100A8C0 gives 192.168.0.1. The & 0xFF masks
        // drop sign extension from the shifts.
        return (i & 0xFF) + "." +
                ((i >> 8) & 0xFF) + "." +
                ((i >> 16) & 0xFF) + "." +
                (i >> 24 & 0xFF);
    }

    /*Anti-plug*/
    public static void getSandglass(final String jsonParams, final int pLuaFunc){
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Parsed only as a validity check; a parse failure means no reply is sent.
                    JSONObject jsonInfo = new JSONObject(jsonParams);
                    String appid = getAppProcessName();
                    PackageManager pm = Cocos2dxActivity.getContext().getPackageManager();
                    List<PackageInfo> infos = pm.getInstalledPackages(
                            PackageManager.GET_SIGNATURES);
                    StringBuilder sb = new StringBuilder();
                    LuaTable luaTable = new LuaTable();
                    for (PackageInfo info : infos) {
                        // Only the package whose name equals this process's name counts; its
                        // signatures are joined as hex char strings under the key signature.
                        if( info.packageName.equals(appid)) {
                            for (Signature signature : info.signatures) {
                                sb.append(signature.toCharsString());
                            }
                            luaTable.add("signature", sb.toString());
                        }
                    }
                    // Set just before the reply, so the signature string is kept out of the log.
                    noLog = true;
                    callLuaFunctionWithString(luaTable.toString(), pLuaFunc);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

     public static void  CheckSignature(String packageName){
         // Takes the named package's first signing certificate bytes through getSign and turns
         // them into public-key text through getPublicKey.
         String pubKey = getPublicKey(getSign( Cocos2dxActivity.getContext(), packageName));
     }

     /**
      * Returns the raw bytes of the named package's first signature, or null when no installed
      * package matches.
      */
     private static byte[] getSign(Context ctx, String pkName) {
         List<PackageInfo> infos = ctx.getPackageManager().getInstalledPackages(
                 PackageManager.GET_SIGNATURES);
         StringBuilder sb = new StringBuilder();
         for (PackageInfo info : infos) {
             if (info.packageName.equals(pkName)) {
                 for (Signature signature1 : info.signatures) {
                     sb.append(signature1.toCharsString());
                 }
                 return info.signatures[0].toByteArray();
             }
         }
         return null;
     }

     /**
      * Returns null when there are no bytes (the package is absent) or they do not parse as an
      * X.509 certificate.
      */
     private static String getPublicKey(byte[] signature) {
        if (signature == null) {
            return null;
        }
        try {
                 CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
                 X509Certificate cert = (X509Certificate) certFactory
                         .generateCertificate(new ByteArrayInputStream(signature));
                 PublicKey key = cert.getPublicKey();
                 return key.toString();
             } catch (CertificateException e) {
                 e.printStackTrace();
                 return null;
             }

         }

    /**
     * On API 23 and later it requests READ_PHONE_STATE only when the permission is not granted and
     * no rationale is called for; request code 1 identifies the answer in the activity's result
     * callback.
     */
    private static void checkPermission() {
        Log.i("SDKHelper","checkPermission "+Build.VERSION.SDK_INT);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Cocos2dxActivity.getContext().checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                // 检查是否有权限，如果没有权限，且不是被永久拒绝的情况下则去申请该权限
                if (!appActivity.shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
                    appActivity.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE},MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
                }
            }
        }
    }
}
