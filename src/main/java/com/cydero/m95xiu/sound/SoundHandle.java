/*
 * Pairs a SoundPool with one loaded sound id, so callers can play the sound by giving only a
 * volume.
 */
package com.cydero.m95xiu.sound;

import android.media.SoundPool;

/**
 * One loaded sound (gift animation audio, car sound, "gs_02"...), kept by name in
 * LokApp.AppManager.getSoundMap(). The volume given to play is in percent.
 */
public class SoundHandle {

	private SoundPool soundPool;
	private int soundId;

	public SoundHandle(SoundPool soundPool, int soundId) {
		this.soundPool = soundPool;
		this.soundId = soundId;
	}

	public void play(float volume) {
		// Converts percent to the range 0 to 1, capped at 1: 50 gives 0.5 and 150 gives 1.
		float v = Math.min(volume / 100F, 1F);
		soundPool.play(soundId, v, v, 1, 0, 1F);
	}
}
