/*
 * Stand-in for AIHelp's customer-support SDK: keeps the user, language and log path, each change
 * logged under the tag AIHelp; calls the initialized-callback on the main thread once it is set
 * after init; showConversation logs what it would open.
 */
package net.aihelp.init;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import net.aihelp.config.ConversationConfig;
import net.aihelp.config.UserConfig;
import net.aihelp.ui.listener.OnAIHelpInitializedCallback;

public class AIHelpSupport {
    private static final String TAG = "AIHelp";
    private static boolean initialized = false;
    private static UserConfig user = null;
    private static String language = "";
    private static String uploadLogPath = "";

    public static void init(Context context, String appKey, String domain, String appId) {
        initialized = true;
        Log.i(TAG, "init " + appId + " at " + domain);
    }

    /**
     * Set before init, the callback is dropped here; AIHelp keeps it until init completes.
     */
    public static void setOnAIHelpInitializedCallback(final OnAIHelpInitializedCallback callback) {
        if (initialized) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onAIHelpInitialized());
        }
    }

    public static void updateUserInfo(UserConfig config) {
        user = config;
        Log.i(TAG, "user " + user);
    }

    public static void resetUserInfo() {
        user = null;
        Log.i(TAG, "user reset");
    }

    public static void updateSDKLanguage(String sdkLanguage) {
        language = sdkLanguage;
        Log.i(TAG, "language " + language);
    }

    public static void setUploadLogPath(String path) {
        uploadLogPath = path;
        Log.i(TAG, "upload log path " + uploadLogPath);
    }

    public static void showConversation(ConversationConfig config) {
        Log.i(TAG, "conversation " + config.getConversationIntent() + " for user " + user
                + " in language " + language + ", log " + uploadLogPath);
    }
}
