// Stand-in for the zxing Android client's BeepManager: plays R.raw.qrcode_found (unless the
// ringer is silenced) and vibrates when a code is found.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.elnenia.xd.merchant.R;

public final class BeepManager {

    private static final float BEEP_VOLUME = 0.10f;
    private static final long VIBRATE_DURATION = 200L;

    private final Activity activity;
    private MediaPlayer mediaPlayer;

    public BeepManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Readies the sound; called when the scanner comes to the front.
     */
    public synchronized void updatePrefs() {
        // Reads no shared preferences, unlike zxing's, which switches the beep and the vibration
        // on or off from the user's settings.
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(activity, R.raw.qrcode_found);
            if (mediaPlayer != null) {
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
            }
        }
    }

    public synchronized void playBeepSoundAndVibrate() {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        if (mediaPlayer != null && audio != null
                && audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            mediaPlayer.start();
        }
        // Vibrates on every found code, unlike zxing's, which vibrates only when the vibrate
        // setting is on.
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    public synchronized void close() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
