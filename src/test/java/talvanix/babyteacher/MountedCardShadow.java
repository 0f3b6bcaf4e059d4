package talvanix.babyteacher;

import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Part of the host. The app runs on a device with its storage card mounted; Robolectric reports
 * the external storage as removed unless told otherwise, and the screens that scan the card for
 * pictures then refuse to open.
 */
@Implements(Environment.class)
public class MountedCardShadow extends ShadowEnvironment {

	@Implementation
	protected static String getExternalStorageState() {
		return Environment.MEDIA_MOUNTED;
	}
}
