/*
 * playUrl resets and prepares the single MediaPlayer, and play starts it and launches a loop on
 * the main thread that refreshes the attached views every 500 ms. The loop ends by itself once the
 * player is no longer playing, so pause stops the updates and the next play restarts them.
 */
package com.brilalia.cuotibang.util;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Plays one local audio file. While it plays, the views given to ShowView (either may be null)
 * show the progress and the elapsed time.
 */
public class AudioPlayer {
    public MediaPlayer mediaPlayer;
    private SeekBar seekBar;
    private TextView timeView;
    private Handler handler = new Handler(Looper.getMainLooper());

    private Runnable progress = new Runnable() {
        @Override
        public void run() {
            // This check is the only exit from the loop; when it fails, nothing is posted again.
            if (!mediaPlayer.isPlaying()) {
                return;
            }
            int position = mediaPlayer.getCurrentPosition();
            int duration = mediaPlayer.getDuration();
            if (seekBar != null && duration > 0) {
                // For example, position 30,000 ms of 120,000 ms with a max of 100 gives 25; the
                // long cast keeps position times max from overflowing an int.
                seekBar.setProgress((int) ((long) position * seekBar.getMax() / duration));
            }
            if (timeView != null) {
                // Whole seconds elapsed are passed on, e.g. 65,400 ms becomes 65.
                timeView.setText(Common.showAudLen(position / 1000));
            }
            handler.postDelayed(this, 500);
        }
    };

    public AudioPlayer() {
        mediaPlayer = new MediaPlayer();
    }

    public void ShowView(SeekBar seekBar, TextView timeView) {
        this.seekBar = seekBar;
        this.timeView = timeView;
    }

    /**
     * Loads a local file; play() starts it.
     */
    public void playUrl(String path) {
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(path);
            // prepare() blocks until the file is ready; a failure is only printed.
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void play() {
        mediaPlayer.start();
        // Removing the pending loop first keeps repeated play calls from running two loops at
        // once.
        handler.removeCallbacks(progress);
        handler.post(progress);
    }

    public void pause() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }
}
