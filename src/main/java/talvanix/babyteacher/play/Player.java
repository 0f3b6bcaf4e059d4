/*
 * Wraps one MediaPlayer that plays a URL, either from a local copy in the music directory or by
 * streaming while a copy downloads on a background thread. playUrl releases any old player, builds
 * a new one, shows the spinner and prepares it. onPrepared starts playback, hides the spinner and
 * starts progressTask, which sends the position to handler so the seek bar moves; dragging the bar
 * seeks the player. isauto and the spinner's visibility together refuse overlapping loads. Both
 * completion and a failed load call SetPlayover.platover, and stop releases the player, ends the
 * progress loop and stops the download.
 */
package talvanix.babyteacher.play;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import talvanix.babyteacher.util.FileUtils;
import talvanix.babyteacher.util.UtilAndroid;

//主要实现MediaPlayer的功能

public class Player implements MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnPreparedListener{
	/**
	 * Stays true from a started playUrl until pause, stop or a failed load, and blocks overlapping
	 * loads.
	 */
	private boolean isauto=false;
	//媒体播放
	public  MediaPlayer mediaPlayer;
	//媒体进度条
	private SeekBar seekBar;
	/**
	 * Handler() binds to the looper of the thread that constructs Player, so Player must be built
	 * on a thread with a looper, normally the UI thread. msg.what carries the progress value in
	 * seek-bar units.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			seekBar.setProgress(msg.what);
			seekBar.invalidate();
		}

	};
	private Context mContext;
	private RelativeLayout progressBar;

	public Player(SeekBar skbProgress, Context ctc, RelativeLayout prbarlt) {
		this.seekBar = skbProgress;
		mContext = ctc;
		progressBar = prbarlt;
	}

	private SetPlayover playovers;

	/**
	 * The cast happens here, so an argument that is not a SetPlayover throws ClassCastException at
	 * once.
	 */
	public void setPlayovers(Object playovers) {
		this.playovers = (SetPlayover) playovers;
	}

	//播放
	public void play() {
		mediaPlayer.start();
	}

	//播放Url
	public void playUrl(String  url) {
		try {
			// A visible spinner means an earlier prepare is still running.
			if(!isauto && progressBar.getVisibility()==View.GONE) {
				// Set before any other work so that a second call made during this load is
				// refused.
				isauto=true;
				if (mediaPlayer != null) {
					mediaPlayer.stop();
					mediaPlayer.release();
					mediaPlayer = null;
				}
				mediaPlayer = new MediaPlayer();
				// 设置播放的声音流类型为AudioManager.STREAM_MUSIC
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				// 设置一些监听器
				mediaPlayer.setOnBufferingUpdateListener(this);
				mediaPlayer.setOnPreparedListener(this);
				seekBar.setOnSeekBarChangeListener(new SeekBarChangeEvent());
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						// setPlayovers must have been called before a track ends.
						playovers.platover();
					}
				});
			
