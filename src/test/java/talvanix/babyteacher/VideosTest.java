/*
 * Robolectric tests of the app's video section, driven through its screens against an in-process
 * school server whose Data the tests seed and inspect. Each test logs in, opens the video list
 * from the More tab, then works the list, player, chooser and upload screens, asserting both what
 * the views show and what Data holds in videos, files and uploads. Uploads run in
 * BabyVideoService, which the app only asks for: runService finds that start request and delivers
 * it through one ServiceController kept per test and destroyed afterwards. Upload progress is read
 * back from the app's broadcasts. Clips on the phone get their size, length and thumbnail frame
 * through ShadowMediaMetadataRetriever.
 */
package talvanix.babyteacher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.ralnonia.ui.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;

import schoolserver.Data;
import schoolserver.SchoolServer;
import talvanix.babyteacher.main.MainActivity;
import talvanix.babyteacher.more.MoreMainActivity;
import talvanix.babyteacher.value.GlobalVar;
import talvanix.babyteacher.video.BabyVideoPlay;
import talvanix.babyteacher.video.BabyVideoService;
import talvanix.babyteacher.video.VideoChooseActivity;
import talvanix.babyteacher.video.VideoMainActivity;
import talvanix.babyteacher.video.VideoUploadActivity;

public class VideosTest extends AppTest {

	/**
	 * Chunk size the upload assertions assume: the uploading broadcasts step by it, so a
	 * 150000-byte file (2×65536+18928) reports 0, 65536 and 131072.
	 */
	private static final int CHUNK = 65536;
	/**
	 * Created by the first runService of a test and reused, so later start commands such as a
	 * pause or a retry reach the same service instance; JUnit makes a new test object per test, so
	 * it starts out null.
	 */
	private ServiceController<BabyVideoService> service;
	/**
	 * Pre-incremented in runService, so start ids run 1, 2, 3 within a test.
	 */
	private int startId;

	@Before
	public void noVideosOnThePhone() {
		// GlobalVar.pathVideo was fixed when the class was loaded: an earlier test's recordings are still there
		delete(new File(GlobalVar.pathVideo));
		// cameraClip writes under DCIM/Camera and choose takes the chooser's first cell, so an
		// earlier test's clip left here would be picked instead.
		delete(new File(Environment.getExternalStorageDirectory(), "DCIM"));
	}

	@After
	public void stopService() {
		// Only tests that called runService have a service to destroy.
		if (service != null) {
			service.destroy();
		}
	}

