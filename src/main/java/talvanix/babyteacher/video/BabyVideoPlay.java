/*
 * Plays the video named by the "videopath" intent extra in a Vitamio VideoView and shows buffering
 * progress while it loads. onCreate checks the Vitamio libraries, binds the views and hands the
 * path to initPlayVideo, which parses it into a Uri and registers this activity as the info and
 * buffering listener. From then on the player's callbacks drive the screen. A buffering start
 * pauses playback and shows the progress bar and the two rate labels. A buffering end resumes
 * playback and hides them, and rate and percentage updates fill the labels in.
 */
package talvanix.babyteacher.video;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralnonia.ui.R;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

public class BabyVideoPlay extends Activity implements
		MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener {

	private VideoView mVideoView;
	private TextView downloadRateView, loadRateView;
	private ProgressBar pb;
	private String path;
	private Uri uri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the check returns false nothing after it runs, so no layout, views or playback are
		// set up.
		if (!LibsChecker.checkVitamioLibs(this))
			return;
		setContentView(R.layout.videobuffer);
		initView();
		path = getIntent().getStringExtra("videopath");
		initPlayVideo(path);
	}

	private void initView() {
		mVideoView = (VideoView) findViewById(R.id.buffer);
		pb = (ProgressBar) findViewById(R.id.probar);

		downloadRateView = (TextView) findViewById(R.id.download_rate);
		loadRateView = (TextView) findViewById(R.id.load_rate);

	}

	private void initPlayVideo(String vidoeFileUrl) {
		uri = Uri.parse(vidoeFileUrl);
		mVideoView.setVideoURI(uri);
		mVideoView.setMediaController(new MediaController(this));
		mVideoView.requestFocus();
		mVideoView.setOnInfoListener(this);
		mVideoView.setOnBufferingUpdateListener(this);
		mVideoView
				.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					// 对媒体资源进行设置
					public void onPrepared(MediaPlayer mediaPlayer) {
						// 设置播放速度
						 mediaPlayer.setPlaybackSpeed(1.0f);
					}
				});
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// The percentage is shown bare, for example 45 becomes "45%".
		loadRateView.setText(percent + "%");
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		switch (what) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			// The overlay appears only if the video was playing, so a buffering start before
			// playback begins leaves the screen unchanged.
			if (mVideoView.isPlaying()) {
				mVideoView.pause();
				pb.setVisibility(View.VISIBLE);
				// Both labels are emptied first so rates from an earlier stall are not shown
				// again.
				downloadRateView.setText("");
				loadRateView.setText("");
				downloadRateView.setVisibility(View.VISIBLE);
				loadRateView.setVisibility(View.VISIBLE);
			}
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			mVideoView.start();
			pb.setVisibility(View.GONE);
			downloadRateView.setVisibility(View.GONE);
			loadRateView.setVisibility(View.GONE);
			break;
		case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
			// extra carries the rate, so 120 is shown as "120kb/s  ".
			downloadRateView.setText("" + extra + "kb/s" + "  ");

			break;
		}

		// Every info event is reported as handled, including the kinds not switched on above.
		return true;
	}

}
