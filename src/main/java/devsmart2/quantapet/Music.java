/*
 * Wraps one MediaPlayer for background music: load creates the player from a resource, releasing
 * any earlier one, and the other calls act on that player. Only load and stop check for a missing
 * player, so load must come before play, pause, setVolume or release.
 */
package devsmart2.quantapet;

import android.content.Context;
import android.media.MediaPlayer;

public class Music {
	public MediaPlayer mMediaPlayer;
	public boolean mloop = true;
	private Context mContext;

	public Music(Context context) {
		mContext = context;
	}

	public void load(int resourceid) {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
		}
		mMediaPlayer = MediaPlayer.create(mContext, resourceid);
	}

	public void release() {
		mMediaPlayer.release();
	}

	public void play() {
		if (!mMediaPlayer.isPlaying()) {
			mMediaPlayer.start();
			// Looping follows mloop as it is when playback starts.
			mMediaPlayer.setLooping(mloop);
		}
	}

	public void pause() {
		if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
		}
	}

	public void setVolume(float volume) {
		mMediaPlayer.setVolume(volume, volume);
	}

	public void stop() {
		if (mMediaPlayer != null) {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
		}
	}
}
