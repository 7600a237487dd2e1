/*
 * Records microphone audio to a file and plays recorded files back, holding at most one
 * MediaRecorder and one MediaPlayer at a time. startRecord checks the microphone permission on API
 * 23 and later, stops any playing clip and any running recorder, then prepares a mono AMR
 * narrowband recorder for the given path and remembers that path in mFilePath. stopRecord ends the
 * recording and measures the remembered file's length in seconds with a throwaway player.
 * playRecord replaces the current player with one for the named file.
 */
package org.cocos2dx.lib;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Log;

import java.io.IOException;

public class Cocos2dxVoice {

    private static final String TAG = Cocos2dxVoice.class.getSimpleName();

    private final Context mContext;

    private MediaRecorder mRecorder = null;
    private MediaPlayer mPlayer = null;
    /**
     * Empty until startRecord gets past the permission check; while it is empty, stopRecord gives
     * the temporary player no data source.
     */
    private String mFilePath = "";

    public Cocos2dxVoice(final Context pContext){
        this.mContext = pContext;
    }

    public void startRecord(final String pPathToSave)
    {
        //check permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Returning here leaves the current player, the recorder and mFilePath untouched.
            if (this.mContext.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                Log.e(TAG,  "no permission for RECORD_AUDIO");
                return;
            }
        }

        // Recording and playback never overlap, so a playing clip is stopped and freed before the
        // recorder opens.
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }

        // Calling startRecord twice in a row stops and releases the first recorder before its
        // output path is replaced; as in stopRecord, stop() throws when nothing was recorded.
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mRecorder.release();
            mRecorder = null;
        }

        // Assigned before prepare, so the path is still remembered when prepare fails below.
        mFilePath = pPathToSave;

        mRecorder = new MediaRecorder();

        try {
            mRecorder.setOutputFile(pPathToSave);
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setAudioChannels(1);
            mRecorder.prepare();
        } catch (IOException e) {
            Log.e(TAG, "Cocos2dxVoice startRecord prepare() failed!" + e.getMessage());
            // An unprepared recorder cannot start, so it is released and nothing is recorded.
            mRecorder.release();
            mRecorder = null;
            return;
        }

        // start() is outside the try, so a runtime failure here reaches the caller.
        mRecorder.start();
        Log.d("ACETEST", "### record start:  " + mFilePath + "   " + Cocos2dxHelper.getCocos2dxWritablePath());
    }

    public double stopRecord()
    {
        if (mRecorder != null) {
            try {
                // stop() throws when no valid audio was captured; the error is printed and the
                // recorder is still released.
                mRecorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mRecorder.release();
            mRecorder = null;
        }
        MediaPlayer tmpPlayer = new MediaPlayer();
        try {
            if (mFilePath.length() > 0) {
                tmpPlayer.setDataSource(mFilePath);
                tmpPlayer.prepare();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Integer milliseconds over 1000.0 give fractional seconds, e.g. a duration of 2500 gives
        // 2.5.
        double ret = tmpPlayer.getDuration() / 1000.0;

        Log.d("ACETEST", "### duration: " + ret + "  " + mFilePath);
        // This player exists only to read the duration and is freed before returning.
        tmpPlayer.release();

        return ret;
    }

    /**
     * Only IOException is caught; a player that fails to open or prepare its file is released.
     */
    public void playRecord(final String pFileName)
    {
        // Only one clip plays at a time: the previous player is stopped and freed first.
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }

        mPlayer = new MediaPlayer();

        try {
            mPlayer.setDataSource(pFileName);
            mPlayer.prepare();
            // The player stays in mPlayer until the next playRecord or startRecord stops it.
            mPlayer.start();
        } catch (IOException e) {
            Log.e(TAG, "Cocos2dxVoice playRecord failed!" + e.getMessage());
            mPlayer.release();
            mPlayer = null;
        }
    }


}
