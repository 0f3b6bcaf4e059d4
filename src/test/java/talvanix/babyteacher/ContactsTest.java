/*
 * Robolectric tests drive the logged-in teacher's address book tab, the student file screen it
 * opens, and that file's weekly handbook screen. Each test runs against the in-process
 * SchoolServer, whose data the assertions both read and change. The helpers build on one another:
 * addressBook logs in and switches to tab 2, open taps a named person's row and waits for the
 * file, and handbook goes on to the weekly handbook. List rows are read by forcing a 480x4000
 * layout so that child views exist without a real screen. Most tests act through the UI, then
 * check the server's student, rate, template or notice records as well as the text shown.
 */
package talvanix.babyteacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ralnonia.ui.R;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import schoolserver.Data;
import schoolserver.SchoolServer;
import talvanix.babyteacher.base.DlgActionPic;
import talvanix.babyteacher.base.DlgInputText;
import talvanix.babyteacher.base.DlgMessageBox;
import talvanix.babyteacher.dto.TxlInfoDTO;
import talvanix.babyteacher.main.MainActivity;
import talvanix.babyteacher.msg.MsgLxrHdxxActivity;
import talvanix.babyteacher.txl.BbzlMainActivity;
import talvanix.babyteacher.txl.JyscMainActivity;
import talvanix.babyteacher.txl.JyscSelectTemplateActivity;
import talvanix.babyteacher.txl.JyscTemplateDetailActivity;
import talvanix.babyteacher.txl.SendZfMainActivity;
import talvanix.babyteacher.txl.SendZfSelectStudentActivity;
import talvanix.babyteacher.txl.TxlMainActivity;

public class ContactsTest extends AppTest {

	/** The address book tab of the teacher's home, once GetTxl has been shown. */
	private static TxlMainActivity addressBook() {
		MainActivity home = login("teacher", "123456");
		home.getTabHost().setCurrentTab(2);
		TxlMainActivity txl = (TxlMainActivity) home.getCurrentActivity();
		ExpandableListView lv = (ExpandableListView) txl.findViewById(R.id.txl_main_listview);
		// The adapter is set only once the contacts have loaded, so a non-null adapter marks the
		// list as ready to read.
		waitFor("address book", () -> lv.getExpandableListAdapter() != null);
		return txl;
	}

