/*
 * Robolectric tests drive the feed tab, its add and detail screens, and the photo chooser they
 * open, all against the in-process SchoolServer. The helpers at the bottom read the CustomListView
 * through its adapter, whose first entry is a header and whose last is the load-more footer:
 * items() subtracts 2, item() adds 1, and row() builds a fresh view for a position. The tests act
 * through taps, touch events, broadcasts and hand-delivered activity results, then check both the
 * rows shown and the server's feed items, attachments and files. MediaPlayer and the system clock
 * are driven through their Robolectric shadows, so voice playback and recording take no real time.
 */
package talvanix.babyteacher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnonia.ui.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import schoolserver.Data;
import schoolserver.SchoolServer;
import talvanix.babyteacher.base.DlgAction;
import talvanix.babyteacher.dto.JydtInfoDTO;
import talvanix.babyteacher.dto.PhoneImageDir;
import talvanix.babyteacher.jydt.JydtAddActivity;
import talvanix.babyteacher.jydt.JydtDetailActivity;
import talvanix.babyteacher.jydt.JydtMainActivity;
import talvanix.babyteacher.main.MainActivity;
import talvanix.babyteacher.photo.ChoosePhotoActivity;
import talvanix.babyteacher.photo.ChoosePhotoListActivity;
import talvanix.babyteacher.photo.ImageListBrowseActivity;
import talvanix.babyteacher.util.FileUtils;
import talvanix.babyteacher.view.CustomListView;
import talvanix.babyteacher.weekfood.WeekFoodActivity;

/** The feed (家园动态): browse, post, detail, like, comment, delete. */
public class FeedTest extends AppTest {

	@Test
	public void browsesTwoPagesPullsToRefreshAndShowsOnesOwnPosts() {
		JydtMainActivity feed = feed();
		// The top row is the newest post from the test data; its view count shows 2.
		View top = row(feed, 0);
		assertEquals("中秋节手工月饼制作，小朋友们玩得很开心。", text(top, R.id.jydt_list_adapter_nr));
		assertEquals("王老师", text(top, R.id.jydt_list_adapter_fsr));
		assertEquals("09-13 15:45", text(top, R.id.jydt_list_adapter_fssj));
		assertEquals("浏览 (2) 次", text(top, R.id.jydt_list_adapter_llcs));

		// A footer click loads the next page; the server holds 12 posts, so the second page adds 2
		// and the footer then says there is nothing more.
		footer(feed).performClick();
		waitFor("second page", () -> items(feed) == 12);
		assertEquals("新学期开学啦，欢迎小朋友们回到幼儿园！", text(row(feed, 11), R.id.jydt_list_adapter_nr));
		assertEquals("没有更多的数据", text(footer(feed), R.id.load_more));
		// a pull reloads the first page, and more can load again
		pull(feed);
		// After the pull only the first page of 10 remains, and the footer text resets, so another
		// click loads page two again.
		waitFor("refreshed", () -> items(feed) == 10);
		assertEquals("加载更多", text(footer(feed), R.id.load_more));
		footer(feed).performClick();
		waitFor("second page again", () -> items(feed) == 12);

		// Counts the logged-in teacher's posts (id 1001) on the server; the my-posts view must
		// show exactly that many, all by her.
		long mine = SchoolServer.data().feed.stream().filter(f -> f.authorId.equals("1001")).count();
		click(feed, R.id.jydt_main_ryphoto);
		waitFor("my posts", () -> items(feed) == mine);
		assertEquals("我的动态", text(feed, R.id.jydt_main_dtlx));
		for (int i = 0; i < mine; i++) {
			assertEquals("王老师", text(row(feed, i), R.id.jydt_list_adapter_fsr));
		}
		// Back clears the filter and reloads the first page of all posts.
		click(feed, R.id.jydt_main_back);
		waitFor("all posts", () -> items(feed) == 10);
		assertEquals("全部", text(feed, R.id.jydt_main_dtlx));
	}

