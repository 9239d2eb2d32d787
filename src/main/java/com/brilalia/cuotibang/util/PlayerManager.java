package com.brilalia.cuotibang.util;

import android.content.Context;

/**
 * Holds the one AudioPlayerManager of the process, so every list shares the playing voice.
 */
public class PlayerManager {
    private static AudioPlayerManager audioPlayer;

    public static AudioPlayerManager getAudioPlayer(Context context) {
        if (audioPlayer == null) {
            // It is created on the first call. The application context keeps this long-lived
            // player from holding an activity.
            audioPlayer = new AudioPlayerManager(context.getApplicationContext());
        }
        return audioPlayer;
    }
}
