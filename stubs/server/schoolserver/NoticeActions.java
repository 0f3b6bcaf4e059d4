// Stand-in for the school's SOAP web service (stubs/server), written for this project; its data is kept in memory.
// Notices (消息/通知): SERVER.md §4.4 (#18-21).
package schoolserver;

import static schoolserver.SchoolServer.arg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import schoolserver.Data.Attachment;
import schoolserver.Data.Notice;
import schoolserver.Data.Student;
import schoolserver.Data.User;

final class NoticeActions {

	static final int PAGE = 10;

	private NoticeActions() {
	}

	static void register(Map<String, SchoolServer.Action> m) {
		m.put("GetMsg", NoticeActions::getMsg);
		m.put("SendMsg", NoticeActions::sendMsg);
		m.put("SendGroupMsg", NoticeActions::sendGroupMsg);
		m.put("SendMsgAttach", NoticeActions::sendAttach);
	}

	/**
	 * #18 GetMsg (dwid, userid, classid, pageindex): the notices userid sent or received, newest first, 10 a page;
	 * reciverlist = the recipients who have not read it.
	 */
	static String getMsg(Map<String, String> p) {
		Data d = SchoolServer.data();
		String userid = arg(p, "userid");
		List<Notice> found = new ArrayList<>();
		for (Notice n : d.notices) {
			if (n.dwid.equals(arg(p, "dwid")) && (n.senderId.equals(userid) || n.recipients.containsKey(userid))) {
				found.add(n);
			}
		}
		List<Object> infolist = Json.arr();
		for (Notice n : Data.page(Data.newestFirst(found, n -> n.fssj, n -> n.xxid), arg(p, "pageindex"), PAGE)) {
			List<Object> unread = Json.arr();
			for (Map.Entry<String, Boolean> r : n.recipients.entrySet()) {
				if (!r.getValue()) {
					unread.add(Json.obj("jsr", d.name(r.getKey()), "jsrid", r.getKey()));
				}
			}
			infolist.add(Json.obj("xxid", n.xxid, "fsr", d.name(n.senderId), "fsrid", n.senderId,
					"fsrlx", d.label(n.senderId), "xplj", d.picpath(n.senderId), "fssj", n.fssj, "cjsj", n.cjsj,
					"xxbt", n.xxbt, "nr", n.nr, "sendtype", n.sendtype, "xxlx", n.xxlx,
					"attachlist", FeedActions.attachlist(n.attachments), "reciverlist", unread));
		}
		return Json.ok("", "infolist", infolist);
	}

	/** #19 SendMsg (dwid, userid, title, content, receiveid, sendmsg): receiveid = student ids; msg = the new xxid */
	static String sendMsg(Map<String, String> p) {
		Data d = SchoolServer.data();
		List<String> to = new ArrayList<>();
		for (String id : arg(p, "receiveid").split(",")) {
			if (d.student(id.trim()) != null) {
				to.add(id.trim());
			}
		}
		return send(d, p, "0", to);
	}

	/**
	 * #20 SendGroupMsg (dwid, userid, title, content, rschool, rclass, sendmsg): rschool "0" parents (also when ""),
	 * "1" staff, "0,1" both; the parents are the students of the classes in rclass, the staff every other user.
	 */
	static String sendGroupMsg(Map<String, String> p) {
		Data d = SchoolServer.data();
		List<String> groups = Arrays.asList(arg(p, "rschool").replace(" ", "").split(","));
		List<String> to = new ArrayList<>();
		if (arg(p, "rschool").trim().isEmpty() || groups.contains("0")) {
			for (String classid : arg(p, "rclass").split(",")) {
				for (Student s : d.studentsOf(classid.trim())) {
					to.add(s.id);
				}
			}
		}
		if (groups.contains("1")) {
			for (User u : d.users) {
				if (!u.id.equals(arg(p, "userid"))) {
					to.add(u.id);
				}
			}
		}
		return send(d, p, "1", to);
	}

	private static String send(Data d, Map<String, String> p, String sendtype, List<String> to) {
		if (d.user(arg(p, "userid")) == null) {
			return Json.fail("用户不存在");
		}
		if (to.isEmpty()) {
			return Json.fail("请选择接收人");
		}
		Notice n = new Notice();
		n.xxid = d.newId();
		n.dwid = arg(p, "dwid");
		n.senderId = arg(p, "userid");
		n.xxbt = arg(p, "title");
		n.nr = arg(p, "content");
		n.sendtype = sendtype;
		n.xxlx = "1".equals(arg(p, "sendmsg")) ? "1" : "0";
		n.cjsj = n.fssj = Data.now();
		for (String id : to) {
			n.recipients.put(id, false);
		}
		d.notices.add(n);
		return Json.ok(n.xxid);
	}

	/** #21 "SendMsgAttach " (dwid, userid, xxid, content, type, length, filename): the sender adds a file */
	static String sendAttach(Map<String, String> p) {
		Data d = SchoolServer.data();
		Notice n = d.notice(arg(p, "xxid"));
		if (n == null) {
			return Json.fail("消息不存在");
		}
		if (!n.senderId.equals(arg(p, "userid"))) {
			return Json.fail("只能给自己的消息添加附件");
		}
		Attachment a = FeedActions.attachment(d, "upload/notice/" + n.xxid, p);
		if (a == null) {
			return Json.fail("附件内容错误");
		}
		n.attachments.add(a);
		return Json.ok("");
	}
}
