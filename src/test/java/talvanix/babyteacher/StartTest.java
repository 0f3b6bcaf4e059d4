package talvanix.babyteacher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ralnonia.ui.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import schoolserver.SchoolServer;
import talvanix.babyteacher.main.LoginActivity;
import talvanix.babyteacher.util.FileUtils;

public class StartTest extends AppTest {

	@Test
	public void startWithoutNewerReleaseShowsTheLoginForm() {
		LoginActivity login = launch(LoginActivity.class, null);
		waitFor("login form", () -> login.findViewById(R.id.home_welcome).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_enter).getVisibility());
	}

	@Test
	public void newerReleaseOffersTheUpdateAndDownloadsIt() throws Exception {
		SchoolServer.data().release.version = "9.0";
		File apk = new File(FileUtils.getAppStorageDirectory() + "RalnoNia_android_tmp.apk");
		apk.delete();
		LoginActivity login = launch(LoginActivity.class, null);
		waitFor("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(SchoolServer.data().release.updatelog,
				((TextView) dlg.getWindow().findViewById(R.id.dlg_messagebox_nr)).getText().toString());

		dlg.getWindow().findViewById(R.id.dlg_messagebox_sure).performClick();
		waitFor("install", () -> shadowOf(login).peekNextStartedActivity() != null);
		Intent install = shadowOf(login).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(SchoolServer.data().files.get(SchoolServer.data().release.apk), Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void laterUpdateLeadsToTheLoginForm() {
		SchoolServer.data().release.version = "9.0";
		LoginActivity login = launch(LoginActivity.class, null);
		waitFor("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.dlg_messagebox_cancel).performClick();
		waitFor("login form", () -> login.findViewById(R.id.home_welcome).getVisibility() == View.GONE);
	}

	@Test
	public void failedVersionCheckStillLeadsToTheLoginForm() {
		SchoolServer.data().release = null; // the server fails the check
		LoginActivity login = launch(LoginActivity.class, null);
		waitFor("login form", () -> login.findViewById(R.id.home_welcome).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_text_layout_input).getVisibility());
	}
}
