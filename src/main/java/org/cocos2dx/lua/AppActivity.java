/*
 * Connects the Android activity lifecycle to SDKHelper's static methods. Each override runs the
 * superclass first and then passes its arguments on unchanged. Screen results and permission
 * answers come in through these overrides, which is how login replies and the start of the Lua
 * side reach SDKHelper.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Launcher activity: hands itself to SDKHelper, starts the permission check that starts the Lua
 * side, and forwards every lifecycle callback to the SDK.
 */
public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before showPermission, so SDKHelper already holds this activity and the saved state
        // when the permission request begins.
        SDKHelper.initSDKHelper(this, savedInstanceState);
        // If permissions are still missing, the Lua side waits for the answer forwarded in
        // onRequestPermissionsResult. If every requested permission is already granted, Lua has
        // started by the time launch finishes.
        SDKHelper.showPermission();
    }

    @Override
    protected void onStart() {
        super.onStart();
        SDKHelper.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKHelper.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKHelper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKHelper.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKHelper.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SDKHelper.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SDKHelper.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Sign-in screens answer through here. A result with request code 9001 reaches Lua's
        // onLoginResult even when no login call is waiting.
        SDKHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKHelper.onNewIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SDKHelper.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        SDKHelper.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission answers reach SDKHelper here, and it either starts the Lua side or asks
        // again.
        SDKHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
