package talvanix.babyteacher;

import android.media.MediaPlayer;
import android.media.PlaybackParams;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Part of the host: a device's MediaPlayer answers its playback params (normal speed and pitch), which a player
 * changes one field at a time (the Vitamio stand-in's setPlaybackSpeed). Robolectric's MediaPlayer answers null.
 */
@Implements(MediaPlayer.class)
public class PlaybackParamsShadow extends ShadowMediaPlayer {

	@Implementation
	protected PlaybackParams getPlaybackParams() {
		return new PlaybackParams().setSpeed(1f).setPitch(1f);
	}
}