				mediaPlayer.reset();
				//判断是否有离线数据
				if (UtilAndroid.ishasMusivData(mContext, url)) {
					mediaPlayer.setDataSource(FileUtils.getStorageMusicDirectory()+url.substring(url.lastIndexOf('/') + 1));
				} else {
					mediaPlayer.setDataSource(url);
					// While streaming, the same file is also fetched into the music directory on a
					// separate thread.
					downFiles(url);
				}
				handler.post(new Runnable(){
					@Override
					public void run() {
						// Posted so that the view change runs on the handler's thread.
						progressBar.setVisibility(View.VISIBLE);
					}
				});
				// prepare() blocks until the source is ready; a source that cannot be opened
				// throws IOException into the cleanup below.
				mediaPlayer.prepare();// 准备播放
			}else{
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(mContext, "正在连接上一个资源，请稍后重新尝试；", Toast.LENGTH_SHORT).show();
					}
				});
			}
			

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// 连不上或不能播放：放掉这个播放器、藏起等待圈、行恢复播放图标，之后的 playUrl 照常进行
			isauto=false;
			mediaPlayer.release();
			mediaPlayer = null;
			handler.post(new Runnable(){
				@Override
				public void run() {
					progressBar.setVisibility(View.GONE);
					playovers.platover();
				}
			});
		}

	}

	// 暂停
	public void pause() {
		// Clearing isauto lets the next playUrl start a new load.
		isauto=false;
		mediaPlayer.pause();
	}

	// 停止
	public void stop() {
		if (mediaPlayer != null) {
			isauto=false;
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
			// Ends the once-a-second progress loop and any running download.
			handler.removeCallbacks(progressTask);
			exit();
		}
	}
	//恢复
	public void strat() {
		if (mediaPlayer != null) {
			isauto=true;
			mediaPlayer.start();
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer arg0, int bufferingProgress) {
	}

	@Override
	public void onPrepared(MediaPlayer play) {
		play.start();
		// Removing before posting keeps a single progress loop when a new player is prepared.
		handler.removeCallbacks(progressTask);
		handler.post(progressTask);
		handler.post(new Runnable(){
			@Override
			public void run() {
				// This clears one half of the playUrl gate; isauto stays true until pause or stop.
				progressBar.setVisibility(View.GONE);
			}
		});
		Log.e("mediaPlayer", "onPrepared");
	}
	/**
	 * 从 onPrepared 起每秒把播放位置按进度条的刻度发给 handler；拖动中不发，stop() 后停止
	 */
	private Runnable progressTask = new Runnable() {
		@Override
		public void run() {
			if (mediaPlayer != null) {
				if (!seekBar.isPressed() && mediaPlayer.getDuration() > 0) {
					// Widened to long before multiplying to avoid int overflow, e.g. max 1000,
					// position 120000 ms, duration 240000 ms gives 1000*120000/240000 = 500.
					handler.sendEmptyMessage((int) ((long) seekBar.getMax() * mediaPlayer.getCurrentPosition() / mediaPlayer.getDuration()));
				}
				// Reschedules itself while a player exists; once stop sets mediaPlayer to null,
				// the loop ends by itself.
				handler.postDelayed(this, 1000);
			}
		}
	};

	// 把文件下载到音乐目录
	private void downFiles(String url) {
		String fileName = url.substring(url.lastIndexOf('/') + 1);
		try {
			// Only the name part is encoded, e.g. "my song.mp3" becomes "my+song.mp3" and the
			// directory part of the URL is kept as it is.
			fileName = URLEncoder.encode(fileName, "UTF-8");
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}
		url = url.substring(0, url.lastIndexOf("/") + 1) + fileName;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File savDir = new File(FileUtils.getStorageMusicDirectory());
			// 新开始下载
			download(url, savDir);
		} else {
			Toast.makeText(mContext, "无sd卡", Toast.LENGTH_LONG).show();
		}
	}

	// 定义下载一个文件的任务
	private DownloadTask task;

	// 退出下载任务
	private void exit() {
		if (task != null)
			task.exit();
	}

	private void download(String path, File saveDir) {
		// Each call replaces task, so exit() can only reach the most recent download.
		task = new DownloadTask(path, saveDir);
		new Thread(task).start();

	}

	// 下载一个文件的任务

	private final class DownloadTask implements Runnable {

		private String path;
		private File saveDir;
		private FileDownloader loader;
		DownloadProgressListener downloadProgressListener = new DownloadProgressListener() {

			@Override
			public void onDownloadSize(int size) {
			}
		};

		public DownloadTask(String path, File saveDir) {
			this.path = path;
			this.saveDir = saveDir;
		}

		/**
		 * 退出下载
		 */
		public void exit() {
			if (loader != null)
				loader.exit();
		}

		public void run() {
			try {
				loader = new FileDownloader(mContext, path, saveDir, 3);
				seekBar.setMax(loader.getFileSize());
				loader.download(downloadProgressListener);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public interface SetPlayover {
		public void platover();
	}

	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
		int progress;

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// The value is only stored here; the player seeks once, when the drag ends.
			this.progress = progress;
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// 进度条的刻度换算成毫秒；播放器已停止或没能打开时不跳
			if (mediaPlayer != null)
				mediaPlayer.seekTo((int) ((long) progress * mediaPlayer.getDuration() / seekBar.getMax()));
		}
	}
}
