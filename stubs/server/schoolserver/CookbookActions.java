// Stand-in for the school's SOAP web service (stubs/server), written for this project; its data is kept in memory.
// The cookbook (每周食谱): SERVER.md §4.9 (#43-45).
package schoolserver;

import static schoolserver.SchoolServer.arg;
import static schoolserver.SchoolServer.mayDelete;

import java.util.Base64;
import java.util.List;
import java.util.Map;

import schoolserver.Data.CookPhoto;
import schoolserver.Data.CookbookEntry;
import schoolserver.Data.User;

final class CookbookActions {

	/** title of a dish sent as text without "标题:" */
	static final String DEFAULT_TITLE = "食谱";

	private CookbookActions() {
	}

	static void register(Map<String, SchoolServer.Action> m) {
		m.put("GetDayCookbook", CookbookActions::getDayCookbook);
		m.put("AddCookBook", CookbookActions::addCookBook);
		m.put("DelCookBook", CookbookActions::delCookBook);
	}

	/** #43 GetDayCookbook (dwid, sdate): the dishes and pictures of sdate's day (a time part is ignored) */
	static String getDayCookbook(Map<String, String> p) {
		Data d = SchoolServer.data();
		String date = Data.normDate(arg(p, "sdate"));
		if (date == null || date.isEmpty()) {
			return Json.fail("日期格式错误", "cooklist", Json.arr(), "photolist", Json.arr());
		}
		List<Object> cooklist = Json.arr();
		for (CookbookEntry e : d.cookbook) {
			if (e.dwid.equals(arg(p, "dwid")) && e.date.equals(date)) {
				cooklist.add(Json.obj("title", e.title, "cookinfo", e.cookinfo, "cookimg", e.cookimg));
			}
		}
		List<Object> photolist = Json.arr();
		for (CookPhoto ph : d.cookPhotos) {
			if (ph.dwid.equals(arg(p, "dwid")) && ph.date.equals(date)) {
				photolist.add(Json.obj("picpath", ph.picpath));
			}
		}
		return Json.ok("", "cooklist", cooklist, "photolist", photolist);
	}

	/**
	 * #44 AddCookBook (dwid, psrid, sdate, content): content that decodes to a JPEG or PNG is a picture of the day
	 * (photolist); any other content is a dish, "标题:内容" (or "：") split into title and cookinfo, else titled
	 * DEFAULT_TITLE. msg = the new id (jlid).
	 */
	static String addCookBook(Map<String, String> p) {
		Data d = SchoolServer.data();
		if (d.user(arg(p, "psrid")) == null) {
			return Json.fail("用户不存在");
		}
		String date = Data.normDate(arg(p, "sdate"));
		if (date == null || date.isEmpty()) {
			return Json.fail("日期格式错误");
		}
		String content = arg(p, "content").trim();
		if (content.isEmpty()) {
			return Json.fail("内容不能为空");
		}
		if (isPicture(content)) {
			CookPhoto ph = new CookPhoto();
			ph.id = d.newId();
			ph.dwid = arg(p, "dwid");
			ph.date = date;
			ph.psrid = arg(p, "psrid");
			ph.picpath = d.store("upload/cookbook/" + ph.id, ph.id, "2", content);
			d.cookPhotos.add(ph);
			return Json.ok(ph.id);
		}
		CookbookEntry e = new CookbookEntry();
		e.jlid = d.newId();
		e.dwid = arg(p, "dwid");
		e.date = date;
		e.psrid = arg(p, "psrid");
		int colon = content.replace('：', ':').indexOf(':');
		if (colon > 0 && !content.substring(0, colon).trim().isEmpty()) {
			e.title = content.substring(0, colon).trim();
			e.cookinfo = content.substring(colon + 1).trim();
		} else {
			e.title = DEFAULT_TITLE;
			e.cookinfo = content;
		}
		e.cookimg = "";
		d.cookbook.add(e);
		return Json.ok(e.jlid);
	}

	/** base64 of a JPEG (FF D8 FF) or a PNG (89 'PNG') */
	private static boolean isPicture(String base64) {
		byte[] b;
		try {
			b = Base64.getMimeDecoder().decode(base64);
		} catch (IllegalArgumentException e) {
			return false;
		}
		return b.length > 4 && ((b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8 && (b[2] & 0xff) == 0xff
				|| (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G');
	}

	/** #45 DelCookBook (userid, dwid, jlid): a dish or a picture, by its author or a usertype "1" user */
	static String delCookBook(Map<String, String> p) {
		Data d = SchoolServer.data();
		User who = d.user(arg(p, "userid"));
		String jlid = arg(p, "jlid");
		for (CookbookEntry e : d.cookbook) {
			if (e.jlid.equals(jlid)) {
				if (!mayDelete(who, e.psrid)) {
					return Json.fail("只能删除自己发布的食谱");
				}
				d.files.remove(e.cookimg);
				d.cookbook.remove(e);
				return Json.ok("");
			}
		}
		for (CookPhoto ph : d.cookPhotos) {
			if (ph.id.equals(jlid)) {
				if (!mayDelete(who, ph.psrid)) {
					return Json.fail("只能删除自己发布的食谱");
				}
				d.files.remove(ph.picpath);
				d.cookPhotos.remove(ph);
				return Json.ok("");
			}
		}
		return Json.fail("食谱不存在");
	}
}
