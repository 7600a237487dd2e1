/*
 * Stand-in for the cocos2d-x engine's Cocos2dxHelper: the engine's key/value store in
 * SharedPreferences, the writable path (the files dir), GL-thread tasks run at once, a logged
 * memory warning, and the engine's voice calls on the activity's Cocos2dxVoice.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;

public class Cocos2dxHelper {
    private static final String TAG = "Cocos2dxHelper";
    private static final String PREFS_NAME = "Cocos2dxPrefsFile";
    private static Activity sActivity;
    private static Cocos2dxVoice sVoice;

    public static void init(Activity activity) {
        sActivity = activity;
        sVoice = new Cocos2dxVoice(activity);
    }

    private static SharedPreferences prefs() {
        return sActivity.getSharedPreferences(PREFS_NAME, 0);
    }

    public static String getStringForKey(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public static void setStringForKey(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void setBoolForKey(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static String getCocos2dxWritablePath() {
        return sActivity.getFilesDir().getAbsolutePath() + File.separator;
    }

    /**
     * Runs inline, unlike cocos2d-x, which queues it for the GL thread.
     */
    public static void runOnGLThread(Runnable runnable) {
        runnable.run();
    }

    public static void onMemoryWarning() {
        Log.w(TAG, "memory warning");
    }

    public static void startRecord(String path) {
        sVoice.startRecord(path);
    }

    public static double stopRecord() {
        return sVoice.stopRecord();
    }

    public static void playRecord(String path) {
        sVoice.playRecord(path);
    }
}