	@Test
	public void seededVideoIsListedAndPlaysItsServedFile() throws IOException {
		VideoMainActivity main = videos("teacher");
		ListView list = main.findViewById(R.id.video_main_listview);
		// The seeded server data lists one video, 4501, in this teacher's list.
		assertEquals(Arrays.asList("中秋节手工"), titles(list));
		assertEquals("创建人:王老师", cell(list, 0, R.id.video_list_cjr));
		assertEquals("上传时间:2024-09-20 16:30", cell(list, 0, R.id.video_list_time));

		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		BabyVideoPlay play = next(main, BabyVideoPlay.class);
		VideoView video = play.findViewById(R.id.buffer);
		Data.Video seeded = SchoolServer.data().video("4501");
		// The player streams from the video server at the record's filepath; fetching that same
		// URL on the next line proves the server serves the seeded bytes there.
		assertEquals("http://www.videoserver.example/" + seeded.filepath, shadowOf(video).getVideoURIString());
		assertArrayEquals(SchoolServer.data().files.get(seeded.filepath), get(shadowOf(video).getVideoURIString()));

		// the player reports through the stand-in's listeners
		MediaPlayer player = new MediaPlayer();
		// The app's prepared listener registers its buffering listener on the player it is given,
		// which is why the next line can read it back by reflection only after this call.
		shadowOf(video).getOnPreparedListener().onPrepared(player);
		MediaPlayer.OnBufferingUpdateListener buffering = ReflectionHelpers.getField(player, "mOnBufferingUpdateListener");
		buffering.onBufferingUpdate(player, 40);
		assertEquals("40%", text(play, R.id.load_rate));
		MediaPlayer.OnInfoListener info = ReflectionHelpers.getField(video, "mOnInfoListener");
		// BUFFERING_END resumes playback and hides both the spinner and the percentage;
		// BUFFERING_START below reverses it and shows the download rate instead.
		info.onInfo(player, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
		assertTrue(video.isPlaying());
		assertEquals(View.GONE, play.findViewById(R.id.probar).getVisibility());
		assertEquals(View.GONE, play.findViewById(R.id.load_rate).getVisibility());
		info.onInfo(player, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
		assertFalse(video.isPlaying());
		assertEquals(View.VISIBLE, play.findViewById(R.id.probar).getVisibility());
		assertEquals(View.VISIBLE, play.findViewById(R.id.download_rate).getVisibility());
		// The rate code comes from Vitamio's MediaPlayer, not Android's; its extra of 512 is shown
		// as 512kb/s followed by two spaces.
		info.onInfo(player, io.vov.vitamio.MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED, 512);
		assertEquals("512kb/s  ", text(play, R.id.download_rate));
	}

	@Test
	public void chosenVideoIsUploadedInChunksAndListed() throws IOException {
		VideoMainActivity main = videos("teacher");
		// 150000 bytes: two full chunks and a partial third of 18928 bytes.
		byte[] original = bytes(2 * CHUNK + 18928);
		File clip = cameraClip("VID_20240916_101010.mp4", original);
		VideoUploadActivity upload = choose(main);
		assertTrue(new File(clip.getParent(), "VID_20240916_101010.jpg").length() > 0);
		View row = row(upload);
		// The size is shown in KiB to two decimals: 150000 / 1024 = 146.484… gives 146.48K.
		assertEquals("146.48K", ((TextView) row.findViewById(R.id.video_upload_list_size)).getText().toString());
		((TextView) row.findViewById(R.id.video_upload_list_title)).setText("春游");
		// Pressing start makes the app request BabyVideoService; Robolectric only records that
		// request, so runService has to deliver it.
		press(row, R.id.video_upload_list_start);
		runService();
		waitFor("upload", () -> "上传成功！".equals(status(row)));

		// Each uploading broadcast carries the offset its chunk starts at; the single
		// uploadcomplete broadcast carries the full length.
		assertEquals(Arrays.asList(0L, (long) CHUNK, 2L * CHUNK), progress("talvanix.babyvideo.uploading"));
		assertEquals(Arrays.asList((long) original.length), progress("talvanix.babyvideo.uploadcomplete"));
		// A successful upload removes the local clip and the server's pending upload record.
		assertFalse(clip.exists());
		Data d = SchoolServer.data();
		assertTrue(d.uploads.isEmpty());
		Data.Video v = d.videos.get(d.videos.size() - 1);
		assertEquals("春游", v.title);
		assertEquals("1001", v.ownerid);
		assertEquals("11", v.classid);
		assertArrayEquals(original, get("http://www.videoserver.example/" + v.filepath));

		ListView list = main.findViewById(R.id.video_main_listview);
		// The list refreshes itself after the upload, newest first, so the new video precedes the
		// seeded one.
		waitFor("new video listed", () -> titles(list).equals(Arrays.asList("春游", "中秋节手工")));
	}

	@Test
	public void pausedUploadResumesFromTheBytesTheServerHolds() throws IOException {
		VideoMainActivity main = videos("teacher");
		// 525288 bytes, nine chunks, so a pause can land well before the end.
		byte[] original = bytes(8 * CHUNK + 1000);
		cameraClip("VID_20240917_093000.mp4", original);
		View row = startAndPause(choose(main));
		Data d = SchoolServer.data();
		// Bytes the server stored before the pause.
		long held = d.uploads.get(0).received.size();
		assertTrue(held > 0 && held < original.length);
		// A paused row shows the play icon again on its start button.
		assertEquals(R.drawable.play_btn, shadowOf(((ImageView) row.findViewById(R.id.video_upload_list_start))
				.getDrawable()).getCreatedFromResId());
		// Index of the first uploading broadcast after the resume; its offset must equal the bytes
		// the server held, proving the upload continues from there rather than from 0.
		int before = progress("talvanix.babyvideo.uploading").size();

		press(row, R.id.video_upload_list_start);
		runService();
		waitFor("upload", () -> "上传成功！".equals(status(row)));
		assertEquals(held, (long) progress("talvanix.babyvideo.uploading").get(before));
		Data.Video v = d.videos.get(d.videos.size() - 1);
		assertArrayEquals(original, d.files.get(v.filepath));
	}

	@Test
	public void ownVideoIsDeletedAfterConfirmation() {
		VideoMainActivity main = videos("teacher");
		ListView list = main.findViewById(R.id.video_main_listview);
		String path = SchoolServer.data().video("4501").filepath;
		// true means the app's long-click listener took the press and asked for confirmation.
		assertTrue(longPress(list, 0));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否确定要删除【中秋节手工】视频吗？", shadowOf(dialog).getMessage().toString());
		confirm(dialog);
		// The success toast is awaited because the deletion finishes asynchronously.
		waitFor("delete", () -> "删除服务器视频成功！".equals(toast()));
		assertEquals(Arrays.asList(), titles(list));
		// Both the video record and its stored file are gone from the server.
		assertNull(SchoolServer.data().video("4501"));
		assertNull(SchoolServer.data().files.get(path));
	}

	@Test
	public void pausedLocalVideoIsDeletedWithItsUploadRecord() throws IOException {
		VideoMainActivity main = videos("teacher");
		File clip = cameraClip("VID_20240918_080000.mp4", bytes(6 * CHUNK));
		VideoUploadActivity upload = choose(main);
		startAndPause(upload);
		// The paused upload leaves exactly one partial upload record on the server.
		assertEquals(1, SchoolServer.data().uploads.size());
		answer(main, upload, R.id.video_upload_back);
		ListView list = main.findViewById(R.id.video_main_listview);
		// Back on the list, the paused clip appears as a local entry beside the seeded video,
		// titled by its file name and placed first.
		waitFor("local entry", () -> titles(list).size() == 2);
		assertEquals("VID_20240918_080000.mp4", titles(list).get(0));

		assertTrue(longPress(list, 0));
		confirm(ShadowAlertDialog.getLatestAlertDialog());
		waitFor("delete", () -> "删除本地视频成功！".equals(toast()));
		assertEquals(Arrays.asList("中秋节手工"), titles(list));
		// Deleting a local entry also drops the server's partial upload record and the clip on the
		// phone.
		assertTrue(SchoolServer.data().uploads.isEmpty());
		assertFalse(clip.exists());
	}

	@Test
	public void recordingGoesToTheUploadListAndOpensItFromTheList() throws IOException {
		VideoMainActivity main = videos("teacher");
		click(main, R.id.video_main_record_btn);
		Intent capture = shadowOf(main).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
		File recorded = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// Recordings are written under GlobalVar.pathVideo in a folder named 11, the class id that
		// uploads are filed under.
		assertEquals(new File(GlobalVar.pathVideo, "11"), recorded.getParentFile());
		// 70000 bytes: 70000 / 1024 = 68.359… gives the 68.36K asserted below.
		writeVideo(recorded, bytes(70000));
		shadowOf(main).receiveResult(capture, Activity.RESULT_OK, new Intent());

		VideoUploadActivity upload = next(main, VideoUploadActivity.class);
		assertEquals("68.36K", ((TextView) row(upload).findViewById(R.id.video_upload_list_size)).getText().toString());
		assertTrue(new File(recorded.getPath().replace(".mp4", ".jpg")).length() > 0);
		answer(main, upload, R.id.video_upload_back);
		ListView list = main.findViewById(R.id.video_main_listview);
		waitFor("local entry", () -> titles(list).size() == 2);
		assertEquals(Arrays.asList(recorded.getName(), "中秋节手工"), titles(list));
		assertEquals("创建人:王老师", cell(list, 0, R.id.video_list_cjr));

		// A local entry opens the upload screen holding only that clip, not the player.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		VideoUploadActivity again = next(main, VideoUploadActivity.class);
		assertEquals(1, ((ListView) again.findViewById(R.id.video_upload_listview)).getAdapter().getCount());
	}

	@Test
	public void principalNeitherRecordsNorDeletesOthersVideos() {
		VideoMainActivity main = videos("principal");
		assertEquals(View.GONE, main.findViewById(R.id.video_main_record_rl).getVisibility());
		ListView list = main.findViewById(R.id.video_main_listview);
		// false: the listener refuses the press, shows a toast and opens no dialog.
		assertFalse(longPress(list, 0));
		assertEquals("您不能删除别人上传的视频！", toast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNotNull(SchoolServer.data().video("4501"));
	}

	@Test
	public void listShowsTenAPageAndLoadsTheNextOnRequest() {
		Data d = SchoolServer.data();
		// Ten more videos, each timestamped after the seeded one, make eleven in all: one more
		// than a page.
		for (int i = 1; i <= 10; i++) {
			Data.Video v = new Data.Video();
			v.vid = d.newId();
			v.dwid = "1";
			v.classid = "11";
			v.ownerid = "1003";
			v.title = "视频" + i;
			v.filepath = "upload/video/" + v.vid + "/" + v.vid + ".mp4";
			v.cover = "";
			// %02d gives every day two digits; day 10 is the newest, which is why 视频10 heads the
			// first page.
			v.uptime = String.format("2024-10-%02d 09:00:00", i);
			d.videos.add(v);
		}
		VideoMainActivity main = videos("teacher");
		ListView list = main.findViewById(R.id.video_main_listview);
		assertEquals(10, titles(list).size());
		assertEquals("视频10", titles(list).get(0));
		TextView more = main.findViewById(R.id.load_more);
		assertEquals("加载更多", more.getText().toString());
		((View) more.getParent()).performClick();
		waitFor("page 2", () -> titles(list).size() == 11);
		assertEquals("中秋节手工", titles(list).get(10));
		// The second page brings only the one remaining video, after which the footer reports no
		// more data.
		assertEquals("没有更多的数据", more.getText().toString());
	}

	// ---- steps ----

	/** 更多 → 精彩视频, with its first page shown */
	private static VideoMainActivity videos(String account) {
		MainActivity home = login(account, "123456");
		// Tab 3 hosts MoreMainActivity, as the cast below requires.
		home.getTabHost().setCurrentTab(3);
		MoreMainActivity more = (MoreMainActivity) home.getCurrentActivity();
		click(more, R.id.more_main_jcsp);
		VideoMainActivity main = next(more, VideoMainActivity.class);
		ListView list = main.findViewById(R.id.video_main_listview);
		// Waits for at least one title, so a class with an empty list would time out here; the
		// teacher2 test opens the list itself and waits on the footer instead.
		waitFor("video list", () -> titles(list).size() > 0);
		return main;
	}

	/** 上传 → the folder button → the phone's first video chosen; the upload list that then shows it */
	private static VideoUploadActivity choose(VideoMainActivity main) {
		click(main, R.id.video_main_choosevideo);
		VideoUploadActivity upload = next(main, VideoUploadActivity.class);
		click(upload, R.id.video_upload_folder);
		VideoChooseActivity chooser = next(upload, VideoChooseActivity.class);
		GridView grid = chooser.findViewById(R.id.video_choose_main_gridview);
		// Grid cells are filled asynchronously; until one exists there is nothing to press.
		waitFor("videos", () -> grid.getChildCount() > 0);
		// Pressing the first cell's icon selects that video; OK then returns the selection to the
		// upload screen.
		press(grid.getChildAt(0), R.id.photoalbum_listimage_icon);
		answer(upload, chooser, R.id.video_choose_main_ok);
		return upload;
	}

	/** Starts the row's upload and pauses it while the server holds a chunk; the uploader has then stopped. */
	private View startAndPause(VideoUploadActivity upload) {
		View row = row(upload);
		press(row, R.id.video_upload_list_start);
		Data d = SchoolServer.data();
		runService();
		// the server waits for its data: the pause goes in while the uploader's chunk waits there
		synchronized (d) {
			// BLOCKED means the server thread is waiting for this same lock, so a chunk request is
			// in progress.
			waitFor("a chunk", () -> thread("school-server", Thread.State.BLOCKED, null));
			assertEquals(1, d.uploads.size());
			// The second press pauses; its service start is delivered while the server is still
			// held.
			press(row, R.id.video_upload_list_start);
			runService();
		}
		// out of process(), no chunk is on its way: the next process() finds nothing to do
		waitFor("the uploader to stop", () -> !thread("uploadVideo", null, "process"));
		return row;
	}

	/** Whether a thread of that name is in that state, or running that method */
	private static boolean thread(String name, Thread.State state, String method) {
		// Any thread with that name counts. A null state never matches, since getState never
		// returns null, and a null method never matches, since equals(null) is false, so each call
		// tests only the condition it is given.
		for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			if (t.getKey().getName().equals(name)) {
				if (t.getKey().getState() == state) {
					return true;
				}
				for (StackTraceElement e : t.getValue()) {
					if (e.getMethodName().equals(method)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/** The service the list started by its action, run as the system would run it */
	private void runService() {
		Intent started;
		do {
			started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			// Fails instead of looping forever when the recorded starts run out before the upload
			// service's own start.
			assertNotNull("no upload service started", started);
		} while (!"talvanix.babyvideo.service".equals(started.getAction()));
		Intent intent = new Intent(started);
		if (service == null) {
			// create() runs only once per test; later calls reuse the running service.
			service = Robolectric.buildService(BabyVideoService.class, intent).create();
		}
		// Each delivery is a fresh startCommand with flags 0 and the next start id, as for
		// repeated startService calls.
		service.withIntent(intent).startCommand(0, ++startId);
	}

	/** A clip the camera made earlier, in DCIM/Camera */
	private static File cameraClip(String name, byte[] content) throws IOException {
		File clip = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name);
		clip.getParentFile().mkdirs();
		writeVideo(clip, content);
		return clip;
	}

	/** Writes the video and tells the media framework its size, length and middle frame, as a phone would read them */
	private static void writeVideo(File f, byte[] content) throws IOException {
		Files.write(f.toPath(), content);
		String path = f.getAbsolutePath();
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
		// 1000000 µs is 1 s, the middle of the 2000 ms duration set above.
		ShadowMediaMetadataRetriever.addFrame(path, 1000000L, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
	}

	private static byte[] bytes(int n) {
		byte[] b = new byte[n];
		// Seeding Random with the length gives the same content for the same size on every run.
		new Random(n).nextBytes(b);
		return b;
	}

	private static View row(VideoUploadActivity upload) {
		ListView rows = upload.findViewById(R.id.video_upload_listview);
		// Waits because the list fills asynchronously, then returns the first row laid out.
		waitFor("upload row", () -> rows.getChildCount() > 0);
		return rows.getChildAt(0);
	}

	private static String status(View row) {
		return ((TextView) row.findViewById(R.id.video_upload_list_status)).getText().toString();
	}

	/** processSize of each upload broadcast of that state, in order */
	private static List<Long> progress(String state) {
		List<Long> sizes = new ArrayList<>();
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (state.equals(i.getAction())) {
				// -1 marks a broadcast without the extra.
				sizes.add(i.getLongExtra("processSize", -1));
			}
		}
		return sizes;
	}

	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<>();
		ListAdapter a = list.getAdapter();
		// The adapter's count includes the load-more footer, so footers are subtracted; each row
		// is rendered afresh by getView, so rows not on screen count too.
		for (int i = 0; i < a.getCount() - list.getFooterViewsCount(); i++) {
			titles.add(cell(list, i, R.id.video_list_title));
		}
		return titles;
	}

	private static String cell(ListView list, int position, int id) {
		View v = list.getAdapter().getView(position, null, list);
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static boolean longPress(ListView list, int position) {
		// Calls the listener directly with no view and the position as id, returning its result,
		// so the view's own long-click handling is bypassed.
		return list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
	}

	private static void confirm(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs what the click posted, so the next assertion sees its
		// effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void press(View parent, int id) {
		parent.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static byte[] get(String url) throws IOException {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	@Test
	public void failedUploadIsShownAndItsButtonUploadsAgain() throws IOException {
		VideoMainActivity main = videos("teacher");
		byte[] original = bytes(CHUNK + 4000);
		cameraClip("VID_20240919_090000.mp4", original);
		View row = row(choose(main));
		// the phone's network is down: its proxy answers nothing
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", "1");
		try {
			press(row, R.id.video_upload_list_start);
			runService();
		} finally {
			// System properties are JVM-wide, so they are cleared for the retry below and for
			// later tests.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
		waitFor("failure", () -> "失败,重新上传!".equals(status(row)));
		press(row, R.id.video_upload_list_start);
		runService();
		waitFor("upload", () -> "上传成功！".equals(status(row)));
		Data d = SchoolServer.data();
		assertArrayEquals(original, d.files.get(d.videos.get(d.videos.size() - 1).filepath));
	}

	@Test
	public void videoWithoutThumbnailLeavesTheOthersChoosable() throws IOException {
		cameraClip("VID_20240920_110000.mp4", bytes(100));
		// beside it a damaged file, no frame of which can be read
		Files.write(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/VID_20240920_100000.mp4").toPath(), bytes(5000));
		VideoMainActivity main = videos("teacher");
		click(main, R.id.video_main_choosevideo);
		VideoUploadActivity upload = next(main, VideoUploadActivity.class);
		click(upload, R.id.video_upload_folder);
		VideoChooseActivity chooser = next(upload, VideoChooseActivity.class);
		GridView grid = chooser.findViewById(R.id.video_choose_main_gridview);
		// Waits only for the adapter, not for cells, since one of the two files has no thumbnail;
		// both must still be counted.
		waitFor("videos", () -> grid.getAdapter() != null);
		assertEquals(2, grid.getAdapter().getCount());
	}

	@Test
	public void localVideoOfAClassWithoutUploadsIsShownAndDeleted() throws IOException {
		cameraClip("VID_20240921_080000.mp4", bytes(CHUNK));
		MainActivity home = login("teacher2", "123456");
		home.getTabHost().setCurrentTab(3);
		MoreMainActivity more = (MoreMainActivity) home.getCurrentActivity();
		click(more, R.id.more_main_jcsp);
		VideoMainActivity main = next(more, VideoMainActivity.class);
		ListView list = main.findViewById(R.id.video_main_listview);
		TextView footer = main.findViewById(R.id.load_more);
		// With no rows, videos() would never return, so the footer's no-more-data text marks the
		// first page as loaded.
		waitFor("empty first page", () -> "没有更多的数据".equals(footer.getText().toString()));
		answer(main, choose(main), R.id.video_upload_back);
		// Two children: the local clip's row plus the footer.
		waitFor("the local video shown", () -> list.getChildCount() == 2);
		assertTrue(longPress(list, 0));
		confirm(ShadowAlertDialog.getLatestAlertDialog());
		// Only the footer is left, and no title counts.
		waitFor("the local video gone", () -> list.getChildCount() == 1 && titles(list).isEmpty());
		assertEquals(View.GONE, main.findViewById(R.id.pull_to_refresh_progress).getVisibility());
	}

	@Test
	public void recordingOutlivesTheListScreensRecreation() throws IOException {
		MainActivity home = login("teacher", "123456");
		home.getTabHost().setCurrentTab(3);
		MoreMainActivity more = (MoreMainActivity) home.getCurrentActivity();
		click(more, R.id.more_main_jcsp);
		// Built through a controller rather than next() so the test can recreate this screen.
		ActivityController<VideoMainActivity> screen = Robolectric.buildActivity(VideoMainActivity.class,
				shadowOf(more).getNextStartedActivity()).setup();
		click(screen.get(), R.id.video_main_record_btn);
		File recorded = record(screen);
		// the recreated screen alone listens for the uploads
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication())
				.getReceiversForIntent(new Intent("talvanix.babyvideo.uploadcomplete")).size());
		VideoUploadActivity upload = next(screen.get(), VideoUploadActivity.class);
		assertEquals("68.36K", ((TextView) row(upload).findViewById(R.id.video_upload_list_size)).getText().toString());
		assertTrue(new File(recorded.getPath().replace(".mp4", ".jpg")).length() > 0);
	}

	@Test
	public void recordingOutlivesTheUploadScreensRecreation() throws IOException {
		VideoMainActivity main = videos("teacher");
		click(main, R.id.video_main_choosevideo);
		ActivityController<VideoUploadActivity> screen = Robolectric.buildActivity(VideoUploadActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		// The empty upload screen's own record button starts the capture.
		click(screen.get(), R.id.video_upload_empty_record);
		File recorded = record(screen);
		assertEquals("68.36K", ((TextView) row(screen.get()).findViewById(R.id.video_upload_list_size)).getText().toString());
		assertTrue(new File(recorded.getPath().replace(".mp4", ".jpg")).length() > 0);
		screen.recreate(); // the phone turned
		answer(main, screen.get(), R.id.video_upload_back);
		ListView list = main.findViewById(R.id.video_main_listview);
		waitFor("local entry", () -> titles(list).size() == 2);
	}

	/** The camera records while the system recreates the screen that asked for it; the result reaches the new one. */
	private static File record(ActivityController<? extends Activity> screen) throws IOException {
		Intent capture = shadowOf(screen.get()).getNextStartedActivity();
		File recorded = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		writeVideo(recorded, bytes(70000));
		// The screen is recreated while the camera is out, as the system may do to an activity in
		// the background.
		screen.recreate();
		// The result goes to the new instance with the original capture intent, so it answers the
		// request the old instance made.
		shadowOf(screen.get()).receiveResult(capture, Activity.RESULT_OK, new Intent());
		shadowOf(Looper.getMainLooper()).idle();
		return recorded;
	}
}
