/*
 * Exercises the expansion-file calls: the reported obb paths and version, the download report, and
 * startUnZip extracting the main expansion zip into the engine's writable path. zip writes every
 * archive to the same main-file path, so each startUnZip reads the archive built just before it.
 * Replies are read at the second-to-last call, because the last one releases the Lua function.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ExpansionTest {

    @Test
    public void expansionPathsAndDownloadReport() throws Exception {
        Game.launch(true);
        LuaHelper.getExpansionPath("{}", 2);
        // The obb folder sits under external storage and is named after the package. The main and
        // patch file names carry version code 1.
        String obb = Environment.getExternalStorageDirectory() + "/Android/obb/com.jibao.slg/";
        Game.assertHas(Game.reply(Game.lua(), 2), "versionCode='1'",
                "main='" + obb + "main.1.com.jibao.slg.obb'", "patch='" + obb + "patch.1.com.jibao.slg.obb'");

        // The download reports completion as 100 of 100 with code 0.
        SDKHelper.starDownloadExpansionFile(6);
        Game.assertHas(Game.reply(Game.lua(), 6), "code=0.0", "progress=100.0", "max=100.0");
    }

    private static File zip(String... namesAndTexts) throws Exception {
        // Always the version "1" main file, so each new archive replaces the previous one.
        File main = new File(LuaHelper.generateSaveFileName(LuaHelper.getExpansionAPKFileName(true, "1")));
        // FileOutputStream does not create missing folders.
        main.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(main))) {
            // Arguments alternate name and text, so ("a.lua", "return {}") makes one entry of 9
            // UTF-8 bytes.
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndTexts[i]));
                out.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return main;
    }

    @Test
    public void unzipExtractsTheMainFileIntoTheWritablePathWithProgress() throws Exception {
        // The extraction task runs on the calling thread, so it completes before Game.lua returns.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        Game.launch(true);
        // Clears the start-up calls.
        Game.lua();
        zip("res/config.lua", "return {}", "src/main.lua", "print('hi')");
        SDKHelper.startUnZip(7);
        List<String> calls = Game.lua();
        File out = new File(Cocos2dxHelper.getCocos2dxWritablePath());
        assertEquals("print('hi')", new String(Files.readAllBytes(new File(out, "src/main.lua").toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(out, "res/config.lua").isFile());
        // Before the final reply, function 7 first receives a reply with code 4.0.
        assertTrue(calls.toString(), calls.size() > 2 && calls.get(0).startsWith("lua function 7 <- ") && calls.get(0).contains("code=4.0"));
        // max is the total uncompressed size: 9 bytes of "return {}" plus 11 of "print('hi')"
        // gives 20.
        Game.assertHas(calls.get(calls.size() - 2), "lua function 7 <- ", "code=0.0", "progress=20.0", "max=20.0");
        // Function 7 is released after its last reply.
        assertEquals("lua release 7", calls.get(calls.size() - 1));

        // The entry whose name climbs out with ".." is not written above the writable path, while
        // the other entry is extracted.
        zip("../outside.lua", "x", "inside.lua", "y");
        SDKHelper.startUnZip(8);
        calls = Game.lua();
        Game.assertHas(calls.get(calls.size() - 2), "lua function 8 <- ", "code=0.0", "progress=100.0", "max=100.0");
        assertTrue(new File(out, "inside.lua").isFile());
        assertFalse(new File(out.getParentFile(), "outside.lua").exists());

        // Past 2^24 bytes a float no longer holds every count: Lua gets the exact one.
        zip("big.bin", "x".repeat(16777217));
        SDKHelper.startUnZip(9);
        calls = Game.lua();
        // 16777217 is 2^24 + 1, which a float would round to 16777216. Lua receives it printed as
        // a double.
        Game.assertHas(calls.get(calls.size() - 2), "lua function 9 <- ", "code=0.0", "progress=1.6777217E7", "max=1.6777217E7");

        // A damaged entry (its first deflate block of an invalid type) fails the extraction.
        Path main = zip("a.lua", "return {}").toPath();
        byte[] bytes = Files.readAllBytes(main);
        bytes[30 + "a.lua".length()] |= 6;
        // The damaged bytes replace the main file before startUnZip reads it.
        Files.write(main, bytes);
        SDKHelper.startUnZip(10);
        calls = Game.lua();
        // A failed extraction replies with code 1.0.
        Game.assertHas(calls.get(calls.size() - 2), "lua function 10 <- ", "code=1.0");
    }
}
