/*
 * Wraps one MediaRecorder for AMR-NB voice recording. start creates and starts it, getAmplitude
 * reads its level, and stop releases it; a null mRecorder means idle.
 */
package talvanix.babyteacher.util;

import android.media.MediaRecorder;

import java.io.IOException;

/**
 * 录音工具：用麦克风录制AMR(.amr)文件，并提供当前音量
 */
public class SoundMeter {
	private MediaRecorder mRecorder = null;

	/**
	 * 开始录音，保存到 absPath(目录由调用者创建)
	 */
	public void start(String absPath) {
		// A second start while recording is ignored, so the first file keeps recording.
		if (mRecorder != null) {
			return;
		}
		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mRecorder.setOutputFile(absPath);
		try {
			mRecorder.prepare();
			mRecorder.start();
		} catch (IOException e) {
			e.printStackTrace();
			// On prepare failure the recorder is released and cleared, so getAmplitude returns 0
			// and stop does nothing.
			mRecorder.release();
			mRecorder = null;
		}
	}

	/**
	 * 停止录音并释放
	 */
	public void stop() {
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (RuntimeException e) {
				// 刚开始就停止时没有录到数据，stop会抛异常
				e.printStackTrace();
			}
			mRecorder.release();
			mRecorder = null;
		}
	}

	/**
	 * 当前音量：最大振幅/2700，没有录音时为0
	 */
	public double getAmplitude() {
		if (mRecorder != null) {
			return mRecorder.getMaxAmplitude() / 2700.0;
		}
		return 0;
	}
}
