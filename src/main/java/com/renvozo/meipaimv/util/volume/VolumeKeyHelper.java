package com.renvozo.meipaimv.util.volume;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;

/**
 * While the app plays sound (a video), the volume keys change the media volume one step at a
 * time and show the app's own volume window instead of the system one.
 */
public final class VolumeKeyHelper {

    private VolumeKeyHelper() {
    }

    /**
     * True when the key was a volume key and was handled here; false leaves it to the system.
     */
    public static boolean handleKeyEvent(Activity activity, KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN) {
            return false;
        }
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null || !audioManager.isMusicActive()) {
            return false;
        }
        boolean volumeUp = keyCode == KeyEvent.KEYCODE_VOLUME_UP;
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + (volumeUp ? 1 : -1);
        volume = Math.max(0, Math.min(max, volume));
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);

        AudioVolumeWindow window = AudioVolumeWindow.getInstanceForActivity(activity);
        if (window == null) {
            window = new AudioVolumeWindow(activity, volume, max);
        }
        window.updateVolume(volume, volumeUp);
        return true;
    }

    /**
     * Closes the volume window, e.g. when the page stops.
     */
    public static void reset() {
        AudioVolumeWindow.dismissCurrent();
    }
}
