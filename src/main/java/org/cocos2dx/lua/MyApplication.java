/*
 * Starts AppsFlyer attribution tracking when the process starts and passes Android low-memory
 * signals on to the Cocos2d-x engine. onCreate installs MultiDex and builds a conversion listener
 * that turns each conversion map into a LuaTable. It passes that table's string form to the global
 * Lua function onConversionDataSuccess through LuaHelper. It then reads the dev key from the
 * manifest meta-data and initializes and starts AppsFlyerLib. onLowMemory posts the engine's
 * memory warning to the GL thread, while onTrimMemory only logs.
 */
package org.cocos2dx.lua;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import java.util.Map;

import org.cocos2dx.lib.Cocos2dxHelper;

public class MyApplication extends Application {
    static String LOG_TAG = "MyApplication";

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only the RUNNING_LOW level is logged; every other trim level is handled by the
        // superclass alone.
        if (level == TRIM_MEMORY_RUNNING_LOW) {
            Log.i(LOG_TAG, "TRIM_MEMORY_RUNNING_LOW");
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // The engine's handler is posted to its GL thread instead of being called directly on the
        // main thread, where Application callbacks arrive.
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxHelper.onMemoryWarning();
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Installs the secondary dex files first, before the listener and AppsFlyer setup below
        // use any other classes.
        MultiDex.install(this);
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                try {
                    // Every value is stored as its toString() form, so the Lua side receives
                    // strings only.
                    LuaTable retTable = new LuaTable();
                    for (String key : conversionData.keySet()) {
                        Log.d("AppsFlyer", String.format("onConversionDataSuccess: %s = %s", key, conversionData.get(key)));
                        // A null value has no Lua counterpart, so its key is left out, as nil.
                        if (conversionData.get(key) != null) {
                            retTable.add(key, conversionData.get(key).toString());
                        }
                    }
                    // An exception from building the table or calling into Lua is caught below and
                    // only logged.
                    LuaHelper.callLuaGlobalFunctionWithString(retTable.toString(), "onConversionDataSuccess");
                } catch (Exception e) {
                    Log.e("AppsFlyer", e.toString());
                }
            }

            @Override
            public void onConversionDataFail(String error) {
                Log.e("AppsFlyer", "error getting conversion data: " + error);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                // App-open attribution data is logged only and is not forwarded to Lua.
                for (String key : attributionData.keySet()) {
                    Log.d("AppsFlyer", String.format("onAppOpenAttribution: %s = %s", key, attributionData.get(key)));
                }
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.e("AppsFlyer", "error onAttributionFailure : " + errorMessage);
            }
        };
        // This key is used when the manifest lookup throws or the application has no meta-data
        // bundle.
        String appsFlyerId = "YOUR_APPSFLYER_DEV_KEY";
        try {
            ApplicationInfo app = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = app.metaData;
            if (bundle != null) {
                // If a bundle exists, this assignment replaces the default even when the key is
                // absent, because Bundle.getString then returns null.
                appsFlyerId = bundle.getString("appsFlyerId");
            }
        } catch (Exception e) {
            // A failed lookup is printed, and initialization continues with the current key.
            e.printStackTrace();
        }
        // init registers the key and listener before startTracking begins tracking with them.
        AppsFlyerLib.getInstance().init(appsFlyerId, conversionListener, getApplicationContext());
        AppsFlyerLib.getInstance().startTracking(this);
    }
}
