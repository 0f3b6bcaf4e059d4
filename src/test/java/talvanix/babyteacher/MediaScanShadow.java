package talvanix.babyteacher;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaStore;

/**
 * Part of the host. An app that targets API 29 or lower may hand the camera a file: uri in
 * EXTRA_OUTPUT; when the intent starts, the framework has the media provider scan that file and
 * passes its content: uri on, and the camera's picture lands in the same file. Robolectric has no
 * media provider, so the scan's reply is null and starting the camera throws. Here the scan answers
 * with the file's own uri, so the camera gets that file, where the picture lands on a device too.
 */
@Implements(MediaStore.class)
public class MediaScanShadow extends ShadowMediaStore {

	@Implementation
	protected static Uri scanFile(ContentResolver resolver, File file) {
		return Uri.fromFile(file);
	}
}
