/*
 * Keeps one looping MediaPlayer for ambient sound, shared by all callers through static fields.
 * playAmbientSound reuses that player when it is asked for the file already loaded. For any other
 * file it releases the player and builds a new one from the documents folder or the app's assets.
 * A pause is either immediate and marked as the user's, or posted to a Handler one second later so
 * that cancelDelayedPauseAmbientSound can withdraw it. duck switches between two stored volumes.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.IOException;

// provide management for background ambient sounds associated with views

public class AmbientSoundMgr {
	
	static  String AMBIENT_SOUNDS_DIR = "AmbientSounds/";

	private static MediaPlayer ambientSoundPlayer;
	private static String currentSoundFile;
	/**
	 * Set by a user pause, so that cancelling a delayed pause does not resume sound the user
	 * stopped.
	 */
	private static boolean pausedByUser;
	private static Handler pauseTimer;
	private static Runnable pauseRunnable;
	private static float normalVolume;
	private static float duckedVolume;

	
public static void cancelDelayedPauseAmbientSound()
{
	if (pauseTimer != null && pauseRunnable != null){
		pauseTimer.removeCallbacks(pauseRunnable);
		pauseTimer = null;
		pauseRunnable = null;
	}
	// Resumes only a player that is not playing and was not paused by the user.
	if (ambientSoundPlayer != null && !ambientSoundPlayer.isPlaying() && pausedByUser == false)
		ambientSoundPlayer.start();
}
	
public static void delayedPauseAmbientSound()
{
	
	// pause after a delay; cancelDelayedPauseAmbientSound() can still cancel it
	
	if (pauseTimer != null && pauseRunnable != null)
		pauseTimer.removeCallbacks(pauseRunnable);
	// Any earlier pending pause was removed above, so only the newest timer fires, one second
	// after the last call.
	pauseRunnable = new Runnable() {
		@Override
		public void run() {
			if (ambientSoundPlayer != null)
				ambientSoundPlayer.pause();
		}
	};
	// new Handler() binds to the calling thread's Looper, so the pause runs on that thread.
	pauseTimer = new Handler();
	pauseTimer.postDelayed(pauseRunnable, 1000); // 1 sec delay
}

public static void duck(boolean lower) {
	if (ambientSoundPlayer == null)
		return;
	// Volume changes apply only while playing; a paused player keeps whatever volume it had.
	if (!ambientSoundPlayer.isPlaying())
		return;
	if (lower) {
		Log.i("AmbientSoundMgr", "lowering volume");
		ambientSoundPlayer.setVolume(duckedVolume, duckedVolume);
	} else {
		Log.i("AmbientSoundMgr", "restoring volume");
		ambientSoundPlayer.setVolume(normalVolume, normalVolume);
	}
}

private static void discardPlayer()
{
	if (ambientSoundPlayer != null)
		ambientSoundPlayer.release();
	ambientSoundPlayer = null;
	// Clearing the name makes the next playAmbientSound call build a fresh player, even for the
	// same file.
	currentSoundFile = "";
}

public static boolean hasAmbientSound()
{
	return (ambientSoundPlayer != null);
}

public static void init()
{
	// stop any ambient sound
	if (ambientSoundPlayer != null)
	{
		ambientSoundPlayer.stop();
		ambientSoundPlayer.release();
		ambientSoundPlayer = null;
		pauseTimer = null;
		pauseRunnable = null;
		pausedByUser = false;
	}
}

public static void pauseAmbientSound()
{
		pausedByUser =  true;
		ambientSoundPlayer.pause();
}

public static void playAmbientSound(Context ctxt, String sound_file)
{
	// Same file and a live player: resume without reloading, and clear the user pause.
	if (ambientSoundPlayer != null && sound_file.equals(currentSoundFile)){
		// sound is already active, just restart it
		ambientSoundPlayer.start();
		pausedByUser = false;
		return;
	}
	
	if (ambientSoundPlayer != null)
	{
		ambientSoundPlayer.stop();
		ambientSoundPlayer.release();
		ambientSoundPlayer = null;
		currentSoundFile = "";
	}
	
	
	// An empty name only stops the current sound, and currentSoundFile ends up empty.
	if (!sound_file.equals(""))
	{
		try {
			
			ambientSoundPlayer = new MediaPlayer();

			// A ${Documents}/ prefix is replaced by the documents directory; any other name is
			// read from the AmbientSounds/ asset folder.
			if(sound_file.startsWith("${Documents}/")){
				String path = Utility.getDocsDir() + File.separator + sound_file.substring("${Documents}/".length());
				ambientSoundPlayer.setDataSource(path);
			}else {
				AssetFileDescriptor afd = Utility.getAssetFileDescriptor(AMBIENT_SOUNDS_DIR + sound_file);
				if(afd != null) {
					try {
						ambientSoundPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					} finally {
						// The descriptor is closed once setDataSource has taken it, even if that
						// call throws.
						afd.close();
					}
				}
			}
			// Each new player starts at 0.75 volume; duck(true) lowers it to 0.15.
			normalVolume = 0.75F;
			duckedVolume = 0.15F;
			ambientSoundPlayer.setLooping(true);
			ambientSoundPlayer.setVolume(normalVolume, normalVolume);
			ambientSoundPlayer.prepare();
			ambientSoundPlayer.start();
			pausedByUser = false;
		} catch(IllegalArgumentException e){
			// Any setup failure releases the half-built player and returns before the file name is
			// stored.
			System.out.println(e);
			discardPlayer();
			return;
		} catch (IllegalStateException e) {
			System.out.println(e);
			discardPlayer();
			return;
		} catch (IOException e) {
			System.out.println(e);
			discardPlayer();
			return;
		}
	}
	
	currentSoundFile = sound_file;
}

}
