/*
 * Drives the app's login, home and session flows end to end against the SchoolServer data. The
 * tests read and change that data before and after acting through the screens. Most tests start
 * with login, which returns the MainActivity. Its tab host holds the feed, messages, contacts and
 * More screens at indexes 0 to 3. Replies from the network arrive asynchronously, so each check
 * that depends on one first waits on a condition. Checks made straight after a click, such as the
 * empty account, show that the screen decides them without a reply. The two message-service tests
 * share one helper. It starts the service, waits for the notification and ends the service's
 * polling thread before returning.
 */
package talvanix.babyteacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnonia.ui.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import schoolserver.Data;
import schoolserver.SchoolServer;
import talvanix.babyteacher.base.DlgMessageBox;
import talvanix.babyteacher.base.ScreenManger;
import talvanix.babyteacher.main.HomeActivity;
import talvanix.babyteacher.main.LoginActivity;
import talvanix.babyteacher.main.MainActivity;
import talvanix.babyteacher.more.MoreMainActivity;
import talvanix.babyteacher.more.SelfSettingActivity;
import talvanix.babyteacher.msg.MessageServiceParent;
import talvanix.babyteacher.photo.HappyPhotoMainActivity;
import talvanix.babyteacher.txl.JyscMainActivity;
import talvanix.babyteacher.video.VideoMainActivity;
import talvanix.babyteacher.weekfood.WeekFoodActivity;
import talvanix.babyteacher.yjzy.YjzyMainActivity;
import talvanix.babyteacher.msg.MsgMainActivity;
import talvanix.babyteacher.txl.TxlMainActivity;
import talvanix.babyteacher.util.UtilAndroid;
import talvanix.babyteacher.value.GlobalVar;

public class SessionTest extends AppTest {