	@Test
	public void postsTextWithAPhotoAndAVoiceClip() throws Exception {
		// the gallery scans DCIM under the storage root the app took once (Robolectric gives each test a new one)
		File photo = new File(FileUtils.mSdRootPath, "DCIM/Camera/outing.jpg");
		// The photo is written before the feed opens, so the gallery scan can find it.
		writeJpeg(photo);
		JydtMainActivity feed = feed();
		click(feed, R.id.jydt_main_addinfo);
		JydtAddActivity add = next(feed, JydtAddActivity.class);
		type(add, R.id.jydt_add_content, "秋游去了植物园");

		answer(add, addFile(add), R.id.dlg_select_action_choose);
		ChoosePhotoActivity dirs = next(add, ChoosePhotoActivity.class);
		ListView dirList = (ListView) dirs.findViewById(R.id.choosephoto_main_listview);
		// Directory 0 holds the recent pictures, which must list exactly the one photo written
		// above.
		waitFor("recent pictures", () -> ((PhoneImageDir) dirList.getAdapter().getItem(0)).getPhotos().size() == 1);
		dirList.performItemClick(null, 0, 0);
		ChoosePhotoListActivity photos = next(dirs, ChoosePhotoListActivity.class);
		GridView grid = (GridView) photos.findViewById(R.id.photoalbum_listphoto_gridview);
		// The grid is not laid out, so the tile is built through getView and its icon tapped to
		// select the photo.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.photoalbum_listimage_icon).performClick();
		answer(dirs, photos, R.id.photoalbum_listphoto_button);
		// The chooser's result, carrying the selected photo, is passed to the add screen by hand.
		shadowOf(add).receiveResult(dirs.getIntent(), shadowOf(dirs).getResultCode(), shadowOf(dirs).getResultIntent());

		answer(add, addFile(add), R.id.dlg_select_action_voice);
		// Two seconds between press and release on the shadow clock make a two-second clip.
		record(add.findViewById(R.id.jydt_add_voice_btn), 2);
		// Three tiles: the photo, the voice clip and the trailing add tile that addFile taps.
		assertEquals(3, ((GridView) add.findViewById(R.id.jydt_add_files)).getAdapter().getCount());

		click(add, R.id.jydt_add_save);
		waitFor("post sent", add::isFinishing);
		shadowOf(feed).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		// Once the add screen's result reaches the feed, it reloads page one with the new post on
		// top.
		waitFor("reloaded", () -> items(feed) == 10 && item(feed, 0).getNr().equals("秋游去了植物园"));

		Data.FeedItem f = SchoolServer.data().feed.get(SchoolServer.data().feed.size() - 1);
		assertEquals("秋游去了植物园", f.nr);
		assertEquals(2, f.attachments.size());
		// The voice clip is stored first, with fjlx "1" and its length in seconds as nrcd; the
		// picture follows with fjlx "2" and its size in bytes.
		Data.Attachment voice = f.attachments.get(0), pic = f.attachments.get(1);
		assertEquals("1", voice.fjlx);
		assertEquals("2", voice.nrcd);
		assertEquals("2", pic.fjlx);
		assertEquals(String.valueOf(photo.length()), pic.nrcd);
		assertEquals("outing.jpg", pic.filename);
		// The clip starts with the AMR file header, and the picture's first byte is 0xff, the JPEG
		// marker.
		assertTrue(new String(SchoolServer.data().files.get(voice.fjnr), "US-ASCII").startsWith("#!AMR\n"));
		assertEquals((byte) 0xff, SchoolServer.data().files.get(pic.fjnr)[0]);

		View top = row(feed, 0);
		assertEquals("秋游去了植物园", text(top, R.id.jydt_list_adapter_nr));
		// The row shows the clip's length as two spaces, the seconds and a double quote.
		assertEquals("  2\"", text(top, R.id.jydt_list_adapter_voice0));
		GridView pics = (GridView) top.findViewById(R.id.jydt_list_adapter_gridview_pic);
		assertEquals(View.VISIBLE, pics.getVisibility());
		assertEquals(1, pics.getAdapter().getCount());
	}

