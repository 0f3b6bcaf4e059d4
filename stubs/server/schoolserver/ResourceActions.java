// Stand-in for the school's SOAP web service (stubs/server), written for this project; its data is kept in memory.
// Audio resources (育儿知音): SERVER.md §4.10 (#46-47).
package schoolserver;

import static schoolserver.SchoolServer.arg;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import schoolserver.Data.Resource;

final class ResourceActions {

	/** page size when pagecount is missing or no number (ResInfoListActivity sends 15) */
	static final int PAGE = 15;

	private ResourceActions() {
	}

	static void register(Map<String, SchoolServer.Action> m) {
		m.put("p_GetResouce", ResourceActions::getResouce);
		m.put("p_PlayResource", ResourceActions::playResource);
	}

	/** #46 p_GetResouce (stype, pageindex, pagecount): stype "0" every type, else restype "1"-"4"; latest first */
	static String getResouce(Map<String, String> p) {
		Data d = SchoolServer.data();
		String stype = arg(p, "stype").trim();
		int size;
		try {
			size = Integer.parseInt(arg(p, "pagecount").trim());
		} catch (NumberFormatException e) {
			size = PAGE;
		}
		if (size <= 0) {
			size = PAGE;
		}
		List<Resource> found = new ArrayList<>();
		for (Resource r : d.resources) {
			if (stype.isEmpty() || "0".equals(stype) || r.restype.equals(stype)) {
				found.add(0, r);
			}
		}
		List<Object> reslist = Json.arr();
		for (Resource r : Data.page(found, arg(p, "pageindex"), size)) {
			reslist.add(Json.obj("resid", r.resid, "restype", r.restype, "title", r.title, "cover", r.cover,
					"filelink", r.filelink, "words", r.words, "playtime", r.playtime, "filetype", r.filetype));
		}
		return Json.ok("", "reslist", reslist);
	}

	/** #47 p_PlayResource (resid, userid): counts a play */
	static String playResource(Map<String, String> p) {
		Resource r = SchoolServer.data().resource(arg(p, "resid"));
		if (r == null) {
			return Json.fail("资源不存在");
		}
		r.playCount++;
		return Json.ok("");
	}
}
