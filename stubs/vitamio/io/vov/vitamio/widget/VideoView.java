// A small stand-in for the Vitamio library, written for this project: it holds only what the app calls.
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;

import io.vov.vitamio.MediaPlayer;

/**
 * Android 自带的 VideoView，监听器换成 Vitamio 的类型；
 * setMediaController(MediaController) 直接继承(MediaController 是 Android 控制条的子类)
 */
public class VideoView extends android.widget.VideoView {
	private MediaPlayer.OnPreparedListener mOnPreparedListener;
	private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
	private int mBufferPercent;

	public VideoView(Context context) {
		super(context);
		init();
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		super.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(android.media.MediaPlayer mp) {
				// Android 的 VideoView 不转发缓冲进度，在准备好的播放器上自己登记
				mBufferPercent = 0;
				mp.setOnBufferingUpdateListener(new android.media.MediaPlayer.OnBufferingUpdateListener() {
					@Override
					public void onBufferingUpdate(android.media.MediaPlayer mp, int percent) {
						mBufferPercent = percent;
						if (mOnBufferingUpdateListener != null) {
							mOnBufferingUpdateListener.onBufferingUpdate(new MediaPlayer(mp), percent);
						}
					}
				});
				if (mOnPreparedListener != null) {
					// Each callback here hands listeners a new wrapper around the Android player,
					// unlike Vitamio, which passes its one MediaPlayer, so listeners should not
					// keep or compare the instance they get.
					mOnPreparedListener.onPrepared(new MediaPlayer(mp));
				}
			}
		});
	}

	/** 上面的登记替换了 VideoView 自己的缓冲监听，控制条的缓冲进度从这里取 */
	@Override
	public int getBufferPercentage() {
		return mBufferPercent;
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
		mOnBufferingUpdateListener = l;
	}

	public void setOnInfoListener(final MediaPlayer.OnInfoListener l) {
		super.setOnInfoListener(new android.media.MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
				return l.onInfo(new MediaPlayer(mp), what, extra);
			}
		});
	}
}
