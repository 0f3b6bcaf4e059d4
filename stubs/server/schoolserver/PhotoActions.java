// Stand-in for the school's SOAP web service (stubs/server), written for this project; its data is kept in memory.
// Albums and photos (快乐照片, menu c_001): SERVER.md §4.7 (#31-39) and p_UploadImg c_001 (§4.1 #5, §8.11).
package schoolserver;

import static schoolserver.SchoolServer.arg;
import static schoolserver.SchoolServer.mayDelete;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import schoolserver.Data.Album;
import schoolserver.Data.Comment;
import schoolserver.Data.Photo;
import schoolserver.Data.SchoolClass;
import schoolserver.Data.User;

final class PhotoActions {

	static final int PAGE = 10;
	/** atype of the albums made here: a class album */
	static final String CLASS_ALBUM = "1";

	private PhotoActions() {
	}

	static void register(Map<String, SchoolServer.Action> m) {
		m.put("GetAlbumlist", PhotoActions::getAlbumlist);
		m.put("GetMyAlbuminfo", PhotoActions::getMyAlbuminfo);
		m.put("p_GetMyAlbuminfo", PhotoActions::pickAlbums);
		m.put("AddAlbum", PhotoActions::addAlbum);
		m.put("DelXc", PhotoActions::delXc);
		m.put("GetPhoto", PhotoActions::getPhoto);
		m.put("AddPhoto", PhotoActions::addPhoto);
		m.put("DeletePhoto", PhotoActions::deletePhoto);
		m.put("p_IssueFeed", PhotoActions::issueFeed);
	}

	/** #31 GetAlbumlist (dwid, userid, classid, pageindex): the class's albums and the school's, newest first */
	static String getAlbumlist(Map<String, String> p) {
		Data d = SchoolServer.data();
		List<Album> found = new ArrayList<>();
		for (Album a : d.albums) {
			if (a.dwid.equals(arg(p, "dwid")) && (a.classid.equals(arg(p, "classid")) || a.classid.isEmpty())) {
				found.add(a);
			}
		}
		return albumPage(d, found, p);
	}

	/** #32 GetMyAlbuminfo (dwid, userid, pageindex): the albums userid made, newest first */
	static String getMyAlbuminfo(Map<String, String> p) {
		Data d = SchoolServer.data();
		List<Album> found = new ArrayList<>();
		for (Album a : d.albums) {
			if (a.dwid.equals(arg(p, "dwid")) && a.cuserid.equals(arg(p, "userid"))) {
				found.add(a);
			}
		}
		return albumPage(d, found, p);
	}

	/** albumlist: a page of 10, each album with its flist; view/good/ifview/ifgood are for userid */
	private static String albumPage(Data d, List<Album> found, Map<String, String> p) {
		String userid = arg(p, "userid");
		List<Object> list = Json.arr();
		for (Album a : Data.page(Data.newestFirst(found, a -> a.ctime, a -> a.aid), arg(p, "pageindex"), PAGE)) {
			SchoolClass c = d.schoolClass(a.classid);
			list.add(Json.obj("aid", a.aid, "title", title(d, a), "ctime", day(a.ctime), "cuser", d.name(a.cuserid),
					"cuserid", a.cuserid, "cpic", d.picpath(a.cuserid), "cover", cover(d, a), "atype", a.atype,
					"classid", a.classid, "classname", c == null ? "" : c.classname, "view", a.viewers.size(),
					"good", a.likers.size(), "feedback", a.comments.size(),
					"ifview", a.viewers.contains(userid) ? "1" : "0", "ifgood", a.likers.contains(userid) ? "1" : "0",
					"flist", flist(d, a.comments)));
		}
		return Json.ok("", "albumlist", list);
	}

	/**
	 * "<name>（<n>张）": AlbumPhotoActivity cuts the count out between the first "（" and "张）", so full-width
	 * parentheses in the name are written as plain ones.
	 */
	static String title(Data d, Album a) {
		return a.name.replace('（', '(').replace('）', ')') + "（" + d.photosOf(a.aid).size() + "张）";
	}

	/** The newest photo, or "" */
	private static String cover(Data d, Album a) {
		List<Photo> list = d.photosOf(a.aid);
		return list.isEmpty() ? "" : list.get(0).picpath;
	}

