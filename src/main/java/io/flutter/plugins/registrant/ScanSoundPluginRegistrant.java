package io.flutter.plugins.registrant;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import halo.drasaren.com.halo.R;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.utls.ChanelConstant;

import java.io.IOException;

public class ScanSoundPluginRegistrant extends BasePluginRegistrant {

    /**
     * One player is reused for every sound. "dispose" releases it and sets it to null, and the
     * next play creates a new one.
     */
    private MediaPlayer mPlayer;

    @Override
    String getChannelName() {
        return ChanelConstant.SCAN_SOUND_CHANEL;

    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "success":
                playFromRawFile(context, R.raw.suc);
                break;
            case "error":
                playFromRawFile(context, R.raw.error);
                break;
            case "dispose":
                if (null != mPlayer) {
                    mPlayer.release();
                    mPlayer = null;
                }
                break;
        }
    }

    /**
     * Plays the given raw sound resource, but only while the ringer is in normal mode.
     *
     * @param context A context
     * @param rawId   The raw resource to play
     */
    private void playFromRawFile(Context context, int rawId) {
        // Stay quiet unless the ringer is in normal mode
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            return;
        }

        // Instantiates a new Player
        try {
            if (null == mPlayer) {
                mPlayer = new MediaPlayer();
            }
            AssetFileDescriptor assetFileDescriptor = context.getResources().openRawResourceFd(rawId);
            try {
                // reset returns a reused player to the idle state, so setDataSource can be called
                // again for a different resource.
                mPlayer.reset();
                // Set a DataSource
                mPlayer.setDataSource(
                        assetFileDescriptor.getFileDescriptor(),
                        assetFileDescriptor.getStartOffset(),
                        assetFileDescriptor.getLength()
                );
                // Closing the fileDescriptor
                assetFileDescriptor.close();
                // Starts player
                if (!mPlayer.isPlaying()) {
                    // prepare runs synchronously. The looping flag is cleared after start, so each
                    // sound plays once.
                    mPlayer.prepare();
                    mPlayer.start();
                    mPlayer.setLooping(false);
                }
            } catch (IOException ioe) {
                // After an IOException the player is released and dropped, and the next play
                // creates a fresh one.
                mPlayer.release();
                mPlayer = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
