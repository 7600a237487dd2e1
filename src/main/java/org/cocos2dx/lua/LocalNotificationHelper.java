/*
 * Holds entry points for sending and cancelling local notifications; each method body is empty, so
 * every call returns without effect.
 */
package org.cocos2dx.lua;

import java.text.SimpleDateFormat;

public class LocalNotificationHelper {

    public static final String TAG = "NotificationHelper";
    static SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");

    public static void sendNotification(String sendId, String devicesIds, String title, int delayTime) {
    }

    public static void unRegisterNotification(String identifier){
    }

    public static void unRegisterNotificationAll(){
    }

}
