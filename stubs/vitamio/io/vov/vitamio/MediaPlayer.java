// A small stand-in for the Vitamio library, written for this project: it holds only what the app calls.
package io.vov.vitamio;

/**
 * 包装 Android 的 MediaPlayer
 */
public class MediaPlayer {
	/** 与 android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START 相同 */
	public static final int MEDIA_INFO_BUFFERING_START = 701;
	/** 与 android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END 相同 */
	public static final int MEDIA_INFO_BUFFERING_END = 702;
	/** 下载速率变化，extra 为 kb/s；Android 的播放器不发这个 */
	public static final int MEDIA_INFO_DOWNLOAD_RATE_CHANGED = 901;

	private android.media.MediaPlayer mp;

	public MediaPlayer(android.media.MediaPlayer mp) {
		this.mp = mp;
	}

	/** 设置播放速度，1.0f 为正常速度 */
	public void setPlaybackSpeed(float speed) {
		mp.setPlaybackParams(mp.getPlaybackParams().setSpeed(speed));
	}

	public interface OnInfoListener {
		boolean onInfo(MediaPlayer mp, int what, int extra);
	}

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(MediaPlayer mp, int percent);
	}

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}
}