	/** The rows a list shows, laid out on a tall screen. */
	private static List<View> laidOut(AbsListView lv) {
		// With an exact 4000-pixel height the list creates child views for every row that fits,
		// which covers the eight rows of the address book; a normal phone-sized height would leave
		// later rows unbuilt.
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 4000);
		List<View> rows = new ArrayList<View>();
		// Only built child views are returned, so the indices here are child indices; they equal
		// adapter positions only while the list is not scrolled.
		for (int i = 0; i < lv.getChildCount(); i++) {
			rows.add(lv.getChildAt(i));
		}
		return rows;
	}

	/** "name phone" for a person, "class count" for a class. */
	private static List<String> rows(TxlMainActivity txl) {
		List<String> texts = new ArrayList<String>();
		for (View row : laidOut((AbsListView) txl.findViewById(R.id.txl_main_listview))) {
			// Person rows have child_item_name and group headers do not, so null selects the
			// header branch, which reads the group name and member count.
			TextView name = (TextView) row.findViewById(R.id.child_item_name);
			texts.add(name != null ? name.getText() + " " + ((TextView) row.findViewById(R.id.child_item_phone)).getText()
					: ((TextView) row.findViewById(R.id.group_name)).getText() + " "
							+ ((TextView) row.findViewById(R.id.group_count)).getText());
		}
		return texts;
	}

	/** Taps a person of the address book and opens the student file it starts, once shown. */
	private static BbzlMainActivity open(TxlMainActivity txl, String name) {
		// Every row whose name text matches exactly is clicked; if no row matches, no activity is
		// started for next to pick up.
		for (View row : laidOut((AbsListView) txl.findViewById(R.id.txl_main_listview))) {
			TextView tv = (TextView) row.findViewById(R.id.child_item_name);
			if (tv != null && name.contentEquals(tv.getText())) {
				row.performClick();
			}
		}
		// The file's name field stays empty until the student's data has arrived, so non-empty
		// text marks the screen as loaded.
		BbzlMainActivity bbzl = next(txl, BbzlMainActivity.class);
		waitFor("student file", () -> text(bbzl, R.id.bbzl_info_name_tv).length() > 0);
		return bbzl;
	}

	/** 张小明's handbook, opened from his file, once the current week is shown. */
	private static JyscMainActivity handbook() {
		// The test data holds a rating for this student in the current week, which the handbook
		// tests compare against.
		BbzlMainActivity bbzl = open(addressBook(), "张小明");
		click(bbzl, R.id.bbzl_main_jysc_btn);
		JyscMainActivity jysc = next(bbzl, JyscMainActivity.class);
		waitFor("week", () -> text(jysc, R.id.jysc_main_weekdate).length() > 0);
		return jysc;
	}

	/**
	 * Shifts the school's current week by offset weeks and formats it as yyyyMMdd, the key the
	 * server's rate records are looked up by; offset 1 gives the following week's key.
	 */
	private static String week(int offset) {
		return SchoolServer.data().school.cweek().plusWeeks(offset).format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
	}

	/**
	 * Fills the text-input dialog that the preceding click opened, then confirms it so that the
	 * dialog's result goes back to from.
	 */
	private static void input(Activity from, String value) {
		DlgInputText dlg = next(from, DlgInputText.class);
		type(dlg, R.id.dlg_input_text_name, value);
		answer(from, dlg, R.id.dlg_input_text_sure);
	}

	/**
	 * The GONE check records that the control is hidden yet still handles a click; if the layout
	 * ever makes it visible, this assertion fails first.
	 */
	private static void hiddenClick(Activity a, int id) {
		assertEquals(View.GONE, a.findViewById(id).getVisibility());
		click(a, id);
	}

	@Test
	public void addressBookShowsTheSeededClassesAndStudents() {
		TxlMainActivity txl = addressBook();
		// Order matters: the class header with its count of 3, its students in the server's order,
		// then the staff header and every user.
		List<String> expected = new ArrayList<String>();
		expected.add("大一班 3");
		for (Data.Student s : SchoolServer.data().studentsOf("11")) {
			expected.add(s.name + " " + s.phone);
		}
		expected.add("教职工 3");
		for (Data.User u : SchoolServer.data().users) {
			expected.add(u.name + " " + u.phone);
		}
		assertEquals(expected, rows(txl));
		// The literal list pins the test data, so a change there shows up as a failure here rather
		// than as a silent change in what rows() is compared with.
		assertEquals("[大一班 3, 张小明 13900000001, 刘欣怡 13900000002, 陈浩然 13900000003, 教职工 3, 王老师 13800000001,"
				+ " 李园长 13800000002, 赵老师 13800000003]", expected.toString());
		// Child 5 is the first staff row: the class header, its three students and the staff
		// header come first. Tapping a staff row must start nothing.
		laidOut((AbsListView) txl.findViewById(R.id.txl_main_listview)).get(5).performClick();
		assertTrue("a teacher has no student file", shadowOf(txl).peekNextStartedActivity() == null);

		BbzlMainActivity bbzl = open(txl, "刘欣怡");
		// The file receives the student's id as the "xsid" extra; 2002 is the second student.
		assertEquals("2002", bbzl.getIntent().getStringExtra("xsid"));
		assertEquals("女", text(bbzl, R.id.bbzl_info_sex_tv));
		assertEquals("2019-07-25", text(bbzl, R.id.bbzl_info_birthday_tv));
		assertEquals("13900000002", text(bbzl, R.id.bbzl_info_account_tv));
	}

	@Test
	public void editedFileIsSavedAndTheAddressBookShowsTheNewName() throws InterruptedException {
		TxlMainActivity txl = addressBook();
		BbzlMainActivity bbzl = open(txl, "张小明");

		click(bbzl, R.id.bbzl_info_name_rl);
		input(bbzl, "张明明");
		click(bbzl, R.id.bbzl_info_sex_rl);
		// The sex choice is offered as a popup list; picking position 1 shows the second label
		// and, as asserted below, is stored as "0".
		ListView sexes = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.lvDropdown_self);
		sexes.performItemClick(null, 1, 1);
		click(bbzl, R.id.bbzl_info_birthday_rl);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so 2 is the third month; the screen shows month and
		// day without padding, while the server stores them zero-padded.
		picker.updateDate(2019, 2, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		click(bbzl, R.id.bbzl_info_account_rl);
		input(bbzl, "13911112222");
		assertEquals("女", text(bbzl, R.id.bbzl_info_sex_tv));
		assertEquals("2019-3-5", text(bbzl, R.id.bbzl_info_birthday_tv));

		click(bbzl, R.id.bbzl_info_save);
		waitFor("saved", () -> "保存成功".equals(toast()));
		// Besides the four edited fields, fphone, fbirth, frozen and onlinevideo must keep their
		// stored values, so the save sends the whole record rather than clearing what was not
		// edited.
		Data.Student s = SchoolServer.data().student("2001");
		assertEquals("张明明", s.name);
		assertEquals("0", s.sex);
		assertEquals("2019-03-05", s.birthday);
		assertEquals("13911112222", s.phone);
		assertEquals("13900000101", s.fphone);
		assertEquals("1988-04-02", s.fbirth);
		assertEquals("0", s.frozen);
		assertEquals("1", s.onlinevideo);

		// The address book updates on its own after the save: the new name and phone replace the
		// old row.
		waitFor("new name in the address book", () -> rows(txl).contains("张明明 13911112222"));
		assertFalse(rows(txl).contains("张小明 13900000001"));
		// Clearing the toast first lets the null check below tell whether the second save produced
		// any message at all.
		ShadowToast.reset();
		click(bbzl, R.id.bbzl_info_save);
		// A real sleep followed by idling the main looper gives any background request time to
		// post its toast; an unchanged file must post none.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull("an unchanged file is not sent again", toast());

		// Back reports RESULT_OK with isok 1 and the student's id in the result intent, then
		// finishes the screen.
		click(bbzl, R.id.bbzl_info_back);
		assertEquals(Activity.RESULT_OK, shadowOf(bbzl).getResultCode());
		assertEquals(1, shadowOf(bbzl).getResultIntent().getIntExtra("isok", 0));
		assertEquals("2001", shadowOf(bbzl).getResultIntent().getStringExtra("xsid"));
		assertTrue(bbzl.isFinishing());
	}

	@Test
	public void fileOpensAgainFromItsCacheNotTheServer() {
		TxlMainActivity txl = addressBook();
		open(txl, "张小明");
		// The server record changes after the first open, yet the second open still shows the old
		// name, so the file comes from what the first open cached.
		SchoolServer.data().student("2001").name = "张大明";
		BbzlMainActivity again = open(txl, "张小明");
		assertEquals("张小明", text(again, R.id.bbzl_info_name_tv));
	}

	@Test
	public void passwordIsResetOnlyAfterConfirming() {
		BbzlMainActivity bbzl = open(addressBook(), "陈浩然");
		// A non-default password makes the reset visible; the cancelled attempt must leave it as
		// it is.
		SchoolServer.data().student("2003").password = "changed";

		click(bbzl, R.id.bbzl_info_resetpwd);
		DlgMessageBox box = next(bbzl, DlgMessageBox.class);
		assertEquals("确认重置密码吗？", text(box, R.id.dlg_messagebox_nr));
		// Cancelling the confirmation must not reset; only the second, confirmed attempt does, as
		// the toast and the stored password show.
		answer(bbzl, box, R.id.dlg_messagebox_cancel);
		click(bbzl, R.id.bbzl_info_resetpwd);
		answer(bbzl, next(bbzl, DlgMessageBox.class), R.id.dlg_messagebox_sure);
		waitFor("reset", () -> "重置密码成功".equals(toast()));
		assertEquals("123456", SchoolServer.data().student("2003").password);
	}

	@Test
	public void cameraPhotoBecomesTheStudentsPicture() throws Exception {
		TxlMainActivity txl = addressBook();
		BbzlMainActivity bbzl = open(txl, "张小明");
		click(bbzl, R.id.bbzl_info_headicon_rl);
		answer(bbzl, next(bbzl, DlgActionPic.class), R.id.dlg_action_pic_camera_rl);
		// The capture intent carries the Uri the camera should write to; the test writes a 64x64
		// JPEG there itself before returning RESULT_OK.
		Intent camera = shadowOf(bbzl).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream f = new FileOutputStream(out.getPath())) {
			Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, f);
		}
		shadowOf(bbzl).receiveResult(camera, Activity.RESULT_OK, new Intent());

		click(bbzl, R.id.bbzl_info_save);
		waitFor("uploaded", () -> "保存成功".equals(toast()));
		String pic = SchoolServer.data().student("2001").picpath;
		// The stored path must differ from the student's default avatar path and point to a
		// non-empty uploaded file.
		assertTrue(pic, !pic.equals("upload/avatar/2001/tp/2001.png") && SchoolServer.data().files.get(pic).length > 0);
		assertEquals("张小明", SchoolServer.data().student("2001").name);
		ExpandableListView lv = (ExpandableListView) txl.findViewById(R.id.txl_main_listview);
		// Group 0, child 0 of the address book is this student, and its avatar path must change to
		// the uploaded one without reopening the tab.
		waitFor("address book entry", () -> pic.equals(((TxlInfoDTO) lv.getExpandableListAdapter().getChild(0, 0)).getYhtx()));
	}

	@Test
	public void fileCallsAndOpensTheSendScreenAndTheConversation() {
		BbzlMainActivity bbzl = open(addressBook(), "张小明");
		click(bbzl, R.id.bbzl_info_call);
		Intent call = shadowOf(bbzl).getNextStartedActivity();
		// The call intent dials the student's phone as shown in the address book.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900000001", call.getDataString());

		click(bbzl, R.id.bbzl_main_szf_btn);
		SendZfMainActivity zf = next(bbzl, SendZfMainActivity.class);
		click(zf, R.id.send_zf_main_jsr_select_btn);
		SendZfSelectStudentActivity pick = next(zf, SendZfSelectStudentActivity.class);
		AbsListView students = (AbsListView) pick.findViewById(R.id.send_zf_select_student_students);
		// The picker lists the class's three students once they have loaded.
		waitFor("students", () -> students.getAdapter().getCount() == 3);
		assertEquals("刘欣怡", ((TextView) laidOut(students).get(1).findViewById(R.id.msg_add_selectperson_list_adapter_person)).getText().toString());
		click(zf, R.id.send_zf_main_send);
		// Sending with no recipient shows an alert and sends nothing.
		assertEquals("发送对象不能为空，请选择发送对象！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Positions 0 and 2 select the first and third students; the field then lists their names
		// comma-separated in that order.
		for (int i : new int[] {0, 2}) {
			laidOut(students).get(i).findViewById(R.id.msg_add_selectperson_list_adapter_person).performClick();
		}
		answer(zf, pick, R.id.send_zf_select_student_sure);
		assertEquals("张小明,陈浩然", text(zf, R.id.send_zf_main_jsr_et));
		click(zf, R.id.send_zf_main_send);
		assertEquals("请输入内容！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		type(zf, R.id.send_zf_main_bt_et, "生日快乐！");
		click(zf, R.id.send_zf_main_send);
		waitFor("sent", zf::isFinishing);
		Data.Notice sent = SchoolServer.data().notices.get(SchoolServer.data().notices.size() - 1);
		// The newest notice holds the title, the body, the recipients' ids in selection order and
		// sendtype 0.
		assertEquals("送祝福 生日快乐！ [2001, 2003] 0", sent.xxbt + " " + sent.nr + " " + sent.recipients.keySet() + " " + sent.sendtype);

		click(bbzl, R.id.bbzl_main_sendmsg);
		// The conversation is opened with the student's id and name as extras.
		MsgLxrHdxxActivity talk = next(bbzl, MsgLxrHdxxActivity.class);
		assertEquals("2001", talk.getIntent().getStringExtra("id"));
		assertEquals("张小明", talk.getIntent().getStringExtra("xm"));
	}

	@Test
	public void handbookMovesAWeekOnAndBackAndShowsTheSeededRating() {
		JyscMainActivity jysc = handbook();
		RatingBar stars = (RatingBar) jysc.findViewById(R.id.jysc_main_rating);
		Data.RateRecord seeded = SchoolServer.data().rate("2001", week(0));
		// The date header begins with the week's index in the term; for index 5 it starts with
		// "第5周 ".
		String thisWeek = "第" + SchoolServer.data().school.cwindex() + "周 ";
		assertTrue(text(jysc, R.id.jysc_main_weekdate).startsWith(thisWeek));
		// The stored rating is a string, parsed and compared with zero tolerance.
		assertEquals(Float.parseFloat(seeded.xj), stars.getRating(), 0);
		assertEquals(seeded.zybx, text(jysc, R.id.jysc_main_express_et));
		assertEquals(seeded.jspy, text(jysc, R.id.jysc_main_comment_et));
		assertEquals(View.GONE, jysc.findViewById(R.id.jysc_main_express_nodata).getVisibility());

		// The following week has no record: zero stars, empty text, and both no-data markers
		// shown.
		click(jysc, R.id.jysc_main_nextweek_btn);
		String next = "第" + (SchoolServer.data().school.cwindex() + 1) + "周 ";
		waitFor("next week", () -> text(jysc, R.id.jysc_main_weekdate).startsWith(next));
		assertEquals(0, stars.getRating(), 0);
		assertEquals("", text(jysc, R.id.jysc_main_express_et));
		assertEquals(View.VISIBLE, jysc.findViewById(R.id.jysc_main_express_nodata).getVisibility());
		assertEquals(View.VISIBLE, jysc.findViewById(R.id.jysc_main_comment_nodata).getVisibility());

		// Going back reloads this week's record rather than keeping next week's empty one.
		click(jysc, R.id.jysc_main_prevweek_btn);
		waitFor("this week", () -> text(jysc, R.id.jysc_main_weekdate).startsWith(thisWeek));
		assertEquals(seeded.jspy, text(jysc, R.id.jysc_main_comment_et));
	}

	@Test
	public void handbookStaysWithinTheTerm() {
		JyscMainActivity jysc = handbook();
		// From week cwindex, cwindex - 1 previous clicks reach week 1; for index 5 that is four
		// clicks.
		for (int i = SchoolServer.data().school.cwindex(); i > 1; i--) {
			click(jysc, R.id.jysc_main_prevweek_btn);
		}
		waitFor("first week", () -> text(jysc, R.id.jysc_main_weekdate).startsWith("第1周 "));
		// At week 1 a further previous click must do nothing; the next click then lands on week 2,
		// which holds only if that click was ignored.
		click(jysc, R.id.jysc_main_prevweek_btn);
		click(jysc, R.id.jysc_main_nextweek_btn);
		waitFor("second week", () -> text(jysc, R.id.jysc_main_weekdate).startsWith("第2周 "));
	}

	@Test
	public void hiddenSavePublishesTheWeeksRating() {
		JyscMainActivity jysc = handbook();
		// The following week has no record yet, so publishing creates one under week(1).
		click(jysc, R.id.jysc_main_nextweek_btn);
		waitFor("next week", () -> jysc.findViewById(R.id.jysc_main_express_nodata).getVisibility() == View.VISIBLE);
		((RatingBar) jysc.findViewById(R.id.jysc_main_rating)).setRating(3);
		type(jysc, R.id.jysc_main_express_et, "按时午睡。");
		type(jysc, R.id.jysc_main_comment_et, "继续保持。");
		hiddenClick(jysc, R.id.jysc_main_save);
		waitFor("published", () -> "家园手册发布成功！".equals(toast()));
		Data.RateRecord r = SchoolServer.data().rate("2001", week(1));
		assertEquals("3", r.xj);
		assertEquals("按时午睡。", r.zybx);
		assertEquals("继续保持。", r.jspy);
		// 1001 is the logged-in teacher's id, recorded as the rating's author.
		assertEquals("1001", r.authorId);
	}

	@Test
	public void templateIsSavedAndThenChosen() {
		JyscMainActivity jysc = handbook();
		type(jysc, R.id.jysc_main_express_et, "本周学会了自己系鞋带。");
		// Saving as a template asks for the template's name through the text-input dialog.
		hiddenClick(jysc, R.id.jysc_main_express_save);
		input(jysc, "系鞋带");
		waitFor("template saved", () -> "家园手册模版保存成功！".equals(toast()));
		Data.RateTemplate saved = SchoolServer.data().templates.get(SchoolServer.data().templates.size() - 1);
		assertEquals("系鞋带", saved.tname);
		// A template saved from the express field gets type "0" and the teacher as owner.
		assertEquals("0", saved.type);
		assertEquals("1001", saved.ownerId);
		assertEquals("本周学会了自己系鞋带。", saved.tcontent);

		type(jysc, R.id.jysc_main_express_et, "");
		hiddenClick(jysc, R.id.jysc_main_express_template);
		JyscSelectTemplateActivity select = next(jysc, JyscSelectTemplateActivity.class);
		ListView list = (ListView) select.findViewById(R.id.jysc_select_template_listview);
		waitFor("templates", () -> list.getAdapter() != null);
		// Confirming without a selection shows a toast and keeps the screen open.
		click(select, R.id.jysc_select_template_ok);
		assertEquals("请选择模版！", toast());
		List<View> rows = laidOut(list);
		// Two templates are listed: the general one from the test data first, then the one just
		// saved.
		assertEquals(2, rows.size());
		assertEquals("在园表现（通用）", ((TextView) rows.get(0).findViewById(R.id.jysc_template_name)).getText().toString());
		rows.get(1).findViewById(R.id.jysc_template_linear).performClick();

		JyscTemplateDetailActivity detail = next(select, JyscTemplateDetailActivity.class);
		assertEquals("系鞋带", text(detail, R.id.jysc_template_detail_name));
		// At the last template, next shows a toast and stays put; prev moves to the first; next
		// then returns to the saved one before it is confirmed.
		click(detail, R.id.jysc_template_detail_next_btn);
		assertEquals("已是最后一条！", toast());
		click(detail, R.id.jysc_template_detail_prev_btn);
		assertEquals("在园表现（通用）", text(detail, R.id.jysc_template_detail_name));
		click(detail, R.id.jysc_template_detail_next_btn);
		answer(select, detail, R.id.jysc_template_detail_sure);
		assertTrue(select.isFinishing());
		// Results are handed back by hand here, which makes the handbook put the chosen template's
		// text into the field.
		shadowOf(jysc).receiveResult(select.getIntent(), shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		assertEquals("本周学会了自己系鞋带。", text(jysc, R.id.jysc_main_express_et));
	}

	@Test
	public void saveAsTemplateWithEmptyTextIsRefused() {
		JyscMainActivity jysc = handbook();
		int templates = SchoolServer.data().templates.size();
		// Text of only spaces counts as empty and is refused.
		type(jysc, R.id.jysc_main_express_et, "  ");
		hiddenClick(jysc, R.id.jysc_main_express_save);
		assertEquals("没有编辑在园表现！", toast());
		type(jysc, R.id.jysc_main_comment_et, "");
		hiddenClick(jysc, R.id.jysc_main_comment_save);
		assertEquals("没有编辑教师评语！", toast());
		// Neither refusal opened the name dialog or added a template.
		assertTrue(shadowOf(jysc).peekNextStartedActivity() == null);
		assertEquals(templates, SchoolServer.data().templates.size());
	}

	@Test
	public void checkedTemplateStaysWithItsRowWhenTheListScrolls() {
		// Twelve extra templates with ids from 4900, owned by the teacher and of type "0", make
		// the list longer than the screen, so row views get recycled as it scrolls.
		for (int i = 0; i < 12; i++) {
			Data.RateTemplate t = new Data.RateTemplate();
			t.tid = String.valueOf(4900 + i);
			t.ownerId = "1001";
			t.type = "0";
			t.tname = "模版" + i;
			t.tcontent = "内容" + i;
			SchoolServer.data().templates.add(t);
		}
		JyscMainActivity jysc = handbook();
		hiddenClick(jysc, R.id.jysc_main_express_template);
		JyscSelectTemplateActivity select = next(jysc, JyscSelectTemplateActivity.class);
		ListView list = (ListView) select.findViewById(R.id.jysc_select_template_listview);
		waitFor("templates", () -> list.getChildCount() > 2);
		((ViewGroup) list.getChildAt(0)).getChildAt(1).performClick();
		// Scrolling by the second row's bottom moves rows 0 and 1 off the top, so their views are
		// reused lower down.
		int by = list.getChildAt(1).getBottom();
		// rows 0 and 1 scroll away and their views come back further down
		list.scrollListBy(by);
		// With row 0 off screen no visible row may show as checked, even though a reused view once
		// showed its check.
		assertEquals("[]", checked(list).toString());
		list.scrollListBy(-by);
		assertEquals("[0]", checked(list).toString());
	}

	/** the positions whose radio buttons show as checked */
	private static List<Integer> checked(ListView list) {
		List<Integer> on = new ArrayList<Integer>();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (((CompoundButton) ((ViewGroup) list.getChildAt(i)).getChildAt(1)).isChecked()) {
				// Child index plus the first visible position gives the adapter position a checked
				// button belongs to.
				on.add(list.getFirstVisiblePosition() + i);
			}
		}
		return on;
	}
}
