/*
 * Plays short sounds through a SoundPool. Each file, from assets or an absolute path, is loaded
 * once and its sound id is cached by filename. play starts an already loaded file directly. For a
 * new file it queues a PendingSound and blocks on a semaphore until the pool's load-complete
 * callback has played it and left the stream id in loadedId. Each stream id that playSound starts
 * is recorded per filename in playingIds so that stop, stopAll and setVolume can reach it. pause
 * and resume only mute and restore the volume, and release rebuilds the pool and clears every
 * cache.
 */
package com.cydetro.prime.ui.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Semaphore;

/**
 * sound player help class
 */
public class SoundPlayer {

    private SoundPool soundPool = null;
    private float leftVolume = 0.0f;
    private float rightVolume = 0.0f;

    /**
     * Volume that pause captures and resume restores.
     */
    private float savedVolume = 1.0f;
    /**
     * Handoff from the load callback to the waiting play: the stream id, or -1 when the load
     * failed.
     */
    private int loadedId;
    /**
     * Fair semaphore that starts with no permits; each handled load releases one and each waiting
     * play acquires one.
     */
    private Semaphore loadSemaphore = null;
    /**
     * Filename to the stream ids started for it; this is the only record that stop, stopAll and
     * setVolume work from.
     */
    private final HashMap<String, ArrayList<Integer>> playingIds = new HashMap<>();
    /**
     * Filename to sound id, holding successful loads only.
     */
    private final HashMap<String, Integer> loadedIds = new HashMap<>();
    /**
     * Locked by both play and the load callback, which run on different threads.
     */
    private final ArrayList<PendingSound> pendingSounds = new ArrayList<>();
    private final Context context;

    public class PendingSound {
        public String name;
        public int soundId;
        public boolean loop;

        public PendingSound(String name, int soundId, boolean loop) {
            this.name = name;
            this.soundId = soundId;
            this.loop = loop;
        }
    }

    public class LoadCompleteListener implements SoundPool.OnLoadCompleteListener {

        @Override
        public void onLoadComplete(SoundPool sp, int soundId, int status) {
            // Only the first pending entry with this sound id is handled. On success it is played,
            // on failure it reports -1. Either way it releases exactly one permit, which is what
            // unblocks the waiting play.
            synchronized (pendingSounds) {
                for (PendingSound ps : pendingSounds) {
                    if (soundId == ps.soundId) {
                        // SoundPool reports status 0 for a successful load.
                        loadedId = status == 0 ? playSound(ps.name, ps.soundId, ps.loop) : -1;
                        loadSemaphore.release();
                        pendingSounds.remove(ps);
                        break;
                    }
                }
            }
        }
    }

