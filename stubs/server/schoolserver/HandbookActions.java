// Stand-in for the school's SOAP web service (stubs/server), written for this project; its data is kept in memory.
// The home-school handbook (家园手册, "jysc"): SERVER.md §4.6 (#27-30).
package schoolserver;

import static schoolserver.SchoolServer.arg;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.List;
import java.util.Map;

import schoolserver.Data.RateRecord;
import schoolserver.Data.RateTemplate;
import schoolserver.Data.Student;
import schoolserver.Data.User;

final class HandbookActions {

	private HandbookActions() {
	}

	static void register(Map<String, SchoolServer.Action> m) {
		m.put("GetStudentRateByWeekId", HandbookActions::getRate);
		m.put("SendStudentRate", HandbookActions::sendRate);
		m.put("GetRateTemplateList", HandbookActions::getTemplates);
		m.put("SaveTemplate", HandbookActions::saveTemplate);
	}

	/**
	 * #27 GetStudentRateByWeekId (dwid, xsid, weekid): rateinfo {xj, zybx, jspy}, or {} when the week has no record
	 * (also for an xsid that is no student: MoreMainActivity sends the teacher's own id). That path is where the
	 * teacher sees the handbook dot, so a user's own id as xsid clears the user's jysc flag.
	 */
	static String getRate(Map<String, String> p) {
		Data d = SchoolServer.data();
		String weekid = arg(p, "weekid").trim();
		if (week(weekid) == null) {
			return Json.fail("周次格式错误", "rateinfo", Json.obj());
		}
		User u = d.user(arg(p, "xsid"));
		if (u != null) {
			u.jysc = false;
		}
		RateRecord r = d.rate(arg(p, "xsid"), weekid);
		return Json.ok("", "rateinfo", r == null ? Json.obj() : Json.obj("xj", r.xj, "zybx", r.zybx, "jspy", r.jspy));
	}

	/** The Monday yyyyMMdd of a week code; null when it is no date */
	private static LocalDate week(String weekid) {
		try {
			return LocalDate.parse(weekid, Data.WEEK);
		} catch (DateTimeParseException e) {
			return null;
		}
	}

	/**
	 * #28 SendStudentRate (dwid, userid, classid, weekid, comment, rate, stuid, express): upserts the week's record
	 * (xj = rate 0-5, zybx = express, jspy = comment; absent texts stay). The current week's stars become the
	 * student's rateinfosign; the other staff of the student's class get the handbook flag (GetNewXx jysc).
	 */
	static String sendRate(Map<String, String> p) {
		Data d = SchoolServer.data();
		Student s = d.student(arg(p, "stuid"));
		if (s == null) {
			return Json.fail("学生不存在");
		}
		User author = d.user(arg(p, "userid"));
		if (author == null) {
			return Json.fail("用户不存在");
		}
		String weekid = arg(p, "weekid").trim();
		if (week(weekid) == null) {
			return Json.fail("周次格式错误");
		}
		int stars;
		try {
			stars = Integer.parseInt(arg(p, "rate").trim());
		} catch (NumberFormatException e) {
			return Json.fail("评分错误");
		}
		if (stars < 0 || stars > 5) {
			return Json.fail("评分错误");
		}
		RateRecord r = d.rate(s.id, weekid);
		if (r == null) {
			r = new RateRecord();
			r.stuid = s.id;
			r.weekid = weekid;
			r.zybx = "";
			r.jspy = "";
			d.rates.add(r);
		}
		r.classid = s.classid;
		r.authorId = author.id;
		r.xj = String.valueOf(stars);
		if (p.containsKey("express")) {
			r.zybx = p.get("express");
		}
		if (p.containsKey("comment")) {
			r.jspy = p.get("comment");
		}
		r.fbsj = Data.now();
		if (weekid.equals(d.school.cweek().format(Data.WEEK))) {
			s.rateinfosign = r.xj;
		}
		for (User u : d.users) {
			if (u != author && u.classids.contains(s.classid)) {
				u.jysc = true;
			}
		}
		return Json.ok("保存成功");
	}

	/** #29 GetRateTemplateList (dwid, userid): the user's templates and the school's, each with all four keys */
	static String getTemplates(Map<String, String> p) {
		Data d = SchoolServer.data();
		String userid = arg(p, "userid");
		List<Object> list = Json.arr();
		for (RateTemplate t : d.templates) {
			if (t.ownerId.equals(userid) || t.ownerId.isEmpty() && t.dwid.equals(arg(p, "dwid"))) {
				list.add(Json.obj("tid", t.tid, "tname", t.tname, "type", t.type, "tcontent", t.tcontent));
			}
		}
		return Json.ok("", "templatelist", list);
	}

	/** #30 SaveTemplate (userid, dwid, mblx, mbmc, nr): mblx "0" express / "1" comment; no mbmc: name + time */
	static String saveTemplate(Map<String, String> p) {
		Data d = SchoolServer.data();
		User u = d.user(arg(p, "userid"));
		if (u == null) {
			return Json.fail("用户不存在");
		}
		String type = arg(p, "mblx");
		if (!"0".equals(type) && !"1".equals(type)) {
			return Json.fail("未知的模板类型: " + type);
		}
		if (arg(p, "nr").trim().isEmpty()) {
			return Json.fail("模板内容不能为空");
		}
		RateTemplate t = new RateTemplate();
		t.tid = d.newId();
		t.ownerId = u.id;
		t.dwid = arg(p, "dwid");
		t.type = type;
		t.tname = arg(p, "mbmc").trim().isEmpty()
				? u.name + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))
				: arg(p, "mbmc").trim();
		t.tcontent = arg(p, "nr");
		d.templates.add(t);
		return Json.ok("保存成功");
	}
}
