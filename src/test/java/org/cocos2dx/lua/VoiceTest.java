/*
 * Runs Cocos2dxHelper's voice-message calls under Robolectric. ShadowMediaPlayer gives each audio
 * path a preset duration, and every media player that gets created is captured with its
 * invalid-state calls set to fail the test. One scenario checks these steps in order: stopping a
 * recording reports its length, playback starts on the recorded file, a new recording releases the
 * player in use, a recording started without RECORD_AUDIO changes nothing, and a file that fails
 * to open does not break the next playback.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.MediaPlayer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VoiceTest {

    @Test
    public void recordStopAndPlayAVoiceMessageOnlyWithTheMicrophoneAllowed() throws Exception {
        AppActivity activity = Game.launch(true);
        String voice = new File(activity.getFilesDir(), "voice.amr").getPath();
        String other = new File(activity.getFilesDir(), "other.amr").getPath();
        // The durations are in milliseconds: voice.amr lasts 2900 and other.amr lasts 1000.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(2900, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(other), new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            players.add(player);
            // A call in a state that doesn't allow it fails the test.
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        });

        Cocos2dxHelper.startRecord(voice);
        // stopRecord gives the recorded file's length in seconds, so 2900 ms becomes 2.9.
        assertEquals(2.9, Cocos2dxHelper.stopRecord(), 1e-9);
        Cocos2dxHelper.playRecord(voice);
        MediaPlayer playing = players.get(players.size() - 1);
        assertTrue(playing.isPlaying());
        assertEquals(DataSource.toDataSource(voice), shadowOf(playing).getDataSource());

        Cocos2dxHelper.startRecord(voice);
        // Starting a recording released the playing player, which leaves it in END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());
        Cocos2dxHelper.stopRecord();

        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        Cocos2dxHelper.startRecord(other);
        // Had other.amr been recorded, this would be 1.0; instead the 2.9 of the last recording
        // stands.
        assertEquals(2.9, Cocos2dxHelper.stopRecord(), 1e-9);

        // A file that can't be opened leaves no half-made player for the next call to stop.
        String missing = new File(activity.getFilesDir(), "missing.amr").getPath();
        ShadowMediaPlayer.addException(DataSource.toDataSource(missing), new IOException("no such file"));
        Cocos2dxHelper.playRecord(missing);
        Cocos2dxHelper.playRecord(voice);
        assertTrue(players.get(players.size() - 1).isPlaying());
    }
}
