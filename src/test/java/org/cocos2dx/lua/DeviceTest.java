/*
 * Checks the device-facing calls against a simulated phone: identifiers, phone info, push token
 * and signature replies, and the fallbacks when phone permissions are missing. It also covers
 * saving a screenshot into the public Pictures folder and the low-memory warning. Each test
 * launches AppActivity through Game, calls LuaHelper or SDKHelper directly, and reads what reached
 * Lua with Game.lua and Game.reply.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    @Test
    public void deviceCallsAnswerFromThisPhone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A fixed ANDROID_ID, so both deviceId and pushToken in the phone info can be matched
        // exactly.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number("0912345678");
        AppActivity activity = Game.launch(true);
        // Drops the calls made during start-up, so the next look holds only the three replies.
        Game.lua();

        LuaHelper.loadPhoneInfo(3);
        LuaHelper.loadDeviceToken(5);
        LuaHelper.getSandglass("{}", 8);
        List<String> calls = Game.lua();
        // The resolution field starts with the screen width in pixels, followed by "x".
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        Game.assertHas(Game.reply(calls, 3), "deviceId='a1b2c3'", "pushToken='a1b2c3'", "imei='", "mac='",
                "resolution='" + width + "x", "os='android'", "osVersion='15'", "model='", "phoneNumber='0912345678'", "ip='");
        // The token reply is the one Firebase reports.
        assertEquals("{token='" + FirebaseInstanceId.getInstance().getToken() + "',}", Game.reply(calls, 5));
        // The reply carries the signature that Game.launch installed on the package.
        assertEquals("{signature='" + Game.SIGNATURE + "',}", Game.reply(calls, 8));
        assertEquals("a1b2c3", LuaHelper.getDeviceId());
        // Only checks that an unknown package name does not throw.
        LuaHelper.CheckSignature("no.such.package");
        assertEquals("com.jibao.slg", SDKHelper.getBundleID());
        assertEquals("", SDKHelper.getPubChannel());

        // Without phone permissions, the number falls back to '0'.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_SMS,
                Manifest.permission.READ_PHONE_NUMBERS);
        LuaHelper.loadPhoneInfo(4);
        Game.assertHas(Game.reply(Game.lua(), 4), "phoneNumber='0'");

        // Taking READ_PHONE_STATE out of the package's requested permissions makes getDeviceId
        // return a 36-character UUID form instead of ANDROID_ID.
        PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        installed.requestedPermissions = Arrays.stream(installed.requestedPermissions)
                .filter(p -> !p.equals(Manifest.permission.READ_PHONE_STATE)).toArray(String[]::new);
        String uuid = LuaHelper.getDeviceId();
        assertTrue(uuid, uuid.matches("[0-9a-f-]{36}"));
        // The generated id stays the same across calls.
        assertEquals(uuid, LuaHelper.getDeviceId());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void screenshotLandsInPicturesAndTheSourceIsRemoved() throws Exception {
        AppActivity activity = Game.launch(true);
        File shot = new File(activity.getCacheDir(), "shot_1.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            // A 4 by 4 PNG written to the cache folder stands as the screenshot.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        SDKHelper.screenShotted(shot.getPath());
        Game.lua();
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The picture is moved: it exists under Pictures and is gone from the cache.
        assertTrue(new File(pictures, "shot_1.png").isFile());
        assertFalse(shot.exists());
        // The first insert goes to the external images table of MediaStore.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getUri());
        // insertImage deletes its row again when writing the picture fails.
        assertTrue(shadowOf(activity.getContentResolver()).getDeletedUris().isEmpty());
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast asks the media scanner to scan the new file.
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, broadcasts.get(broadcasts.size() - 1).getAction());

        // A missing source file adds no picture and sends no broadcast.
        SDKHelper.screenShotted(new File(activity.getCacheDir(), "missing.png").getPath());
        Game.lua();
        assertEquals(1, pictures.list().length);
        assertEquals(broadcasts.size(), shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
    }

    @Test
    public void lowMemorySendsTheEngineItsMemoryWarning() {
        RuntimeEnvironment.getApplication().onLowMemory();
        // The first log under the Cocos2dxHelper tag is the engine's memory warning.
        assertEquals("memory warning", ShadowLog.getLogsForTag("Cocos2dxHelper").get(0).msg);
    }
}
