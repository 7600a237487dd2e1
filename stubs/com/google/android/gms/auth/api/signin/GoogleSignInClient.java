/*
 * Stand-in for Google sign-in's GoogleSignInClient. The sign-in screen belongs to the host: its
 * intent carries the options, and whoever runs the app answers it with an activity result whose
 * extras hold the account (GoogleSignIn.EXTRA_ID, EXTRA_EMAIL, EXTRA_ID_TOKEN).
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN";

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN)
                .putExtra("requestEmail", options.requestEmail)
                .putExtra("serverClientId", options.serverClientId);
    }

    public Task<Void> signOut() {
        return Task.forResult(null);
    }
}
