/*
 * Stand-in for Facebook login's LoginManager. The login screen belongs to the host: it is started
 * for result with request code 10001, and its answer comes back through the registered
 * CallbackManager: RESULT_OK with EXTRA_TOKEN and EXTRA_USER_ID succeeds, an EXTRA_ERROR fails,
 * anything else is a cancel. logOut() forgets the token.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_USER_ID = "userId";
    public static final String EXTRA_ERROR = "error";
    private static final int LOGIN_REQUEST_CODE = 10001;
    private static final LoginManager instance = new LoginManager();

    private CallbackManager callbackManager;
    private FacebookCallback<LoginResult> callback;
    private AccessToken currentAccessToken;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callbackManager = callbackManager;
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN).putStringArrayListExtra("permissions", new ArrayList<String>(permissions));
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    public void logOut() {
        currentAccessToken = null;
    }

    /** Called by CallbackManager.onActivityResult. */
    public boolean onActivityResult(CallbackManager from, int requestCode, int resultCode, Intent data) {
        if (from != callbackManager || requestCode != LOGIN_REQUEST_CODE || callback == null) {
            return false;
        }
        String token = data == null ? null : data.getStringExtra(EXTRA_TOKEN);
        String userId = data == null ? null : data.getStringExtra(EXTRA_USER_ID);
        if (data != null && data.hasExtra(EXTRA_ERROR)) {
            callback.onError(new FacebookException(data.getStringExtra(EXTRA_ERROR)));
        } else if (resultCode == Activity.RESULT_OK && token != null && userId != null) {
            currentAccessToken = new AccessToken(token, userId);
            callback.onSuccess(new LoginResult(currentAccessToken));
        } else {
            callback.onCancel();
        }
        return true;
    }
}
