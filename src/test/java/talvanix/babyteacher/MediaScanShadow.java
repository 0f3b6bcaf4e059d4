package talvanix.babyteacher;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaStore;

/**
 * Part of the host. For an app that targets API 29 or lower, a device hands a file: EXTRA_OUTPUT
 * (the camera intent) to the media provider's scan before starting the activity, and the intent then
 * carries the content: URI of that same file. Robolectric has no media provider, so MediaStore.scanFile
 * fails on its empty reply and the start throws; here the scan answers with a URI of the same file.
 */
@Implements(MediaStore.class)
public class MediaScanShadow extends ShadowMediaStore {
	@Implementation
	protected static Uri scanFile(ContentResolver resolver, File file) {
		return Uri.fromFile(file);
	}
}
