/*
 * Drives the photo-album screens of the app under Robolectric against the in-process SchoolServer,
 * from login through album paging, album creation and deletion, uploads from phone folders and the
 * camera, likes, comments, photo deletion and the full-screen browser. Each test first calls
 * photos(), which logs in, stores the feed tab in the shared feed field and opens the album list.
 * Tests then act through the step helpers at the bottom. Work the app posts or fetches in the
 * background is awaited with waitFor or an idle of the main looper. A finished child screen's
 * result reaches its parent only through handBack, which must run before the parent's next step is
 * checked.
 */
package talvanix.babyteacher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralnonia.ui.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import schoolserver.Data;
import schoolserver.SchoolServer;
import talvanix.babyteacher.dto.AlbumInfoDTO;
import talvanix.babyteacher.dto.JydtInfoDTO;
import talvanix.babyteacher.dto.PhotoInfoDTO;
import talvanix.babyteacher.main.MainActivity;
import talvanix.babyteacher.more.MoreMainActivity;
import talvanix.babyteacher.photo.AlbumParseData;
import talvanix.babyteacher.photo.AlbumPhotoActivity;
import talvanix.babyteacher.photo.AlbumPhotoManageActivity;
import talvanix.babyteacher.photo.ChoosePhotoActivity;
import talvanix.babyteacher.photo.ChoosePhotoListActivity;
import talvanix.babyteacher.photo.HappyPhotoMainActivity;
import talvanix.babyteacher.photo.ImageListBrowseActivity;
import talvanix.babyteacher.photo.LoadMorePhotoAvtivity;
import talvanix.babyteacher.photo.LoadPhotoAvtivity;
import talvanix.babyteacher.util.FileUtils;
import talvanix.babyteacher.viewimage.PhotoView;

/** 快乐照片: albums, their photos, uploads from the camera and the phone's folders, the image browser. */
public class PhotosTest extends AppTest {

	/** the feed tab, which hears photo_updated */
	private Activity feed;

	@Test
	public void albumListsPageThroughTheFooter() {
		// Ten albums are written straight into the server's data before login, so the first load
		// already sees them; the asserts imply three seeded albums, so paging ten at a time gives
		// 10 rows and then 13.
		Data d = SchoolServer.data();
		for (int i = 1; i <= 10; i++) {
			Data.Album a = new Data.Album();
			a.aid = d.newId();
			a.dwid = a.atype = "1";
			a.classid = "11";
			a.name = "相册" + i;
			a.intro = "";
			a.cuserid = "1001";
			// Zero-padded day numbers 01 to 10 give creation times that order as text, so album 10
			// is the newest and lands on row 0.
			a.ctime = String.format("2024-10-%02d 08:00:00", i);
			d.albums.add(a);
		}
		HappyPhotoMainActivity main = photos("teacher");
		AbsListView list = main.findViewById(R.id.happyphoto_main_gallery_listview);
		// The first page holds ten rows; rows() leaves out the footer.
		assertEquals(10, rows(list));
		assertEquals("相册10（0张）", title(list, 0));
		more(main);
		// The next page arrives asynchronously, so the count is polled rather than read at once.
		waitFor("page 2", () -> rows(list) == 13);
		assertEquals("秋游（3张）", title(list, 12));
		assertEquals("李园长于2024-09-20创建", rowText(list, 12, R.id.happyphoto_gallery_info));
		assertEquals("浏览：2  赞：1  评论：2", rowText(list, 12, R.id.happyphoto_gallery_zang));
		more(main);
		// A third tap finds nothing more: only the footer text changes, and the row count stays at
		// 13.
		waitFor("the end", () -> "没有更多的数据".equals(text(main, R.id.load_more)));
		assertEquals(13, rows(list));

		// Switching to own albums flips the button's label and reloads from the first page.
		click(main, R.id.happyphoto_main_myalbum);
		assertEquals("全部相册", text(main, R.id.happyphoto_main_myalbum));
		// Both conditions are awaited because the footer must be back to its load-more text for
		// the next tap to page again.
		waitFor("my albums", () -> rows(list) == 10 && "加载更多".equals(text(main, R.id.load_more)));
		more(main);
		waitFor("my page 2", () -> rows(list) == 11);
		// The ten albums added above carry the teacher's user id 1001, and one seeded album does
		// too, so the second page of own albums holds exactly one row.
		assertEquals("王老师的相册（1张）", title(list, 10));
	}

