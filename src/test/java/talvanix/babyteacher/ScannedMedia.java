package talvanix.babyteacher;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaStore;

/**
 * Part of the host: when an app that targets an old SDK hands the camera a file:// output, the device's
 * media provider scans the file and gives back a uri that writes to that same file; Robolectric has no
 * media provider, and the scan fails inside startActivityForResult. Here the scan gives back the file's
 * own uri.
 */
@Implements(MediaStore.class)
public class ScannedMedia extends ShadowMediaStore {

	@Implementation
	protected static Uri scanFile(ContentResolver resolver, File file) {
		return Uri.fromFile(file);
	}
}
