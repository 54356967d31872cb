package com.cydetro.prime.ui.common;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;

import java.io.FileInputStream;

import sgt.utils.device.RemoteLogger;

/**
 * background music help class
 */
public class BackgroundMusicPlayer {

    private MediaPlayer mediaPlayer = null;
    private float leftVolume = 0.0f;
    private float rightVolume = 0.0f;
    private float savedVolume = 1.0f;
    private boolean paused = false;

    private final Context context;
    private String currentPath = null;

    // loop handler
    private Handler handler = new Handler();
    /**
     * On API 21 and above, this polls every 50 ms and seeks back to the start once playback is
     * within 200 ms of the end. On older APIs it does nothing and does not re-post itself, leaving
     * looping to setLooping. It keeps running until stop, pause or release removes it.
     */
    private Runnable loopRunnable = new Runnable() {

        @Override
        public void run() {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                if (mediaPlayer.getCurrentPosition() >= mediaPlayer.getDuration() - 200) {
                    mediaPlayer.seekTo(0);
                }
                handler.postDelayed(loopRunnable, 50);
            }
        }
    };

    public BackgroundMusicPlayer(Context context) {
        this.context = context;
        reset();
    }

    /**
     * play background music
     *
     * @param filename assets path or file path
     * @param loop     play loop setting
     */
    public void play(String filename, boolean loop) {
        if (currentPath == null) {
            currentPath = filename;
            mediaPlayer = createPlayer(filename);
        } else {
            // A different path stops and releases the old player before a new one is created. The
            // same path reuses the existing player.
            if (!currentPath.equals(filename)) {
                currentPath = filename;

                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                }
                mediaPlayer = createPlayer(filename);
            }
        }

        if (mediaPlayer == null) {
            RemoteLogger.error("playBackgroundMusic: background media player is null");
        } else {
            mediaPlayer.setLooping(loop);
            try {
                // prepare and start run only when the player is not already playing; a reused
                // player that is still started is unmuted instead. Any failure is printed and
                // otherwise swallowed.
                if (paused) {
                    setVolume(savedVolume);
                }
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                }
                paused = false;

                handler.removeCallbacks(loopRunnable);
                if (loop) {
                    handler.post(loopRunnable);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * stop background music
     */
    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            paused = false;

            handler.removeCallbacks(loopRunnable);
        }
    }

    /**
     * pause background music
     */
    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            // The player is not actually paused: it is muted, and the previous volume is kept so
            // resume can restore it.
            savedVolume = getVolume();
            setVolume(0.0f);

            paused = true;
            handler.removeCallbacks(loopRunnable);
        }
    }

    /**
     * resume background music
     */
    public void resume() {
        if (mediaPlayer != null && paused) {
            setVolume(savedVolume);
            paused = false;

            if (mediaPlayer.isLooping()) {
                handler.post(loopRunnable);
            }
        }
    }

    /**
     * release media player
     */
    public void release() {
        handler.removeCallbacks(loopRunnable);
        if(mediaPlayer!=null){
            mediaPlayer.release();
        }

        // After release, the next play always creates a new player. reset sets the stored volume
        // back to 0.5.
        reset();
    }

    /**
     * get volume
     */
    public float getVolume() {
        if (mediaPlayer != null) {
            // Reports 0 while there is no player, although the stored volume is kept and applied
            // to the next player.
            return (leftVolume + rightVolume) / 2;
        }

        return 0.0f;
    }

    /**
     * set volume
     */
    public void setVolume(float val) {
        // Clamped to 0 to 1. The value is stored even with no player, and createPlayer applies it.
        if (val < 0.0f) {
            val = 0.0f;
        }

        if (val > 1.0f) {
            val = 1.0f;
        }

        rightVolume = val;
        leftVolume = val;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(leftVolume, rightVolume);
        }
    }

    /**
     * reset
     */
    private void reset() {
        leftVolume = 0.5f;
        rightVolume = 0.5f;
        mediaPlayer = null;
        paused = false;
        currentPath = null;
    }

    /**
     * create a default media player with assets or external file
     *
     * @param filename assets path or file path
     * @return media player object
     */
    private MediaPlayer createPlayer(String filename) {
        MediaPlayer player = new MediaPlayer();

        try {
            // A leading "/" means a file path. Anything else is opened as an asset.
            if (filename.startsWith("/")) {
                FileInputStream fis = new FileInputStream(filename);
                try {
                    player.setDataSource(fis.getFD());
                } finally {
                    fis.close();
                }
            } else {
                AssetFileDescriptor afd = context.getAssets().openFd(filename);
                try {
                    player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                } finally {
                    afd.close();
                }
            }
            player.setVolume(leftVolume, rightVolume);
        } catch (Exception ex) {
            ex.printStackTrace();
            // A null player makes play log an error and do nothing else.
            player.release();
            player = null;
        }

        return player;
    }

}