	@Test
	public void commentsAndLikesThenTheCountsChange() {
		JydtMainActivity feed = feed();
		// top is the server record behind row 0, used to check likers and comments directly.
		Data.FeedItem top = SchoolServer.data().feedItem(item(feed, 0).getXxid());
		row(feed, 0).findViewById(R.id.jydt_list_adapter_zang).performClick();
		// That post starts with one like; liking raises it to 2 and disables the button.
		waitFor("like", () -> item(feed, 0).getZcs() == 2);
		assertEquals("(2)", text(row(feed, 0), R.id.jydt_list_adapter_zang));
		assertFalse(row(feed, 0).findViewById(R.id.jydt_list_adapter_zang).isEnabled());
		assertTrue(top.likers.contains("1001"));

		// two comments from the list, on two rows: each row keeps the comment the server stored
		comment(feed, 0, "做得真棒");
		comment(feed, 1, "很有意思");
		// Row 0 had two comments, so it now shows three, and the new one is stored at index 2.
		assertEquals("(3)", text(row(feed, 0), R.id.jydt_list_adapter_pl));
		assertEquals("做得真棒", top.comments.get(2).content);

		JydtDetailActivity detail = detail(feed, 0);
		// Opening the detail records a view by the teacher, raising the count to 3.
		waitFor("view", () -> text(detail, R.id.jydt_detail_info_date).contains("浏览:3"));
		assertTrue(top.viewers.contains("1001"));
		View newest = lastComment(detail);
		assertEquals("做得真棒", text(newest, R.id.jydt_detail_pl_content));
		// A comment's label is the server's label for its author.
		assertEquals(SchoolServer.data().label("1001"), text(newest, R.id.jydt_detail_pl_rylx));

		// Leading and trailing spaces are trimmed before the comment is stored.
		type(detail, R.id.jydt_detail_comment, " 下次再来 ");
		click(detail, R.id.jydt_detail_pl);
		waitFor("comment", () -> "评论成功！".equals(toast()));
		assertEquals("下次再来", top.comments.get(3).content);
		assertEquals("下次再来", text(lastComment(detail), R.id.jydt_detail_pl_content));
		assertTrue(text(detail, R.id.jydt_detail_info_date).endsWith("赞:2  评论:4  浏览:3"));

		click(detail, R.id.jydt_detail_back);
		// The detail's result updates row 0's comment and view counts in place.
		shadowOf(feed).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		assertEquals("(4)", text(row(feed, 0), R.id.jydt_list_adapter_pl));
		assertEquals("浏览 (3) 次", text(row(feed, 0), R.id.jydt_list_adapter_llcs));
	}

	@Test
	public void deletesOnesOwnPost() {
		JydtMainActivity feed = feed();
		String xxid = item(feed, 0).getXxid();
		// The first attachment's file key; deleting the post must remove that file from the server
		// too.
		String file = SchoolServer.data().feedItem(xxid).attachments.get(0).fjnr;
		JydtDetailActivity detail = detail(feed, 0);
		waitFor("view", () -> text(detail, R.id.jydt_detail_info_date).contains("浏览:3"));
		click(detail, R.id.jydt_detail_del);
		Dialog box = ShadowDialog.getLatestDialog();
		assertEquals("您确认要删除该家园动态吗？", ((TextView) box.findViewById(R.id.dlg_messagebox_nr)).getText().toString());
		box.findViewById(R.id.dlg_messagebox_sure).performClick();
		waitFor("deleted", detail::isFinishing);
		// The detail finishes with isdel true in its result.
		assertTrue(shadowOf(detail).getResultIntent().getBooleanExtra("isdel", false));
		assertNull(SchoolServer.data().feedItem(xxid));
		assertFalse(SchoolServer.data().files.containsKey(file));

		shadowOf(feed).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		// The deleted post leaves the list, and the next post takes the top row.
		assertNotEquals(xxid, item(feed, 0).getXxid());
		assertEquals("科学小实验：会变色的水。", text(row(feed, 0), R.id.jydt_list_adapter_nr));
	}

