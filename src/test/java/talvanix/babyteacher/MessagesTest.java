/*
 * Drives the messaging screens end to end under Robolectric against an in-process school server
 * whose shared data each test edits before logging in and inspects afterwards. Each test logs in,
 * opens the messages tab and then steps through the contacts, a conversation, the notice list, the
 * notice detail or the compose screen with its pickers. Server work finishes on its own schedule,
 * so every check on a list waits until the row count changes. Results from child screens are
 * handed back to their callers by hand, and recording, pulling and playback use touch events and
 * clocks that the test controls.
 */
package talvanix.babyteacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnonia.ui.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import schoolserver.Data;
import schoolserver.SchoolServer;
import talvanix.babyteacher.base.DlgAction;
import talvanix.babyteacher.dto.HdxxInfoDTO;
import talvanix.babyteacher.main.MainActivity;
import talvanix.babyteacher.msg.MsgAddActivity;
import talvanix.babyteacher.msg.MsgAddSelectClassActivity;
import talvanix.babyteacher.msg.MsgAddSelectPersonActivity;
import talvanix.babyteacher.msg.MsgDetailActivity;
import talvanix.babyteacher.msg.MsgLxrHdxxActivity;
import talvanix.babyteacher.msg.MsgMainActivity;
import talvanix.babyteacher.photo.ChoosePhotoActivity;
import talvanix.babyteacher.photo.ChoosePhotoListActivity;
import talvanix.babyteacher.photo.ImageListBrowseActivity;
import talvanix.babyteacher.util.FileUtils;

public class MessagesTest extends AppTest {

	@Test
	public void contactsShowTheUnreadDotAndDeleteAContact() {
		// The seeded message is marked unread before the screen loads so that the contact row
		// shows its red dot.
		SchoolServer.data().messages.get(0).read = false;
		MsgMainActivity msg = messages("teacher");
		ListView contacts = (ListView) msg.findViewById(R.id.msg_main_lxr_listview);
		waitFor("contacts", () -> rows(contacts) == 1);
		View row = row(contacts, 0);
		assertEquals("张小明", text(row, R.id.lxrlist_adapter_name));
		assertEquals("（大一班 家长）", text(row, R.id.lxrlist_adapter_lx));
		assertEquals(View.VISIBLE, row.findViewById(R.id.lxrlist_adapter_pic_reddot).getVisibility());

		// The delete button only opens a confirmation dialog; the server call starts after the
		// positive button, and a successful delete marks the contact hidden on the server.
		row.findViewById(R.id.lxrlist_adapter_delbtn).performClick();
		idle();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认要删除该联系人吗？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("deleted", () -> rows(contacts) == 0);
		assertEquals("删除成功！", toast());
		assertTrue(SchoolServer.data().contact("1001", "2001").hidden);
	}

	@Test
	public void conversationSendsTextAfterTheEarlierMessage() {
		Data.Message earlier = SchoolServer.data().messages.get(0);
		earlier.read = false;
		MsgMainActivity msg = messages("teacher");
		MsgLxrHdxxActivity talk = conversation(msg);
		// Opening the conversation marks the incoming message as read on the server, and the next
		// test step depends on that.
		assertTrue(earlier.read);
		ListView list = (ListView) talk.findViewById(R.id.msg_lxr_hdxx_listview);
		assertEquals("张小明", text(talk, R.id.msg_lxr_hdxx_lxrxm));
		assertEquals(earlier.nr, text(row(list, 0), R.id.msg_lxr_hdxx_list_nr_left));

		// The typed text has spaces on both sides. The stored message is the trimmed text, and
		// nrcd is its character count: eight characters, so 8.
		type(talk, R.id.msg_lxr_hdxx_content, "  好的，我会留意。 ");
		click(talk, R.id.msg_lxr_hdxx_send_btn);
		waitFor("sent", () -> rows(list) == 2);
		assertEquals("好的，我会留意。", text(row(list, 1), R.id.msg_lxr_hdxx_list_nr_right));
		assertEquals("", text(talk, R.id.msg_lxr_hdxx_content));
		Data.Message sent = last(SchoolServer.data().messages);
		assertEquals("1001>2001 好的，我会留意。 8", sent.fromId + ">" + sent.toId + " " + sent.nr + " " + sent.nrcd);

		// HDXX_UPDATE reaches the messages tab, which reloads its contacts: the new preview, nothing unread
		ListView contacts = (ListView) msg.findViewById(R.id.msg_main_lxr_listview);
		waitFor("contacts refreshed", () -> {
			// while the reply is on its way the list is emptied without telling the view
			View r = rows(contacts) == 1 ? row(contacts, 0) : null;
			return r != null && r.findViewById(R.id.lxrlist_adapter_nr) != null
					&& text(r, R.id.lxrlist_adapter_nr).equals("好的，我会留意。");
		});
		// The dot is gone because opening the conversation marked the only incoming message as
		// read.
		assertEquals(View.GONE, row(contacts, 0).findViewById(R.id.lxrlist_adapter_pic_reddot).getVisibility());
	}

