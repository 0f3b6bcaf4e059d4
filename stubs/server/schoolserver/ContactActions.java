// Stand-in for the school's SOAP web service (stubs/server), written for this project; its data is kept in memory.
// Class rosters, the address book and the student profile: SERVER.md §4.4-4.5 (#22-26).
package schoolserver;

import static schoolserver.SchoolServer.arg;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import schoolserver.Data.FeedItem;
import schoolserver.Data.Message;
import schoolserver.Data.SchoolClass;
import schoolserver.Data.Student;
import schoolserver.Data.User;

final class ContactActions {

	/** Default password after ResetPassword */
	static final String DEFAULT_PASSWORD = "123456";

	private ContactActions() {
	}

	static void register(Map<String, SchoolServer.Action> m) {
		m.put("GetStudent", ContactActions::getStudent);
		m.put("GetTxl", ContactActions::getTxl);
		m.put("GetXsxxxx", ContactActions::getXsxxxx);
		m.put("UpdateStudentInfo", ContactActions::updateStudentInfo);
		m.put("ResetPassword", ContactActions::resetPassword);
	}

	/** #22 GetStudent (dwid, classid): stulist = the students of the class */
	static String getStudent(Map<String, String> p) {
		Data d = SchoolServer.data();
		List<Object> stulist = Json.arr();
		for (Student s : d.studentsOf(arg(p, "classid"))) {
			stulist.add(stuinfo(d, s));
		}
		return Json.ok("", "stulist", stulist);
	}

	/** A student as GetStudent and GetXsxxxx give it; the counts and the last conversation are computed. */
	private static Map<String, Object> stuinfo(Data d, Student s) {
		Message last = d.lastMessage(s.id, null);
		int notes = 0;
		for (FeedItem f : d.feed) {
			if (f.authorId.equals(s.id) && "2".equals(f.dtlx)) {
				notes++;
			}
		}
		return Json.obj("stuid", s.id, "stuname", s.name, "stupic", s.picpath, "sex", s.sex, "birth", s.birthday,
				"phone", s.phone, "fphone", s.fphone, "mphone", s.mphone, "fbirth", s.fbirth, "mbirth", s.mbirth,
				"lasttime", last == null ? "" : last.fssj, "lastinfo", last == null ? "" : Data.preview(last),
				"birthdaysign", s.birthdaysign, "rateinfosign", s.rateinfosign, "lastlogintime", s.lastlogintime,
				"logincount", s.logincount, "attencecount", s.attencecount,
				"piccount", PhotoActions.piccount(d, s.classid), "videocount", VideoActions.videocount(d, s.classid),
				"notecount", notes);
	}

	/**
	 * #23 GetTxl (dwid, userid): one group per class of the user (every class for usertype "1") holding its
	 * students (yhlx "0"), then the staff group (classid "0", classtype "1", yhlx "1").
	 */
	static String getTxl(Map<String, String> p) {
		Data d = SchoolServer.data();
		User u = d.user(arg(p, "userid"));
		if (u == null) {
			return Json.fail("用户不存在", "classinfo", Json.arr());
		}
		List<SchoolClass> visible = new ArrayList<>();
		for (SchoolClass c : d.classes) {
			if ("1".equals(u.usertype) || u.classids.contains(c.classid)) {
				visible.add(c);
			}
		}
		List<Object> classinfo = Json.arr();
		for (SchoolClass c : visible) {
			List<Object> txllist = Json.arr();
			for (Student s : d.studentsOf(c.classid)) {
				txllist.add(Json.obj("yhid", s.id, "yhxm", s.name, "yhtx", s.picpath, "xb", s.sex, "yhlx", "0",
						"bjid", s.classid, "dxsj", s.phone));
			}
			classinfo.add(Json.obj("classid", c.classid, "classname", c.classname, "classtype", c.classtype,
					"txllist", txllist));
		}
		List<Object> staff = Json.arr();
		for (User t : d.users) {
			staff.add(Json.obj("yhid", t.id, "yhxm", t.name, "yhtx", t.picpath, "xb", t.sex, "yhlx", "1",
					"bjid", t.classids.isEmpty() ? "" : t.classids.get(0), "dxsj", t.phone));
		}
		classinfo.add(Json.obj("classid", "0", "classname", "教职工", "classtype", "1", "txllist", staff));
		return Json.ok("", "classinfo", classinfo);
	}

	/** #24 GetXsxxxx (dwid, xsid): stuinfo */
	static String getXsxxxx(Map<String, String> p) {
		Data d = SchoolServer.data();
		Student s = d.student(arg(p, "xsid"));
		if (s == null) {
			return Json.fail("学生不存在");
		}
		return Json.ok("", "stuinfo", stuinfo(d, s));
	}

	/**
	 * #25 UpdateStudentInfo (dwid, userid, stuid, username, usersex, birthday, mobilephone, fphone, mphone, fbirth,
	 * mbirth, frozen, onlinevideo): absent values stay; dates become yyyy-MM-dd.
	 */
	static String updateStudentInfo(Map<String, String> p) {
		Data d = SchoolServer.data();
		Student s = d.student(arg(p, "stuid"));
		if (s == null) {
			return Json.fail("学生不存在");
		}
		String birth = p.containsKey("birthday") ? Data.normDate(p.get("birthday")) : s.birthday;
		String fbirth = p.containsKey("fbirth") ? Data.normDate(p.get("fbirth")) : s.fbirth;
		String mbirth = p.containsKey("mbirth") ? Data.normDate(p.get("mbirth")) : s.mbirth;
		if (birth == null || fbirth == null || mbirth == null) {
			return Json.fail("日期格式错误");
		}
		s.birthday = birth;
		s.fbirth = fbirth;
		s.mbirth = mbirth;
		if (p.containsKey("username")) {
			s.name = p.get("username").trim();
		}
		if (p.containsKey("usersex")) {
			s.sex = "0".equals(p.get("usersex")) ? "0" : "1";
		}
		if (p.containsKey("mobilephone")) {
			s.phone = p.get("mobilephone").trim();
		}
		if (p.containsKey("fphone")) {
			s.fphone = p.get("fphone").trim();
		}
		if (p.containsKey("mphone")) {
			s.mphone = p.get("mphone").trim();
		}
		if (p.containsKey("frozen")) {
			s.frozen = p.get("frozen");
		}
		if (p.containsKey("onlinevideo")) {
			s.onlinevideo = p.get("onlinevideo");
		}
		return Json.ok("保存成功");
	}

	/** #26 ResetPassword (dwid, userid, xsid): the student's (parents') password becomes DEFAULT_PASSWORD */
	static String resetPassword(Map<String, String> p) {
		Student s = SchoolServer.data().student(arg(p, "xsid"));
		if (s == null) {
			return Json.fail("学生不存在");
		}
		s.password = DEFAULT_PASSWORD;
		return Json.ok("密码已重置为" + DEFAULT_PASSWORD);
	}
}
