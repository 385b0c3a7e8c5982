/*
 * Plays the app's sounds in two ways: short interface effects through a shared SoundPool that
 * loads each raw resource once and reuses its sample ID, and longer object audio (tours,
 * pronunciations, one resource clip) through a single MediaPlayer. getSoundFilesForObject finds
 * tour and pronunciation files among an object's names, and each play method stops any current
 * player, starts the new one and records which kind is playing. onCompletion is the one teardown
 * path: it fires an optional one-shot listener, clears the play flags, releases the player and
 * restores ambient sound. A lazily created static instance holds this state, and its paths and
 * object ID can round-trip through a Bundle.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.SparseIntArray;

import java.io.File;
import java.io.IOException;

class SkySafariAudio implements MediaPlayer.OnCompletionListener, Constants {

    private final String TAG = "SkySafariAudio";

    private static final String KEY_OBJECT_AUDIO_TOUR_FILE_PATH = "objectAudioTourFilePath";
    private static final String KEY_OBJECT_PRONUNCIATION_FILE_PATH = "objectPronunciationFilePath";
    private static final String KEY_SKY_OBJECT_ID_FOR_AUDIO = "skyObjectIDForAudio";

    public static final int LOCAL_NOTIFICATION_SND = R.raw.local_notification;
    public static final int SCOPE_ERROR_SND = R.raw.scope_error;
    public static final int SCOPE_DISCONNECTED_SND = R.raw.scope_disconnect;
    public static final int SCOPE_CONNECTED_SND = R.raw.scope_connect;
    public static final int SCOPE_GOTO_SND = R.raw.scope_go_to;
    public static final int SELECT_OBJECT_SND_1 = R.raw.object_select_mod_1;
    public static final int SELECT_OBJECT_SND_2 = R.raw.object_select_mod_2;
    public static final int SELECT_OBJECT_SND_3 = R.raw.object_select_mod_3;
    public static final int SELECT_OBJECT_SND_4 = R.raw.object_select_mod_4;
    public static final int SELECT_OBJECT_SND_5 = R.raw.object_select_mod_5;
    public static final int SELECT_OBJECT_SND_6 = R.raw.object_select_mod_6;
    public static final int SELECT_OBJECT_SND = R.raw.select_object;
    public static final int ZOOM_IN_SND = R.raw.zoom_in;
    public static final int ZOOM_OUT_SND = R.raw.zoom_out;

    /**
     * Plays a sample as soon as SoundPool reports it loaded, using the volume and loop count
     * captured by initWithVolumeAndLoop; the load status is not checked.
     */
    class LoadCompleteListener implements SoundPool.OnLoadCompleteListener {
        private float volume;
        private int loop;

        LoadCompleteListener initWithVolumeAndLoop(float volume,
                                                   int loop) {
            this.volume = volume;
            this.loop = loop;
            return this;
        }

        @Override
        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
            // Same volume on left and right, priority 1, normal rate 1.0.
            soundPool.play(sampleId, volume, volume, 1, loop, 1.0f);
        }
    }

    /**
     * Set by onCreateInstance, which tears down any previous instance first, and created on demand
     * by getInstance.
     */
    private static SkySafariAudio currentInstance = null;

    private String objectAudioTourFilePath;
    private String objectPronunciationFilePath;
    private SkyObjectID skyObjectIDForAudio;
    private boolean objectAudioTourPlaying;
    private boolean objectPronunciationPlaying;
    private boolean objectAudioTourPaused;

    private MediaPlayer mediaPlayer;
    private MediaPlayer.OnCompletionListener completionListener;

    /**
     * Up to 12 streams may sound at once on the music stream.
     */
    private final SoundPool soundPool = new SoundPool(12, AudioManager.STREAM_MUSIC, 0);

    /**
     * Maps a raw resource ID to its SoundPool sample ID; a missing key reads as 0, which
     * playInterfaceSound treats as not yet loaded.
     */
    private final SparseIntArray soundPoolMap = new SparseIntArray(12);


    private void clearValuesForAudio() {
        objectAudioTourFilePath = null;
        objectPronunciationFilePath = null;
        // The object ID is reset in place through SkyObjectID.setNullSkyObjectID rather than
        // replaced with null.
        SkyObjectID.setNullSkyObjectID(skyObjectIDForAudio);
    }

    public static void destroyInstance() {
        if (currentInstance != null) {
            currentInstance.onDestroy();
        }
        currentInstance = null;
    }

    public static SkySafariAudio getInstance() {
        if (currentInstance == null) {
            // First use builds the instance from the application object.
            onCreateInstance(SkySafariApp.getInstance());
        }
        return currentInstance;
    }

    /**
     * The context is not kept.
     */
    public SkySafariAudio(Context context) {
    }

    public static void onCreateInstance (Context context) {
        destroyInstance();
        currentInstance = new SkySafariAudio(context);
    }

    /**
     * Returns false without touching the player for -1 or while a player is still sounding;
     * MediaPlayer.create returns null when the resource cannot be prepared, which also yields
     * false. Unlike the path overload, this one does not duck ambient sound.
     */
    private boolean playSoundFile(int resID) {
        if (resID == -1) {
            return false;
        }
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            return false;
        }
        mediaPlayer = MediaPlayer.create(SkySafariActivity.currentInstance, resID);
        if (mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.start();
            return true;
        }
        return false;
    }

    /**
     * Opens the path through Utility.getAssetFileDescriptor and prepares synchronously; on
     * IOException the new player is released and cleared so mediaPlayer is not left half-prepared.
     * Ambient sound is ducked only after start succeeds.
     */
    private boolean playSoundFile(String soundPath) {
        if (soundPath == null) {
            return false;
        }

        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            return false;
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);

        try {
            AssetFileDescriptor afd = Utility.getAssetFileDescriptor(soundPath);
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // The descriptor can be closed once setDataSource has taken it, before prepare.
            afd.close();
            mediaPlayer.prepare();
            mediaPlayer.start();
            AmbientSoundMgr.duck(true);
            return true;
        } catch (IOException ex) {
            mediaPlayer.release();
            mediaPlayer = null;
            return false;
        }
    }

    /**
     * Routes through onCompletion so stopping does the same teardown as natural completion,
     * including firing and clearing any completion listener.
     */
    private void stopAnyAudio() {
        // A paused player is stopped and released as well.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            objectAudioTourPaused = false;
            onCompletion(mediaPlayer);
        }
    }

    /**
     * Scans up to 16 of the object's names in order and keeps the first tour (.mp4 in SkyAudio)
     * and first pronunciation (.mp3 in Pronunciations) found, stopping once both are set. Both
     * paths are cleared first, so a null object or an edition allowing neither leaves them null.
     */
    void getSoundFilesForObject(SkyObject object) {
        objectAudioTourFilePath = null;
        objectPronunciationFilePath = null;

        boolean allowAudioTour = SkySafariApp.SKY_PORTAL || SkySafariApp.CELESTRON_ORIGIN || SkySafariApp.SKY_SAFARI_PLUS ||
                SkySafariApp.SKY_SAFARI_PRO || SkySafariApp.SKY_BOX || SkySafariApp.SKY_SAFARI_LITE;
        boolean allowPronunciation = SkySafariApp.SKY_SAFARI_PLUS || SkySafariApp.SKY_SAFARI_PRO ||
                SkySafariApp.SKY_BOX || SkySafariApp.SKY_SAFARI_LITE;

        if ((!allowAudioTour && !allowPronunciation) || object == null) {
            return;
        }

        String[] names = new String[16];
        int numNames = SkyChart.getSkyObjectNameArray(object.cSkyObjectPtr, names, 16);
        for (int i = 0; i < numNames; ++i) {
            if (objectAudioTourFilePath != null && objectPronunciationFilePath != null) {
                break;
            }
            String name = names[i];
            if (objectAudioTourFilePath == null && allowAudioTour) {
                String afileName = ObjectInfoFragment.findFilenameForObjectInDirectory(name, 0L, "SkyAudio", "", ".mp4");
                if (afileName != null) {
                    // A found file name F becomes "SkyAudio" + separator + F, so "SkyAudio/F" on
                    // Android.
                    objectAudioTourFilePath = "SkyAudio" + File.separator + afileName;
                    // The ID comes from the chart's selected object, not from the object argument.
                    skyObjectIDForAudio = SkyChart.getSelectedObjectID();
                }
            }
            if (objectPronunciationFilePath == null && allowPronunciation) {
                String pfileName = ObjectInfoFragment.findFilenameForObjectInDirectory(name, 0L, "Pronunciations", "", ".mp3");
                if (pfileName != null) {
                    objectPronunciationFilePath = "Pronunciations" + File.separator + pfileName;
                }
            }
        }
    }

    void getSoundFilesForSelectedObject() {
        SkyObject selectedObject =  SkyChart.getSelectedObject();
        getSoundFilesForObject(selectedObject);
    }

    boolean hasAudioTourForCurrentObject() {
        return (objectAudioTourFilePath != null);
    }

    boolean hasPronunciationForCurrentObject() {
        return (objectPronunciationFilePath != null);
    }

    /**
     * Reports the pause flag only while a player exists; stopAnyAudio clears the flag when it
     * tears the player down.
     */
    boolean isAudioTourPaused() {
        if (mediaPlayer != null) {
            return objectAudioTourPaused;
        }
        return false;
    }

    /**
     * All three must hold: a tour path is known, a tour was started, and the player is actually
     * sounding; a paused tour gives false.
     */
    boolean isAudioTourPlaying() {
        if (hasAudioTourForCurrentObject() && objectAudioTourPlaying &&
                (mediaPlayer != null && mediaPlayer.isPlaying())) {
            return true;
        }
        return false;
    }

    /**
     * A null argument, a null-ID argument or a null stored ID gives false before any comparison.
     */
    boolean isCurrentAudioForObject(SkyObjectID objectID) {
        if (objectID == null) {
            return false;
        }

        if (SkyObjectID.isNullSkyObjectID(objectID)) {
            return false;
        }

        if (SkyObjectID.isNullSkyObjectID(skyObjectIDForAudio)) {
            return false;
        }

        return SkyObjectID.skyObjectIDsEqual(objectID, skyObjectIDForAudio);
    }

    public boolean isPlaying() {
        return (mediaPlayer != null && mediaPlayer.isPlaying());
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (completionListener != null) {
            completionListener.onCompletion(mp);
            completionListener = null;
        }
        objectAudioTourPlaying = false;
        objectPronunciationPlaying = false;
        if (mediaPlayer != null && mediaPlayer == mp) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        AmbientSoundMgr.duck(false);
    }

    /**
     * The load listener is removed first so no pending load starts playback while the pool is
     * being released.
     */
    void onDestroy() {
        soundPool.setOnLoadCompleteListener(null);
        stopAnyAudio();
        soundPool.release();
    }

    /**
     * Only the file paths and object ID come back; the play and pause flags stay false, matching a
     * player that does not survive.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        objectAudioTourFilePath = savedInstanceState.getString(KEY_OBJECT_AUDIO_TOUR_FILE_PATH);
        objectPronunciationFilePath = savedInstanceState.getString(KEY_OBJECT_PRONUNCIATION_FILE_PATH);
        skyObjectIDForAudio = savedInstanceState.getParcelable(KEY_SKY_OBJECT_ID_FOR_AUDIO);
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putString(KEY_OBJECT_AUDIO_TOUR_FILE_PATH, objectAudioTourFilePath);
        outState.putString(KEY_OBJECT_PRONUNCIATION_FILE_PATH, objectPronunciationFilePath);
        outState.putParcelable(KEY_SKY_OBJECT_ID_FOR_AUDIO, skyObjectIDForAudio);
    }

    /**
     * Ambient sound is restored while paused and ducked again by resumePlayingAudioTour.
     */
    boolean pauseAudioTour() {
        if (isAudioTourPlaying()) {
            mediaPlayer.pause();
            objectAudioTourPaused = true;
            AmbientSoundMgr.duck(false);
            return true;
        }
        return false;
    }

    boolean playAudioTour() {
        stopAnyAudio();
        boolean success = playSoundFile(objectAudioTourFilePath);
        if (success) {
            objectAudioTourPlaying = true;
            return true;
        }
        return false;
    }

    /**
     * Stopping first fires any old listener before the new one is installed; playAudioTour's own
     * stopAnyAudio then finds no player and does nothing.
     */
    boolean playAudioTourWithCompletionListener(MediaPlayer.OnCompletionListener listener) {
        stopAnyAudio();
        setAudioTourCompletionListener(listener);
        return playAudioTour();
    }

    public void playInterfaceSound(Context context, int resID, float volume, Settings settings) {
        playInterfaceSound(context, resID, volume, settings, false, 0);
    }

    // Play a sound resource of type R.raw.<xx>
    public void playInterfaceSound(Context context, int resID, float volume, Settings settings,
                                   boolean alwaysOn, int repeats) {
        // Plays only for a nonzero resource with sound effects enabled, unless alwaysOn overrides
        // the setting. A resource already in soundPoolMap plays at once; otherwise it is loaded
        // and plays from LoadCompleteListener when ready. repeats is SoundPool's loop count: 0
        // plays once, 2 plays three times, -1 loops until stopped.
        if ((resID != 0 && settings != null && settings.isSoundEffects()) || alwaysOn) {
            int soundID = soundPoolMap.get(resID);
            if (soundID != 0) {
                soundPool.play(soundID, volume, volume, 1, repeats, 1.0f);
            } else {
                LoadCompleteListener listener = new LoadCompleteListener().initWithVolumeAndLoop(volume, repeats);
                // The pool keeps one load listener, so this replaces any earlier one; a load
                // finishing later plays with the volume and repeats given here.
                soundPool.setOnLoadCompleteListener(listener);
                soundID = soundPool.load(context, resID, 1);
                // Stored before loading finishes, so a second call for the same resource plays the
                // cached sample ID rather than loading it again.
                soundPoolMap.put(resID, soundID);
            }
        }
    }

    /**
     * Marks the clip as tour playback, though isAudioTourPlaying and pauseAudioTour also require a
     * tour path to be set.
     */
    boolean playOneEclipseAudio(int resID) {
        stopAnyAudio();
        boolean success = playSoundFile(resID);
        if (success) {
            objectAudioTourPlaying = true;
            return true;
        }
        return false;
    }

    boolean playPronunciationForCurrentObject() {
        stopAnyAudio();
        boolean success = playSoundFile(objectPronunciationFilePath);
        if (success) {
            objectPronunciationPlaying = true;
            return true;
        }
        return false;
    }

    boolean playPronunciationWithCompletionListener(MediaPlayer.OnCompletionListener listener) {
        stopAnyAudio();
        completionListener = listener;
        return playPronunciationForCurrentObject();
    }

    boolean resumePlayingAudioTour() {
        if (isAudioTourPaused()) {
            // isAudioTourPaused is true only with a live player, so mediaPlayer is non-null here.
            mediaPlayer.start();
            objectAudioTourPaused = false;
            AmbientSoundMgr.duck(true);
            return true;
        }
        return false;
    }

    void setAudioTourCompletionListener(MediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    /**
     * Resets every flag and drops the completion listener after stopAnyAudio has already fired it,
     * then looks up files again for the current selection so the has-tour and has-pronunciation
     * checks reflect it.
     */
    void stopAudio() {
        stopAnyAudio();
        objectAudioTourPlaying = false;
        objectPronunciationPlaying = false;
        objectAudioTourPaused = false;
        completionListener = null;
        clearValuesForAudio();
        getSoundFilesForSelectedObject();
    }
}
