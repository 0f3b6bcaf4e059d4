// Stand-in for the school's SOAP web service (stubs/server), written for this project; its data is kept in memory.
// Session, profile and avatar actions: SERVER.md §4.1 (#1-5).
package schoolserver;

import static schoolserver.SchoolServer.arg;

import java.util.List;
import java.util.Map;

import schoolserver.Data.Person;
import schoolserver.Data.SchoolClass;
import schoolserver.Data.User;

final class SessionActions {

	/** Host in front of versioninfo.downloadurl: one of the app's file hosts (stubs/hosts). */
	static final String FILE_HOST = "http://www.kindergarten.example/";

	private SessionActions() {
	}

	static void register(Map<String, SchoolServer.Action> m) {
		m.put("p_Login", SessionActions::login);
		m.put("p_Versioncheck", SessionActions::versioncheck);
		m.put("UpdatePassword", SessionActions::updatePassword);
		m.put("UpdateUserinfo", SessionActions::updateUserinfo);
		m.put("p_UploadImg", SessionActions::uploadImg);
	}

	/** #1 p_Login (account, pwd, osversion): the reply of SERVER.md §3.3 */
	static String login(Map<String, String> p) {
		Data d = SchoolServer.data();
		User u = d.userByAccount(arg(p, "account").trim());
		if (u == null || !u.password.equals(arg(p, "pwd"))) {
			return Json.fail("用户名或密码错误");
		}
		u.logincount++;
		u.lastlogintime = Data.now();
		List<Object> classinfo = Json.arr();
		for (String id : u.classids) {
			SchoolClass c = d.schoolClass(id);
			classinfo.add(Json.obj("classid", c.classid, "classname", c.classname, "classtype", c.classtype));
		}
		return Json.ok("登录成功",
				"userprofile", Json.obj("userid", u.id, "username", u.name, "usertype", u.usertype,
						"usertypename", u.usertypename, "picpath", u.picpath, "sex", u.sex, "birthday", u.birthday,
						"phone", u.phone, "syntime", u.syntime),
				"schoolinfo", Json.obj("dwid", d.school.dwid, "dwmc", d.school.dwmc,
						"fweek", d.school.fweek.format(Data.WEEK), "lweek", d.school.lweek.format(Data.WEEK),
						"cweek", d.school.cweek().format(Data.WEEK), "cwindex", String.valueOf(d.school.cwindex())),
				"classinfo", classinfo);
	}

	/** #2 p_Versioncheck (atype, versioncode): versioninfo always; update "1" only for a newer release */
	static String versioncheck(Map<String, String> p) {
		Data d = SchoolServer.data();
		boolean newer = compareVersions(d.release.version, arg(p, "versioncode")) > 0;
		return Json.ok("", "versioninfo", Json.obj("update", newer ? "1" : "0",
				"updatelog", d.release.updatelog, "downloadurl", FILE_HOST + d.release.apk));
	}

	/** Dotted numbers, "1.10" > "1.9"; a missing or non-numeric part counts as 0. */
	static int compareVersions(String a, String b) {
		String[] x = a.trim().split("\\.");
		String[] y = b.trim().split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int c = Long.compare(part(x, i), part(y, i));
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	private static long part(String[] parts, int i) {
		String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
		return digits.isEmpty() ? 0 : Long.parseLong(digits);
	}

	/** #3 UpdatePassword (dwid, userid, oldpwd, newpwd) */
	static String updatePassword(Map<String, String> p) {
		User u = SchoolServer.data().user(arg(p, "userid"));
		if (u == null) {
			return Json.fail("用户不存在");
		}
		if (!u.password.equals(arg(p, "oldpwd"))) {
			return Json.fail("原密码错误");
		}
		if (arg(p, "newpwd").isEmpty()) {
			return Json.fail("新密码不能为空");
		}
		u.password = arg(p, "newpwd");
		return Json.ok("保存成功");
	}

	/** #4 UpdateUserinfo (dwid, userid, usersex, username, birthday, phone): absent values stay */
	static String updateUserinfo(Map<String, String> p) {
		User u = SchoolServer.data().user(arg(p, "userid"));
		if (u == null) {
			return Json.fail("用户不存在");
		}
		String birthday = p.containsKey("birthday") ? Data.normDate(p.get("birthday")) : u.birthday;
		if (birthday == null) {
			return Json.fail("生日格式错误");
		}
		if (p.containsKey("username")) {
			u.name = p.get("username").trim();
		}
		if (p.containsKey("usersex")) {
			u.sex = "0".equals(p.get("usersex")) ? "0" : "1";
		}
		if (p.containsKey("phone")) {
			u.phone = p.get("phone").trim();
		}
		u.birthday = birthday;
		return Json.ok("保存成功");
	}

	/**
	 * #5 p_UploadImg (imgcontent, menuid, dwid, userid, classid, recordid, filename, platform): c_010 = the avatar
	 * of the user or student whose id is userid; msg = the stored picture's path. c_001 (a photo to the class's
	 * album, unreachable in the app) is PhotoActions.uploadImg.
	 */
	static String uploadImg(Map<String, String> p) {
		Data d = SchoolServer.data();
		if ("c_001".equals(arg(p, "menuid"))) {
			return PhotoActions.uploadImg(p);
		}
		if (!"c_010".equals(arg(p, "menuid"))) {
			return Json.fail("不支持的菜单: " + arg(p, "menuid"));
		}
		Person who = d.person(arg(p, "userid"));
		if (who == null) {
			return Json.fail("用户不存在");
		}
		String path = d.store("upload/avatar/" + who.id, d.newId(), "2", arg(p, "imgcontent"));
		if (path == null) {
			return Json.fail("图片内容为空");
		}
		who.picpath = path;
		return Json.ok(path);
	}
}
