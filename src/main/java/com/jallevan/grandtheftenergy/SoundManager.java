/*
 * Plays a three-part sound: a start clip, then two copies of a loop clip alternated by a
 * Handler-driven LoopTask, then an end clip. initSounds loads one of two groups and their delays.
 * startSoundTask plays the start clip and schedules the loop after startDelay. notifyEnd either
 * cuts straight to the end clip or tells LoopTask to play it on its next tick.
 */
package com.jallevan.grandtheftenergy;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;

public class SoundManager {

	private Context mContext;

	private long startDelay;
	private long loopDelay;
	/**
	 * Subtracted from each delay, so the next clip starts 300 ms before the previous one's nominal
	 * end.
	 */
	private long subDelay = 300;
	private Handler loopSoundH;
	private LoopTask loopTask;

	public boolean isStartPlaying;
	public boolean isSpitSoundsInit;
	public boolean isSuckSoundsInit;

	private MediaPlayer[] sounds;

	public static final int SPIT = 0;
	public static final int SUCK = 1;

	public SoundManager(Context context) {
		mContext = context;
		sounds = new MediaPlayer[4];

		loopSoundH = new Handler();
		loopTask = new LoopTask();
	}

	public void initSounds(int soundGroup) {
		switch (soundGroup) {
		case SPIT:
			if (!isSpitSoundsInit) {
				// For example, the start delay is 7009 - 300 = 6709 ms and the loop delay is 707 -
				// 300 = 407 ms.
				startDelay = 7009 - subDelay;
				loopDelay = 707 - subDelay;

				// Only one group is loaded at a time; both flags are cleared, so switching back
				// reloads.
				releaseAllSounds();

				isSpitSoundsInit = true;
				sounds[0] = MediaPlayer.create(mContext, R.raw.spit_start);
				sounds[1] = MediaPlayer.create(mContext, R.raw.spit_loop);
				// Two players of one clip let a loop start while the other copy is still playing
				// its last 300 ms.
				sounds[2] = MediaPlayer.create(mContext, R.raw.spit_loop);
				sounds[3] = MediaPlayer.create(mContext, R.raw.spit_end);
			}
			break;
		case SUCK:
			if (!isSuckSoundsInit) {
				startDelay = 121374 - subDelay;
				loopDelay = 434 - subDelay;

				releaseAllSounds();

				isSuckSoundsInit = true;
				sounds[0] = MediaPlayer.create(mContext, R.raw.sos_start);
				sounds[1] = MediaPlayer.create(mContext, R.raw.sos_loop);
				sounds[2] = MediaPlayer.create(mContext, R.raw.sos_loop);
				sounds[3] = MediaPlayer.create(mContext, R.raw.sos_end);
			}
			break;
		default:
			break;
		}
	}

	public void releaseAllSounds() {
		isSpitSoundsInit = false;
		isSuckSoundsInit = false;

		if (sounds[0] != null) {
			for (int i = 0; i < sounds.length; i++) {
				sounds[i].stop();
				sounds[i].release();
				sounds[i] = null;
			}
		}
	}

	private void resetSound(MediaPlayer mp) {
		if (mp != null) {
			if (mp.isPlaying()) {
				mp.pause();
			}
			mp.seekTo(0);
		}
	}

	public void stopSoundTask() {
		loopSoundH.removeCallbacks(loopTask);
		// Resetting to 1 makes the next start begin with the first loop player rather than the end
		// clip.
		loopTask.currSound = 1;
		resetSound(sounds[0]);
		resetSound(sounds[1]);
		resetSound(sounds[2]);
		resetSound(sounds[3]);
	}

	public void startSoundTask() {
		// Stopping first cancels any pending tick, so a restart never runs two loop chains.
		stopSoundTask();
		if (sounds[0] != null) {
			isStartPlaying = true;
			sounds[0].start();
			loopSoundH.postDelayed(loopTask, startDelay);
		}
	}

	public void onDestroy() {
		stopSoundTask();
		releaseAllSounds();
		sounds = null;
	}

	// Alternates the two loop players; currSound 3 means the end sound is due.
	private class LoopTask implements Runnable {

		public int currSound = 1;

		@Override
		public void run() {
			isStartPlaying = false;
			sounds[currSound].seekTo(0);
			sounds[currSound].start();

			switch (currSound) {
			case 1:
				currSound = 2;
				break;
			case 2:
				currSound = 1;
				break;
			default:
				loopSoundH.removeCallbacks(this);
				sounds[3].seekTo(0);
				sounds[3].start();
				currSound = 1;
				return;
			}

			loopSoundH.postDelayed(this, loopDelay);
		}
	}

	public void notifyEnd() {
		// While the start clip is still playing, no loop has been scheduled, so the end clip plays
		// at once.
		if (isStartPlaying) {
			loopSoundH.removeCallbacks(loopTask);
			resetSound(sounds[0]);
			sounds[3].seekTo(0);
			sounds[3].start();
		} else {
			// The loop plays one more tick, then the default branch plays the end clip and stops
			// rescheduling.
			loopTask.currSound = 3;
		}
	}
}
