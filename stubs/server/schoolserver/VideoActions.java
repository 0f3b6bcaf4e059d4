// Stand-in for the school's SOAP web service (stubs/server), written for this project; its data is kept in memory.
// Videos (精彩视频, menu c_011) and their chunked upload: SERVER.md §4.8 (#40-42, #48-49).
package schoolserver;

import static schoolserver.SchoolServer.arg;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import schoolserver.Data.UploadRecord;
import schoolserver.Data.User;
import schoolserver.Data.Video;

final class VideoActions {

	static final int PAGE = 10;

	private VideoActions() {
	}

	static void register(Map<String, SchoolServer.Action> m) {
		m.put("GetVideolist", VideoActions::getVideolist);
		m.put("DeleteVideo", VideoActions::deleteVideo);
		m.put("p_DelFile", VideoActions::delFile);
		m.put("p_Fileinfo", VideoActions::fileinfo);
		m.put("p_UpFile", VideoActions::upFile);
	}

	/**
	 * #40 GetVideolist (dwid, classid, pageindex): the class's videos, newest first, 10 a page; owner is the
	 * uploader's name (the app allows delete by name), ownerid the id. No userid is sent: ifview/ifgood are "0".
	 */
	static String getVideolist(Map<String, String> p) {
		Data d = SchoolServer.data();
		List<Video> found = new ArrayList<>();
		for (Video v : d.videos) {
			if (v.dwid.equals(arg(p, "dwid")) && v.classid.equals(arg(p, "classid"))) {
				found.add(v);
			}
		}
		List<Object> list = Json.arr();
		for (Video v : Data.page(Data.newestFirst(found, v -> v.uptime, v -> v.vid), arg(p, "pageindex"), PAGE)) {
			list.add(Json.obj("vid", v.vid, "title", v.title, "cover", v.cover, "owner", d.name(v.ownerid),
					"ownerid", v.ownerid, "filepath", v.filepath, "uptime", v.uptime.substring(0, 16), "ifview", "0",
					"ifgood", "0"));
		}
		return Json.ok("", "videolist", list);
	}

	/** #41 DeleteVideo (dwid, userid, lxid): the uploader deletes the video and its files */
	static String deleteVideo(Map<String, String> p) {
		Data d = SchoolServer.data();
		Video v = d.video(arg(p, "lxid"));
		if (v == null) {
			return Json.fail("视频不存在");
		}
		if (!v.ownerid.equals(arg(p, "userid"))) {
			return Json.fail("只能删除自己上传的视频");
		}
		d.files.remove(v.filepath);
		d.files.remove(v.cover);
		d.videos.remove(v);
		return Json.ok("");
	}

	/** #42 p_DelFile (dwid, userid, lxid): lxid = jlbm; drops the unfinished upload and what it received */
	static String delFile(Map<String, String> p) {
		Data d = SchoolServer.data();
		UploadRecord r = d.upload(arg(p, "lxid").trim());
		if (r == null) {
			return Json.fail("上传记录不存在");
		}
		if (!r.userid.equals(arg(p, "userid"))) {
			return Json.fail("只能删除自己的上传记录");
		}
		d.uploads.remove(r);
		return Json.ok("");
	}

	/**
	 * #48 p_Fileinfo (menuid, dwid, userid, md5, bjid, wjdx, wjlx, jlbm, wjmc, title): jlbm 0 (BabyVideoService
	 * sends an int) opens an upload record of wjdx bytes, msg = its id; jlbm > 0 resumes it, msg = the bytes
	 * received so far, where the next p_UpFile chunk goes. State "0" = the upload failed.
	 */
	static String fileinfo(Map<String, String> p) {
		Data d = SchoolServer.data();
		long jlbm = number(arg(p, "jlbm").isEmpty() ? "0" : arg(p, "jlbm"));
		if (jlbm < 0) {
			return Json.fail("记录编码错误");
		}
		if (jlbm > 0) {
			UploadRecord r = d.upload(String.valueOf(jlbm));
			if (r == null) {
				return Json.fail("上传记录不存在");
			}
			if (!r.userid.equals(arg(p, "userid"))) {
				return Json.fail("只能继续自己的上传");
			}
			return Json.ok(String.valueOf(r.received.size()));
		}
		User u = d.user(arg(p, "userid"));
		if (u == null) {
			return Json.fail("用户不存在");
		}
		if (d.schoolClass(arg(p, "bjid")) == null) {
			return Json.fail("班级不存在");
		}
		long size = number(arg(p, "wjdx"));
		if (size <= 0) {
			return Json.fail("文件大小错误");
		}
		UploadRecord r = new UploadRecord();
		r.jlbm = d.newId();
		r.dwid = arg(p, "dwid");
		r.userid = u.id;
		r.bjid = arg(p, "bjid");
		r.md5 = arg(p, "md5");
		r.size = size;
		r.wjmc = arg(p, "wjmc");
		r.title = arg(p, "title").trim().isEmpty() ? r.wjmc : arg(p, "title").trim();
		d.uploads.add(r);
		return Json.ok(r.jlbm);
	}

	/** A whole number ≥ 0 from text; -1 when it is none */
	private static long number(String s) {
		try {
			return Math.max(-1, Long.parseLong(s.trim()));
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * #49 p_UpFile (bfile, jlbm): appends the chunk (base64, line breaks allowed) at the end of what was received;
	 * no offset is sent, the chunks come in order. The last chunk makes the video: its .mp4 and a cover picture are
	 * served, it shows in GetVideolist and the record is dropped. Only state "1" counts as progress in the app.
	 */
	static String upFile(Map<String, String> p) {
		Data d = SchoolServer.data();
		UploadRecord r = d.upload(arg(p, "jlbm").trim());
		if (r == null) {
			return Json.fail("上传记录不存在");
		}
		byte[] chunk;
		try {
			chunk = Base64.getMimeDecoder().decode(arg(p, "bfile"));
		} catch (IllegalArgumentException e) {
			return Json.fail("数据格式错误");
		}
		if (chunk.length == 0) {
			return Json.fail("数据为空");
		}
		if (r.received.size() + chunk.length > r.size) {
			return Json.fail("数据超出文件大小");
		}
		r.received.writeBytes(chunk);
		if (r.received.size() == r.size) {
			finish(d, r);
		}
		return Json.ok("");
	}

	private static void finish(Data d, UploadRecord r) {
		Video v = new Video();
		v.vid = d.newId();
		v.dwid = r.dwid;
		v.classid = r.bjid;
		v.ownerid = r.userid;
		v.title = r.title;
		v.filepath = "upload/video/" + v.vid + "/" + v.vid + ".mp4";
		v.cover = "upload/video/" + v.vid + "/tp/" + v.vid + ".png";
		v.uptime = Data.now();
		d.files.put(v.filepath, r.received.toByteArray());
		try {
			d.files.put(v.cover, Data.png(96, 72, 0x5a7fb0));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		d.videos.add(v);
		d.uploads.remove(r);
	}

	/** 精彩视频 of a student (GetStudent/GetXsxxxx videocount): the videos of the student's class */
	static int videocount(Data d, String classid) {
		int n = 0;
		for (Video v : d.videos) {
			if (v.classid.equals(classid)) {
				n++;
			}
		}
		return n;
	}
}
