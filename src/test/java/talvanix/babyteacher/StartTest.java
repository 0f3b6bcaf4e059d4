/*
 * Checks what the launcher activity does at start when its version check against the SchoolServer
 * release finds nothing newer, offers an update, or fails. The login form is recognised by
 * home_welcome turning GONE. The tests wait for that because the check replies asynchronously. The
 * update tests raise the release version to 9.0 so it counts as newer. They then follow the update
 * dialog's buttons to the download, the installer or the form.
 */
package talvanix.babyteacher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.ralnonia.ui.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import schoolserver.SchoolServer;
import talvanix.babyteacher.base.DownloadHandler;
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
		// The download target is deleted first, so the byte comparison below sees only this run's
		// download.
		File apk = new File(FileUtils.getAppStorageDirectory() + "RalnoNia_android_tmp.apk");
		apk.delete();
		LoginActivity login = launch(LoginActivity.class, null);
		waitFor("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(SchoolServer.data().release.updatelog,
				((TextView) dlg.getWindow().findViewById(R.id.dlg_messagebox_nr)).getText().toString());

		// Confirming the dialog starts the download, and the installer intent follows once the
		// download completes.
		dlg.getWindow().findViewById(R.id.dlg_messagebox_sure).performClick();
		waitFor("install", () -> shadowOf(login).peekNextStartedActivity() != null);
		Intent install = shadowOf(login).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file on disk must match the server's package byte for byte.
		assertArrayEquals(SchoolServer.data().files.get(SchoolServer.data().release.apk), Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void laterUpdateLeadsToTheLoginForm() {
		SchoolServer.data().release.version = "9.0";
		LoginActivity login = launch(LoginActivity.class, null);
		waitFor("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Cancelling skips the download, and the form appears.
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.dlg_messagebox_cancel).performClick();
		waitFor("login form", () -> login.findViewById(R.id.home_welcome).getVisibility() == View.GONE);
	}

	@Test
	public void wifiOnlyTabletShowsTheLoginForm() {
		// no mobile radio: the system knows no mobile network at all
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ShadowConnectivityManager cm = shadowOf(
				(ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE));
		// TYPE_MOBILE maps to null, so the start must not depend on any mobile network's info.
		cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		cm.setActiveNetworkInfo(wifi);
		LoginActivity login = launch(LoginActivity.class, null);
		waitFor("login form", () -> login.findViewById(R.id.home_welcome).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_enter).getVisibility());
	}

	@Test
	public void updateWhosePackageIsMissingClosesTheProgressAndSaysSo() {
		SchoolServer.data().release.version = "9.0";
		// Removing the package file makes the download fail after the dialog is confirmed.
		SchoolServer.data().files.remove(SchoolServer.data().release.apk);
		LoginActivity login = launch(LoginActivity.class, null);
		waitFor("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.dlg_messagebox_sure).performClick();
		waitFor("the failure", () -> "下载失败，请检查网络".equals(toast()));
		Dialog progress = ShadowDialog.getLatestDialog();
		// The latest dialog is the download progress dialog, which must be closed, and no
		// installer may have been started.
		assertEquals(DownloadHandler.DownloadDialog.class, progress.getClass());
		assertEquals(false, progress.isShowing());
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void failedVersionCheckStillLeadsToTheLoginForm() {
		SchoolServer.data().release = null; // the server fails the check
		LoginActivity login = launch(LoginActivity.class, null);
		waitFor("login form", () -> login.findViewById(R.id.home_welcome).getVisibility() == View.GONE);
		// The input layout becomes visible even though the version check got no answer.
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_text_layout_input).getVisibility());
	}
}
