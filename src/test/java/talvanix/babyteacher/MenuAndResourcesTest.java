/*
 * Drives the app's menu and resource-library screens end to end against the SchoolServer data,
 * checking what each screen shows and what the server stores. Each test logs in, switches the home
 * tab host to tab 3 and opens a screen from the "more" page through fromMore, then clicks, taps
 * and relays activity results, polling with waitFor until the asynchronous loads land. Every
 * MediaPlayer the app creates is recorded in players by a create listener, and fromMore clears
 * that list after the screen opens, so index 0 is the first player this screen made. Server state
 * read through SchoolServer.data() gives the expected dishes, titles, files and play counts.
 */
package talvanix.babyteacher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralnonia.ui.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import schoolserver.Data;
import schoolserver.SchoolServer;
import talvanix.babyteacher.base.DlgActionPic;
import talvanix.babyteacher.dto.ResListDTO;
import talvanix.babyteacher.main.MainActivity;
import talvanix.babyteacher.more.MoreMainActivity;
import talvanix.babyteacher.photo.ChoosePhotoActivity;
import talvanix.babyteacher.photo.ChoosePhotoListActivity;
import talvanix.babyteacher.photo.ImageListBrowseActivity;
import talvanix.babyteacher.util.FileUtils;
import talvanix.babyteacher.util.UtilAndroid;
import talvanix.babyteacher.view.HorizontalListView;
import talvanix.babyteacher.weekfood.WeekFoodActivity;
import talvanix.babyteacher.yjzy.ResInfoListActivity;
import talvanix.babyteacher.yjzy.YjzyMainActivity;

public class MenuAndResourcesTest extends AppTest {
	/** the day as the menu screen shows it */
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("MM月dd日");
	/** the players made after a screen opened (the feed and messages tabs make their own) */
	private final List<MediaPlayer> players = new CopyOnWriteArrayList<>();

