package talvanix.babyteacher;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaStore;

/**
 * Part of the host: on a device the media provider scans a file an app names for the camera
 * (Intent.migrateExtraStreamToClipData, for apps that target API 29 or lower) and answers with its
 * uri. Robolectric has no media provider, so the call got no answer and starting the camera threw;
 * here the scanned file keeps its own uri.
 */
@Implements(MediaStore.class)
public class HostMediaStore extends ShadowMediaStore {

	@Implementation
	protected static Uri scanFile(ContentResolver resolver, File file) {
		return Uri.fromFile(file);
	}
}