	/** yyyy-MM-dd of a time */
	private static String day(String time) {
		return time.length() > 10 ? time.substring(0, 10) : time;
	}

	/** album and photo comments {fid, fcontent, fpic, ftime, fuser, fuserid}, newest first */
	private static List<Object> flist(Data d, List<Comment> comments) {
		List<Object> list = Json.arr();
		for (Comment c : Data.newestFirst(comments, c -> c.time, c -> c.id)) {
			list.add(Json.obj("fid", c.id, "fcontent", c.content, "fpic", d.picpath(c.userid), "ftime", c.time,
					"fuser", d.name(c.userid), "fuserid", c.userid));
		}
		return list;
	}

	/**
	 * #33 p_GetMyAlbuminfo (dwid, userid): the albums the user may upload to (own ones, those of the user's classes
	 * and the school's), newest first, not paged: {aid, title, ctime, cover, atype}
	 */
	static String pickAlbums(Map<String, String> p) {
		Data d = SchoolServer.data();
		User u = d.user(arg(p, "userid"));
		if (u == null) {
			return Json.fail("用户不存在", "albumlist", Json.arr());
		}
		List<Album> found = new ArrayList<>();
		for (Album a : d.albums) {
			if (a.dwid.equals(arg(p, "dwid"))
					&& (a.cuserid.equals(u.id) || u.classids.contains(a.classid) || a.classid.isEmpty())) {
				found.add(a);
			}
		}
		List<Object> list = Json.arr();
		for (Album a : Data.newestFirst(found, a -> a.ctime, a -> a.aid)) {
			list.add(Json.obj("aid", a.aid, "title", title(d, a), "ctime", day(a.ctime), "cover", cover(d, a),
					"atype", a.atype));
		}
		return Json.ok("", "albumlist", list);
	}

	/** #34 AddAlbum (dwid, userid, classid, title, content): a class album of classid made by userid */
	static String addAlbum(Map<String, String> p) {
		Data d = SchoolServer.data();
		User u = d.user(arg(p, "userid"));
		if (u == null) {
			return Json.fail("用户不存在");
		}
		if (arg(p, "title").trim().isEmpty()) {
			return Json.fail("相册名称不能为空");
		}
		if (d.schoolClass(arg(p, "classid")) == null) {
			return Json.fail("班级不存在");
		}
		newAlbum(d, u, arg(p, "dwid"), arg(p, "classid"), arg(p, "title").trim(), arg(p, "content"));
		return Json.ok("");
	}

	private static Album newAlbum(Data d, User u, String dwid, String classid, String name, String intro) {
		Album a = new Album();
		a.aid = d.newId();
		a.dwid = dwid;
		a.classid = classid;
		a.atype = CLASS_ALBUM;
		a.name = name;
		a.intro = intro;
		a.cuserid = u.id;
		a.ctime = Data.now();
		d.albums.add(a);
		return a;
	}

	/** #35 DelXc (dwid, userid, xcid): the maker deletes the album with its photos and their files */
	static String delXc(Map<String, String> p) {
		Data d = SchoolServer.data();
		Album a = d.album(arg(p, "xcid"));
		if (a == null) {
			return Json.fail("相册不存在");
		}
		if (!a.cuserid.equals(arg(p, "userid"))) {
			return Json.fail("只能删除自己创建的相册");
		}
		for (Photo ph : d.photosOf(a.aid)) {
			d.files.remove(ph.picpath);
			d.photos.remove(ph);
		}
		d.albums.remove(a);
		return Json.ok("");
	}

	/** #36 GetPhoto (dwid, userid, xcid, pageindex): the album's photos, newest first, 10 a page */
	static String getPhoto(Map<String, String> p) {
		Data d = SchoolServer.data();
		Album a = d.album(arg(p, "xcid"));
		if (a == null) {
			return Json.fail("相册不存在", "photolist", Json.arr());
		}
		List<Object> list = Json.arr();
		for (Photo ph : Data.page(d.photosOf(a.aid), arg(p, "pageindex"), PAGE)) {
			list.add(Json.obj("pid", ph.pid, "ownerid", ph.ownerid, "picpath", ph.picpath, "uptime", ph.uptime,
					"good", ph.likers.size(), "feedback", ph.comments.size(), "flist", flist(d, ph.comments)));
		}
		return Json.ok("", "photolist", list);
	}

