package org.cocos2dx.lua;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Launches the app as a phone does and reads what reached Lua. */
final class Game {
    /** The package's signing certificate, as installed. */
    static final String SIGNATURE = "3082010a0282010100c0ffee";

    static AppActivity launch(boolean permissionsAllowed) throws Exception {
        // Every launch starts with no recorded Lua calls.
        Cocos2dxLuaJavaBridge.calls.clear();
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // The signature is set before the activity starts, so signature reads see it.
        installed.signatures = new Signature[] {new Signature(SIGNATURE)};
        if (permissionsAllowed) {
            // Grants every permission the manifest requests. With false, none are granted, and the
            // permission screen waits for an answer.
            shadowOf(app).grantPermissions(installed.requestedPermissions);
        }
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /** Whoever runs the app answers the screen last started for a result. */
    static void answer(Activity activity, int resultCode, Intent data) {
        // Consumes the pending screen. When none waits, screen is null and this throws.
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(screen.intent, resultCode, data);
    }

    /** Runs what waits on the main thread, then hands over the calls that reached Lua since the last look. */
    static List<String> lua() {
        // Idles first, so callbacks posted to the main thread have reached Lua.
        shadowOf(Looper.getMainLooper()).idle();
        // Copies before clearing, so the caller's list survives the next look.
        List<String> calls = new ArrayList<>(Cocos2dxLuaJavaBridge.calls);
        Cocos2dxLuaJavaBridge.calls.clear();
        return calls;
    }

    static void assertHas(String table, String... fields) {
        for (String field : fields) {
            // A null table fails with the field it lacks instead of a NullPointerException.
            assertTrue(table + " lacks " + field, table != null && table.contains(field));
        }
    }

    /** The one reply to Lua function id, or null. */
    static String reply(List<String> calls, int functionId) {
        String prefix = "lua function " + functionId + " <- ";
        // Two replies to one function id fail at once, so a duplicate reply is never silently
        // taken.
        return calls.stream().filter(c -> c.startsWith(prefix)).map(c -> c.substring(prefix.length()))
                .reduce((a, b) -> { throw new AssertionError("two replies: " + a + " and " + b); }).orElse(null);
    }
}