	@Test
	public void emptyTextIsRefusedInTheConversation() {
		MsgLxrHdxxActivity talk = conversation(messages("teacher"));
		type(talk, R.id.msg_lxr_hdxx_content, "   ");
		// Blank input hides the send button, but the click handler still runs and refuses the text
		// with a toast.
		assertEquals(View.GONE, talk.findViewById(R.id.msg_lxr_hdxx_send_btn).getVisibility());
		click(talk, R.id.msg_lxr_hdxx_send_btn);
		assertEquals("输入的内容不能为空", toast());
		idle();
		// Only the one seeded message remains, so nothing was sent.
		assertEquals(1, SchoolServer.data().messages.size());
		assertEquals(1, rows((ListView) talk.findViewById(R.id.msg_lxr_hdxx_listview)));
	}

	@Test
	public void noticesListAndADetailWithItsAttachment() {
		MsgMainActivity msg = messages("teacher");
		click(msg, R.id.msg_main_msg_btn);
		ListView notices = (ListView) msg.findViewById(R.id.msg_main_msg_listview);
		waitFor("notices", () -> rows(notices) == 2);
		assertEquals("国庆放假通知", text(row(notices, 0), R.id.msglist_adapter_bt));
		View row = row(notices, 1);
		assertEquals("家长会通知", text(row, R.id.msglist_adapter_bt));
		// The second notice counts two recipients who have not opened it.
		assertEquals("未查看人数：2人", text(row, R.id.msglist_adapter_jsrs));

		row.findViewById(R.id.msglist_adapter_warning).performClick();
		MsgDetailActivity detail = next(msg, MsgDetailActivity.class);
		assertEquals("本周五下午四点在大一班教室召开家长会，请准时参加。", text(detail, R.id.msg_detail_info_content));
		assertEquals("王老师大一班 老师    09月06日 17:00", text(detail, R.id.msg_detail_info_date));
		GridView jsr = (GridView) detail.findViewById(R.id.msg_detail_info_jsr_gridview);
		assertEquals("刘欣怡", text(row(jsr, 0), R.id.msg_detail_info_jsr_list_adapter_ry));
		assertEquals("陈浩然", text(row(jsr, 1), R.id.msg_detail_info_jsr_list_adapter_ry));
		GridView pics = (GridView) detail.findViewById(R.id.msg_detail_gridview_pic);
		// Tapping the picture tile opens the browser with the full URLs of the notice's pictures
		// in the serializable list extra.
		pics.performItemClick(row(pics, 0), 0, 0);
		ImageListBrowseActivity browse = next(detail, ImageListBrowseActivity.class);
		assertEquals("[http://www.kindergarten-app.example/upload/notice/3301/tp/3303.png]",
				browse.getIntent().getSerializableExtra("list").toString());
	}

	@Test
	public void composeANoticeToTwoStudentsWithAPicture() throws IOException {
		MsgMainActivity msg = messages("teacher");
		MsgAddActivity add = compose(msg);
		// The recipient field is filled from the class roster after the screen opens, which is why
		// the test waits for all three students.
		waitFor("class roster", () -> text(add, R.id.msg_add_jsr_et).equals("张小明,刘欣怡,陈浩然"));
		click(add, R.id.msg_add_jsr_select_btn);
		MsgAddSelectPersonActivity pick = next(add, MsgAddSelectPersonActivity.class);
		// The picker starts with everyone selected. Unselecting first leaves only the first and
		// third students chosen by the two taps.
		click(pick, R.id.msg_add_selectperson_unselect_btn);
		GridView students = (GridView) pick.findViewById(R.id.msg_add_selectperson_gridview);
		row(students, 0).findViewById(R.id.msg_add_selectperson_list_adapter_person).performClick();
		row(students, 2).findViewById(R.id.msg_add_selectperson_list_adapter_person).performClick();
		answer(add, pick, R.id.msg_add_selectperson_ok);
		assertEquals("张小明,陈浩然", text(add, R.id.msg_add_jsr_et));

		type(add, R.id.msg_add_bt_et, "春游通知");
		type(add, R.id.msg_add_content, "下周三春游，请带好水杯。");
		attach(add, R.id.dlg_select_action_camera);
		Intent camera = shadowOf(add).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera is not run. The test writes a picture at the output path the intent asked for
		// and then reports RESULT_OK, as a camera app would.
		writePicture(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), Bitmap.CompressFormat.JPEG);
		shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
		// The add tile plus the one captured picture give two tiles.
		assertEquals(2, ((GridView) add.findViewById(R.id.msg_add_files)).getAdapter().getCount());

