package talvanix.babyteacher;

import android.media.MediaPlayer;
import android.media.PlaybackParams;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Part of the host: a device's MediaPlayer reads the stream or file it is given; Robolectric's plays only media a
 * test has described to it. This shadow reads an http URL or a file path when it is set as the data source and
 * describes what it holds: MPEG-1 Layer III audio, with the duration its length and bit rate give. What it cannot
 * read, or cannot play, fails with an IOException, as preparing it would on a device. Like a device's, it answers
 * its playback params (normal speed and pitch), which Robolectric's leaves null.
 */
@Implements(MediaPlayer.class)
public class HostMediaPlayer extends ShadowMediaPlayer {
	/** kbit/s of MPEG-1 Layer III by the header's bitrate index */
	private static final int[] KBPS = { 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320 };

	@Implementation
	@Override
	protected void setDataSource(String path) throws IOException {
		DataSource source = DataSource.toDataSource(path);
		if (getMediaInfo(source) == null) {
			addMediaInfo(source, new MediaInfo(durationOf(read(path)), 0));
		}
		super.setDataSource(path);
	}

	@Implementation
	protected PlaybackParams getPlaybackParams() {
		return new PlaybackParams().setSpeed(1f).setPitch(1f);
	}

	private static byte[] read(String path) throws IOException {
		if (path.startsWith("http://") || path.startsWith("https://")) {
			try (InputStream in = new URL(path).openStream()) {
				return in.readAllBytes();
			}
		}
		return Files.readAllBytes(Paths.get(path));
	}

	/** milliseconds of an MPEG-1 Layer III stream: its length at the bit rate of its first frame */
	private static int durationOf(byte[] b) throws IOException {
		if (b.length < 4 || (b[0] & 0xff) != 0xff || (b[1] & 0xfe) != 0xfa) {
			throw new IOException("Prepare failed.: status=0x1 (no MPEG-1 Layer III audio)");
		}
		int index = (b[2] & 0xff) >> 4;
		if (index == 0 || index >= KBPS.length) {
			throw new IOException("Prepare failed.: status=0x1 (bad bit rate)");
		}
		return (int) (b.length * 8L / KBPS[index]);
	}
}
