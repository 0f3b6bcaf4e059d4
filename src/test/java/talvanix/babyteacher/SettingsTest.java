/*
 * Exercises the personal settings screen reached from the More tab. It covers profile edits, the
 * password screen, and head photos from the camera and the gallery. It also covers the version
 * check and the service phone and web links. settings() logs in and keeps the home in the home
 * field, which the camera test uses to show the feed while settings stays open. Each save is
 * checked in the SchoolServer data, in the userprofile of the stored login data, and in the last
 * broadcast the app sent. Helpers write real JPEG files, fetch served files over HTTP and read the
 * latest dialog's text.
 */
package talvanix.babyteacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralnonia.ui.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import schoolserver.Data;
import schoolserver.SchoolServer;
import talvanix.babyteacher.base.DlgActionPic;
import talvanix.babyteacher.base.DlgInputText;
import talvanix.babyteacher.dto.JydtInfoDTO;
import talvanix.babyteacher.dto.PhoneImageDir;
import talvanix.babyteacher.jydt.JydtMainActivity;
import talvanix.babyteacher.main.LoginActivity;
import talvanix.babyteacher.main.MainActivity;
import talvanix.babyteacher.more.MoreMainActivity;
import talvanix.babyteacher.more.PasswordUpdateActivity;
import talvanix.babyteacher.more.SelfSettingActivity;
import talvanix.babyteacher.photo.ChoosePhotoActivity;
import talvanix.babyteacher.photo.ChoosePhotoListActivity;
import talvanix.babyteacher.util.FileUtils;
import talvanix.babyteacher.util.UtilAndroid;

public class SettingsTest extends AppTest {

	/**
	 * Set by settings() and by the rebuilt-screen test; holds the logged-in home so tests can
	 * switch its tabs.
	 */
	private MainActivity home;

	/** Logs in as the seeded teacher and opens 个人设置 from the More tab. */
	private SelfSettingActivity settings() {
		home = login("teacher", "123456");
		home.getTabHost().setCurrentTab(3);
		MoreMainActivity more = (MoreMainActivity) home.getCurrentActivity();
		click(more, R.id.more_main_layout_selfsetting);
		return next(more, SelfSettingActivity.class);
	}

	/** Opens the text dialog of one entry, types, and confirms. */
	private static void input(SelfSettingActivity s, int entry, String value) {
		click(s, entry);
		DlgInputText dlg = next(s, DlgInputText.class);
		type(dlg, R.id.dlg_input_text_name, value);
		answer(s, dlg, R.id.dlg_input_text_sure);
	}

	/**
	 * Opens the password screen from settings and fills its three fields. Clicking save is left to
	 * the caller.
	 */
	private static PasswordUpdateActivity passwordScreen(SelfSettingActivity s, String old, String pwd, String again) {
		click(s, R.id.self_setting_password_rl);
		PasswordUpdateActivity p = next(s, PasswordUpdateActivity.class);
		type(p, R.id.password_update_dlg_oldpwd, old);
		type(p, R.id.password_update_dlg_newpwd, pwd);
		type(p, R.id.password_update_dlg_newpwd1, again);
		return p;
	}

	private static String alertMessage() {
		// Reads the message of the most recent AlertDialog, and throws if no AlertDialog has been
		// shown yet.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** A field of the stored login data's userprofile. */
	private static String stored(String key) throws Exception {
		// Parses the stored login JSON on each call, so it reflects the latest save; a missing key
		// throws a JSONException.
		return new JSONObject(UtilAndroid.loaddatePref(context(), "logindate", "")).getJSONObject("userprofile")
				.getString(key);
	}

	private static Intent lastBroadcast() {
		// Returns the last broadcast the application sent, and throws if none was sent.
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		return sent.get(sent.size() - 1);
	}

	private static byte[] fetch(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// read returns -1 at the end of the stream, which ends the loop; each positive count
			// is copied to the output.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			// The stream is closed even when a read throws.
			in.close();
		}
	}