	@Test
	public void emptyTextIsRefusedUnlessAPhotoGoesWithIt() throws Exception {
		JydtMainActivity feed = feed();
		click(feed, R.id.jydt_main_addinfo);
		JydtAddActivity add = next(feed, JydtAddActivity.class);
		// Blank text with no attachment is refused with an alert, and the server still has its 12
		// posts.
		type(add, R.id.jydt_add_content, "   ");
		click(add, R.id.jydt_add_save);
		assertEquals("请输入内容！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(add.isFinishing());
		assertEquals(12, SchoolServer.data().feed.size());

		answer(add, addFile(add), R.id.dlg_select_action_camera);
		Intent camera = shadowOf(add).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The capture intent names the file to fill; the result intent is null, so the screen must
		// read the photo from that Uri.
		writeJpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
		click(add, R.id.jydt_add_save);
		waitFor("post sent", add::isFinishing);
		// Index 12 is the first post after the 12 stored ones; its text is empty and its only
		// attachment is a picture.
		Data.FeedItem f = SchoolServer.data().feed.get(12);
		assertEquals("", f.nr);
		assertEquals("2", f.attachments.get(0).fjlx);
	}

	@Test
	public void rowPicturesOpenTheBrowserAndItsVoicePlaysFromTheFileHost() throws Exception {
		List<DataSource> played = new ArrayList<>();
		// Every data source handed to a MediaPlayer is recorded, and each reports a 2000 ms length
		// with no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			played.add(ds);
			return new ShadowMediaPlayer.MediaInfo(2000, 0);
		});
		JydtMainActivity feed = feed();
		Data.FeedItem top = SchoolServer.data().feedItem(item(feed, 0).getXxid());
		View row = row(feed, 0);
		((GridView) row.findViewById(R.id.jydt_list_adapter_gridview_pic)).performItemClick(null, 0, 0);
		ImageListBrowseActivity browse = next(feed, ImageListBrowseActivity.class);
		// The list row builds picture URLs from one file host and the detail from another, so each
		// is checked against its own prefix.
		String picUrl = "http://www.school-portal.example/" + top.attachments.get(0).fjnr;
		assertEquals(Arrays.asList(picUrl), browse.getIntent().getSerializableExtra("list"));
		assertEquals("1/1", text(browse, R.id.image_pager_browse_text));

		row.findViewById(R.id.jydt_list_adapter_voice0).performClick();
		String voiceUrl = "http://www.school-portal.example/" + top.attachments.get(1).fjnr;
		// Only the voice URL reaches the player, and fetching it returns exactly the stored bytes.
		assertEquals(Collections.singleton(DataSource.toDataSource(voiceUrl)), new HashSet<>(played));
		assertArrayEquals(SchoolServer.data().files.get(top.attachments.get(1).fjnr), fetch(voiceUrl));