	@Test
	public void rightLoginReachesTheHomeWithItsFourTabs() {
		MainActivity home = login("teacher", "123456");
		// The stored login data is a JSON string, and the seeded teacher's id 1001 must appear in
		// it. This shows that the server's reply was kept on the device.
		assertTrue(UtilAndroid.loaddatePref(home, "logindate", "").contains("\"userid\":\"1001\""));
		assertEquals(4, home.getTabWidget().getTabCount());
		ListView feed = (ListView) home.getCurrentActivity().findViewById(R.id.jydt_main_listview);
		// The feed loads asynchronously, so the test waits until it has more than two rows from
		// the server.
		waitFor("feed", () -> feed.getAdapter() != null && feed.getAdapter().getCount() > 2);

		// Tabs are switched by index, and each index must map to its own screen class, so
		// reordering the tabs breaks these asserts.
		home.getTabHost().setCurrentTab(1);
		assertTrue(home.getCurrentActivity() instanceof MsgMainActivity);
		home.getTabHost().setCurrentTab(2);
		assertTrue(home.getCurrentActivity() instanceof TxlMainActivity);
		home.getTabHost().setCurrentTab(3);
		assertTrue(home.getCurrentActivity() instanceof MoreMainActivity);
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() {
		LoginActivity login = loginForm();
		type(login, R.id.login_username, "teacher");
		type(login, R.id.login_password, "wrong");
		click(login, R.id.login_enter);
		// The refusal comes with the server's reply, so the toast only appears once that reply has
		// arrived. The asserted text is the server's message.
		waitFor("reply", () -> toast() != null);
		assertEquals("用户名或密码错误", toast());
		// The input layout stays visible and no activity was started, so the form stays usable and
		// the home is never opened.
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_text_layout_input).getVisibility());
		assertTrue(shadowOf(login).peekNextStartedActivity() == null);
	}

	@Test
	public void emptyAccountIsRefused() {
		LoginActivity login = loginForm();
		type(login, R.id.login_password, "123456");
		click(login, R.id.login_enter);
		// There is no wait before this check, because the empty account is refused on the screen
		// before anything is sent.
		assertEquals("帐号不能为空", toast());
	}

	/** Logs in with one of the form's check boxes ticked, up to the home being started. */
	private static void loginTicking(int checkBox) {
		LoginActivity login = loginForm();
		type(login, R.id.login_username, "teacher");
		type(login, R.id.login_password, "123456");
		click(login, checkBox);
		click(login, R.id.login_enter);
		waitFor("home", () -> shadowOf(login).peekNextStartedActivity() != null);
		// Popping the started intent without building the home ends the flow here. The caller then
		// opens a new form, which sees only what the ticked box stored.
		shadowOf(login).getNextStartedActivity();
	}

	@Test
	public void rememberedPasswordFillsTheFormOnTheNextStart() {
		// With login_save ticked, the account and password are stored, and a new form shows them
		// without any typing.
		loginTicking(R.id.login_save);

		LoginActivity again = loginForm();
		assertEquals("teacher", text(again, R.id.login_username));
		assertEquals("123456", text(again, R.id.login_password));
	}

	@Test
	public void autoLoginGoesStraightToTheHomeOnTheNextStart() {
		// With login_auot ticked, the next start logs in by itself. The server's login count is
		// read here so it can be compared afterwards.
		loginTicking(R.id.login_auot);
		int logins = SchoolServer.data().user("1001").logincount;

		LoginActivity again = launch(LoginActivity.class, null);
		waitFor("home without the form", () -> shadowOf(again).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertTrue(again.isFinishing());
		// The count has not moved, so the automatic start reached the home without the server
		// counting another login.
		assertEquals(logins, SchoolServer.data().user("1001").logincount);
	}

	@Test
	public void backAsksAndMovesTheTaskToTheBack() {
		MainActivity home = login("teacher", "123456");
		// Only the ACTION_DOWN of the back key is dispatched, and the confirmation dialog opens
		// from it.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		DlgMessageBox box = next(home, DlgMessageBox.class);
		assertEquals("是否退出系统？", text(box, R.id.dlg_messagebox_nr));
		answer(home, box, R.id.dlg_messagebox_sure);
		assertTrue(shadowOf((Activity) home).isTaskMovedToBack());
	}

	@Test
	public void logoutReturnsToTheLoginForm() {
		MainActivity home = login("teacher", "123456");
		home.getTabHost().setCurrentTab(3);
		MoreMainActivity more = (MoreMainActivity) home.getCurrentActivity();
		click(more, R.id.more_main_logout);
		DlgMessageBox box = next(more, DlgMessageBox.class);
		answer(more, box, R.id.dlg_messagebox_sure);
		// Logging out empties the stored login data before the form opens.
		assertEquals("", UtilAndroid.loaddatePref(more, "logindate", ""));
		LoginActivity login = next(more, LoginActivity.class);
		// home_welcome GONE with login_enter visible is the form's input state, the same condition
		// the start tests wait for.
		assertEquals(View.GONE, login.findViewById(R.id.home_welcome).getVisibility());
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_enter).getVisibility());
	}

	@Test
	public void unreadMessageSetsTheMessagesTabsDot() {
		// Every message is marked unread before login, so the app's first look at the messages
		// already finds one.
		for (Data.Message m : SchoolServer.data().messages) {
			m.read = false;
		}
		MainActivity home = login("teacher", "123456");
		TextView msgTab = (TextView) home.getTabWidget().getChildAt(1).findViewById(R.id.tab_item_tv);
		waitFor("new message icon", () -> {
			// The tab's top compound drawable is compared by resource id. Either the normal or the
			// pressed new-message icon counts, so the check holds whichever state the tab is drawn
			// in.
			int icon = shadowOf(msgTab.getCompoundDrawables()[1]).getCreatedFromResId();
			return icon == R.drawable.homemenu_bottom_msg_new_normal || icon == R.drawable.homemenu_bottom_msg_new_press;
		});
	}

	@Test
	public void eachMoreEntryOpensItsScreen() {
		MainActivity home = login("teacher", "123456");
		home.getTabHost().setCurrentTab(3);
		MoreMainActivity more = (MoreMainActivity) home.getCurrentActivity();
		// entries and screens are parallel arrays: the i-th entry must open the i-th screen class,
		// so both must change together.
		int[] entries = { R.id.more_main_layout_selfsetting, R.id.more_main_klzp, R.id.more_main_jcsp,
				R.id.more_main_wookfood, R.id.more_main_yjzy, R.id.more_main_jysc };
		Class<?>[] screens = { SelfSettingActivity.class, HappyPhotoMainActivity.class, VideoMainActivity.class,
				WeekFoodActivity.class, YjzyMainActivity.class, JyscMainActivity.class };
		for (int i = 0; i < entries.length; i++) {
			click(more, entries[i]);
			Activity screen = next(more, screens[i].asSubclass(Activity.class));
			// A content view in the decor shows the screen was built far enough to have its window
			// content.
			assertTrue(screen.getWindow().getDecorView().findViewById(android.R.id.content) != null);
		}
	}

	@Test
	public void exitAsksThenBroadcastsExitSys() {
		MainActivity home = login("teacher", "123456");
		home.getTabHost().setCurrentTab(3);
		MoreMainActivity more = (MoreMainActivity) home.getCurrentActivity();
		click(more, R.id.more_main_imageView_exit);
		DlgMessageBox box = next(more, DlgMessageBox.class);
		// A plain click is used rather than answer, because the box's result is handed to the More
		// screen by hand on the next line.
		click(box, R.id.dlg_messagebox_sure);
		// no idling after this: MainActivity ends the process when the broadcast reaches it
		shadowOf(more).receiveResult(box.getIntent(), shadowOf(box).getResultCode(), shadowOf(box).getResultIntent());
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Only the last broadcast is checked, so broadcasts sent earlier in the session do not
		// matter.
		assertEquals("exit_sys", sent.get(sent.size() - 1).getAction());
	}

	@Test
	public void messageServiceNotifiesAndOpensTheMessagesTab() {
		// The only running task has another package's activity on top.
		ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
		other.topActivity = new ComponentName("com.android.launcher", "Home");
		Notification n = notifiedWhileRunning(Arrays.asList(other));
		assertEquals("张小明的短信", shadowOf(n).getContentTitle().toString());
		// Launching MainActivity with the notification's saved intent must open it on the messages
		// tab.
		MainActivity opened = launch(MainActivity.class, shadowOf(n.contentIntent).getSavedIntent());
		assertTrue(opened.getCurrentActivity() instanceof MsgMainActivity);
	}

	@Test
	public void aNewMessageIsNotifiedWhenTheAppHasNoTaskOfItsOwn() {
		// An empty task list must still end in a notification; otherwise the helper's wait does
		// not succeed.
		notifiedWhileRunning(Collections.emptyList());
	}

	/** Logs in, lets the message service find an unread message while these tasks run, and returns its notification. */
	private static Notification notifiedWhileRunning(List<ActivityManager.RunningTaskInfo> tasks) {
		SchoolServer.data().user("1001").syntime = 1;
		MainActivity home = login("teacher", "123456");
		// Logging in starts the message service. Its start intent is captured so the service can
		// be built here with that same intent.
		waitFor("service", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("talvanix.message.serviceparent", started.getAction());
		ActivityManager am = (ActivityManager) home.getSystemService(Context.ACTIVITY_SERVICE);
		// The task list is set before the service is built, so its first poll already sees it.
		shadowOf(am).setTasks(tasks);
		// The first message is marked unread only after login, so it is the service that finds it.
		SchoolServer.data().messages.get(0).read = false;

		ServiceController<MessageServiceParent> service = Robolectric.buildService(MessageServiceParent.class, started).create();
		NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		try {
			// The finally block runs even when the wait does not succeed, so the poller never
			// outlives the test.
			waitFor("notification", () -> shadowOf(nm).getAllNotifications().size() > 0);
		} finally {
			service.destroy();
			// a stopped poller polls once more after its sleep; wake it and let it end here, not in a later test
			Thread poller = ReflectionHelpers.getField(service.get(), "messageThread");
			// Interrupting ends the poller's sleep, and join then waits for the thread to finish
			// before the next test begins.
			poller.interrupt();
			try {
				poller.join();
			} catch (InterruptedException e) {
				// An interrupted join becomes an assertion failure instead of being swallowed.
				throw new AssertionError(e);
			}
		}
		return shadowOf(nm).getAllNotifications().get(0);
	}

	@Test
	public void failedAutoLoginShowsAFormThatLogsIn() {
		loginTicking(R.id.login_auot);
		UtilAndroid.savedatePref(context(), "logindate", "", ""); // the stored login is gone, e.g. after an exit
		SchoolServer.data().user("1001").password = "654321"; // changed on another phone

		LoginActivity again = launch(LoginActivity.class, null);
		// The app tries the remembered password by itself, the server refuses it, and the toast
		// carries that refusal.
		waitFor("refusal", () -> "用户名或密码错误".equals(toast()));
		assertEquals(View.GONE, again.findViewById(R.id.home_welcome).getVisibility());
		// Only the password is retyped; the account must still be in the form from the remembered
		// login.
		type(again, R.id.login_password, "654321");
		click(again, R.id.login_enter);
		waitFor("home", () -> shadowOf(again).peekNextStartedActivity() != null);
	}

	@Test
	public void recreatedHomeKeepsOneReceiver() {
		LoginActivity login = loginForm();
		type(login, R.id.login_username, "teacher");
		type(login, R.id.login_password, "123456");
		click(login, R.id.login_enter);
		waitFor("home", () -> shadowOf(login).peekNextStartedActivity() != null);
		// The home is built through a controller instead of login() so that the same instance can
		// be recreated.
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class,
				shadowOf(login).getNextStartedActivity()).setup();
		home.recreate();
		// After recreate, exactly one MyReceiver may be registered, so the destroyed instance's
		// receiver must be gone.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.filter(r -> r.broadcastReceiver instanceof MainActivity.MyReceiver).count());
	}

	@Test
	public void homeReceiversTakeTheAppsOwnBroadcastsButNoOtherApps() throws Exception {
		MainActivity home = login("teacher", "123456");
		// HomeActivity is launched as well so that its receivers also get the broadcasts below.
		launch(HomeActivity.class, null);
		PackageInfo other = new PackageInfo();
		other.packageName = "com.example.other";
		// Installing the package lets createPackageContext return a context whose broadcasts come
		// from that other app.
		shadowOf(context().getPackageManager()).installPackage(other);
		Context otherApp = context().createPackageContext(other.packageName, 0);
		// hasNewMsg is true, so if the home accepted the other app's new_msg, the icon would
		// switch. It must stay the normal one.
		GlobalVar.hasNewMsg = true;
		otherApp.sendBroadcast(new Intent("new_msg"));
		otherApp.sendBroadcast(new Intent("RYINFO_UPDATE")); // no extras: the old home would fail on the missing id
		shadowOf(Looper.getMainLooper()).idle();
		TextView msgTab = (TextView) home.getTabWidget().getChildAt(1).findViewById(R.id.tab_item_tv);
		assertEquals(R.drawable.homemenu_bottom_msg_normal, shadowOf(msgTab.getCompoundDrawables()[1]).getCreatedFromResId());
		// The same action sent from the app's own context must switch the icon to the new-message
		// one.
		context().sendBroadcast(new Intent("new_msg"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.homemenu_bottom_msg_new_normal, shadowOf(msgTab.getCompoundDrawables()[1]).getCreatedFromResId());
	}

	@Test
	public void finishAllReachesTheScreensOpenedBefore() {
		LoginActivity login = loginForm();
		// The login form was opened before this call, and popallactivityexceptone must still reach
		// and finish it.
		ScreenManger.getScreenManger().popallactivityexceptone();
		assertTrue(login.isFinishing());
	}
}
