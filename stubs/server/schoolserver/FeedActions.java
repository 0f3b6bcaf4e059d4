// Stand-in for the school's SOAP web service (stubs/server), written for this project; its data is kept in memory.
// The feed (家园动态, "jydt"): SERVER.md §4.2 (#6-12).
package schoolserver;

import static schoolserver.SchoolServer.arg;
import static schoolserver.SchoolServer.mayDelete;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import schoolserver.Data.Attachment;
import schoolserver.Data.Comment;
import schoolserver.Data.FeedItem;
import schoolserver.Data.Rated;

final class FeedActions {

	static final int PAGE = 10;

	private FeedActions() {
	}

	static void register(Map<String, SchoolServer.Action> m) {
		m.put("GetJydt", FeedActions::getJydt);
		m.put("SendJydt", FeedActions::sendJydt);
		m.put("SendDynamicMsgAttach", FeedActions::sendAttach);
		m.put("AddViewGood", FeedActions::addViewGood);
		m.put("CommentJydt", FeedActions::comment);
		m.put("ForbidJydt", FeedActions::forbid);
		m.put("DelJydt", FeedActions::delete);
	}

	/**
	 * #6 GetJydt (dwid, userid, dtlx, sfgr, pageindex): sfgr "1" = only items by userid; dtlx "0" = every type;
	 * blocked items (sfpb "1") are hidden from parents only. Newest first, 10 a page; ifview/ifgood are for userid.
	 */
	static String getJydt(Map<String, String> p) {
		Data d = SchoolServer.data();
		String userid = arg(p, "userid");
		String dtlx = arg(p, "dtlx");
		boolean staff = d.user(userid) != null;
		List<FeedItem> found = new ArrayList<>();
		for (FeedItem f : d.feed) {
			if (f.dwid.equals(arg(p, "dwid")) && (!"1".equals(arg(p, "sfgr")) || f.authorId.equals(userid))
					&& (dtlx.isEmpty() || "0".equals(dtlx) || f.dtlx.equals(dtlx)) && (staff || !"1".equals(f.sfpb))) {
				found.add(f);
			}
		}
		List<Object> infolist = Json.arr();
		for (FeedItem f : Data.page(Data.newestFirst(found, f -> f.fssj, f -> f.xxid), arg(p, "pageindex"), PAGE)) {
			infolist.add(item(d, f, userid));
		}
		return Json.ok("", "infolist", infolist);
	}

	private static Map<String, Object> item(Data d, FeedItem f, String userid) {
		List<Object> commentlist = Json.arr();
		for (Comment c : Data.newestFirst(f.comments, c -> c.time, c -> c.id)) {
			commentlist.add(Json.obj("plid", c.id, "plrid", c.userid, "plr", d.name(c.userid), "plrlx",
					d.label(c.userid), "xplj", d.picpath(c.userid), "plnr", c.content, "plsj", c.time));
		}
		return Json.obj("xxid", f.xxid, "fsr", d.name(f.authorId), "fsrid", f.authorId, "xplj", d.picpath(f.authorId),
				"fsrlx", d.label(f.authorId), "fssj", f.fssj, "cjsj", f.cjsj, "nr", f.nr, "dtlx", f.dtlx,
				"llcs", f.viewers.size(), "zcs", f.likers.size(), "plcs", f.comments.size(), "sfpb", f.sfpb,
				"ifview", f.viewers.contains(userid) ? "1" : "0", "ifgood", f.likers.contains(userid) ? "1" : "0",
				"commentlist", commentlist, "attachlist", attachlist(f.attachments));
	}

	/** attachlist[] {fjlx, fjnr, nrcd} in upload order (feed items and notices) */
	static List<Object> attachlist(List<Attachment> attachments) {
		List<Object> list = Json.arr();
		for (Attachment a : attachments) {
			list.add(Json.obj("fjlx", a.fjlx, "fjnr", a.fjnr, "nrcd", a.nrcd));
		}
		return list;
	}

