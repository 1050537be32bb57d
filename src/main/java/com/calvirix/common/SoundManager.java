package com.calvirix.common;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.SparseIntArray;

/**
 * Short sound effects through a SoundPool, kept by index, and one looping background music
 * shared by all screens.
 */
public class SoundManager {

	public SoundPool mSoundPool;
	private SparseIntArray soundIds;
	private Context context;

	private static MediaPlayer backgroundPlayer;

	public void initSounds(Context context) {
		this.context = context;
		mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		soundIds = new SparseIntArray();
	}

	public void addSound(int index, int soundResId) {
		soundIds.put(index, mSoundPool.load(context, soundResId, 1));
	}

	public void playSound(int index) {
		mSoundPool.play(soundIds.get(index), 1f, 1f, 1, 0, 1f);
	}

	/**
	 * Starts the looping music unless it already plays.
	 */
	public static void initMusic(Context context, int musicResId) {
		if (backgroundPlayer == null) {
			backgroundPlayer = MediaPlayer.create(context, musicResId);
			backgroundPlayer.setLooping(true);
			backgroundPlayer.start();
		}
	}

	public static void stopBakcgroundSound() {
		if (backgroundPlayer != null) {
			backgroundPlayer.stop();
			backgroundPlayer.release();
			backgroundPlayer = null;
		}
	}
}
