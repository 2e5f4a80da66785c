/*
 * Wraps Android audio service access: it looks up the AudioManager and asks it for short-lived
 * audio focus on the music stream.
 */
package com.renvozo.meipaimv.util;

import android.content.Context;
import android.media.AudioManager;

public class AudioUtils {

    public static AudioManager getAudioManager(Context context) {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Passes no focus-change listener and returns true only when the request is granted at once,
     * not when it is failed or delayed.
     */
    public static boolean requestAudioFocus2(Context context) {
        AudioManager am = getAudioManager(context);
        //请求焦点; 音乐或回放 ; 短暂获取焦点
        int request = am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        return request == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

}
