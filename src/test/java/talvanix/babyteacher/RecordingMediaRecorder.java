package talvanix.babyteacher;

import android.media.MediaRecorder;
import android.os.SystemClock;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * Part of the host: a device's MediaRecorder writes what the microphone takes in to its output file; Robolectric's
 * writes nothing. This one writes an AMR-NB file (the format util.SoundMeter asks for) of silent frames, one per
 * 20 ms that the recording lasted on the clock.
 */
@Implements(MediaRecorder.class)
public class RecordingMediaRecorder extends ShadowMediaRecorder {
	private long started;

	@Implementation
	@Override
	protected void start() {
		super.start();
		started = SystemClock.uptimeMillis();
	}

	@Implementation
	@Override
	protected void stop() {
		super.stop();
		byte[] frame = new byte[32];
		frame[0] = 0x3c; // mode 7 (12.2 kbit/s), quality bit set
		try (OutputStream out = new FileOutputStream(getOutputPath())) {
			out.write("#!AMR\n".getBytes(StandardCharsets.US_ASCII));
			for (long t = started; t + 20 <= SystemClock.uptimeMillis(); t += 20) {
				out.write(frame);
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
