package talvanix.babyteacher;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Environment;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Part of the host: where Robolectric differs from a device running this app, these shadows make it
 * behave as the device does.
 *
 * Robolectric's own shadows of TabActivity, ActivityGroup, TabHost and its TabSpec keep a
 * TabHost of their own and start no tab content, and it cannot launch activities embedded in an
 * ActivityGroup. These shadows let the framework's real TabActivity and TabHost run, and build each
 * tab's activity with an ActivityController: the tab that is left is paused and the one shown again
 * is resumed.
 */
public final class HostShadows {

	private HostShadows() {
	}

	/**
	 * A device lets an app that targets API 20 or lower start and stop services by an implicit
	 * intent (it only logs a warning); Robolectric refuses such intents whatever the target.
	 */
	@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
	public static class LegacyServiceIntents extends ShadowContextImpl {
		@Implementation
		@Override
		protected void validateServiceIntent(Intent service) {
			if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion > 20) {
				super.validateServiceIntent(service);
			}
		}
	}

	/**
	 * A device has its external storage mounted from the start, before the Application is created;
	 * the app keeps its files and image cache there.
	 */
	@Implements(Environment.class)
	public static class MountedStorage extends ShadowEnvironment {
		@Implementation
		protected static String getExternalStorageState() {
			return Environment.MEDIA_MOUNTED;
		}
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivity {
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(LocalActivityManager.class)
	public static class EmbeddedActivities {
		private final Map<String, ActivityController<? extends Activity>> activities = new HashMap<>();
		private String currentId;

		@Implementation
		protected Window startActivity(String id, Intent intent) {
			ActivityController<? extends Activity> current = activities.get(currentId);
			if (current != null && !id.equals(currentId)) {
				current.pause();
			}
			ActivityController<? extends Activity> controller = activities.get(id);
			if (controller == null) {
				controller = Robolectric.buildActivity(activityClass(intent), intent).create().start().postCreate(null).resume();
				activities.put(id, controller);
			} else if (!id.equals(currentId)) {
				controller.resume();
			}
			currentId = id;
			return controller.get().getWindow();
		}

		@Implementation
		protected Activity getActivity(String id) {
			ActivityController<? extends Activity> controller = activities.get(id);
			return controller == null ? null : controller.get();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return getActivity(currentId);
		}

		@Implementation
		protected String getCurrentId() {
			return currentId;
		}

		@SuppressWarnings("unchecked")
		private static Class<? extends Activity> activityClass(Intent intent) {
			try {
				return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			} catch (ClassNotFoundException e) {
				throw new IllegalArgumentException(e);
			}
		}
	}
}