		Data.Notice sent = send(msg, add);
		// The recipients are keyed by student id, so this shows only the first and third students.
		assertEquals("春游通知 [2001, 2003]", sent.xxbt + " " + sent.recipients.keySet());
		assertEquals("2", sent.attachments.get(0).fjlx);
		ListView notices = (ListView) msg.findViewById(R.id.msg_main_msg_listview);
		// The new notice is sorted to the top, and the list grows from two to three.
		waitFor("the new notice", () -> rows(notices) == 3 && text(row(notices, 0), R.id.msglist_adapter_bt).equals("春游通知"));
		View row = row(notices, 0);
		assertEquals("未查看人数：2人", text(row, R.id.msglist_adapter_jsrs));
		assertEquals(1, ((GridView) row.findViewById(R.id.msglist_adapter_gridview_pic)).getAdapter().getCount());
	}

	@Test
	public void conversationSendsAPictureFromTheGalleryAndARecordedVoiceClip() throws IOException {
		// The file goes under a camera folder so that the photo picker finds it among its folders.
		String picture = FileUtils.mSdRootPath + "/DCIM/Camera/class.png";
		writePicture(picture, Bitmap.CompressFormat.PNG);
		MsgLxrHdxxActivity talk = conversation(messages("teacher"));
		ListView list = (ListView) talk.findViewById(R.id.msg_lxr_hdxx_listview);

		click(talk, R.id.msg_lxr_hdxx_add_btn);
		click(talk, R.id.msg_lxr_hdxx_photo);
		ChoosePhotoActivity folders = next(talk, ChoosePhotoActivity.class);
		ListView dirs = (ListView) folders.findViewById(R.id.choosephoto_main_listview);
		waitFor("folders", () -> dirs.getCount() == 2);
		// Index 1 is the folder the test expects to hold the written picture.
		dirs.performItemClick(row(dirs, 1), 1, 1);
		ChoosePhotoListActivity photos = next(folders, ChoosePhotoListActivity.class);
		row((GridView) photos.findViewById(R.id.photoalbum_listphoto_gridview), 0)
				.findViewById(R.id.photoalbum_listimage_icon).performClick();
		answer(folders, photos, R.id.photoalbum_listphoto_button);
		// Robolectric does not pass results between activities, so the folder screen's result is
		// given to the conversation by hand.
		shadowOf(talk).receiveResult(folders.getIntent(), shadowOf(folders).getResultCode(), shadowOf(folders).getResultIntent());
		waitFor("picture sent", () -> rows(list) == 2);
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.msg_lxr_hdxx_list_pic_right).getVisibility());
		// The adapter item index is shifted by the header count because the list's adapter
		// includes its header views.
		assertEquals("upload/avatar/1001/tp/1001.png", ((HdxxInfoDTO) list.getAdapter().getItem(1 + list.getHeaderViewsCount())).getXplj());
		Data.Message pic = last(SchoolServer.data().messages);
		// A picture message has xxlb 2, and its nrcd is the source file's size in bytes.
		assertEquals("2 " + new File(picture).length(), pic.xxlb + " " + pic.nrcd);
		// The stored name ends in .jpg even though the source was a PNG, and the upload bytes are
		// kept under that name.
		assertTrue(pic.nr.endsWith(".jpg") && SchoolServer.data().files.get(pic.nr).length > 0);

		click(talk, R.id.msg_lxr_hdxx_voice_btn);
		// Holding the button for 2000 ms gives a two-second clip, shown as 2" in the bubble and
		// stored as nrcd 2.
		record(talk.findViewById(R.id.msg_lxr_hdxx_voice_start), 2000);
		waitFor("voice sent", () -> rows(list) == 3);
		assertEquals("2\"  ", text(row(list, 2), R.id.msg_lxr_hdxx_list_nr_voice_right));
		Data.Message voice = last(SchoolServer.data().messages);
		assertEquals("1 2", voice.xxlb + " " + voice.nrcd);
		// The uploaded clip starts with the AMR file header.
		assertTrue(new String(SchoolServer.data().files.get(voice.nr), "US-ASCII").startsWith("#!AMR"));
	}

	@Test
	public void principalSendsAGroupNoticeWithAVoiceClipThatPlays() throws IOException {
		List<DataSource> played = new ArrayList<>();
		// Every source the app asks the player for is recorded. Each one reports a 3000 ms
		// duration and no preparation delay, so playback starts as soon as the tap is handled.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			return new ShadowMediaPlayer.MediaInfo(3000, 0);
		});
		MsgMainActivity msg = messages("principal");
		MsgAddActivity add = compose(msg);
		// A principal's default recipients are groups and classes, not single students.
		assertEquals("家长,教工,大一班,大二班", text(add, R.id.msg_add_jsr_et));
		click(add, R.id.msg_add_jsr_select_btn);
		MsgAddSelectClassActivity pick = next(add, MsgAddSelectClassActivity.class);
		row((GridView) pick.findViewById(R.id.msg_add_selectclass_gridview), 1)
				.findViewById(R.id.msg_add_selectclass_list_adapter_class).performClick();
		click(pick, R.id.msg_add_selectclass_parent);
		answer(add, pick, R.id.msg_add_selectclass_ok);
		// Toggling one class and the parent group narrows the four default entries to two.
		assertEquals("家长,大二班", text(add, R.id.msg_add_jsr_et));

		type(add, R.id.msg_add_bt_et, "家长开放日");
		type(add, R.id.msg_add_content, "请听园长的语音说明。");
		attach(add, R.id.dlg_select_action_voice);
		record(add.findViewById(R.id.msg_add_voice_btn), 3000);
		Data.Notice sent = send(msg, add);
		// A group notice is stored with sendtype 1 and two recipient keys.
		assertEquals("家长开放日 [2004, 2005] 1", sent.xxbt + " " + sent.recipients.keySet() + " " + sent.sendtype);
		Data.Attachment clip = sent.attachments.get(0);
		// A voice attachment has fjlx 1, and its nrcd is the recorded length in seconds: 3 for the
		// 3000 ms hold.
		assertEquals("1 3", clip.fjlx + " " + clip.nrcd);

		ListView notices = (ListView) msg.findViewById(R.id.msg_main_msg_listview);
		waitFor("the new notice", () -> rows(notices) > 0 && text(row(notices, 0), R.id.msglist_adapter_bt).equals("家长开放日"));
		TextView bubble = (TextView) row(notices, 0).findViewById(R.id.msglist_adapter_voice0);
		assertEquals("   3\"", bubble.getText().toString());
		bubble.performClick();
		String url = "http://www.app-server.example/" + clip.fjnr;
		// The bubble asked the player for the clip's path under the app server's base URL.
		assertEquals(DataSource.toDataSource(url), last(played));
		// The bytes fetched from that URL equal the stored upload, so the path the player got
		// serves the recorded file.
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(Arrays.equals(SchoolServer.data().files.get(clip.fjnr), in.readAllBytes()));
		}
	}

	@Test
	public void olderMessagesAndNoticesComePageByPageAndARefreshStartsAgain() {
		Data d = SchoolServer.data();
		// Eleven messages with ids 9101 to 9111 alternate direction: even i are sent by the
		// teacher's side and odd i by the contact. Each one is a day later than the one before.
		// Eleven notices are added in the same way, which gives thirteen notices with the two
		// seeded ones.
		for (int i = 1; i <= 11; i++) {
			d.messages.add(message(9100 + i, i % 2 == 0, "第" + i + "条", "2024-09-" + (10 + i)));
			d.notices.add(notice(9200 + i, "通知" + i, "2024-08-" + (10 + i)));
		}
		MsgMainActivity msg = messages("teacher");
		ListView list = (ListView) conversation(msg).findViewById(R.id.msg_lxr_hdxx_listview);
		// The first page holds the ten newest of the twelve messages. The oldest added one and the
		// seeded one wait for the next page.
		assertEquals(10, rows(list));
		// i = 2 is even, so the row is on the right; i = 11 is odd, so it is on the left.
		assertEquals("第2条", text(row(list, 0), R.id.msg_lxr_hdxx_list_nr_right));
		assertEquals("第11条", text(row(list, 9), R.id.msg_lxr_hdxx_list_nr_left));
		View header = list.getChildAt(0);
		assertEquals("加载更多", text(header, R.id.listview_upautoload_load_more));
		header.performClick();
		// One more page brings the count to twelve, and the load-more header then reports there is
		// no more data.
		waitFor("older messages", () -> rows(list) == 12);
		assertEquals("第1条", text(row(list, 1), R.id.msg_lxr_hdxx_list_nr_left));
		assertEquals("没有更多的数据", text(header, R.id.listview_upautoload_load_more));

		click(msg, R.id.msg_main_msg_btn);
		ListView notices = (ListView) msg.findViewById(R.id.msg_main_msg_listview);
		waitFor("first page", () -> rows(notices) == 10);
		// Position 10 is past the ten items, so row() returns the load-more footer.
		View footer = row(notices, 10);
		assertEquals("加载更多", text(footer, R.id.load_more));
		footer.performClick();
		// The second page adds the last three of the thirteen notices, the oldest of them at the
		// bottom.
		waitFor("second page", () -> rows(notices) == 13);
		assertEquals("通知1", text(row(notices, 12), R.id.msglist_adapter_bt));
		assertEquals("没有更多的数据", text(footer, R.id.load_more));

		// The new notice is dated after all the others, so a refresh must put it first.
		d.notices.add(notice(9300, "新通知", "2024-10-01"));
		long t = SystemClock.uptimeMillis();
		// One finger at x 100 drags from y 10 down 3000 pixels and lifts. The list takes this as a
		// pull-to-refresh.
		for (int[] step : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 300 },
				{ MotionEvent.ACTION_MOVE, 3000 }, { MotionEvent.ACTION_UP, 3000 } }) {
			notices.dispatchTouchEvent(MotionEvent.obtain(t, t, step[0], 100, 10 + step[1], 0));
		}
		// A refresh starts again at page 0, so the thirteen rows drop back to a first page of ten.
		waitFor("page 0 again", () -> rows(notices) == 10 && text(row(notices, 0), R.id.msglist_adapter_bt).equals("新通知"));
	}

	@Test
	public void composeRefusesANoticeWhoseRecipientsWereAllUnselected() {
		MsgAddActivity add = compose(messages("teacher"));
		waitFor("class roster", () -> text(add, R.id.msg_add_jsr_et).length() > 0);
		click(add, R.id.msg_add_jsr_select_btn);
		MsgAddSelectPersonActivity pick = next(add, MsgAddSelectPersonActivity.class);
		click(pick, R.id.msg_add_selectperson_unselect_btn);
		answer(add, pick, R.id.msg_add_selectperson_ok);
		type(add, R.id.msg_add_bt_et, "标题");
		type(add, R.id.msg_add_content, "内容");
		click(add, R.id.msg_add_send);
		// The refusal is shown in a dialog, the compose screen stays open, and the two seeded
		// notices are unchanged.
		assertEquals("发送对象不能为空，请选择发送对象！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		idle();
		assertFalse(add.isFinishing());
		assertEquals(2, SchoolServer.data().notices.size());
	}

	// ---- steps and helpers ----

	private static MsgMainActivity messages(String account) {
		// Logs in and switches the home tabs to index 1, whose current activity is the messages
		// screen.
		MainActivity home = login(account, "123456");
		home.getTabHost().setCurrentTab(1);
		return (MsgMainActivity) home.getCurrentActivity();
	}

	/** Opens the first contact's conversation and waits for its first page. */
	private static MsgLxrHdxxActivity conversation(MsgMainActivity msg) {
		ListView contacts = (ListView) msg.findViewById(R.id.msg_main_lxr_listview);
		waitFor("contacts", () -> rows(contacts) > 0);
		row(contacts, 0).performClick();
		MsgLxrHdxxActivity talk = next(msg, MsgLxrHdxxActivity.class);
		ListView list = (ListView) talk.findViewById(R.id.msg_lxr_hdxx_listview);
		waitFor("conversation", () -> rows(list) > 0);
		return talk;
	}

	/** The write button stays hidden, as the first commit has it; its handler opens the compose screen. */
	private static MsgAddActivity compose(MsgMainActivity msg) {
		// The click handler still runs on a GONE view, so the test can reach the compose screen.
		assertEquals(View.GONE, msg.findViewById(R.id.msg_main_write).getVisibility());
		msg.findViewById(R.id.msg_main_write).performClick();
		return next(msg, MsgAddActivity.class);
	}

	/** The "add" tile of the attachments, then an action of its dialog. */
	private static void attach(MsgAddActivity add, int action) {
		GridView files = (GridView) add.findViewById(R.id.msg_add_files);
		files.performItemClick(row(files, 0), 0, 0);
		// The action dialog is its own activity, and the chosen action returns to the compose
		// screen as its result.
		answer(add, next(add, DlgAction.class), action);
	}

	/** Sends, waits until every attachment is up and hands the result to the messages tab. */
	private static Data.Notice send(MsgMainActivity msg, MsgAddActivity add) {
		click(add, R.id.msg_add_send);
		waitFor("sent with its attachments", add::isFinishing);
		// The compose screen's result is handed to the messages tab by hand so that it reloads its
		// notices. The last stored notice is the one just sent.
		shadowOf(msg).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		return last(SchoolServer.data().notices);
	}

	/** Holds a record button down for the given time. */
	private static void record(View button, long millis) {
		long down = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// no idling while held: the level meter reposts itself at once until the release
		ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
		button.dispatchTouchEvent(MotionEvent.obtain(down, down + millis, MotionEvent.ACTION_UP, 5, 5, 0));
		idle();
	}

	private static int rows(ListView list) {
		// Counts data rows only. For example, ten notices with a load-more footer give a count of
		// 11 and 10 rows.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The view the list shows for an item, laid out (a position past the items gives the footer). */
	private static View row(AbsListView list, int position) {
		// An 8000-pixel-tall exact measure and layout makes every row of a test list a child view,
		// so getChildAt can reach any position.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 8000);
		int headers = list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
		// The header count shifts child indexes: with one header, position 0 is child 1. GridView
		// has no header views.
		return list.getChildAt(position + headers - list.getFirstVisiblePosition());
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static <T> T last(List<T> list) {
		// Throws on an empty list, so callers use it only after something was stored.
		return list.get(list.size() - 1);
	}

	private static void idle() {
		// Runs every task due on the main looper without moving the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A read text between 王老师 and 张小明 */
	private static Data.Message message(int id, boolean mine, String nr, String day) {
		Data.Message m = new Data.Message();
		m.id = String.valueOf(id);
		// mine decides the direction: true sends from 1001 to 2001, false the other way.
		m.fromId = mine ? "1001" : "2001";
		m.toId = mine ? "2001" : "1001";
		m.xxlb = m.hdlb = m.sfdxxx = "0";
		m.nr = nr;
		// nrcd is the text's length in characters; for example "第10条" gives 4.
		m.nrcd = String.valueOf(nr.length());
		m.fssj = day + " 08:00:00";
		m.read = true;
		return m;
	}

	/** A notice 王老师 sent */
	private static Data.Notice notice(int id, String title, String day) {
		Data.Notice n = new Data.Notice();
		n.xxid = String.valueOf(id);
		n.dwid = "1";
		n.senderId = "1001";
		n.xxbt = n.nr = title;
		n.sendtype = n.xxlx = "0";
		// Creation and send times are the same morning of the given day. The day decides the sort
		// order.
		n.cjsj = n.fssj = day + " 08:00:00";
		return n;
	}

	/** A real picture of noise (the picker skips files under 10 000 bytes). */
	private static void writePicture(String path, Bitmap.CompressFormat format) throws IOException {
		// Seeded noise compresses badly, so a 96 by 96 image ends up larger than the picker's
		// limit, and the fixed seed makes it the same on every run.
		Bitmap bitmap = Bitmap.createBitmap(new Random(7).ints(96 * 96).toArray(), 96, 96, Bitmap.Config.ARGB_8888);
		new File(path).getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(format, 90, out);
		}
	}

	@Test
	public void contactDeletedWhileTheNetworkIsDownStaysListed() {
		MsgMainActivity msg = messages("teacher");
		ListView contacts = (ListView) msg.findViewById(R.id.msg_main_lxr_listview);
		waitFor("contacts", () -> rows(contacts) == 1);
		row(contacts, 0).findViewById(R.id.lxrlist_adapter_delbtn).performClick();
		idle();
		// the network drops: every connection goes to a proxy that refuses it
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", "1");
		try {
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitFor("the failure", () -> "获取数据异常，请检测网络状态".equals(toast()));
		} finally {
			// They are cleared in finally so that later tests can reach the server even if the
			// wait fails.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
		// After the failure the row stays listed and the server contact is not hidden.
		assertEquals(1, rows(contacts));
		assertFalse(SchoolServer.data().contact("1001", "2001").hidden);
	}

	@Test
	public void twoTextsSentBeforeTheFirstReplyBothShowOnTheRight() {
		MsgLxrHdxxActivity talk = conversation(messages("teacher"));
		ListView list = (ListView) talk.findViewById(R.id.msg_lxr_hdxx_listview);
		// no idling between the two: the second goes out before the first reply is handled
		type(talk, R.id.msg_lxr_hdxx_content, "第一条");
		talk.findViewById(R.id.msg_lxr_hdxx_send_btn).performClick();
		type(talk, R.id.msg_lxr_hdxx_content, "第二条");
		talk.findViewById(R.id.msg_lxr_hdxx_send_btn).performClick();
		waitFor("both sent", () -> rows(list) == 3);
		assertEquals("第一条", text(row(list, 1), R.id.msg_lxr_hdxx_list_nr_right));
		assertEquals("第二条", text(row(list, 2), R.id.msg_lxr_hdxx_list_nr_right));
		assertEquals(View.GONE, row(list, 2).findViewById(R.id.msg_lxr_hdxx_list_rl_left).getVisibility());
		assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.msg_lxr_hdxx_list_rl_right).getVisibility());
	}

	@Test
	public void aContactDeleteTheServerRefusesKeepsTheRow() {
		MsgMainActivity msg = messages("teacher");
		ListView contacts = (ListView) msg.findViewById(R.id.msg_main_lxr_listview);
		waitFor("contacts", () -> rows(contacts) == 1);
		// Only the server's copy is removed. The list still shows the row, so the delete goes to a
		// contact the server no longer has.
		SchoolServer.data().contacts.clear(); // meanwhile gone on the server
		row(contacts, 0).findViewById(R.id.lxrlist_adapter_delbtn).performClick();
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The wait accepts either toast so that a wrong success shows up as an assertion failure
		// rather than a timeout.
		waitFor("the answer", () -> "联系人不存在".equals(toast()) || "删除成功！".equals(toast()));
		assertEquals("联系人不存在", toast());
		assertEquals(1, rows(contacts));
	}

	@Test
	public void voiceClipsStartOnceReadyWithoutHoldingTheTapAndTheDetailReleasesItsPlayer() {
		// a slow network: a clip takes two seconds to prepare
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 2000));
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Every player the app creates is collected in creation order, so indexes taken before a
		// step point at the players created after it.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		Data d = SchoolServer.data();
		Data.Attachment clip = new Data.Attachment();
		clip.fjlx = "1";
		clip.fjnr = "upload/notice/3301/3304.amr";
		clip.nrcd = "3";
		// Notice 3301 gets a three-second voice attachment, so its list row and its detail both
		// show a voice bubble.
		d.notice("3301").attachments.add(clip);
		Data.Message voice = message(9001, false, "upload/hdxx/9001/9001.amr", "2024-09-11");
		voice.xxlb = "1";
		d.messages.add(voice);

		MsgMainActivity msg = messages("teacher");
		ListView list = (ListView) conversation(msg).findViewById(R.id.msg_lxr_hdxx_listview);
		// Row 1 is the added voice message, after the seeded text.
		plays(row(list, 1).findViewById(R.id.msg_lxr_hdxx_list_nr_voice_left), "http://www.school.example/" + voice.nr, players);
		click(msg, R.id.msg_main_msg_btn);
		ListView notices = (ListView) msg.findViewById(R.id.msg_main_msg_listview);
		waitFor("notices", () -> rows(notices) == 2);
		plays(row(notices, 1).findViewById(R.id.msglist_adapter_voice0), "http://www.app-server.example/" + clip.fjnr, players);

		row(notices, 1).findViewById(R.id.msglist_adapter_warning).performClick();
		int before = players.size();
		// The detail screen is built from the started intent through a controller so that the test
		// can run it through pause, stop and destroy.
		ActivityController<MsgDetailActivity> detail = Robolectric.buildActivity(MsgDetailActivity.class,
				shadowOf(msg).getNextStartedActivity()).setup();
		plays(detail.get().findViewById(R.id.msg_detail_voice0), "http://www.kindergarten-app.example/" + clip.fjnr, players);
		detail.pause().stop().destroy();
		// The first player created for the detail is in the END state, so destroying the screen
		// released it.
		assertEquals(ShadowMediaPlayer.State.END, players.get(before).getState());
	}

	@Test
	public void picturesOfANoticeGetAllTheRowsTheyFill() {
		Data d = SchoolServer.data();
		Data.Attachment pic = d.notice("3301").attachments.get(0);
		// Eleven more copies of the first picture: i 0 to 3 go to 3301 and i 4 to 10 go to 3302.
		for (int i = 0; i < 11; i++) {
			d.notice(i < 4 ? "3301" : "3302").attachments.add(pic);
		}
		MsgMainActivity msg = messages("teacher");
		click(msg, R.id.msg_main_msg_btn);
		ListView notices = (ListView) msg.findViewById(R.id.msg_main_msg_listview);
		waitFor("notices", () -> rows(notices) == 2);
		DisplayMetrics dm = new DisplayMetrics();
		msg.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The grid's cell size in the list row. With a 480-pixel display this is round(360) / 3 =
		// 120, so three rows are 360.
		int cell = (int) Math.round(dm.widthPixels * 0.75) / 3;
		// seven pictures in three columns and five in two: three rows each
		assertEquals(3 * cell, row(notices, 0).findViewById(R.id.msglist_adapter_gridview_pic).getLayoutParams().height);
		assertEquals(3 * cell, row(notices, 1).findViewById(R.id.msglist_adapter_gridview_pic).getLayoutParams().height);
		row(notices, 0).findViewById(R.id.msglist_adapter_warning).performClick();
		MsgDetailActivity detail = next(msg, MsgDetailActivity.class);
		// In the detail the cell is (width - 12) / 3, times three rows; with a 480-pixel display
		// that is 156 * 3 = 468.
		assertEquals((dm.widthPixels - 12) / 3 * 3, detail.findViewById(R.id.msg_detail_gridview_pic).getLayoutParams().height);
	}

	@Test
	public void aRefreshThatFindsNoNoticesClosesItsHeader() {
		MsgMainActivity msg = messages("teacher");
		click(msg, R.id.msg_main_msg_btn);
		ListView notices = (ListView) msg.findViewById(R.id.msg_main_msg_listview);
		waitFor("notices", () -> rows(notices) == 2);
		SchoolServer.data().notices.clear();
		// Lays the list out so that the pull header can take the drag.
		row(notices, 0); // laid out, as a user sees it
		long t = SystemClock.uptimeMillis();
		for (int[] step : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 300 },
				{ MotionEvent.ACTION_MOVE, 3000 }, { MotionEvent.ACTION_UP, 3000 } }) {
			notices.dispatchTouchEvent(MotionEvent.obtain(t, t, step[0], 100, 10 + step[1], 0));
		}
		TextView tips = (TextView) notices.findViewById(R.id.head_tipsTextView);
		// Right after the release the header switches to its refreshing text.
		assertEquals("正在刷新...", tips.getText().toString());
		waitFor("the header closed", () -> tips.getText().toString().equals("下拉刷新"));
		// An empty reply closes the header and keeps the two rows that were loaded before.
		assertEquals(2, rows(notices));
	}

	@Test
	public void thePickerPreselectsExactlyTheChosenStudents() {
		// The third student's id becomes 200, a prefix of the first student's 2001, so a substring
		// check of the chosen ids would also preselect the third student.
		SchoolServer.data().student("2003").id = "200";
		MsgAddActivity add = compose(messages("teacher"));
		waitFor("class roster", () -> text(add, R.id.msg_add_jsr_et).equals("张小明,刘欣怡,陈浩然"));
		MsgAddSelectPersonActivity pick = pick(add);
		click(pick, R.id.msg_add_selectperson_unselect_btn);
		answer(add, pick, R.id.msg_add_selectperson_ok);
		pick = pick(add); // nobody chosen
		row((GridView) pick.findViewById(R.id.msg_add_selectperson_gridview), 0)
				.findViewById(R.id.msg_add_selectperson_list_adapter_person).performClick();
		answer(add, pick, R.id.msg_add_selectperson_ok);
		assertEquals("张小明", text(add, R.id.msg_add_jsr_et));
		// Reopening the picker with only the first student chosen and confirming keeps only that
		// student.
		answer(add, pick(add), R.id.msg_add_selectperson_ok);
		assertEquals("张小明", text(add, R.id.msg_add_jsr_et));
	}

	@Test
	public void theMessagesScreenLeavesNoReceiverBehind() {
		login("teacher", "123456");
		ActivityController<MsgMainActivity> c = Robolectric.buildActivity(MsgMainActivity.class).setup();
		c.pause().stop().destroy();
		// No receiver nested in the messages screen may stay registered after destroy.
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.anyMatch(w -> w.getBroadcastReceiver().getClass().getEnclosingClass() == MsgMainActivity.class));
	}

	private static MsgAddSelectPersonActivity pick(MsgAddActivity add) {
		click(add, R.id.msg_add_jsr_select_btn);
		return next(add, MsgAddSelectPersonActivity.class);
	}

	/** Taps a voice bubble: the tap returns at once, and the clip plays when it is ready. */
	private static void plays(View bubble, String url, List<ShadowMediaPlayer> players) {
		long t = SystemClock.uptimeMillis();
		bubble.performClick();
		// The clock must not have moved during the click, so the tap did not wait for the 2000 ms
		// preparation.
		assertEquals("the tap waited for the stream", t, SystemClock.uptimeMillis());
		// Idling for the 2000 ms preparation lets the player become ready and start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertTrue(players.stream().anyMatch(p -> DataSource.toDataSource(url).equals(p.getDataSource()) && p.isReallyPlaying()));
	}
}
