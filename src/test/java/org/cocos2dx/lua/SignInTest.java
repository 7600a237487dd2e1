/*
 * Checks sign-in and sign-out. SDKHelper.login starts the sign-in screen for loginType 1 or 2 and
 * answers the waiting Lua function from that screen's result. logout answers right away.
 * Game.answer plays the user's side by returning a result to the screen last started for a result.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void googleAndFacebookLoginAnswerTheirFunction() throws Exception {
        AppActivity activity = Game.launch(true);
        Game.lua();
        // Extras that a successful Google result carries.
        Intent account = new Intent().putExtra("id", "42").putExtra("email", "a@b.c").putExtra("idToken", "tok");

        SDKHelper.login("{\"loginType\":1}", 5);
        Game.answer(activity, Activity.RESULT_OK, account);
        // Both token and extInfo carry the idToken.
        Game.assertHas(Game.reply(Game.lua(), 5), "code=0.0", "userId='42'", "token='tok'", "extInfo='tok'", "email='a@b.c'", "loginType=1.0");

        // A result with request code 9001 and no login waiting goes to the global onLoginResult.
        activity.onActivityResult(9001, Activity.RESULT_OK, account);
        Game.assertHas(String.join("\n", Game.lua()), "lua global onLoginResult <- ", "userId='42'");

        SDKHelper.login("{\"loginType\":1}", 6);
        Game.answer(activity, Activity.RESULT_CANCELED, new Intent());
        // A canceled loginType 1 fails with code 1.0 and an error containing 12501.
        Game.assertHas(Game.reply(Game.lua(), 6), "code=1.0", "msg='登录失败'", "error='", "12501");

        SDKHelper.login("{\"loginType\":2}", 7);
        Game.answer(activity, Activity.RESULT_OK, new Intent().putExtra("token", "ft").putExtra("userId", "77"));
        Game.assertHas(Game.reply(Game.lua(), 7), "code=0.0", "userId='77'", "token='ft'", "loginType=2.0");

        SDKHelper.login("{\"loginType\":2}", 8);
        Game.answer(activity, Activity.RESULT_CANCELED, new Intent());
        // A canceled loginType 2 gives code 2.0, not the failure code 1.0.
        Game.assertHas(Game.reply(Game.lua(), 8), "code=2.0", "loginType=2.0");

        SDKHelper.login("{\"loginType\":2}", 9);
        // An OK result that carries an error extra still fails.
        Game.answer(activity, Activity.RESULT_OK, new Intent().putExtra("error", "network"));
        Game.assertHas(Game.reply(Game.lua(), 9), "code=1.0", "loginType=2.0");
    }

    @Test
    public void loginWithoutAKnownTypeStartsNothingAndBadJsonFails() throws Exception {
        AppActivity activity = Game.launch(true);
        Game.lua();
        SDKHelper.login("{}", 3);
        SDKHelper.login("{\"loginType\":7}", 4);
        SDKHelper.login("{loginType", 5);
        // Only the bad JSON reaches Lua, as its failure reply followed by release of 5. A missing
        // or unknown loginType answers nothing.
        assertEquals(List.of("lua function 5 <- {msg='JSON解析失败',code=1.0,}", "lua release 5"), Game.lua());
        // No sign-in screen was started.
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
    }

    @Test
    public void logoutAnswersOnceForEachAccountOrBoth() throws Exception {
        Game.launch(true);
        Game.lua();
        SDKHelper.logout("{\"loginType\":1}", 3);
        SDKHelper.logout("{\"loginType\":2}", 4);
        // With no loginType, logout answers once, as loginType 1.
        SDKHelper.logout("{}", 5);
        List<String> calls = Game.lua();
        assertEquals("{msg='登出成功',code=0.0,loginType=1.0,}", Game.reply(calls, 3));
        assertEquals("{msg='登出成功',code=0.0,loginType=2.0,}", Game.reply(calls, 4));
        assertEquals("{msg='登出成功',code=0.0,loginType=1.0,}", Game.reply(calls, 5));
        // Three replies plus three other calls; Game.reply would throw if any id had received two
        // replies.
        assertEquals(6, calls.size());
    }
}
