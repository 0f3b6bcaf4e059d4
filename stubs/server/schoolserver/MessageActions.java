// Stand-in for the school's SOAP web service (stubs/server), written for this project; its data is kept in memory.
// Recent contacts and 1-to-1 messages (最近联系人 / 互动信息): SERVER.md §4.3 (#13-17).
package schoolserver;

import static schoolserver.SchoolServer.arg;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import schoolserver.Data.Contact;
import schoolserver.Data.Message;
import schoolserver.Data.Person;
import schoolserver.Data.User;

final class MessageActions {

	static final int PAGE = 10;

	private MessageActions() {
	}

	static void register(Map<String, SchoolServer.Action> m) {
		m.put("GetZjlxr", MessageActions::getZjlxr);
		m.put("DelLxr", MessageActions::delLxr);
		m.put("GetHdxx", MessageActions::getHdxx);
		m.put("SendHdxx", MessageActions::sendHdxx);
		m.put("GetNewXx", MessageActions::getNewXx);
	}

	/** #13 GetZjlxr (dwid, userid): the user's contacts that are not hidden, latest message first */
	static String getZjlxr(Map<String, String> p) {
		Data d = SchoolServer.data();
		String userid = arg(p, "userid");
		List<Contact> rows = new ArrayList<>();
		for (Contact c : d.contacts) {
			if (c.ownerId.equals(userid) && !c.hidden && d.person(c.contactId) != null) {
				rows.add(c);
			}
		}
		rows = Data.newestFirst(rows, c -> lastTime(d, c), c -> lastId(d, c));
		List<Object> list = Json.arr();
		for (Contact c : rows) {
			Person who = d.person(c.contactId);
			Message last = d.lastMessage(userid, who.id);
			list.add(Json.obj("lxrid", who.id, "lxrxm", who.name, "lxrlx", d.label(who.id), "lxrtx", who.picpath,
					"dxsj", who.phone, "zhytnr", last == null ? "" : Data.preview(last),
					"zhlxsj", lastTime(d, c), "sfwd", unreadFrom(d, who.id, userid) ? "1" : "0"));
		}
		return Json.ok("", "zjlxrlist", list);
	}

	private static String lastTime(Data d, Contact c) {
		Message m = d.lastMessage(c.ownerId, c.contactId);
		return m == null ? "" : m.fssj;
	}

	private static String lastId(Data d, Contact c) {
		Message m = d.lastMessage(c.ownerId, c.contactId);
		return m == null ? "0" : m.id;
	}

	private static boolean unreadFrom(Data d, String from, String to) {
		for (Message m : d.messages) {
			if (!m.read && m.fromId.equals(from) && m.toId.equals(to)) {
				return true;
			}
		}
		return false;
	}

	/** #14 DelLxr (dwid, userid, lxrid): hides the row; the messages stay and the next one shows it again */
	static String delLxr(Map<String, String> p) {
		Contact c = SchoolServer.data().contact(arg(p, "userid"), arg(p, "lxrid"));
		if (c == null) {
			return Json.fail("联系人不存在");
		}
		c.hidden = true;
		return Json.ok("");
	}

	/**
	 * #15 GetHdxx (dwid, userid, xsid, pageindex): the conversation, page 0 = the newest 10, newest first; the
	 * messages xsid sent to userid are now read.
	 */
	static String getHdxx(Map<String, String> p) {
		Data d = SchoolServer.data();
		String userid = arg(p, "userid");
		String other = arg(p, "xsid");
		List<Message> between = new ArrayList<>();
		for (Message m : d.messages) {
			if (m.fromId.equals(userid) && m.toId.equals(other) || m.fromId.equals(other) && m.toId.equals(userid)) {
				between.add(m);
			}
		}
		List<Object> list = Json.arr();
		for (Message m : Data.page(Data.newestFirst(between, m -> m.fssj, m -> m.id), arg(p, "pageindex"), PAGE)) {
			list.add(Json.obj("nr", m.nr, "nrcd", m.nrcd, "fssj", m.fssj, "fsr", d.name(m.fromId), "jsr",
					d.name(m.toId), "xxlb", m.xxlb, "sfdxxx", m.sfdxxx));
		}
		for (Message m : between) {
			if (m.toId.equals(userid)) {
				m.read = true;
			}
		}
		return Json.ok("", "hdxxlist", list);
	}

	/**
	 * #16 SendHdxx (dwid, userid, fsrid, fsr, nr, contentlength, jsrid, jsr, xxlb, hdlb, filename): xxlb "0" text,
	 * "1" voice, "2" picture (nr = base64, stored; the message keeps the path). Names are resolved from the ids.
	 */
	static String sendHdxx(Map<String, String> p) {
		Data d = SchoolServer.data();
		if (d.person(arg(p, "userid")) == null) {
			return Json.fail("用户不存在");
		}
		if (d.person(arg(p, "jsrid")) == null) {
			return Json.fail("接收人不存在");
		}
		String xxlb = arg(p, "xxlb");
		Message m = new Message();
		m.id = d.newId();
		if ("0".equals(xxlb)) {
			m.nr = arg(p, "nr").trim();
			if (m.nr.isEmpty()) {
				return Json.fail("内容不能为空");
			}
		} else if ("1".equals(xxlb) || "2".equals(xxlb)) {
			m.nr = d.store("upload/hdxx/" + m.id, m.id, xxlb, arg(p, "nr"));
			if (m.nr == null) {
				return Json.fail("文件内容错误");
			}
		} else {
			return Json.fail("未知的信息类别: " + xxlb);
		}
		m.dwid = arg(p, "dwid");
		m.fromId = arg(p, "userid");
		m.toId = arg(p, "jsrid");
		m.xxlb = xxlb;
		m.nrcd = arg(p, "contentlength");
		m.hdlb = p.containsKey("hdlb") ? p.get("hdlb") : "0";
		m.sfdxxx = "0";
		m.fssj = Data.now();
		d.messages.add(m);
		d.touchContacts(m);
		return Json.ok("");
	}

	/** #17 GetNewXx (dwid, userid): the unread summary wdxx; read only, it is polled */
	static String getNewXx(Map<String, String> p) {
		Data d = SchoolServer.data();
		Person who = d.person(arg(p, "userid"));
		if (who == null) {
			return Json.fail("用户不存在");
		}
		Set<String> senders = new LinkedHashSet<>();
		Message latest = null;
		for (Message m : d.messages) {
			if (!m.read && m.toId.equals(who.id)) {
				senders.add(m.fromId);
				if (latest == null || Data.newer(m.fssj, m.id, latest.fssj, latest.id) < 0) {
					latest = m;
				}
			}
		}
		boolean jysc = who instanceof User && ((User) who).jysc;
		return Json.ok("", "wdxx", Json.obj("zjlxr", String.valueOf(senders.size()),
				"zxtsrid", latest == null ? "" : latest.fromId, "zxtsr", latest == null ? "" : d.name(latest.fromId),
				"zxtsxx", latest == null ? "" : Data.preview(latest), "jysc", jysc ? "1" : "0"));
	}
}
