package talvanix.babyteacher;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.Stack;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.ralnonia.ui.R;

import schoolserver.SchoolServer;
import talvanix.babyteacher.base.ScreenManger;
import talvanix.babyteacher.main.LoginActivity;
import talvanix.babyteacher.main.MainActivity;
import talvanix.babyteacher.util.FileUtils;
import talvanix.babyteacher.value.GlobalVar;

/** Base of the app's tests: a fresh server and app state, and the steps a user takes. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void freshState() {
		// a fresh phone: the app took its storage root once, so the files earlier tests left there go
		delete(new File(FileUtils.mSdRootPath));
		SchoolServer.start();
		SchoolServer.reset();
		// a fresh process: no screens left on the stack by earlier tests
		ReflectionHelpers.setStaticField(ScreenManger.class, "activitystack", new Stack<Activity>());
		GlobalVar.isLoginOut = false;
		GlobalVar.firstLogin = true;
		GlobalVar.hasNewMsg = false;
		GlobalVar.hasNewJysc = false;
	}

	protected static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds; replies arrive from the request threads. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		return controller.setup().get();
	}

	/** Starts the screen the given one asked for, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no screen started from " + from, intent != null);
		assertTrue("started " + intent.getComponent(), intent.getComponent().getClassName().equals(type.getName()));
		return launch(type, intent);
	}

	/** The launcher, answered by the server, up to its login form. */
	protected static LoginActivity loginForm() {
		LoginActivity login = launch(LoginActivity.class, null);
		waitFor("login form", () -> login.findViewById(R.id.login_text_layout_input) != null
				&& login.findViewById(R.id.home_welcome).getVisibility() == View.GONE);
		return login;
	}

	/** Logs in through the login form and opens the home the login screen starts. */
	protected static MainActivity login(String account, String password) {
		LoginActivity login = loginForm();
		type(login, R.id.login_username, account);
		type(login, R.id.login_password, password);
		click(login, R.id.login_enter);
		waitFor("home", () -> shadowOf(login).peekNextStartedActivity() != null);
		MainActivity home = next(login, MainActivity.class);
		waitFor("welcome", () -> home.findViewById(R.id.home_welcome).getVisibility() == View.GONE);
		return home;
	}

	/** Clicks a button of a dialog screen and hands its result back to the screen that asked for it. */
	protected static void answer(Activity from, Activity dialog, int button) {
		click(dialog, button);
		shadowOf(from).receiveResult(dialog.getIntent(), shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void type(Activity a, int id, String value) {
		((TextView) a.findViewById(id)).setText(value);
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertTrue("no view " + id, v != null);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