	@Test
	public void newAlbumIsListedThenDeleted() {
		HappyPhotoMainActivity main = photos("teacher");
		AbsListView list = main.findViewById(R.id.happyphoto_main_gallery_listview);
		// The name is given with surrounding spaces; the stored name asserted below has them
		// trimmed.
		AlertDialog dlg = newAlbumDialog(main, " 春游 ", "去公园");
		dlg.findViewById(R.id.new_album_sure).performClick();
		// The toast comes with the server's answer and the fourth row only after the list reloads,
		// so both are awaited together.
		waitFor("new album", () -> "新建成功".equals(toast()) && rows(list) == 4);
		assertFalse(dlg.isShowing());
		assertEquals("春游（0张）", title(list, 0));
		// New albums are appended, so the last entry of the server's list is the one just made.
		Data.Album made = SchoolServer.data().albums.get(SchoolServer.data().albums.size() - 1);
		assertEquals("春游", made.name);
		assertEquals("去公园", made.intro);
		assertEquals("1001", made.cuserid);
		assertEquals("11", made.classid);

		click(main, R.id.happyphoto_main_myalbum);
		// In own-album mode the new album is newest, so it sits on row 0 above the seeded own
		// album.
		waitFor("my albums", () -> rows(list) == 2);
		longPress(list, 0);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认要删除该相册吗？", ((TextView) ask.findViewById(R.id.dlg_messagebox_nr)).getText().toString());
		ask.findViewById(R.id.dlg_messagebox_sure).performClick();
		// After the success toast, the row is already gone and the server no longer knows the
		// album id.
		waitFor("deleted", () -> "删除相册成功！".equals(toast()));
		assertEquals(1, rows(list));
		assertEquals("王老师的相册（1张）", title(list, 0));
		assertNull(SchoolServer.data().album(made.aid));
	}

	@Test
	public void emptyAlbumTitleIsRefused() {
		HappyPhotoMainActivity main = photos("teacher");
		int before = SchoolServer.data().albums.size();
		AlertDialog dlg = newAlbumDialog(main, "", "说明");
		dlg.findViewById(R.id.new_album_sure).performClick();
		// The empty title is refused before any request: the toast is there at once, the dialog
		// stays open and the server's album count is unchanged.
		assertEquals("标题不能为空", toast());
		assertTrue(dlg.isShowing());
		assertEquals(before, SchoolServer.data().albums.size());
	}

	@Test
	public void twoPicturesFromAFolderAreUploadedAndServed() throws Exception {
		// picture() writes real encoded images under the app's storage root, where the folder scan
		// looks.
		File camera = new File(FileUtils.mSdRootPath, "DCIM/Camera");
		picture(camera, "a.jpg", 1);
		picture(camera, "b.png", 2);
		HappyPhotoMainActivity main = photos("teacher");
		Data d = SchoolServer.data();
		// The feed item's text is changed on the server so that the feed's later reload can be
		// recognised by it.
		d.feedItem("3012").nr = "中秋节照片已上传";

		click(main, R.id.happyphoto_main_upload_photo_btn);
		ChoosePhotoActivity choose = next(main, ChoosePhotoActivity.class);
		AbsListView dirs = choose.findViewById(R.id.choosephoto_main_listview);
		// Two rows are expected: an aggregate of recent pictures, then the Camera folder, each
		// followed by its picture count in parentheses.
		waitFor("folders", () -> rows(dirs) == 2);
		assertEquals("最近图片(2)", rowText(dirs, 0, R.id.choosephoto_adapter_name));
		assertEquals("Camera(2)", rowText(dirs, 1, R.id.choosephoto_adapter_name));
		// Folder row 1 is the Camera folder; row 0 is the aggregate.
		LoadMorePhotoAvtivity load = uploadFirstTwo(main, choose, dirs, 1);
		AbsListView albums = load.findViewById(R.id.happyphoto_now_listview);
		assertEquals("亲子运动会（2张）", rowText(albums, 1, R.id.lodphoto_adapter_name));
		tapRow(albums, 1);
		click(load, R.id.loadphoto_main_title_button);
		// The upload screen finishes itself once the server has taken the pictures.
		waitFor("uploaded", () -> load.isFinishing());
		assertEquals("上传成功", toast());
		// The last broadcast sent is photo_updated, which the feed tab listens for.
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals("photo_updated", sent.get(sent.size() - 1).getAction());
		// The album had two photos; the two uploads make four.
		List<Data.Photo> photos = d.photosOf("4002");
		assertEquals(4, photos.size());

		handBack(main, load);
		AbsListView list = main.findViewById(R.id.happyphoto_main_gallery_listview);
		waitFor("reloaded", () -> "亲子运动会（4张）".equals(title(list, 1)));
		AlbumPhotoActivity album = openAlbum(main, 1);
		AbsListView grid = album.findViewById(R.id.album_photo_gridview);
		waitFor("photos", () -> rows(grid) == 4);
		// The first two entries of photosOf are the teacher's uploads, and the grid shows them in
		// the same first two positions.
		for (int i = 0; i < 2; i++) {
			Data.Photo ph = photos.get(i);
			assertEquals("1001", ph.ownerid);
			byte[] stored = d.files.get(ph.picpath);
			// FF D8 is the JPEG start-of-image marker, so even b.png was stored as JPEG: the app
			// re-encodes before sending.
			assertEquals(0xff, stored[0] & 0xff);
			assertEquals(0xd8, stored[1] & 0xff);
			// The big-picture address is the stored thumbnail path with /tp/ replaced by /bp/, and
			// it serves the same bytes.
			assertArrayEquals(stored, get("http://www.photo-server.example/" + ph.picpath.replace("/tp/", "/bp/")));
			ImageView thumb = data(grid).getView(i, null, grid).findViewById(R.id.photoalbum_listimage_icon);
			// A width of 120 matches the pictures picture() makes, so the thumbnail is the fetched
			// image and not a placeholder.
			waitFor("thumbnail", () -> thumb.getDrawable() instanceof BitmapDrawable
					&& ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() == 120);
		}

		AbsListView items = feed.findViewById(R.id.jydt_main_listview);
		// The feed's first item showing the changed text proves the feed reloaded after the
		// broadcast.
		waitFor("feed reloaded", () -> "中秋节照片已上传".equals(((JydtInfoDTO) item(items, 0)).getNr()));
	}

