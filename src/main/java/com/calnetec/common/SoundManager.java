/*
 * Loads seven sound effects into one static SoundPool when constructed; soundPlay then plays one
 * by its index at full volume, once, at normal rate. An instance must be built before soundPlay is
 * called.
 */
package com.calnetec.common;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import til.KebiKizContents.R;

public class SoundManager {
	Context mContext;
	private static SoundPool sp;
	private static int[] soundIdxs;

	public SoundManager(Context context) {
		mContext = context;

		// One stream only: starting a sound while another plays stops the older one.
		sp = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		soundIdxs = new int[7];

		soundIdxs[0] = sp.load(mContext, R.raw.effect1, 1);
		soundIdxs[1] = sp.load(mContext, R.raw.effect2, 1);
		soundIdxs[2] = sp.load(mContext, R.raw.effect3, 1);
		soundIdxs[3] = sp.load(mContext, R.raw.effect4, 1);
		soundIdxs[4] = sp.load(mContext, R.raw.effect5, 1);
		soundIdxs[5] = sp.load(mContext, R.raw.effect6, 1);
		soundIdxs[6] = sp.load(mContext, R.raw.effect7, 1);
	}

	public static void soundPlay(int _index) {
		// _index must be 0 to 6; loading is asynchronous, so a play right after construction may
		// be silent.
		sp.play(soundIdxs[_index], 1, 1, 0, 0, 1);
	}
}
