/*
 * Keeps short clips loaded in a four-stream SoundPool on the music stream, mapping caller-chosen
 * indices to pool sound IDs. initSounds must run before addSound or playSound, and an index must
 * have been added before it is played.
 */
package devsmart2.quantapet;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

/**
 * Short sounds kept loaded in a SoundPool, played by the index they were added under.
 */
public class SoundEffects {

	private SoundPool mSoundPool;
	private HashMap<Integer, Integer> mSoundPoolMap;
	private AudioManager mAudioManager;
	private Context mContext;

	public void initSounds(Context context) {
		mContext = context;
		mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		mSoundPoolMap = new HashMap<Integer, Integer>();
		mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	public void addSound(int index, int soundId) {
		mSoundPoolMap.put(index, mSoundPool.load(mContext, soundId, 1));
	}

	public void playSound(int index) {
		// The clip plays at the music stream's current share of its maximum, on both channels; for
		// example, level 5 of 15 gives 0.33.
		float volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
				/ (float) mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		mSoundPool.play(mSoundPoolMap.get(index), volume, volume, 1, 0, 1f);
	}
}