	@Test
	public void cameraPictureIsUploadedToTheFirstAlbum() throws Exception {
		HappyPhotoMainActivity main = photos("teacher");
		click(main, R.id.happyphoto_main_camera_btn);
		// The camera is asked to write to the EXTRA_OUTPUT file, so the test writes a picture to
		// that very path before answering.
		Intent capture = shadowOf(main).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File shot = new File(out.getPath());
		picture(shot.getParentFile(), shot.getName(), 3);
		// The result carries no data intent, so the app has to find the picture by the path it
		// chose itself.
		shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);

		LoadPhotoAvtivity load = next(main, LoadPhotoAvtivity.class);
		AbsListView albums = load.findViewById(R.id.happyphoto_now_listview);
		// The single-picture upload screen lists the teacher's three albums.
		waitFor("my albums", () -> rows(albums) == 3);
		assertEquals("王老师的相册（1张）", rowText(albums, 0, R.id.lodphoto_adapter_name));
		// No row is tapped, yet the upload goes to album 4004, so the first listed album is chosen
		// by default.
		click(load, R.id.loadphoto_main_title_button);
		waitFor("uploaded", () -> load.isFinishing());
		assertEquals("上传成功", toast());
		// Album 4004 held one photo; the upload makes two.
		assertEquals(2, SchoolServer.data().photosOf("4004").size());
		handBack(main, load);
		AbsListView list = main.findViewById(R.id.happyphoto_main_gallery_listview);
		waitFor("reloaded", () -> "王老师的相册（2张）".equals(title(list, 0)));
	}

	@Test
	public void photoIsLikedCommentedAndDeleted() {
		HappyPhotoMainActivity main = photos("teacher");
		// Row 2 of the list is album 4001, which holds three photos.
		AlbumPhotoActivity album = openAlbum(main, 2);
		AbsListView grid = album.findViewById(R.id.album_photo_gridview);
		waitFor("photos", () -> rows(grid) == 3);
		Data.Album a = SchoolServer.data().album("4001");
		// Opening the album records the viewer on the server.
		assertTrue(a.viewers.contains("1001"));
		assertEquals("秋游（3张）", text(album, R.id.album_photo_title_text));
		assertEquals("1人觉得很赞", text(album, R.id.album_photo_goodnumber));

		click(album, R.id.album_photo_function_good);
		waitFor("liked", () -> "赞成功。".equals(toast()));
		// The like count rises from 1 to 2 and the button is disabled, so a second like cannot be
		// sent.
		assertEquals("2人觉得很赞", text(album, R.id.album_photo_goodnumber));
		assertFalse(album.findViewById(R.id.album_photo_function_good).isEnabled());
		assertTrue(a.likers.contains("1001"));

		click(album, R.id.album_photo_function_comment);
		AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) box.findViewById(R.id.dlg_comment_nr)).setText("照片真好看");
		box.findViewById(R.id.dlg_comment_sure).performClick();
		ViewGroup comments = album.findViewById(R.id.album_photo_commentlayout);
		// The album had two comments, so the new one becomes the third child of the layout.
		waitFor("comment", () -> comments.getChildCount() == 3);
		assertEquals("照片真好看", ((TextView) comments.getChildAt(2).findViewById(R.id.jydt_detail_pl_content)).getText().toString());
		assertEquals(3, a.comments.size());
		assertEquals("照片真好看", a.comments.get(2).content);
		click(album, R.id.album_photo_function_comment);
		box = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) box.findViewById(R.id.dlg_comment_nr)).setText("下周做纸灯笼");
		box.findViewById(R.id.dlg_comment_sure).performClick();
		// The second comment is appended after the first rather than replacing it.
		waitFor("second comment", () -> comments.getChildCount() == 4);
		assertEquals("照片真好看", ((TextView) comments.getChildAt(2).findViewById(R.id.jydt_detail_pl_content)).getText().toString());
		assertEquals("下周做纸灯笼", ((TextView) comments.getChildAt(3).findViewById(R.id.jydt_detail_pl_content)).getText().toString());

		longPress(grid, 1);
		// Row 1 belongs to another user, so a long press shows no dialog and the latest dialog is
		// still the comment box.
		assertSame("no delete for another user's photo", box, ShadowAlertDialog.getLatestAlertDialog());
		longPress(grid, 0);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// The positive button of the delete dialog confirms.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("deleted", () -> "删除相片成功！".equals(toast()));
		assertEquals(2, rows(grid));
		assertEquals("秋游（2张）", text(album, R.id.album_photo_title_text));
		assertNull(SchoolServer.data().photo("4103"));
		// Deleting removes the stored thumbnail file as well as the photo record.
		assertFalse(SchoolServer.data().files.containsKey("upload/album/4001/tp/4103.png"));

		click(album, R.id.album_photo_back);
		// The album screen's result updates the list row without a fresh load: the title drops to
		// two photos and views, likes and comments each gained one.
		handBack(main, album);
		AbsListView list = main.findViewById(R.id.happyphoto_main_gallery_listview);
		assertEquals("秋游（2张）", title(list, 2));
		assertEquals("浏览：3  赞：2  评论：4", rowText(list, 2, R.id.happyphoto_gallery_zang));
	}

	@Test
	public void photosPageThroughMoreAndTheBrowserPagesFromTheFirstToTheSecond() {
		Data d = SchoolServer.data();
		// Ten more photos are added to album 4002, all sharing the bytes of seeded photo 4104.
		for (int i = 1; i <= 10; i++) {
			Data.Photo ph = new Data.Photo();
			ph.pid = d.newId();
			ph.aid = "4002";
			ph.ownerid = "1002";
			ph.picpath = "upload/album/4002/tp/" + ph.pid + ".png";
			// Upload days 11 to 20 order after the seeded photos, so the new photos come first and
			// 4104 ends last, at position 11.
			ph.uptime = "2024-10-" + (10 + i) + " 08:00:00";
			d.photos.add(ph);
			d.files.put(ph.picpath, d.files.get("upload/album/4002/tp/4104.png"));
		}
		HappyPhotoMainActivity main = photos("teacher");
		AlbumPhotoActivity album = openAlbum(main, 1);
		AdapterView<?> grid = album.findViewById(R.id.album_photo_gridview);
		// The first page shows ten photos while the title already gives the album's total of
		// twelve.
		waitFor("page 1", () -> rows(grid) == 10);
		assertEquals("亲子运动会（12张）", text(album, R.id.album_photo_title_text));
		click(album, R.id.album_photo_textmore);
		waitFor("page 2", () -> rows(grid) == 12);
		assertEquals("4104", ((PhotoInfoDTO) item(grid, 11)).getPid());

		// Clicking the first picture opens the browser at index 0.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		ImageListBrowseActivity browse = next(album, ImageListBrowseActivity.class);
		ViewPager pager = browse.findViewById(R.id.image_pager_browse_pager);
		assertEquals("1/12", text(browse, R.id.image_pager_browse_text));
		// Each pager page is looked up by an id equal to its position.
		PhotoView first = (PhotoView) pager.findViewById(0).findViewById(R.id.photoalbum_listimage_icon);
		waitFor("first picture", () -> served(first));
		swipeLeft(pager);
		// The swipe starts a scroll that moves only as frames are drawn, so frames are drawn for
		// 600 ms before the page change is checked.
		frames(browse, 600);
		waitFor("second page", () -> pager.getCurrentItem() == 1 && "2/12".equals(text(browse, R.id.image_pager_browse_text)));
		PhotoView second = (PhotoView) pager.findViewById(1).findViewById(R.id.photoalbum_listimage_icon);
		waitFor("second picture", () -> served(second));
		boolean big = false;
		// Memory-cache keys are the loaded addresses; any key under the bp path shows the browser
		// loaded the big pictures.
		for (String key : ImageLoader.getInstance().getMemoryCache().keys()) {
			big |= key.startsWith("http://www.photo-server.example/upload/album/4002/bp/");
		}
		assertTrue("the browser loads the big pictures", big);

		// a double tap zooms the picture in, a single tap closes the browser
		float fitted = scale(second);
		long t = SystemClock.uptimeMillis();
		tap(pager, t);
		// Two taps 150 ms apart make a double tap, which zooms to twice the fitted scale.
		tap(pager, t + 150);
		assertEquals(2 * fitted, scale(second), 0.001f);
		// A single tap does not close the browser at once, only after the double-tap wait has
		// passed, which the 400 ms idle covers.
		tap(pager, SystemClock.uptimeMillis());
		assertFalse(browse.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertTrue(browse.isFinishing());
	}

	@Test
	public void principalDeletesChosenPhotosButMakesNoAlbums() {
		HappyPhotoMainActivity main = photos("principal");
		// For the principal, the row of buttons for new albums, uploads and the camera is hidden.
		assertEquals(View.GONE, main.findViewById(R.id.happyphoto_main_btn_linear).getVisibility());
		AlbumPhotoActivity album = openAlbum(main, 2);
		AbsListView grid = album.findViewById(R.id.album_photo_gridview);
		waitFor("photos", () -> rows(grid) == 3);
		// The manage button is shown to the principal.
		assertEquals(View.VISIBLE, album.findViewById(R.id.album_photo_manage).getVisibility());
		click(album, R.id.album_photo_manage);
		AlbumPhotoManageActivity manage = next(album, AlbumPhotoManageActivity.class);
		AbsListView managed = manage.findViewById(R.id.album_photo_manage_gridview);
		assertEquals(3, rows(managed));
		click(manage, R.id.album_photo_manage_del);
		// Deleting with no photo selected only shows a toast.
		assertEquals("请选择相片", toast());
		// the principal deletes a teacher's photo and an own one; the album shows the one left
		for (int i = 0; i < 2; i++) {
			// Tapping a picture's icon selects it for deletion.
			data(managed).getView(i, null, managed).findViewById(R.id.photoalbum_listimage_icon).performClick();
		}
		click(manage, R.id.album_photo_manage_del);
		waitFor("deleted", manage::isFinishing);
		handBack(album, manage);
		// After handBack the album reloads, leaving photo 4101 alone.
		waitFor("reloaded", () -> rows(grid) == 1);
		assertEquals("4101", ((PhotoInfoDTO) item(grid, 0)).getPid());
		assertNull(SchoolServer.data().photo("4103"));
		assertNull(SchoolServer.data().photo("4102"));
		assertFalse(album.isFinishing());
	}

	@Test
	public void pickerLimitsThenOnePictureIsRefusedWithoutAnAlbum() throws Exception {
		File camera = new File(FileUtils.mSdRootPath, "DCIM/Camera");
		// Six pictures with different seeds, one more than the picker allows.
		for (int i = 0; i < 6; i++) {
			picture(camera, "p" + i + ".jpg", 10 + i);
		}
		HappyPhotoMainActivity main = photos("teacher");
		int photos = SchoolServer.data().photos.size();
		click(main, R.id.happyphoto_main_upload_photo_btn);
		ChoosePhotoActivity choose = next(main, ChoosePhotoActivity.class);
		AbsListView dirs = choose.findViewById(R.id.choosephoto_main_listview);
		waitFor("folders", () -> rows(dirs) == 2);
		tapRow(dirs, 1);
		ChoosePhotoListActivity pick = next(choose, ChoosePhotoListActivity.class);
		// Submitting with nothing selected only shows a toast.
		click(pick, R.id.photoalbum_listphoto_button);
		assertEquals("请选择相片", toast());
		for (int i = 0; i < 6; i++) {
			tapPicture(pick, i, R.id.photoalbum_listimage_icon);
		}
		// The sixth tap is refused with the limit toast, since five are already selected.
		assertEquals("一次最多上传5张!", toast());
		for (int i = 1; i < 5; i++) {
			// Tapping the chosen mark of pictures 1 to 4 deselects them, leaving only picture 0,
			// so the single-picture upload screen opens.
			tapPicture(pick, i, R.id.choosephoto_icon);
		}
		answer(choose, pick, R.id.photoalbum_listphoto_button);
		handBack(main, choose);

		LoadPhotoAvtivity load = next(main, LoadPhotoAvtivity.class);
		AbsListView albums = load.findViewById(R.id.happyphoto_now_listview);
		waitFor("my albums", () -> rows(albums) == 3);
		// Row 0 is selected by default, so this tap deselects it and the upload is refused with
		// the choose-an-album toast.
		tapRow(albums, 0);
		click(load, R.id.loadphoto_main_title_button);
		assertEquals("请选择一个相册", toast());
		tapRow(albums, 0);
		// Re-selected, the album is then removed on the server, so the server refuses the upload:
		// the screen stays open and no photo is added.
		SchoolServer.data().albums.remove(SchoolServer.data().album("4004"));
		click(load, R.id.loadphoto_main_title_button);
		waitFor("refused", () -> "相册不存在".equals(toast()));
		assertFalse(load.isFinishing());
		assertEquals(photos, SchoolServer.data().photos.size());
	}

	@Test
	public void albumsAndPhotosWithoutCommentListsAreParsed() throws Exception {
		List<AlbumInfoDTO> albums = new ArrayList<AlbumInfoDTO>();
		// Entries without a comment list still parse, and each gets an empty list rather than
		// none.
		AlbumParseData.parseAlbum(new JSONObject("{\"albumlist\":[{\"aid\":\"1\"},{\"aid\":\"2\"}]}"), albums);
		assertEquals(2, albums.size());
		assertEquals(0, albums.get(1).getPllist().size());
		List<PhotoInfoDTO> photos = new ArrayList<PhotoInfoDTO>();
		AlbumParseData.parseAlbumPhoto(new JSONObject("{\"photolist\":[{\"pid\":\"1\"},{\"pid\":\"2\"}]}"), photos);
		assertEquals(2, photos.size());
	}

	@Test
	public void deletedPhotoLeavesATitleWithoutACountAsItIs() {
		HappyPhotoMainActivity main = photos("teacher");
		AbsListView list = main.findViewById(R.id.happyphoto_main_gallery_listview);
		((AlbumInfoDTO) item(list, 1)).setTitle("亲子运动会"); // as a server may send it
		AlbumPhotoActivity album = openAlbum(main, 1);
		AbsListView grid = album.findViewById(R.id.album_photo_gridview);
		waitFor("photos", () -> rows(grid) == 2);
		longPress(grid, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("deleted", () -> rows(grid) == 1);
		assertEquals("亲子运动会", text(album, R.id.album_photo_title_text));
		// Photo 4105 was at grid position 0 of album 4002.
		assertNull(SchoolServer.data().photo("4105"));
	}

	@Test
	public void loosePicturesInDcimAreOneFolderAndAllGoToTheAlbumChosenFirst() throws Exception {
		File dcim = new File(FileUtils.mSdRootPath, "DCIM");
		picture(dcim, "a.jpg", 5);
		picture(dcim, "b.jpg", 6);
		HappyPhotoMainActivity main = photos("teacher");
		click(main, R.id.happyphoto_main_upload_photo_btn);
		ChoosePhotoActivity choose = next(main, ChoosePhotoActivity.class);
		AbsListView dirs = choose.findViewById(R.id.choosephoto_main_listview);
		assertEquals(2, rows(dirs));
		// Pictures lying directly in DCIM form a folder named DCIM, listed after the aggregate
		// row.
		assertEquals("DCIM(2)", rowText(dirs, 1, R.id.choosephoto_adapter_name));
		LoadMorePhotoAvtivity load = uploadFirstTwo(main, choose, dirs, 1);
		AbsListView albums = load.findViewById(R.id.happyphoto_now_listview);
		tapRow(albums, 1);
		// While this block holds the data lock the upload cannot complete, so the second tap lands
		// mid-upload; the asserts show both pictures went to album 4002 and album 4001 kept its
		// three.
		synchronized (SchoolServer.data()) { // the server answers nothing until the block ends
			click(load, R.id.loadphoto_main_title_button);
			tapRow(albums, 2); // another album is tapped while the pictures go up
		}
		waitFor("uploaded", () -> load.isFinishing());
		assertEquals(4, SchoolServer.data().photosOf("4002").size());
		assertEquals(3, SchoolServer.data().photosOf("4001").size());
	}

	@Test
	public void modeTappedDuringALoadListsItsOwnAlbumsWhereALongPressOnlyAsksToDelete() {
		HappyPhotoMainActivity main = photos("teacher");
		AbsListView list = main.findViewById(R.id.happyphoto_main_gallery_listview);
		click(main, R.id.happyphoto_main_myalbum);
		waitFor("my albums", () -> rows(list) == 1);
		Data d = SchoolServer.data();
		// The first tap asks for all albums and a progress dialog shows; the second tap, while
		// that load is pending, switches back to own albums.
		synchronized (d) { // the server answers nothing until the block ends
			click(main, R.id.happyphoto_main_myalbum);
			waitFor("all albums asked for", () -> ShadowDialog.getLatestDialog().isShowing());
			click(main, R.id.happyphoto_main_myalbum);
			// The rename happens before the lock is released, so the new name can only come from a
			// load answered after the second tap.
			d.album("4004").name = "王老师的新相册";
		}
		waitFor("reloaded", () -> title(list, 0).startsWith("王老师的新相册"));
		// The label and the single row show that the later tap's mode wins over the pending load.
		assertEquals("全部相册", text(main, R.id.happyphoto_main_myalbum));
		assertEquals(1, rows(list));

		// a finger holds the album's row down, then lifts
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The 100 ms idle lets the list lay out, so row 0 has a real size and position to touch.
		View row = list.getChildAt(0);
		float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The finger is held down past the long-press timeout before it lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
		list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认要删除该相册吗？", ((TextView) ask.findViewById(R.id.dlg_messagebox_nr)).getText().toString());
		// The long press shows only the delete question, and the lift does not also open the
		// album.
		assertNull("the album is not opened", shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void cameraPictureReachesTheUploadAfterTheScreenWasMadeAnew() throws Exception {
		HappyPhotoMainActivity main = photos("teacher");
		click(main, R.id.happyphoto_main_camera_btn);
		Intent capture = shadowOf(main).getNextStartedActivity();
		File shot = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		picture(shot.getParentFile(), shot.getName(), 7);
		// short of memory, the system drops the screen while the camera is in front and makes it anew
		Bundle state = new Bundle();
		// The screen's state is saved and a new instance is built from it, while the camera result
		// goes only to the new one.
		new Instrumentation().callActivityOnSaveInstanceState(main, state);
		HappyPhotoMainActivity again = Robolectric.buildActivity(HappyPhotoMainActivity.class, main.getIntent()).setup(state).get();
		shadowOf(again).receiveResult(capture, Activity.RESULT_OK, null);
		LoadPhotoAvtivity load = next(again, LoadPhotoAvtivity.class);
		// The path reaching the upload screen equals the camera's file, so the path survived
		// through the saved state.
		assertEquals(shot.getPath(), load.getIntent().getStringExtra("path"));
	}

	// ---- steps ----

	private HappyPhotoMainActivity photos(String account) {
		MainActivity home = login(account, "123456");
		// The current tab after login is the feed; it is kept so tests can check it reloads after
		// an upload.
		feed = home.getCurrentActivity();
		AbsListView items = feed.findViewById(R.id.jydt_main_listview);
		// The feed must show at least ten items before the tab is switched.
		waitFor("feed", () -> rows(items) >= 10);
		// Tab 3 is the More tab, whose button opens the albums screen.
		home.getTabHost().setCurrentTab(3);
		MoreMainActivity more = (MoreMainActivity) home.getCurrentActivity();
		click(more, R.id.more_main_klzp);
		HappyPhotoMainActivity main = next(more, HappyPhotoMainActivity.class);
		AbsListView list = main.findViewById(R.id.happyphoto_main_gallery_listview);
		// The method returns only once the album list has loaded.
		waitFor("albums", () -> rows(list) > 0);
		return main;
	}

	private static AlbumPhotoActivity openAlbum(HappyPhotoMainActivity main, int row) {
		AdapterView<?> list = main.findViewById(R.id.happyphoto_main_gallery_listview);
		tapRow(list, row);
		return next(main, AlbumPhotoActivity.class);
	}

	private static AlertDialog newAlbumDialog(HappyPhotoMainActivity main, String name, String desc) {
		click(main, R.id.happyphoto_main_newgallery_btn);
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) dlg.findViewById(R.id.new_album_name)).setText(name);
		((TextView) dlg.findViewById(R.id.new_album_desc)).setText(desc);
		return dlg;
	}

	/** Taps the list's footer, "加载更多". */
	private static void more(Activity a) {
		((View) a.findViewById(R.id.load_more).getParent()).performClick();
	}

	/** The rows of a list without its header and footer. */
	private static int rows(AdapterView<?> list) {
		// Before the first load sets an adapter the list counts as empty.
		return list.getAdapter() == null ? 0 : data(list).getCount();
	}

	private static Adapter data(AdapterView<?> list) {
		Adapter a = list.getAdapter();
		// ListView wraps its adapter in HeaderViewListAdapter once a footer is added; unwrapping
		// leaves the footer out of counts and positions.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static Object item(AdapterView<?> list, int pos) {
		return data(list).getItem(pos);
	}

	private static String title(AdapterView<?> albums, int pos) {
		return rowText(albums, pos, R.id.happyphoto_gallery_title);
	}

	private static String rowText(AdapterView<?> list, int pos, int id) {
		// A fresh row view is built with a null convertView, so it reflects the current data even
		// for rows not on screen.
		return ((TextView) data(list).getView(pos, null, list).findViewById(id)).getText().toString();
	}

	private static void tapRow(AdapterView<?> list, int pos) {
		ListAdapter a = (ListAdapter) list.getAdapter();
		// Positions and ids come from the list's own adapter, and idling runs the work the click
		// posted.
		list.performItemClick(a.getView(pos, null, list), pos, a.getItemId(pos));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void longPress(AdapterView<?> list, int pos) {
		ListAdapter a = (ListAdapter) list.getAdapter();
		// The long-click listener is called directly, with no touch timing; with no listener set
		// this throws NullPointerException.
		list.getOnItemLongClickListener().onItemLongClick(list, a.getView(pos, null, list), pos, a.getItemId(pos));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a picture of the folder (photoalbum_listimage_icon) or its chosen mark (choosephoto_icon). */
	private static void tapPicture(ChoosePhotoListActivity pick, int pos, int id) {
		AdapterView<?> grid = pick.findViewById(R.id.photoalbum_listphoto_gridview);
		data(grid).getView(pos, null, grid).findViewById(id).performClick();
	}

	/** Hands a finished screen's result to the screen that started it. */
	/** Picks a folder's first two pictures and opens the upload screen with the albums listed. */
	private static LoadMorePhotoAvtivity uploadFirstTwo(HappyPhotoMainActivity main, ChoosePhotoActivity choose,
			AbsListView dirs, int folder) {
		// The folder row opens the picture list, where pictures 0 and 1 are selected before
		// submitting.
		tapRow(dirs, folder);
		ChoosePhotoListActivity pick = next(choose, ChoosePhotoListActivity.class);
		tapPicture(pick, 0, R.id.photoalbum_listimage_icon);
		tapPicture(pick, 1, R.id.photoalbum_listimage_icon);
		answer(choose, pick, R.id.photoalbum_listphoto_button);
		handBack(main, choose);
		LoadMorePhotoAvtivity load = next(main, LoadMorePhotoAvtivity.class);
		AbsListView albums = load.findViewById(R.id.happyphoto_now_listview);
		// The multi-picture upload screen lists the teacher's three albums.
		waitFor("my albums", () -> rows(albums) == 3);
		return load;
	}

	private static void handBack(Activity from, Activity child) {
		// The child must already be finishing, or it has not set its final result.
		assertTrue(child.isFinishing());
		// The child's own intent is passed as the request, together with the result code and data
		// it set.
		shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A real picture of noise (big enough for the folder scan), as the camera or gallery would leave it. */
	private static File picture(File dir, String name, int seed) throws Exception {
		// A 120 by 90 picture of random colours barely compresses, so the file exceeds the
		// 10000-byte minimum; the seed makes each picture fixed and different from the others.
		Bitmap b = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
		Random r = new Random(seed);
		for (int i = 0; i < 120 * 90; i++) {
			// Index i maps to x = i % 120 and y = i / 120, so i = 121 is pixel (1, 1); the alpha
			// byte is forced to opaque.
			b.setPixel(i % 120, i / 120, 0xff000000 | r.nextInt(0xffffff));
		}
		dir.mkdirs();
		File f = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			// The format follows the extension, with quality 100.
			b.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
		}
		assertTrue(f.length() > 10000);
		return f;
	}

	private static byte[] get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			// The bytes are fetched over HTTP, just as the app's image loader would fetch them.
			return in.readAllBytes();
		}
	}

	/** The view shows a picture the image loader fetched, not its stub or failure image. */
	private static boolean served(PhotoView v) {
		Drawable d = v.getDrawable();
		// A resource id of -1 means the drawable was not made from a resource, so it is a fetched
		// bitmap and not a stub or failure image.
		return d instanceof BitmapDrawable && shadowOf(d).getCreatedFromResId() == -1;
	}

	/** The display draws a frame every 16 ms for the given time: scrolls that are under way go on. */
	private static void frames(Activity a, int ms) {
		View decor = a.getWindow().getDecorView();
		// The canvas matches the decor view's size; a zero width or height would make createBitmap
		// throw.
		Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
		// For 600 ms the loop runs at t = 0, 16, ..., 592, which is 38 frames and 608 ms of clock
		// time.
		for (int t = 0; t < ms; t += 16) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			decor.draw(canvas);
		}
	}

	private static float scale(PhotoView v) {
		float[] values = new float[9];
		v.getImageMatrix().getValues(values);
		// MSCALE_X is the horizontal scale entry of the 3 by 3 image matrix.
		return values[Matrix.MSCALE_X];
	}

	/** A finger taps the middle of the view at time t. */
	private static void tap(View v, long t) {
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The finger lifts 50 ms after it touched down.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** A finger drags from right to left across the picture. */
	private static void swipeLeft(ViewPager pager) {
		long t = SystemClock.uptimeMillis();
		float y = pager.getHeight() / 2f;
		// The drag starts at 80% of the width, moves 6% per step over ten steps and ends 60%
		// further left, at 20%.
		float x = pager.getWidth() * 0.8f;
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * pager.getWidth() * 0.06f, y, 0));
		}
		// The lift comes 110 ms after the touch, fast enough to count as a fling to the next page.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x - pager.getWidth() * 0.6f, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