	@Test
	public void editedProfileIsSavedOnTheServerAndInTheLoginData() throws Exception {
		SelfSettingActivity s = settings();
		// The seeded teacher's profile is shown as soon as the screen opens.
		assertEquals("王老师", text(s, R.id.self_setting_name_tv));
		assertEquals("女", text(s, R.id.self_setting_sex_tv));
		assertEquals("1990-05-01", text(s, R.id.self_setting_birthday_tv));
		assertEquals("13800000001", text(s, R.id.self_setting_phone_tv));

		// The name is typed with spaces around it, and the server must receive it trimmed to 王小丽.
		input(s, R.id.self_setting_xm_rl, " 王小丽 ");
		input(s, R.id.self_setting_phone_rl, "13912345678");
		click(s, R.id.self_setting_sex_rl);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView sexes = (ListView) popup.getContentView().findViewById(R.id.lvDropdown_self);
		assertEquals("男", ((TextView) sexes.getAdapter().getView(0, null, sexes)
				.findViewById(R.id.tvSpinner_dropdown_self)).getText().toString());
		// Item 0 of the drop-down is 男, which the server stores as sex code 1.
		sexes.performItemClick(null, 0, 0);
		assertEquals("男", text(s, R.id.self_setting_sex_tv));
		click(s, R.id.self_setting_birthday_rl);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		DatePicker picker = date.getDatePicker();
		// DatePicker months are zero-based, so the stored 1990-05-01 shows as month 4.
		assertEquals("1990 4 1", picker.getYear() + " " + picker.getMonth() + " " + picker.getDayOfMonth());
		// updateDate(1991, 2, 7) means March 7. The screen and the stored login data show 1991-3-7
		// without padding, while the server stores 1991-03-07.
		date.updateDate(1991, 2, 7);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the date callback run and update the text.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1991-3-7", text(s, R.id.self_setting_birthday_tv));

		click(s, R.id.self_setting_save);
		waitFor("saved", () -> "保存成功".equals(toast()));
		Data.User u = SchoolServer.data().user("1001");
		assertEquals("王小丽", u.name);
		assertEquals("13912345678", u.phone);
		assertEquals("1", u.sex);
		assertEquals("1991-03-07", u.birthday);
		assertEquals("王小丽", stored("username"));
		assertEquals("13912345678", stored("phone"));
		assertEquals("1", stored("sex"));
		assertEquals("1991-3-7", stored("birthday"));
		// The save ends with a ryinfo_updated broadcast that carries the user's id as ryid.
		assertEquals("ryinfo_updated", lastBroadcast().getAction());
		assertEquals("1001", lastBroadcast().getStringExtra("ryid"));
	}

	@Test
	public void badPhoneIsRefused() {
		SelfSettingActivity s = settings();
		input(s, R.id.self_setting_xm_rl, "王小丽");
		// A seven-digit number fails the phone format check. The toast is read right away because
		// the check happens on the screen.
		input(s, R.id.self_setting_phone_rl, "1380000");
		click(s, R.id.self_setting_save);
		assertEquals("手机号码格式不正确", toast());
		// Idling lets any queued work run, so the unchanged server values show that nothing was
		// sent.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("王老师", SchoolServer.data().user("1001").name);
		assertEquals("13800000001", SchoolServer.data().user("1001").phone);
	}

	@Test
	public void changedPasswordLogsInAndTheOldOneNoLonger() {
		SelfSettingActivity s = settings();
		PasswordUpdateActivity p = passwordScreen(s, "123456", "abc789", "abc789");
		click(p, R.id.password_update_dlg_save);
		waitFor("saved", () -> "保存成功".equals(toast()));
		assertEquals("abc789", SchoolServer.data().user("1001").password);

		// A fresh form using the old password must be refused. Logging in with the new one reaches
		// the home, whose first tab is the feed.
		LoginActivity old = loginForm();
		type(old, R.id.login_username, "teacher");
		type(old, R.id.login_password, "123456");
		click(old, R.id.login_enter);
		waitFor("refused", () -> "用户名或密码错误".equals(toast()));
		assertTrue(login("teacher", "abc789").getCurrentActivity() instanceof JydtMainActivity);
	}