	@Before
	public void deviceWithStorageAndPlayer() {
		// The listener fires for every MediaPlayer constructed; the copy-on-write list lets
		// waitFor conditions read it while further players are added.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	@Test
	public void menuOfASeededDayThenTheNextDay() {
		// Menu of today comes from the seeded cookbook; dishes(today) must match the row titles in
		// server order.
		WeekFoodActivity food = fromMore(R.id.more_main_wookfood, WeekFoodActivity.class);
		ListView list = (ListView) food.findViewById(R.id.weekfood_main_listview);
		HorizontalListView photos = (HorizontalListView) food.findViewById(R.id.weekfood_main_photoshow);
		waitFor("today's menu", () -> list.getAdapter() != null);
		LocalDate today = LocalDate.now();
		assertEquals(today.format(DAY), text(food, R.id.weekfood_main_text));
		// Today's seed has breakfast, lunch and afternoon snack, so both this list and
		// dishes(today) have three entries.
		assertEquals(List.of("早餐", "午餐", "午点"), rows(list.getAdapter(), R.id.weekfood_listadapter_icontext));
		assertEquals(dishes(today), rows(list.getAdapter(), R.id.weekfood_listadapter_icontext));
		assertEquals("米饭、番茄炒蛋、清炒西兰花、紫菜汤", rows(list.getAdapter(), R.id.weekfood_listadapter_text).get(1));
		assertEquals(View.VISIBLE, photos.getVisibility());
		assertEquals(1, photos.getAdapter().getCount());
		// the breakfast row shows its served picture (48 px wide)
		waitFor("the rows", () -> list.getChildCount() == 3);
		// The picture loads asynchronously; waiting for a 48-pixel-wide bitmap tells the served
		// image from any placeholder.
		ImageView icon = (ImageView) list.getChildAt(0).findViewById(R.id.weekfood_listadapter_icon);
		waitFor("the breakfast picture", () -> icon.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 48);

		// A new adapter is set for each day, so comparing identity with the old one detects the
		// reload.
		Adapter before = list.getAdapter();
		click(food, R.id.weekfood_main_next);
		waitFor("the next day", () -> list.getAdapter() != before);
		assertEquals(today.plusDays(1).format(DAY), text(food, R.id.weekfood_main_text));
		assertEquals(dishes(today.plusDays(1)), rows(list.getAdapter(), R.id.weekfood_listadapter_icontext));
		assertEquals(List.of("小米粥、花卷", "米饭、土豆烧鸡块、炒青菜"), rows(list.getAdapter(), R.id.weekfood_listadapter_text));
		// Tomorrow has no food photos, so the photo strip is hidden.
		assertEquals(View.GONE, photos.getVisibility());

		// back two days: yesterday has no menu, so its picture stands in for the list
		Adapter second = list.getAdapter();
		// Two steps back are needed from tomorrow, each waited for on its own, since a second
		// click before the first reload could be compared against the wrong adapter.
		click(food, R.id.weekfood_main_last);
		waitFor("today again", () -> list.getAdapter() != second);
		Adapter third = list.getAdapter();
		click(food, R.id.weekfood_main_last);
		waitFor("yesterday", () -> list.getAdapter() != third);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(today.minusDays(1).format(DAY), text(food, R.id.weekfood_main_text));
		assertEquals(View.VISIBLE, food.findViewById(R.id.weekfood_main_image).getVisibility());
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void pictureTakenThroughTheHiddenCameraButtonIsShownOnTheDay() throws Exception {
		WeekFoodActivity food = fromMore(R.id.more_main_wookfood, WeekFoodActivity.class);
		HorizontalListView photos = (HorizontalListView) food.findViewById(R.id.weekfood_main_photoshow);
		waitFor("today's menu", () -> photos.getAdapter() != null);
		// The camera button is hidden, yet a click on it still opens the picture-source dialog.
		assertEquals(View.GONE, food.findViewById(R.id.weekfood_main_title_camera).getVisibility());

		click(food, R.id.weekfood_main_title_camera);
		DlgActionPic source = next(food, DlgActionPic.class);
		assertEquals("食物相片", text(source, R.id.dlg_action_pic_title));
		answer(food, source, R.id.dlg_action_pic_camera_rl);
		// The capture intent is only recorded, not run; the test plays the camera's part below.
		Intent capture = shadowOf(food).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bitmap taken = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		taken.eraseColor(Color.rgb(200, 120, 40));
		// MediaScanShadow answers the scan with a file: URI, so getPath is the file the camera
		// would write to.
		try (FileOutputStream out = new FileOutputStream(output.getPath())) {
			taken.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		Adapter before = photos.getAdapter();
		// Returning RESULT_OK with no data is how a camera reports a picture saved to
		// EXTRA_OUTPUT.
		shadowOf(food).receiveResult(capture, Activity.RESULT_OK, null);
		waitFor("the day reloaded", () -> photos.getAdapter() != before);

		assertEquals("食谱保存成功！", toast());
		Data d = SchoolServer.data();
		// One seeded photo plus the new one gives two; the new one is appended at index 1.
		assertEquals(2, d.cookPhotos.size());
		Data.CookPhoto added = d.cookPhotos.get(1);
		assertEquals(LocalDate.now().toString(), added.date);
		assertEquals("1001", added.psrid);
		byte[] stored = d.files.get(added.picpath);
		// 0xFF 0xD8 is the JPEG start-of-image marker, so the server stored the encoded picture.
		assertTrue((stored[0] & 0xff) == 0xff && (stored[1] & 0xff) == 0xd8);
		assertEquals(2, photos.getAdapter().getCount());

		// a tap on the new photo opens the browser on it
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		View second = photos.getChildAt(1);
		// The tap lands in the centre of the second photo; its x uses the child's left edge
		// because the strip places children side by side.
		tap(photos, second.getLeft() + second.getWidth() / 2f, second.getHeight() / 2f);
		// The tap's handling runs as posted work, so the looper is idled before the browser intent
		// is looked for.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		ImageListBrowseActivity browser = next(food, ImageListBrowseActivity.class);
		List<?> shown = (List<?>) browser.getIntent().getSerializableExtra("list");
		assertEquals(1, browser.getIntent().getIntExtra("position", -1));
		// The browser gets the full list of photo URLs and the tapped position, so entry 1 is the
		// new photo on the public host.
		assertEquals("http://www.photo-host.example/" + added.picpath, shown.get(1));
	}

	@Test
	public void photoPickedFromTheGalleryIsAddedToTheDay() throws Exception {
		// a photo in the camera folder, large enough for the chooser to list it
		File lunch = new File(FileUtils.mSdRootPath + "/DCIM/Camera/lunch.jpg");
		lunch.getParentFile().mkdirs();
		Bitmap taken = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		// Fixed seed keeps the noise repeatable; random pixels compress poorly, which keeps the
		// JPEG above the size the chooser needs, where a flat colour would not.
		Random random = new Random(7);
		for (int y = 0; y < 240; y++) {
			for (int x = 0; x < 320; x++) {
				// OR-ing 0xff000000 forces full alpha so every pixel is opaque.
				taken.setPixel(x, y, random.nextInt() | 0xff000000);
			}
		}
		try (FileOutputStream out = new FileOutputStream(lunch)) {
			taken.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		assertTrue(lunch.length() > 10000);
		WeekFoodActivity food = fromMore(R.id.more_main_wookfood, WeekFoodActivity.class);
		HorizontalListView photos = (HorizontalListView) food.findViewById(R.id.weekfood_main_photoshow);
		waitFor("today's menu", () -> photos.getAdapter() != null);

		click(food, R.id.weekfood_main_title_camera);
		answer(food, next(food, DlgActionPic.class), R.id.dlg_action_pic_choose_rl);
		ChoosePhotoActivity chooser = next(food, ChoosePhotoActivity.class);
		ListView folders = (ListView) chooser.findViewById(R.id.choosephoto_main_listview);
		// Waiting for two rows means the folder scan found the camera folder; row 1 is the one
		// opened.
		waitFor("the camera folder", () -> folders.getChildCount() == 2);
		folders.performItemClick(folders.getChildAt(1), 1, 1);
		ChoosePhotoListActivity folder = next(chooser, ChoosePhotoListActivity.class);
		GridView grid = (GridView) folder.findViewById(R.id.photoalbum_listphoto_gridview);
		// Clicking the first cell's icon marks that photo as chosen before the confirm button is
		// pressed.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.photoalbum_listimage_icon).performClick();
		answer(chooser, folder, R.id.photoalbum_listphoto_button);
		Adapter before = photos.getAdapter();
		// The chooser's result is relayed to the food screen by hand, with the intent that started
		// the chooser as the request.
		shadowOf(food).receiveResult(chooser.getIntent(), shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		waitFor("the day reloaded", () -> photos.getAdapter() != before);

		Data.CookPhoto added = SchoolServer.data().cookPhotos.get(1);
		assertEquals(LocalDate.now().toString(), added.date);
		byte[] stored = SchoolServer.data().files.get(added.picpath);
		assertTrue((stored[0] & 0xff) == 0xff && (stored[1] & 0xff) == 0xd8);
		assertEquals(2, photos.getAdapter().getCount());
	}

	@Test
	public void resourcesByTypeArePagedByFifteen() {
		// The library opens on the latest resources of every type.
		YjzyMainActivity yjzy = fromMore(R.id.more_main_yjzy, YjzyMainActivity.class);
		ListView latest = (ListView) yjzy.findViewById(R.id.res_listview);
		waitFor("the latest resources", () -> latest.getAdapter() != null);
		// titles("0") lists every resource latest first; the home list shows the first six of
		// them.
		assertEquals(titles("0").subList(0, 6), rows(latest.getAdapter(), R.id.res_adaoter_title));

		click(yjzy, R.id.res_list_choose01);
		ResInfoListActivity stories = next(yjzy, ResInfoListActivity.class);
		assertEquals("睡前故事", text(stories, R.id.home_reslist_text));
		ListView list = (ListView) stories.findViewById(R.id.home_reslist_listview);
		HeaderViewListAdapter paged = (HeaderViewListAdapter) list.getAdapter();
		// A first page holds 15 stories.
		waitFor("the first page", () -> paged.getWrappedAdapter().getCount() == 15);
		TextView more = (TextView) stories.findViewById(R.id.load_more);
		assertEquals("加载更多", more.getText().toString());

		// The last adapter position past the wrapped rows is the footer; clicking it asks for the
		// next page.
		paged.getView(paged.getCount() - 1, null, list).performClick();
		waitFor("the second page", () -> paged.getWrappedAdapter().getCount() > 15);
		assertEquals(titles("1"), rows(paged.getWrappedAdapter(), R.id.res_adaoter_title));
		// 18 stories of type "1" make a page of 15 and one of 3, after which the footer reports no
		// more data.
		assertEquals(18, titles("1").size());
		assertEquals("没有更多的数据", more.getText().toString());
	}

	@Test
	public void playingAResourceCountsThePlayAndStreamsTheServedFile() throws Exception {
		YjzyMainActivity yjzy = fromMore(R.id.more_main_yjzy, YjzyMainActivity.class);
		ListView list = (ListView) yjzy.findViewById(R.id.res_listview);
		waitFor("the latest resources", () -> list.getAdapter() != null && list.getChildCount() > 0);
		// The row's resid leads to the server record, whose play count and file link are checked
		// below.
		Data.Resource res = SchoolServer.data().resource(((ResListDTO) list.getAdapter().getItem(0)).getResid());
		String url = "http://www.edu-portal.example/" + res.filelink;

		list.getChildAt(0).findViewById(R.id.res_listadapter_play).performClick();
		// A play count of 1 shows the server was told of the play before the stream started.
		waitFor("playing", () -> res.playCount == 1 && players.size() == 1 && shadowOf(players.get(0)).isReallyPlaying());
		assertEquals(DataSource.toDataSource(url), shadowOf(players.get(0)).getDataSource());
		assertEquals(View.GONE, yjzy.findViewById(R.id.image_layout).getVisibility());
		// A fresh row from the adapter reflects the current play state, here the pause icon.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(R.drawable.res_pause4_button, shadowOf(((ImageView) row.findViewById(R.id.res_listadapter_play))
				.getDrawable()).getCreatedFromResId());

		// the same file is downloaded into the music folder and kept for the next time
		byte[] served = SchoolServer.data().files.get(res.filelink);
		// The kept copy is named after the last path segment of the file link.
		File copy = new File(FileUtils.getStorageMusicDirectory(), res.filelink.substring(res.filelink.lastIndexOf('/') + 1));
		waitFor("the download", () -> UtilAndroid.ishasMusivData(yjzy, url));
		assertArrayEquals(served, Files.readAllBytes(copy.toPath()));
	}

	@Test
	public void seekBarFollowsTheAudioItsDragMovesItAndTheCopyIsPlayedNextTime() throws Exception {
		YjzyMainActivity yjzy = fromMore(R.id.more_main_yjzy, YjzyMainActivity.class);
		click(yjzy, R.id.res_list_choose02);
		ResInfoListActivity classics = next(yjzy, ResInfoListActivity.class);
		ListView list = (ListView) classics.findViewById(R.id.home_reslist_listview);
		waitFor("the list", () -> list.getChildCount() > 2);
		Data.Resource res = SchoolServer.data().resource(((ResListDTO) list.getAdapter().getItem(0)).getResid());
		SeekBar bar = (SeekBar) classics.findViewById(R.id.music_progress);

		list.getChildAt(0).findViewById(R.id.res_listadapter_play).performClick();
		// The bar's max is set to the downloaded file's byte length, so this also waits for the
		// download.
		waitFor("playing and downloaded", () -> players.size() == 1 && shadowOf(players.get(0)).isReallyPlaying()
				&& bar.getMax() == SchoolServer.data().files.get(res.filelink).length);
		MediaPlayer mp = players.get(0);
		assertEquals(0, bar.getProgress());
		// a second of playing later the bar stands where the audio is (the tick may come a little after the start)
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		// Progress is in bytes, so progress * duration / max converts it to milliseconds; e.g. max
		// 32000, progress 16000 and duration 2000 give 1000 ms. The long cast keeps the product
		// from overflowing int.
		long shown = (long) bar.getProgress() * mp.getDuration() / bar.getMax();
		// The lower bound 999 allows integer division to round down by one millisecond.
		assertTrue("bar at " + shown + " ms", shown >= 1000 - 1 && shown <= 1100);

		// Tapping at three quarters of the width moves the thumb past half, and the player must
		// seek to the matching position.
		tap(bar, bar.getWidth() * 3 / 4f, bar.getHeight() / 2f);
		assertTrue(bar.getProgress() > bar.getMax() / 2);
		assertEquals((int) ((long) bar.getProgress() * mp.getDuration() / bar.getMax()), mp.getCurrentPosition());

		// another row, then this one again: now from the downloaded copy, and counted again
		waitFor("the copy kept", () -> UtilAndroid.ishasMusivData(classics, "http://www.edu-portal.example/" + res.filelink));
		list.getChildAt(1).findViewById(R.id.res_listadapter_play).performClick();
		waitFor("the other row", () -> players.size() == 2 && shadowOf(players.get(1)).isReallyPlaying());
		list.getChildAt(0).findViewById(R.id.res_listadapter_play).performClick();
		waitFor("this row again", () -> players.size() == 3 && shadowOf(players.get(2)).isReallyPlaying() && res.playCount == 2);
		String name = res.filelink.substring(res.filelink.lastIndexOf('/') + 1);
		// The third player's data source is now the local copy, not the URL.
		assertEquals(DataSource.toDataSource(FileUtils.getStorageMusicDirectory() + name), shadowOf(players.get(2)).getDataSource());

		click(classics, R.id.home_reslist_back);
		// Leaving the list releases its player, which puts it in the END state.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(2)).getState());
	}

	@Test
	public void aFailedPageIsAskedAgainAndALastPageOfOneIsShown() {
		YjzyMainActivity yjzy = fromMore(R.id.more_main_yjzy, YjzyMainActivity.class);
		Data d = SchoolServer.data();
		// Removing these two of the 18 stories leaves 16, so paging ends with a page of one.
		d.resources.removeIf(r -> r.resid.equals("4701") || r.resid.equals("4702"));
		// a resource without a type: the server fails on every list of one type
		Data.Resource broken = new Data.Resource();
		d.resources.add(broken);
		click(yjzy, R.id.res_list_choose01);
		ResInfoListActivity stories = next(yjzy, ResInfoListActivity.class);
		TextView more = (TextView) stories.findViewById(R.id.load_more);
		// After the failure the footer offers loading again instead of reporting no more data.
		waitFor("the failed page", () -> "加载更多".equals(more.getText().toString()));

		d.resources.remove(broken);
		ListView list = (ListView) stories.findViewById(R.id.home_reslist_listview);
		HeaderViewListAdapter paged = (HeaderViewListAdapter) list.getAdapter();
		// Each footer click is waited for separately: the retried first page gives 15, the last
		// page adds one.
		for (int n : new int[] { 15, 16 }) {
			paged.getView(paged.getCount() - 1, null, list).performClick();
			waitFor(n + " stories", () -> paged.getWrappedAdapter().getCount() == n);
		}
		assertEquals("没有更多的数据", more.getText().toString());
	}

	@Test
	public void aStreamThatCannotBeReadLetsTheNextOnePlayAndLeavesNoPauseIcon() {
		// Resource 4724 points to a file the server does not have, so its stream cannot be read.
		SchoolServer.data().resource("4724").filelink = "resource/gone.mp3";
		YjzyMainActivity yjzy = fromMore(R.id.more_main_yjzy, YjzyMainActivity.class);
		ListView list = (ListView) yjzy.findViewById(R.id.res_listview);
		waitFor("the latest resources", () -> list.getChildCount() > 1);
		// row 1 has a cover; row 0's file is gone
		list.getChildAt(1).findViewById(R.id.res_listadapter_play).performClick();
		waitFor("playing", () -> players.size() == 1 && shadowOf(players.get(0)).isReallyPlaying());
		list.getChildAt(0).findViewById(R.id.res_listadapter_play).performClick();
		// The failed player ends in END and row 0 shows the play icon again, not the pause icon.
		waitFor("the failed row", () -> players.size() == 2 && shadowOf(players.get(1)).getState() == ShadowMediaPlayer.State.END
				&& icon(list, 0) == R.drawable.res_paly4_button);
		// Row 1's playback was stopped by the switch, so it also shows the play icon.
		assertEquals(R.drawable.res_paly4_button, icon(list, 1));

		list.getChildAt(1).findViewById(R.id.res_listadapter_play).performClick();
		waitFor("row 1 again", () -> players.size() == 3 && shadowOf(players.get(2)).isReallyPlaying());
	}

	@Test
	public void leavingTheLibraryStopsItsAudioAndADragAfterAStopIsHarmless() {
		MainActivity home = login("teacher", "123456");
		home.getTabHost().setCurrentTab(3);
		MoreMainActivity more = (MoreMainActivity) home.getCurrentActivity();
		click(more, R.id.more_main_yjzy);
		// The library is built directly from the started intent with its own controller, so the
		// test can later drive pause, stop and destroy itself.
		ActivityController<YjzyMainActivity> c = Robolectric
				.buildActivity(YjzyMainActivity.class, shadowOf(more).getNextStartedActivity()).setup();
		// Players of the home tabs are dropped so index 0 is the library's first.
		players.clear();
		ListView list = (ListView) c.get().findViewById(R.id.res_listview);
		waitFor("the latest resources", () -> list.getChildCount() > 0);
		list.getChildAt(0).findViewById(R.id.res_listadapter_play).performClick();
		waitFor("playing", () -> players.size() == 1 && shadowOf(players.get(0)).isReallyPlaying());
		// The library is left for the stories list; the bar is then tapped after its audio
		// stopped, and the test passes only if that tap throws nothing.
		click(c.get(), R.id.res_list_choose01);
		SeekBar bar = (SeekBar) c.get().findViewById(R.id.music_progress);
		tap(bar, bar.getWidth() / 2f, bar.getHeight() / 2f);

		list.getChildAt(0).findViewById(R.id.res_listadapter_play).performClick();
		waitFor("playing again", () -> players.size() == 2 && shadowOf(players.get(1)).isReallyPlaying());
		c.get().onBackPressed();
		// Back press alone does not run the lifecycle here, so the controller drives it to
		// destroy, which must release the second player.
		c.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
	}

	/**
	 * Returns the drawable resource id the row's play button was created from, telling the play
	 * icon from the pause icon.
	 */
	private static int icon(ListView list, int row) {
		return shadowOf(((ImageView) list.getChildAt(row).findViewById(R.id.res_listadapter_play)).getDrawable())
				.getCreatedFromResId();
	}

	/**
	 * Logs in, switches to the "more" tab, clicks the entry and returns the screen that click
	 * started.
	 */
	private <T extends Activity> T fromMore(int entry, Class<T> screen) {
		MainActivity home = login("teacher", "123456");
		home.getTabHost().setCurrentTab(3);
		MoreMainActivity more = (MoreMainActivity) home.getCurrentActivity();
		click(more, entry);
		T opened = next(more, screen);
		// Cleared after the screen opens so players counts only this screen's players.
		players.clear();
		return opened;
	}

	/** a finger put down and lifted at (x, y) of the view */
	private static void tap(View v, float x, float y) {
		// Both events share down time t; the up event comes 50 ms later, and idling lets the click
		// handlers run before returning.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** the text each row of the adapter shows in the given view */
	private static List<String> rows(Adapter adapter, int id) {
		// Each row is built anew with no convert view or parent, so this reads every adapter row,
		// whether or not it is on screen.
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			texts.add(((TextView) adapter.getView(i, null, null).findViewById(id)).getText().toString());
		}
		return texts;
	}

	private static List<String> dishes(LocalDate day) {
		// Cookbook titles of that date, in the server's order.
		List<String> titles = new ArrayList<>();
		for (Data.CookbookEntry e : SchoolServer.data().cookbook) {
			if (e.date.equals(day.toString())) {
				titles.add(e.title);
			}
		}
		return titles;
	}

	/** the server's resources of a type ("0" every type), latest first */
	private static List<String> titles(String type) {
		List<String> titles = new ArrayList<>();
		for (Data.Resource r : SchoolServer.data().resources) {
			if (type.equals("0") || r.restype.equals(type)) {
				titles.add(r.title);
			}
		}
		// Reversing turns the server's stored order into the latest-first order the screens show.
		Collections.reverse(titles);
		return titles;
	}

	@Test
	public void aKeptCopyDeletedFromTheCardLeavesTheSavedListOnce() {
		YjzyMainActivity yjzy = fromMore(R.id.more_main_yjzy, YjzyMainActivity.class);
		ListView list = (ListView) yjzy.findViewById(R.id.res_listview);
		waitFor("the latest resources", () -> list.getAdapter() != null && list.getChildCount() > 1);
		List<String> urls = new ArrayList<>();
		for (int i = 0; i < 2; i++) {
			String url = "http://www.edu-portal.example/"
					+ SchoolServer.data().resource(((ResListDTO) list.getAdapter().getItem(i)).getResid()).filelink;
			urls.add(url);
			list.getChildAt(i).findViewById(R.id.res_listadapter_play).performClick();
			// Each copy must be kept before the next row is played, so the saved list gets the two
			// URLs in this order.
			waitFor("the copy kept", () -> UtilAndroid.ishasMusivData(yjzy, url));
		}
		// The saved list is the kept URLs joined by commas, oldest first.
		assertEquals(urls.get(0) + "," + urls.get(1), UtilAndroid.loadMusicdata(yjzy));

		// the first copy is gone from the card: played again, it is streamed and kept once more
		assertTrue(new File(FileUtils.getStorageMusicDirectory(), urls.get(0).substring(urls.get(0).lastIndexOf('/') + 1)).delete());
		list.getChildAt(0).findViewById(R.id.res_listadapter_play).performClick();
		waitFor("the copy kept again", () -> UtilAndroid.ishasMusivData(yjzy, urls.get(0)));
		// Replaying the deleted copy moves its URL to the end and it appears only once.
		assertEquals(urls.get(1) + "," + urls.get(0), UtilAndroid.loadMusicdata(yjzy));
	}
}
