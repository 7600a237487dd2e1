/*
 * Stand-in for Facebook's CallbackManager: routes the login screen's activity result to
 * LoginManager.
 */
package com.facebook;

import android.content.Intent;

import com.facebook.login.LoginManager;

public class CallbackManager {
    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return LoginManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }
}