	@Test
	public void wrongOldPasswordShowsTheServersHint() {
		// 654321 is not the seeded password, so the server's hint appears in an AlertDialog and
		// the password stays 123456.
		PasswordUpdateActivity p = passwordScreen(settings(), "654321", "abc789", "abc789");
		click(p, R.id.password_update_dlg_save);
		waitFor("reply", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("修改失败，请您检查原密码是否正确！", alertMessage());
		assertEquals("123456", SchoolServer.data().user("1001").password);
	}

	@Test
	public void passwordChecksRunInOrderBeforeAnythingIsSent() {
		SelfSettingActivity s = settings();
		// Each row holds the old, new and repeated password, and each row hits a different check
		// in order. The four checks are an empty old password, an empty new one, a repeat one
		// character short, and a repeat with a leading space. The space is not trimmed, so that
		// repeat counts as different.
		String[][] cases = { { "", "", "x" }, { "123456", "", "" }, { "123456", "abc789", "abc78" },
				{ "123456", "abc789", " abc789" } };
		String[] hints = { "请输入原密码！", "新密码不能为空！", "两个新密码不一致！", "两个新密码不一致！" };
		for (int i = 0; i < cases.length; i++) {
			PasswordUpdateActivity p = passwordScreen(s, cases[i][0], cases[i][1], cases[i][2]);
			click(p, R.id.password_update_dlg_save);
			// The hint is read straight after the click, so every check runs on the screen before
			// any request.
			assertEquals(hints[i], alertMessage());
		}
		// Idling afterwards shows that no request changed the password.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("123456", SchoolServer.data().user("1001").password);
	}

	@Test
	public void headPhotoFromTheCameraIsUploadedServedAndShownInTheFeed() throws Exception {
		SelfSettingActivity s = settings();
		// The feed is loaded before the photo changes, and afterwards the teacher's rows in it
		// must carry the new path.
		home.getTabHost().setCurrentTab(0);
		ListView list = (ListView) home.getCurrentActivity().findViewById(R.id.jydt_main_listview);
		waitFor("feed", () -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		click(s, R.id.self_setting_headicon_rl);
		answer(s, next(s, DlgActionPic.class), R.id.dlg_action_pic_camera_rl);
		// The camera is asked to write to the file given as EXTRA_OUTPUT. The test writes a
		// 400×400 JPEG there and returns RESULT_OK with no data intent.
		Intent camera = shadowOf(s).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		writeJpeg(new File(out.getPath()), 400, 400);
		shadowOf(s).receiveResult(camera, Activity.RESULT_OK, null);

		click(s, R.id.self_setting_save);
		waitFor("uploaded", () -> "保存成功".equals(toast()));
		String path = SchoolServer.data().user("1001").picpath;
		// The path is passed as the assertion message so that a failure shows it.
		assertTrue(path, path.startsWith("upload/avatar/1001/tp/") && path.endsWith(".jpg"));
		assertEquals(path, lastBroadcast().getStringExtra("path"));
		assertEquals(path, stored("picpath"));
		// The photo is fetched from the server at the stored path. A photo 400 pixels wide comes
		// back 100 pixels wide.
		byte[] served = fetch("http://www.school-portal.example/" + path);
		Bitmap small = BitmapFactory.decodeByteArray(served, 0, served.length);
		assertEquals(100, small.getWidth());

		boolean mine = false;
		// Every feed row the teacher sent must carry the new photo path, and at least one such row
		// must exist.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object row = list.getAdapter().getItem(i);
			if (row instanceof JydtInfoDTO && "1001".equals(((JydtInfoDTO) row).getFsrid())) {
				assertEquals(path, ((JydtInfoDTO) row).getXplj());
				mine = true;
			}
		}
		assertTrue(mine);
	}

	@Test
	public void galleryPhotoIsUploadedAfterTheEditedProfile() throws Exception {
		// the card as the app saw it when it started (Robolectric gives each test a new one)
		writeJpeg(new File(FileUtils.mSdRootPath, "DCIM/Camera/pick.jpg"), 300, 300);
		SelfSettingActivity s = settings();
		click(s, R.id.self_setting_headicon_rl);
		// The gallery route has two steps: the chooser lists photo folders, then the Camera folder
		// opens a grid.
		answer(s, next(s, DlgActionPic.class), R.id.dlg_action_pic_choose_rl);
		ChoosePhotoActivity chooser = next(s, ChoosePhotoActivity.class);
		ListView dirs = (ListView) chooser.findViewById(R.id.choosephoto_main_listview);
		// Folders are found asynchronously, so the test waits until Camera is listed.
		waitFor("folders", () -> folder(dirs, "Camera") >= 0);
		dirs.performItemClick(null, folder(dirs, "Camera"), 0);
		ChoosePhotoListActivity photos = next(chooser, ChoosePhotoListActivity.class);
		GridView grid = (GridView) photos.findViewById(R.id.photoalbum_listphoto_gridview);
		// The first photo is ticked through its icon view. Confirming then closes the grid and
		// hands the pick back to the chooser.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.photoalbum_listimage_icon).performClick();
		answer(chooser, photos, R.id.photoalbum_listphoto_button);
		// The chooser's result is delivered to settings by hand.
		shadowOf(s).receiveResult(chooser.getIntent(), shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		// The name is edited after the photo is picked, and the one save sends both.
		input(s, R.id.self_setting_xm_rl, "王小丽");

		click(s, R.id.self_setting_save);
		waitFor("uploaded", () -> "保存成功".equals(toast()));
		assertEquals("王小丽", SchoolServer.data().user("1001").name);
		String path = SchoolServer.data().user("1001").picpath;
		assertTrue(path, path.startsWith("upload/avatar/1001/"));
		assertEquals(path, lastBroadcast().getStringExtra("path"));
		byte[] served = fetch("http://www.school-portal.example/" + path);
		// The pick is 300 pixels wide and must come back 150 wide.
		assertEquals(150, BitmapFactory.decodeByteArray(served, 0, served.length).getWidth());
	}

	/**
	 * Returns the index of the folder with that name, or -1 while it is not listed.
	 */
	private static int folder(ListView dirs, String name) {
		for (int i = 0; i < dirs.getAdapter().getCount(); i++) {
			if (name.equals(((PhoneImageDir) dirs.getAdapter().getItem(i)).getNameDir())) {
				return i;
			}
		}
		return -1;
	}

	/** A real JPEG of noise, so that it is big enough for the gallery (over 10 000 bytes). */
	private static void writeJpeg(File f, int w, int h) throws Exception {
		f.getParentFile().mkdirs();
		// Each pixel is opaque (alpha 0xff) with a random 24-bit colour. Seed 1 makes every run
		// write the same file, and the noise keeps the JPEG from compressing small.
		int[] noise = new int[w * h];
		Random r = new Random(1);
		for (int i = 0; i < noise.length; i++) {
			noise[i] = 0xff000000 | r.nextInt(0x1000000);
		}
		Bitmap b = Bitmap.createBitmap(noise, w, h, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	@Test
	public void versionCheckSaysLatestOrOffersTheDownload() {
		SelfSettingActivity s = settings();
		click(s, R.id.self_setting_wjgx);
		// The seeded release is not newer, so the check answers with a toast.
		waitFor("reply", () -> "已是最新版本！".equals(toast()));

		// Raising the server's version to 1.1 makes it newer, so the answer becomes a dialog
		// showing the update log.
		SchoolServer.data().release.version = "1.1";
		click(s, R.id.self_setting_wjgx);
		waitFor("dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(SchoolServer.data().release.updatelog, alertMessage());
		// In this dialog the download starts from the negative button.
		update.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor("installer", () -> {
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
			return i != null && "application/vnd.android.package-archive".equals(i.getType());
		});
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		byte[] apk = SchoolServer.data().files.get(SchoolServer.data().release.apk);
		// The installer intent points at the downloaded file, whose length must match the server's
		// package.
		assertEquals(apk.length, new File(install.getData().getPath()).length());
	}

	@Test
	public void servicePhoneAndWebSiteAskThenOpen() {
		SelfSettingActivity s = settings();
		// Both entries first ask in an AlertDialog built on the message-box layout, and only
		// confirming starts the activity.
		click(s, R.id.self_setting_kfdh);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否确定拨打客服电话？", ((TextView) ask.findViewById(R.id.dlg_messagebox_nr)).getText().toString());
		ask.findViewById(R.id.dlg_messagebox_sure).performClick();
		Intent call = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:000-55501234", call.getDataString());

		click(s, R.id.self_setting_mhwz);
		ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否确定访问该网站？", ((TextView) ask.findViewById(R.id.dlg_messagebox_nr)).getText().toString());
		ask.findViewById(R.id.dlg_messagebox_sure).performClick();
		Intent web = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.school-portal.example", web.getDataString());
	}

	@Test
	public void phoneAloneIsSavedWhenTheStoredBirthdayIsBlank() {
		// A birthday of a single space must not block the save when only the phone is edited.
		SchoolServer.data().user("1001").birthday = " ";
		SelfSettingActivity s = settings();
		input(s, R.id.self_setting_phone_rl, "13912345678");
		click(s, R.id.self_setting_save);
		waitFor("saved", () -> "保存成功".equals(toast()));
		assertEquals("13912345678", SchoolServer.data().user("1001").phone);
	}

	@Test
	public void cameraPhotoIsUploadedWhenTheScreenWasRebuiltMeanwhile() throws Exception {
		home = login("teacher", "123456");
		home.getTabHost().setCurrentTab(3);
		MoreMainActivity more = (MoreMainActivity) home.getCurrentActivity();
		click(more, R.id.more_main_layout_selfsetting);
		// The screen is built through a controller rather than next(), so the same screen can be
		// recreated while the camera is open.
		ActivityController<SelfSettingActivity> c = Robolectric
				.buildActivity(SelfSettingActivity.class, shadowOf(more).getNextStartedActivity()).setup();
		click(c.get(), R.id.self_setting_headicon_rl);
		answer(c.get(), next(c.get(), DlgActionPic.class), R.id.dlg_action_pic_camera_rl);
		Intent camera = shadowOf(c.get()).getNextStartedActivity();
		writeJpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 400, 400);
		// the system rebuilds the screen while the camera is open
		SelfSettingActivity s = c.recreate().get();
		// The result reaches the rebuilt instance, and the save must still upload the photo taken
		// for the old one.
		shadowOf(s).receiveResult(camera, Activity.RESULT_OK, null);

		click(s, R.id.self_setting_save);
		waitFor("uploaded", () -> "保存成功".equals(toast()));
		assertTrue(SchoolServer.data().user("1001").picpath.endsWith(".jpg"));
	}
}
