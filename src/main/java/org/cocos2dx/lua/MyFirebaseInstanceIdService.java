/*
 * Holds the Firebase push token in a static field. saveNewRegistrationToken reads the current
 * token and logs it, and getDevicePushToken returns whatever was last saved, or the empty string
 * before any save.
 */
package org.cocos2dx.lua;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Keeps this install's Firebase push token for LuaHelper.loadDeviceToken.
 */
public class MyFirebaseInstanceIdService {
    private static final String TAG = "MyFirebaseIIDService";
    private static String devicePushToken = "";

    public static void saveNewRegistrationToken() {
        devicePushToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + devicePushToken);
    }

    public static String getDevicePushToken() {
        return devicePushToken;
    }
}
