/*
 * A static facade that forwards game-side calls to one shared GameSDK instance, which it keeps
 * beside the current activity. initSDKHelper has to run before any other method, because it stores
 * the activity and creates the GameSDK. Action methods take a param string and a functionId, then
 * post the GameSDK call to the UI thread through the stored activity, so they return before the
 * SDK acts. Lifecycle hooks, getters and the expansion-file methods call GameSDK directly on the
 * caller's thread.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.AndroidException;

public class SDKHelper {
    public static final String TAG = "SDKHelper";
    /**
     * Replaced on every initSDKHelper call. It is used to post work to the UI thread and, in
     * endGame, to finish the activity.
     */
    private static AppActivity appActivity;
    /**
     * Created only on the first initSDKHelper call and kept afterwards, so a new activity reaches
     * the same GameSDK through onCreate.
     */
    private static GameSDK iGameSDK;

    /**
     * Until this runs, both static fields are null, so every other method here would dereference
     * null.
     */
    public static void initSDKHelper(AppActivity activity, Bundle savedInstanceState) {
        appActivity = activity;
        if (iGameSDK == null) {
            iGameSDK = new GameSDK();
        }
        iGameSDK.onCreate(activity, savedInstanceState);
    }

    public static void initSDK(final String param, final int functionId, final int onresume) {
        // The param and functionId are captured as finals and reach GameSDK unchanged once the UI
        // thread runs the Runnable.
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                iGameSDK.initSDK(param, functionId, onresume);
            }
        });
    }

    public static void initShareSDK(String param) {
    }

    public static void login(final String param, final int functionId) {
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                iGameSDK.login(param, functionId);
            }
        });
    }

    public static void logout(final String param, final int functionId) {
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                iGameSDK.logout(param, functionId);
            }
        });
    }

    public static void pay(final String param, final int functionId) {
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                iGameSDK.pay(param, functionId);
            }
        });
    }

    public static void queryPayPurchases() {
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                iGameSDK.queryPayPurchases();
            }
        });
    }

    public static void submmitData(final String param, final int functionId) {
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                iGameSDK.submmitData(param, functionId);
            }
        });
    }

    public static void sendEvent(final String param, final int functionId) {
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                iGameSDK.sendEvent(param, functionId);
            }
        });
    }

    public static void exitGame(final String param, final int functionId) {
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                iGameSDK.exitGame(param, functionId);
            }
        });
    }

    /**
     * The lifecycle forwards below run synchronously on the calling thread, with no posting to the
     * UI thread.
     */
    public static void onRestart() {
        iGameSDK.onRestart();
    }

    public static void onPause() {
        iGameSDK.onPause();
    }

    public static void onResume() {
        iGameSDK.onResume();
    }

    public static void onStop() {
        iGameSDK.onStop();
    }

    public static void onStart() {
        iGameSDK.onStart();
    }

    public static void onDestroy() {
        iGameSDK.onDestroy();
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        iGameSDK.onConfigurationChanged(newConfig);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        iGameSDK.onActivityResult(requestCode, resultCode, data);
    }

    public static void onNewIntent(Intent data) {
        iGameSDK.onNewIntent(data);
    }

    public static void onSaveInstanceState(Bundle outState) {
        iGameSDK.onSaveInstanceState(outState);
    }

    public static void onBackPressed() {
        iGameSDK.onBackPressed();
    }

    /**
     * The getters call GameSDK directly, because a Runnable posted to the UI thread could not hand
     * a value back to the caller.
     */
    public static String getBundleID() {
        return iGameSDK.getBundleID();
    }

    public static String getPubChannel() {
        return iGameSDK.getPubChannel();
    }

    public static void openChannelFunc(final String param, final int functionId) {
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                iGameSDK.openChannelFunc(param, functionId);
            }
        });
    }

    public static void screenShotted(final String path) {
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The screenshot path is passed on unchanged to GameSDK.screenshot.
                iGameSDK.screenshot(path);
            }
        });
    }

    public static void endGame() {
        appActivity.runOnUiThread(new Runnable() {
            public void run() {
                // The activity is finished, then System.exit(0) ends the whole process from the UI
                // thread.
                appActivity.finish();
                System.exit(0);
            }
        });
    }

    public static void expansionFilesDelivered(final int param) {
        // Unlike the action methods, this runs on the caller's thread.
        iGameSDK.expansionFilesDelivered(param);
    }

    public static void starDownloadExpansionFile(final int functionId) {
        try {
            iGameSDK.starDownloadExpansionFile(functionId);
        } catch (AndroidException e) {
            // An AndroidException from starting the download is printed and swallowed, so the
            // caller sees no failure.
            e.printStackTrace();
        }
    }

    public static void startUnZip(final int functionId) {
        iGameSDK.startUnZip(functionId);
    }

    public static void showPermission() {
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                iGameSDK.showPermission();
            }
        });
    }

    public static void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Permission results are forwarded as received, with arrays and request code unchanged.
        iGameSDK.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