	/** #7 SendJydt (dwid, userid, nr, dtlx, sfyndt): msg = the new xxid */
	static String sendJydt(Map<String, String> p) {
		Data d = SchoolServer.data();
		if (d.person(arg(p, "userid")) == null) {
			return Json.fail("用户不存在");
		}
		FeedItem f = new FeedItem();
		f.xxid = d.newId();
		f.dwid = arg(p, "dwid");
		f.authorId = arg(p, "userid");
		f.nr = arg(p, "nr");
		f.dtlx = p.containsKey("dtlx") ? p.get("dtlx") : "0";
		f.sfyndt = p.containsKey("sfyndt") ? p.get("sfyndt") : "0";
		f.cjsj = f.fssj = Data.now();
		f.sfpb = "0";
		d.feed.add(f);
		return Json.ok(f.xxid);
	}

	/** #8 "SendDynamicMsgAttach " (dwid, userid, xxid, content, type, length, filename): the author adds a file */
	static String sendAttach(Map<String, String> p) {
		Data d = SchoolServer.data();
		FeedItem f = d.feedItem(arg(p, "xxid"));
		if (f == null) {
			return Json.fail("动态不存在");
		}
		if (!f.authorId.equals(arg(p, "userid"))) {
			return Json.fail("只能给自己的动态添加附件");
		}
		Attachment a = attachment(d, "upload/feed/" + f.xxid, p);
		if (a == null) {
			return Json.fail("附件内容错误");
		}
		f.attachments.add(a);
		return Json.ok("");
	}

	/**
	 * Stores the file of an attachment upload (content, type "1" voice / "2" picture, length, filename) under dir;
	 * null when the type or the content is wrong. Feed items and notices share it.
	 */
	static Attachment attachment(Data d, String dir, Map<String, String> p) {
		String type = arg(p, "type");
		if (!"1".equals(type) && !"2".equals(type)) {
			return null;
		}
		Attachment a = new Attachment();
		a.id = d.newId();
		a.fjlx = type;
		a.fjnr = d.store(dir, a.id, type, arg(p, "content"));
		if (a.fjnr == null) {
			return null;
		}
		a.nrcd = arg(p, "length");
		String name = arg(p, "filename");
		a.filename = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
		return a;
	}

	/** #9 AddViewGood (dwid, userid, xxid, cjrid, stype): stype "0" view, "1" like; once per user */
	static String addViewGood(Map<String, String> p) {
		Rated r = SchoolServer.data().rated(arg(p, "xxid"));
		if (r == null) {
			return Json.fail("内容不存在");
		}
		String userid = arg(p, "userid");
		if ("0".equals(arg(p, "stype"))) {
			r.viewers.add(userid);
		} else if ("1".equals(arg(p, "stype"))) {
			r.likers.add(userid);
		} else {
			return Json.fail("未知的类型: " + arg(p, "stype"));
		}
		return Json.ok("");
	}

	/** #10 CommentJydt (dwid, userid, content, xxid) */
	static String comment(Map<String, String> p) {
		Data d = SchoolServer.data();
		FeedItem f = d.feedItem(arg(p, "xxid"));
		if (f == null) {
			return Json.fail("动态不存在");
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
		f.comments.add(c);
		return Json.ok("");
	}

	/** #11 ForbidJydt (dwid, userid, xxid, sfpb): sfpb is the item's current value; the server flips it */
	static String forbid(Map<String, String> p) {
		FeedItem f = SchoolServer.data().feedItem(arg(p, "xxid"));
		if (f == null) {
			return Json.fail("动态不存在");
		}
		f.sfpb = "1".equals(arg(p, "sfpb")) ? "0" : "1";
		return Json.ok("");
	}

	/** #12 DelJydt (dwid, userid, xxid): the author or a usertype "1" user; the files go too */
	static String delete(Map<String, String> p) {
		Data d = SchoolServer.data();
		FeedItem f = d.feedItem(arg(p, "xxid"));
		if (f == null) {
			return Json.fail("动态不存在");
		}
		if (!mayDelete(d.person(arg(p, "userid")), f.authorId)) {
			return Json.fail("只能删除自己发布的动态");
		}
		for (Attachment a : f.attachments) {
			d.files.remove(a.fjnr);
		}
		d.feed.remove(f);
		return Json.ok("");
	}
}