    public SoundPlayer(Context context) {
        this.context = context;
        initSoundPool();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initSoundPool() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            SoundPool.Builder builder = new SoundPool.Builder();
            AudioAttributes attrs = new AudioAttributes.Builder().setLegacyStreamType(AudioManager.STREAM_MUSIC).build();
            // Up to 5 simultaneous streams, routed as the music stream.
            soundPool = builder.setMaxStreams(5).setAudioAttributes(attrs).build();
        } else {
            // Pre-Lollipop constructor: 5 streams, music stream type, and a sample-rate-conversion
            // quality of 5.
            soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 5);
        }
        soundPool.setOnLoadCompleteListener(new LoadCompleteListener());
        leftVolume = 0.5f;
        rightVolume = 0.5f;
        // Recreated with each new pool, so no permit from an earlier pool carries over.
        loadSemaphore = new Semaphore(0, true);
    }

    /**
     * get sound id, loading the sound if needed
     */
    public int getSoundId(String filename) {
        // A cached id is returned without loading; a failed load returns -1 and is not cached, so
        // the next call tries again.
        Integer soundId = loadedIds.get(filename);
        if (soundId == null) {
            soundId = loadSound(filename);
            if (soundId != -1) {
                loadedIds.put(filename, soundId);
            }
        }

        return soundId;
    }

    /**
     * play a special sound
     *
     * @param filename assets path or file path
     * @param loop     play loop setting
     * @return play stream id
     */
    public int play(String filename, boolean loop) {
        Integer id = loadedIds.get(filename);
        if (id != null) {
            id = playSound(filename, id, loop);
        } else {
            // Only this block waits on the semaphore, and locking the pool lets one thread at a
            // time run it, so at most one play waits for a load.
            synchronized (soundPool) {
                Integer si;
                // The callback also locks pendingSounds, so it cannot look for the entry before it
                // has been added, even if the load finishes at once.
                synchronized (pendingSounds) {
                    si = getSoundId(filename);
                    if (si != -1) {
                        pendingSounds.add(new PendingSound(filename, si, loop));
                    }
                }
                if (si != -1) {
                    try {
                        // wait until the load listener has played the pending sound
                        loadSemaphore.acquire();
                        // The callback wrote loadedId before it released the permit this thread
                        // just acquired.
                        id = loadedId;
                    } catch (Exception ex) {
                        // An interrupted wait returns -1.
                        id = -1;
                    }
                } else {
                    id = -1;
                }
            }
        }

        return id;
    }

    /**
     * stop a special sound
     *
     * @param soundId play stream id
     */
    public void stop(int soundId) {
        // indexOf finds the boxed id and remove then takes that position; an id that is not
        // recorded leaves the record unchanged.
        soundPool.stop(soundId);

        for (String playingFile : playingIds.keySet()) {
            ArrayList<Integer> vals = playingIds.get(playingFile);
            if (vals.contains(soundId)) {
                vals.remove(vals.indexOf(soundId));
                break;
            }
        }
    }

    /**
     * pause sound
     */
    public void pause() {
        // Streams are muted, not paused: at volume 0.5, 0.5 is saved and every recorded stream is
        // set to 0.
        savedVolume = getVolume();
        setVolume(0.0f);
    }

    /**
     * resume paused sound
     */
    public void resume() {
        setVolume(savedVolume);
    }

    /**
     * stop all playing sounds
     */
    public void stopAll() {
        if (!playingIds.isEmpty()) {
            for (HashMap.Entry<String, ArrayList<Integer>> entry : playingIds.entrySet()) {
                ArrayList<Integer> vals = entry.getValue();
                for (int si : vals) {
                    soundPool.stop(si);
                }
            }
        }

        // Clearing the record keeps later volume changes away from stopped streams.
        playingIds.clear();
    }

    public float getVolume() {
        return (leftVolume + rightVolume) / 2;
    }

    /**
     * set volume
     */
    public void setVolume(float val) {
        // Clamped to 0..1, so 1.4 becomes 1.0 and -0.2 becomes 0.0.
        if (val < 0.0f) {
            val = 0.0f;
        }

        if (val > 1.0f) {
            val = 1.0f;
        }

        rightVolume = val;
        leftVolume = val;

        // The new volume reaches every stream still recorded; new streams pick it up in playSound.
        if (!playingIds.isEmpty()) {
            for (HashMap.Entry<String, ArrayList<Integer>> entry : playingIds.entrySet()) {
                ArrayList<Integer> vals = entry.getValue();
                for (int si : vals) {
                    soundPool.setVolume(si, leftVolume, rightVolume);
                }
            }
        }
    }

    /**
     * release all sounds
     */
    public void release() {
        // Sound ids from the old pool are invalid afterwards, which is why loadedIds is cleared
        // and initSoundPool builds a new pool, listener and semaphore.
        soundPool.release();

        playingIds.clear();
        loadedIds.clear();
        pendingSounds.clear();
        leftVolume = 0.5f;
        rightVolume = 0.5f;
        initSoundPool();
    }

    /**
     * load a special sound
     *
     * @param filename assets path or sdcard path
     * @return sound id
     */
    public int loadSound(String filename) {
        int soundId;
        try {
            // A leading slash marks a filesystem path; anything else is opened as an asset.
            if (filename.startsWith("/")) {
                soundId = soundPool.load(filename, 0);
            } else {
                AssetFileDescriptor afd = context.getAssets().openFd(filename);
                try {
                    soundId = soundPool.load(afd, 0);
                } finally {
                    afd.close();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            soundId = -1;
        }

        // A returned 0 is treated as failure too, so callers only need to test for -1.
        if (soundId == 0) {
            soundId = -1;
        }
        return soundId;
    }

    private int playSound(String filename, int soundId, boolean loop) {
        // Priority 1, loop count -1 repeats forever and 0 plays once, at normal rate 1.0 and the
        // current stored volume.
        int playingId = soundPool.play(soundId, leftVolume, rightVolume, 1, loop ? -1 : 0, 1.0f);

        ArrayList<Integer> vals = playingIds.get(filename);
        if (vals == null) {
            vals = new ArrayList<>();
            playingIds.put(filename, vals);
        }
        vals.add(playingId);

        return playingId;
    }
}
