package talvanix.babyteacher;

import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Part of the host: the device this app runs on has its external storage (the SD card) mounted;
 * Robolectric reports it removed unless told otherwise.
 */
@Implements(Environment.class)
public class MountedStorage extends ShadowEnvironment {

	@Implementation
	protected static String getExternalStorageState() {
		return Environment.MEDIA_MOUNTED;
	}
}
