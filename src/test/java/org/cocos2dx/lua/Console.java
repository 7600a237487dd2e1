/*
 * Drives the app by hand from a terminal. Each input line is split into words and sent either to
 * answer, which delivers an activity result, or to microphone and then call, which invokes a
 * public static method by reflection. The main looper is idled after every line, so posted work
 * runs before the next line is read. The two static fields carry one open recording across lines,
 * so startRecord and stopRecord must come on separate lines and in that order. A failing line
 * prints its error, and reading goes on.
 */
package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

/**
 * The start: under Robolectric it grants the manifest's permissions, launches AppActivity, then
 * runs a Lua-side call a line from standard input ("SDKHelper.login {"loginType":1} 7"), or
 * answers the screen last started for a result ("result -1 id=42 email=a@b.c"). Not a test:
 * main runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Console {
    /**
     * Path of the recording in progress, or null when none is open.
     */
    private static String recording;
    /**
     * Milliseconds when the last startRecord or stopRecord line was read; the recording's length
     * is measured from here.
     */
    private static long recordingSince;

    /**
     * Runs the single test method through JUnit, prints each failure's trace, and exits with 0 on
     * success and 1 otherwise.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Console.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        // AsyncTasks run inline on the calling thread, so work such as unzipping finishes within
        // the line that started it.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        // A phone has an ANDROID_ID: 16 random hex digits, made at each start.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
                String.format("%016x", new SecureRandom().nextLong()));
        AppActivity activity = Game.launch(true);
        // Lets start-up posts run before the prompt appears.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("ready: one call a line, e.g. SDKHelper.initSDK {} 3 0");

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            // For example, "SDKHelper.initSDK {} 3 0" becomes four words: the method and three
            // arguments.
            String[] words = line.trim().split("\\s+");
            // A blank line trims to a single empty word and is skipped.
            if (words[0].isEmpty()) {
                continue;
            }
            try {
                if (words[0].equals("result")) {
                    answer(activity, words);
                } else {
                    // Runs before the call so that, by the time stopRecord or the next startRecord
                    // runs, the player already knows how long the closed recording lasted.
                    microphone(words);
                    call(words);
                }
            } catch (InvocationTargetException e) {
                System.out.println("error: " + e.getCause());
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Robolectric's microphone records no sound: a recording lasts from its startRecord line until
     * the stopRecord or startRecord line that ends it, and the player gives its file that length.
     */
    private static void microphone(String[] words) {
        if (!words[0].equals("Cocos2dxHelper.startRecord") && !words[0].equals("Cocos2dxHelper.stopRecord")) {
            return;
        }
        long now = System.currentTimeMillis();
        // For example, a start read at 1000 ms and a stop at 4500 ms give the file a duration of
        // 3500 ms.
        if (recording != null) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording), new ShadowMediaPlayer.MediaInfo((int) (now - recordingSince), 0));
        }
        // A recording opens only on startRecord with exactly one argument, its path; any other
        // start or stop just closes the previous one.
        recording = words[0].endsWith("startRecord") && words.length == 2 ? words[1] : null;
        recordingSince = now;
    }

    private static void answer(AppActivity activity, String[] words) {
        Intent data = new Intent();
        // Words after the result code are key=value extras. A word without "=" becomes a key with
        // an empty value, and split limit 2 keeps any further "=" inside the value.
        for (int i = 2; i < words.length; i++) {
            String[] pair = words[i].split("=", 2);
            data.putExtra(pair[0], pair.length > 1 ? pair[1] : "");
        }
        // "result -1 id=42" answers with code -1. A bare "result" throws on the missing word, and
        // the loop prints that error.
        Game.answer(activity, Integer.parseInt(words[1]), data);
    }

    private static void call(String[] words) throws Exception {
        // For "SDKHelper.login" the dot is at 9. A word with no dot gives -1, and substring then
        // throws, which is printed as an error.
        int dot = words[0].lastIndexOf('.');
        Class<?> type;
        try {
            // Looks in the app package first and falls back to the engine package.
            type = Class.forName("org.cocos2dx.lua." + words[0].substring(0, dot));
        } catch (ClassNotFoundException e) {
            type = Class.forName("org.cocos2dx.lib." + words[0].substring(0, dot));
        }
        // getMethods lists only public methods, inherited ones included, and the first one that
        // matches wins.
        for (Method method : type.getMethods()) {
            if (method.getName().equals(words[0].substring(dot + 1)) && Modifier.isStatic(method.getModifiers())
                    && method.getParameterCount() == words.length - 1) {
                Object[] args = new Object[words.length - 1];
                for (int i = 0; i < args.length; i++) {
                    // int parameters are parsed from the word; every other parameter gets the raw
                    // word as a String.
                    args[i] = method.getParameterTypes()[i] == int.class ? (Object) Integer.parseInt(words[i + 1]) : words[i + 1];
                }
                Object ret = method.invoke(null, args);
                // Void methods print nothing; any other method prints its return value, null
                // included.
                if (method.getReturnType() != void.class) {
                    System.out.println("=> " + ret);
                }
                return;
            }
        }
        // Reached when no public static method has that name and that number of arguments.
        System.out.println("error: no public static " + words[0] + " with " + (words.length - 1) + " arguments");
    }
}
