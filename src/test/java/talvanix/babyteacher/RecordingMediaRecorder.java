package talvanix.babyteacher;

import android.media.MediaRecorder;
import android.os.SystemClock;

import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * Part of the host: a device's MediaRecorder writes what the microphone hears into the output file;
 * Robolectric's only keeps its state. This one writes an AMR-NB file (the "#!AMR\n" header, then one
 * silent 12.2 kbit/s frame per 20 ms recorded) to the output path when the recording stops.
 */
@Implements(MediaRecorder.class)
public class RecordingMediaRecorder extends ShadowMediaRecorder {
	private long started;

	@Implementation
	@Override
	protected void start() {
		super.start();
		started = SystemClock.elapsedRealtime();
	}

	@Implementation
	@Override
	protected void stop() {
		super.stop();
		int frames = (int) ((SystemClock.elapsedRealtime() - started) / 20);
		try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
			out.write("#!AMR\n".getBytes("US-ASCII"));
			byte[] frame = new byte[32];
			frame[0] = 0x3c;
			for (int i = 0; i < frames; i++) {
				out.write(frame);
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