		JydtDetailActivity detail = detail(feed, 0);
		((GridView) detail.findViewById(R.id.jydt_detail_gridview_pic)).performItemClick(null, 0, 0);
		browse = next(detail, ImageListBrowseActivity.class);
		assertEquals(Arrays.asList("http://www.school-app.example/" + top.attachments.get(0).fjnr),
				browse.getIntent().getSerializableExtra("list"));
	}

	@Test
	public void avatarsReceiversAndWeeklyMenuRows() {
		JydtMainActivity feed = feed();
		// another author's photo shows that author's posts
		int principal = firstBy(feed, "1002");
		row(feed, principal).findViewById(R.id.jydt_list_adapter_ryxp).performClick();
		// The filtered list holds that author's two posts, and the title shows the author's name.
		waitFor("李园长's posts", () -> items(feed) == 2 && item(feed, 1).getFsrid().equals("1002"));
		assertEquals("李园长", text(feed, R.id.jydt_main_dtlx));
		click(feed, R.id.jydt_main_back);
		// Back restores page one, with that author's post at the same position as before.
		waitFor("all posts", () -> items(feed) == 10 && item(feed, principal).getFsrid().equals("1002"));

		// a new avatar of the teacher shows on her rows
		context().sendBroadcast(new Intent("ryinfo_updated").putExtra("ryid", "1001").putExtra("path", "upload/avatar/1001/tp/9.png"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("upload/avatar/1001/tp/9.png", item(feed, 0).getXplj());
		assertEquals(SchoolServer.data().picpath("1002"), item(feed, principal).getXplj());

		// new photos reload the feed; a weekly menu row opens the week's menu
		Data.FeedItem menu = SchoolServer.data().feedItem(item(feed, principal).getXxid());
		// dtlx "4" marks a post as a weekly menu; after photo_updated reloads the feed, tapping
		// its text opens the menu screen instead of the detail.
		menu.dtlx = "4";
		menu.nr = "本周食谱已更新";
		context().sendBroadcast(new Intent("photo_updated"));
		waitFor("reloaded", () -> item(feed, principal).getNr().equals(menu.nr));
		row(feed, principal).findViewById(R.id.jydt_list_adapter_nr_linear).performClick();
		next(feed, WeekFoodActivity.class);
	}

	@Test
	public void hiddenBlockButtonTogglesTheBlockFlag() {
		JydtMainActivity feed = feed();
		Data.FeedItem top = SchoolServer.data().feedItem(item(feed, 0).getXxid());
		// The block button is hidden but still clickable; each click flips sfpb between "1" and
		// "0" on both the row and the server record.
		View pb = row(feed, 0).findViewById(R.id.jydt_list_adapter_pb);
		assertEquals(View.GONE, pb.getVisibility());
		pb.performClick();
		waitFor("blocked", () -> "1".equals(item(feed, 0).getSfpb()));
		assertEquals("1", top.sfpb);
		// row() builds a new view each time, so this click acts on the data from after the first
		// toggle.
		row(feed, 0).findViewById(R.id.jydt_list_adapter_pb).performClick();
		waitFor("unblocked", () -> "0".equals(item(feed, 0).getSfpb()));
		assertEquals("0", top.sfpb);
	}

	@Test
	public void detailLikesButDoesNotDeleteAnotherAuthorsPost() {
		JydtMainActivity feed = feed();
		Data.FeedItem f = SchoolServer.data().feedItem(item(feed, firstBy(feed, "1003")).getXxid());
		// A post by author 1003: the teacher may like it, and only she is added to its likers.
		JydtDetailActivity detail = detail(feed, firstBy(feed, "1003"));
		waitFor("view", () -> text(detail, R.id.jydt_detail_info_date).contains("浏览:1"));
		click(detail, R.id.jydt_detail_zang);
		waitFor("like", () -> text(detail, R.id.jydt_detail_info_date).contains("赞:1"));
		assertFalse(detail.findViewById(R.id.jydt_detail_zang).isEnabled());
		assertEquals("[1001]", f.likers.toString());

		// Deleting another author's post is refused with a toast; the post stays on the server and
		// the detail stays open.
		click(detail, R.id.jydt_detail_del);
		ShadowDialog.getLatestDialog().findViewById(R.id.dlg_messagebox_sure).performClick();
		waitFor("refused", () -> "只能删除自己发布的动态".equals(toast()));
		assertFalse(detail.isFinishing());
		assertTrue(SchoolServer.data().feed.contains(f));
	}

	// ---- steps ----

	/** The feed tab after the teacher's login, its first page shown. */
	private static JydtMainActivity feed() {
		MainActivity home = login("teacher", "123456");
		JydtMainActivity feed = (JydtMainActivity) home.getCurrentActivity();
		// The feed is the tab shown after login, and its first page holds 10 posts.
		waitFor("first page", () -> items(feed) == 10);
		return feed;
	}

	private static CustomListView list(Activity feed) {
		return (CustomListView) feed.findViewById(R.id.jydt_main_listview);
	}

	private static int items(Activity feed) {
		ListAdapter a = list(feed).getAdapter();
		// The adapter counts the header and the footer too, so 12 entries mean 10 posts; no
		// adapter yet counts as 0.
		return a == null ? 0 : a.getCount() - 2;
	}

	private static JydtInfoDTO item(Activity feed, int i) {
		// Position 0 is the header, so post i sits at i + 1.
		return (JydtInfoDTO) list(feed).getAdapter().getItem(i + 1);
	}

	/** Row i as the list draws it */
	private static View row(Activity feed, int i) {
		CustomListView list = list(feed);
		// A null convertView makes the adapter build a new row from current data, with no layout
		// needed.
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	private static View footer(Activity feed) {
		CustomListView list = list(feed);
		// The footer is the adapter's last entry.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static int firstBy(JydtMainActivity feed, String author) {
		int i = 0;
		// Index of the first loaded post whose author id matches.
		while (!item(feed, i).getFsrid().equals(author)) {
			i++;
		}
		return i;
	}

	private static JydtDetailActivity detail(JydtMainActivity feed, int i) {
		row(feed, i).findViewById(R.id.jydt_list_adapter_nr_linear).performClick();
		return next(feed, JydtDetailActivity.class);
	}

	/** Comments on row i through the comment dialog the row opens. */
	private static void comment(JydtMainActivity feed, int i, String text) {
		// Waiting for the count to rise by exactly one ties the wait to this comment.
		int before = item(feed, i).getPlcs();
		row(feed, i).findViewById(R.id.jydt_list_adapter_pl).performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		((TextView) dlg.findViewById(R.id.dlg_comment_nr)).setText(text);
		dlg.findViewById(R.id.dlg_comment_sure).performClick();
		waitFor("comment", () -> item(feed, i).getPlcs() == before + 1);
	}

	/** The detail lists the newest comment last. */
	private static View lastComment(JydtDetailActivity detail) {
		ViewGroup comments = (ViewGroup) detail.findViewById(R.id.jydt_detail_commentlayout);
		// The newest comment is the layout's last child.
		return comments.getChildAt(comments.getChildCount() - 1);
	}

	/** Pulls the list down from its top and lets go. */
	private static void pull(JydtMainActivity feed) {
		CustomListView list = list(feed);
		// Each pair is an action and a y coordinate, with x fixed at 10; the jump to 3000 is a
		// long drag down before the release.
		int[][] moves = { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 30 }, { MotionEvent.ACTION_MOVE, 60 },
				{ MotionEvent.ACTION_MOVE, 3000 }, { MotionEvent.ACTION_MOVE, 3010 }, { MotionEvent.ACTION_UP, 3010 } };
		for (int[] m : moves) {
			list.dispatchTouchEvent(MotionEvent.obtain(0, 0, m[0], 10, m[1], 0));
		}
		// Idling the main looper runs the refresh the release posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static byte[] fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	/** Taps the "add file" tile, the last of the add screen's files. */
	private static DlgAction addFile(JydtAddActivity add) {
		GridView files = (GridView) add.findViewById(R.id.jydt_add_files);
		int last = files.getAdapter().getCount() - 1;
		// The add tile is the grid's last position, so count - 1 taps it.
		files.performItemClick(null, last, 0);
		return next(add, DlgAction.class);
	}

	/** Holds the voice button down for the given seconds. */
	private static void record(View button, int seconds) {
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// Advancing the shadow clock between press and release sets the clip's length without
		// waiting in real time.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A real JPEG of noise (the gallery lists pictures over 10 000 bytes) */
	private static void writeJpeg(File file) throws Exception {
		// Noise seeded with 1 gives the same 200x150 JPEG on every run; at quality 90 it
		// compresses poorly and stays above the gallery's size limit.
		file.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
		Random r = new Random(1);
		for (int x = 0; x < 200; x++) {
			for (int y = 0; y < 150; y++) {
				b.setPixel(x, y, 0xff000000 | r.nextInt(0xffffff));
			}
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	@Test
	public void aTickedInSchoolBoxSendsAnInSchoolPost() {
		JydtMainActivity feed = feed();
		click(feed, R.id.jydt_main_addinfo);
		JydtAddActivity add = next(feed, JydtAddActivity.class);
		type(add, R.id.jydt_add_content, "园内开放日");
		// Ticking the in-school box stores sfyndt as "1" on the post.
		click(add, R.id.jydt_add_sfyndt);
		click(add, R.id.jydt_add_save);
		waitFor("post sent", add::isFinishing);
		Data.FeedItem f = SchoolServer.data().feed.get(12);
		assertEquals("园内开放日 1", f.nr + " " + f.sfyndt);
	}

	@Test
	public void sevenPicturesShowInThreeRowsInTheListAndTheDetail() {
		JydtMainActivity feed = feed();
		Data.FeedItem top = SchoolServer.data().feedItem(item(feed, 0).getXxid());
		// Six copies of the first attachment make seven pictures; the pull reloads so the row sees
		// them.
		for (int i = 0; i < 6; i++) {
			top.attachments.add(top.attachments.get(0));
		}
		pull(feed);
		waitFor("seven pictures", () -> item(feed, 0).getPiclist().size() == 7);
		GridView pics = (GridView) row(feed, 0).findViewById(R.id.jydt_list_adapter_gridview_pic);
		// Seven pictures take three tile rows, so the grid's height is set to three tile heights,
		// in the list and in the detail alike.
		assertEquals(3 * tile(pics), pics.getLayoutParams().height);
		pics = (GridView) detail(feed, 0).findViewById(R.id.jydt_detail_gridview_pic);
		assertEquals(3 * tile(pics), pics.getLayoutParams().height);
	}

	@Test
	public void aVoiceClipOnASlowNetworkPlaysOnceLoadedAndStopsWithItsDetail() {
		List<MediaPlayer> players = new CopyOnWriteArrayList<>();
		// Every player created is collected so that tapVoice can find the one its tap started.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// the clip takes three seconds to load
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(2000, 3000));
		JydtMainActivity feed = feed();
		tapVoice(players, row(feed, 0).findViewById(R.id.jydt_list_adapter_voice0));

		row(feed, 0).findViewById(R.id.jydt_list_adapter_nr_linear).performClick();
		ActivityController<JydtDetailActivity> opened = Robolectric.buildActivity(JydtDetailActivity.class,
				shadowOf(feed).getNextStartedActivity()).setup();
		MediaPlayer detail = tapVoice(players, opened.get().findViewById(R.id.jydt_detail_voice0));
		click(opened.get(), R.id.jydt_detail_back);
		// Destroying the detail must release its player, leaving it in END.
		opened.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(detail).getState());
	}

	/** The tap returns at once; the clip plays when it has loaded. */
	private static MediaPlayer tapVoice(List<MediaPlayer> players, View clip) {
		// The click must return without advancing the clock, so preparing the clip cannot block
		// the screen.
		long t = SystemClock.uptimeMillis();
		clip.performClick();
		assertEquals("the screen waited for the clip", t, SystemClock.uptimeMillis());
		// The one player still preparing is the one this tap started.
		MediaPlayer player = players.stream().filter(p -> shadowOf(p).getState() == ShadowMediaPlayer.State.PREPARING)
				.findFirst().get();
		// Idling three seconds covers the 3000 ms preparation delay, after which the player must
		// be playing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(shadowOf(player).isReallyPlaying());
		return player;
	}

	/** The height of a picture in the grid */
	private static int tile(GridView pics) {
		// The height of the first tile's image view, read from a freshly built tile.
		return pics.getAdapter().getView(0, null, pics).findViewById(R.id.pic_item_image).getLayoutParams().height;
	}
}
