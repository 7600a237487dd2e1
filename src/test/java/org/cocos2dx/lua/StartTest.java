/*
 * Checks start-up: the application class, the attribution data sent to Lua's
 * onConversionDataSuccess, and the permission flow that decides when the Lua side starts.
 * luaStarted reads the permissionchecked flag from Cocos2dxPrefsFile. answer plays the user's side
 * of the permission screen with one result for each name in GameSDK.PERMISSIONLIST, in the same
 * order.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static boolean luaStarted(AppActivity activity) {
        // Mode 0 is MODE_PRIVATE, and the flag reads false until it is written.
        return activity.getSharedPreferences("Cocos2dxPrefsFile", 0).getBoolean("permissionchecked", false);
    }

    @Test
    public void startsTheApplicationTheActivityAndTheLuaSide() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        AppActivity activity = Game.launch(true);
        List<String> calls = Game.lua();
        // With no attribution from an install source, start-up delivers organic first-launch data.
        assertTrue(calls.toString(), calls.contains("lua global onConversionDataSuccess <- {af_status='Organic',is_first_launch='true',}"));
        assertTrue(luaStarted(activity));

        // Attribution fields may come without a value: the rest still reaches Lua.
        Map<String, Object> conversionData = new HashMap<>();
        conversionData.put("af_status", "Non-organic");
        conversionData.put("campaign", null);
        // Reads the listener AppsFlyerLib keeps in its conversionListener field, so data can be
        // fed to it directly.
        AppsFlyerConversionListener listener = ReflectionHelpers.getField(AppsFlyerLib.getInstance(), "conversionListener");
        listener.onConversionDataSuccess(conversionData);
        // The null campaign is left out, and only af_status reaches Lua.
        assertEquals(List.of("lua global onConversionDataSuccess <- {af_status='Non-organic',}"), Game.lua());

        LuaHelper.loadPhoneInfo(3);
        Game.assertHas(Game.reply(Game.lua(), 3), "os='android'", "model='");
    }

    private static final int granted = PackageManager.PERMISSION_GRANTED;
    private static final int denied = PackageManager.PERMISSION_DENIED;

    @Test
    public void permissionDeniedForGoodIsNotAskedAgainAndLuaStartsWithoutIt() throws Exception {
        // No permissions are granted, so launch requests exactly GameSDK.PERMISSIONLIST.
        AppActivity activity = Game.launch(false);
        assertEquals(Arrays.asList(GameSDK.PERMISSIONLIST),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        // The second permission is denied with no rationale: no new request is made, and Lua
        // starts without it.
        answer(activity, granted, denied, granted);
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
        assertTrue(luaStarted(activity));
    }

    @Test
    public void deniedPermissionKeepsLuaWaitingAndAsksAgainWhereARationaleMayShow() throws Exception {
        AppActivity activity = Game.launch(false);
        // RECORD_AUDIO may show a rationale, so a denial asks again and leaves Lua waiting.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        answer(activity, granted, denied, granted);
        assertFalse(luaStarted(activity));
        // Everything is granted on the second screen, and Lua starts.
        answer(activity, granted, granted, granted);
        assertTrue(luaStarted(activity));
    }

    /** The user answers the permission screen. */
    private static void answer(AppActivity activity, int... results) {
        // The results are passed under the extra names the platform's permission screen uses; the
        // results array lines up with the names by index.
        Game.answer(activity, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", GameSDK.PERMISSIONLIST)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    @Test
    public void initSdkAnswersSuccess() throws Exception {
        Game.launch(true);
        SDKHelper.initSDK("{}", 3, 0);
        // initSDK with an empty table replies code 0.0.
        assertEquals("{code=0.0,}", Game.reply(Game.lua(), 3));
    }
}
