/*
 * Stand-in for AppsFlyer's AppsFlyerLib: init keeps the dev key, listener and context;
 * startTracking reports this install's conversion data (organic, whether this is the first
 * launch) to the listener on the main thread; trackEvent logs the event under the tag AppsFlyer.
 */
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private String devKey;
    private AppsFlyerConversionListener conversionListener;
    private Context context;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener conversionListener, Context context) {
        this.devKey = devKey;
        this.conversionListener = conversionListener;
        this.context = context;
        return this;
    }

    public void startTracking(Application application) {
        Log.i(TAG, "start tracking with dev key " + devKey);
        SharedPreferences prefs = context.getSharedPreferences("appsflyer", 0);
        boolean firstLaunch = !prefs.getBoolean("launched", false);
        prefs.edit().putBoolean("launched", true).apply();
        final Map<String, Object> conversionData = new HashMap<String, Object>();
        conversionData.put("af_status", "Organic");
        conversionData.put("is_first_launch", firstLaunch);
        if (conversionListener != null) {
            final AppsFlyerConversionListener listener = conversionListener;
            new Handler(Looper.getMainLooper()).post(() -> listener.onConversionDataSuccess(conversionData));
        }
    }

    /**
     * This only logs; AppsFlyer's library sends the event to its servers.
     */
    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, "event " + eventName + " " + eventValues);
    }
}
