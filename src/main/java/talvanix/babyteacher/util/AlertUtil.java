/*
 * Shows a long-lasting toast with the given text in the given context.
 */
package talvanix.babyteacher.util;

import android.content.Context;
import android.widget.Toast;

public class AlertUtil {
	public static void showToast(Context context, String hint) {
		Toast.makeText(context, hint, Toast.LENGTH_LONG).show();
	}

}