	/** #37 AddPhoto (imgcontent, menuid, dwid, userid, atype, recordid, filename, platform): recordid = the album */
	static String addPhoto(Map<String, String> p) {
		Data d = SchoolServer.data();
		Album a = d.album(arg(p, "recordid"));
		if (a == null) {
			return Json.fail("相册不存在");
		}
		if (d.person(arg(p, "userid")) == null) {
			return Json.fail("用户不存在");
		}
		Photo ph = store(d, a, arg(p, "userid"), arg(p, "imgcontent"));
		if (ph == null) {
			return Json.fail("图片内容为空");
		}
		return Json.ok("");
	}

	/** Stores the picture (base64) as a new photo of the album; null when the content is empty or not base64. */
	private static Photo store(Data d, Album a, String userid, String base64) {
		Photo ph = new Photo();
		ph.pid = d.newId();
		ph.picpath = d.store("upload/album/" + a.aid, ph.pid, "2", base64);
		if (ph.picpath == null) {
			return null;
		}
		ph.aid = a.aid;
		ph.ownerid = userid;
		ph.uptime = Data.now();
		d.photos.add(ph);
		return ph;
	}

	/**
	 * p_UploadImg with menuid c_001 (imgcontent, dwid, userid, classid; no album id): the photo goes to the class's
	 * default album, its oldest one, made as "<class name>相册" by userid when the class has none. msg = the path.
	 */
	static String uploadImg(Map<String, String> p) {
		Data d = SchoolServer.data();
		User u = d.user(arg(p, "userid"));
		if (u == null) {
			return Json.fail("用户不存在");
		}
		SchoolClass c = d.schoolClass(arg(p, "classid"));
		if (c == null) {
			return Json.fail("班级不存在");
		}
		Album album = null;
		for (Album a : d.albums) {
			if (a.classid.equals(c.classid)
					&& (album == null || Data.newer(album.ctime, album.aid, a.ctime, a.aid) < 0)) {
				album = a;
			}
		}
		if (album == null) {
			album = newAlbum(d, u, arg(p, "dwid"), c.classid, c.classname + "相册", "");
		}
		Photo ph = store(d, album, u.id, arg(p, "imgcontent"));
		if (ph == null) {
			return Json.fail("图片内容为空");
		}
		return Json.ok(ph.picpath);
	}

	/** #38 DeletePhoto (dwid, userid, pid): the uploader or a usertype "1" user (管理) deletes the photo and its file */
	static String deletePhoto(Map<String, String> p) {
		Data d = SchoolServer.data();
		Photo ph = d.photo(arg(p, "pid"));
		if (ph == null) {
			return Json.fail("照片不存在");
		}
		if (!mayDelete(d.user(arg(p, "userid")), ph.ownerid)) {
			return Json.fail("只能删除自己上传的照片");
		}
		d.files.remove(ph.picpath);
		d.photos.remove(ph);
		return Json.ok("");
	}

	/** #39 p_IssueFeed (menuid, dwid, userid, recordid, stype, content): a comment on an album (or a photo) */
	static String issueFeed(Map<String, String> p) {
		Data d = SchoolServer.data();
		List<Comment> target;
		Album a = d.album(arg(p, "recordid"));
		if (a != null) {
			target = a.comments;
		} else {
			Photo ph = d.photo(arg(p, "recordid"));
			if (ph == null) {
				return Json.fail("相册不存在");
			}
			target = ph.comments;
		}
		if (d.person(arg(p, "userid")) == null) {
			return Json.fail("用户不存在");
		}
		if (arg(p, "content").trim().isEmpty()) {
			return Json.fail("评论内容不能为空");
		}
		Comment c = new Comment();
		c.id = d.newId();
		c.userid = arg(p, "userid");
		c.content = arg(p, "content");
		c.time = Data.now();
		target.add(c);
		return Json.ok("");
	}

	/** 快乐照片 of a student (GetStudent/GetXsxxxx piccount): the photos in the albums of the student's class */
	static int piccount(Data d, String classid) {
		int n = 0;
		for (Album a : d.albums) {
			if (a.classid.equals(classid)) {
				n += d.photosOf(a.aid).size();
			}
		}
		return n;
	}
}
