// Stand-in for the school's SOAP web service (stubs/server), written for this project; its data is kept in memory.
// The data model (SERVER.md §7), seeded from seed.xml; tests read and change it through SchoolServer.data().
package schoolserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Data {

	/** The seed file, relative to the project directory (the working directory of the tests and the start). */
	public static final String SEED = "stubs/server/schoolserver/seed.xml";

	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final DateTimeFormatter WEEK = DateTimeFormatter.ofPattern("yyyyMMdd");

	public static class School {
		public String dwid, dwmc;
		/** Mondays of the first and the last week of the term */
		public LocalDate fweek, lweek;

		/** Monday of today's week, kept inside the term */
		public LocalDate cweek() {
			LocalDate monday = thisMonday();
			return monday.isBefore(fweek) ? fweek : monday.isAfter(lweek) ? lweek : monday;
		}

		/** 1-based index of cweek() */
		public int cwindex() {
			return (int) ChronoUnit.WEEKS.between(fweek, cweek()) + 1;
		}
	}

	public static class SchoolClass {
		public String classid, classname, classtype;
	}

	/** A staff user or a student (the parents' account); ids of both come from the one id sequence. */
	public static class Person {
		public String id, name, sex, birthday, phone, picpath, password;
	}

	public static class User extends Person {
		public String account, usertype, usertypename, lastlogintime = "";
		/** first = the current class */
		public final List<String> classids = new ArrayList<>();
		public int syntime, logincount;
		/** 家园手册 updated for this user: GetNewXx jysc */
		public boolean jysc;
	}

	public static class Student extends Person {
		public String classid, fphone, mphone, fbirth, mbirth, frozen, onlinevideo, birthdaysign, rateinfosign,
				lastlogintime = "";
		public int logincount, attencecount;
	}

	/** Something AddViewGood counts views and likes of (user ids). */
	public static class Rated {
		public final Set<String> viewers = new LinkedHashSet<>();
		public final Set<String> likers = new LinkedHashSet<>();
	}

	public static class FeedItem extends Rated {
		public String xxid, dwid, authorId, nr, dtlx, sfyndt, cjsj, fssj, sfpb;
		/** in the order written */
		public final List<Comment> comments = new ArrayList<>();
		/** in upload order */
		public final List<Attachment> attachments = new ArrayList<>();
	}

	public static class Comment {
		public String id, userid, content, time;
	}

	public static class Attachment {
		/** fjlx "1" voice, "2" picture; fjnr the file's relative path; nrcd seconds or bytes */
		public String id, fjlx, fjnr, nrcd, filename;
	}

	public static class Notice {
		public String xxid, dwid, senderId, xxbt, nr, sendtype, xxlx, cjsj, fssj;
		/** recipient id → has read it */
		public final Map<String, Boolean> recipients = new LinkedHashMap<>();
		public final List<Attachment> attachments = new ArrayList<>();
	}

	/** A 1-to-1 message (互动信息); nr is the text, or the file's relative path for voice and pictures. */
	public static class Message {
		public String id, dwid, fromId, toId, xxlb, nr, nrcd, hdlb, sfdxxx, fssj;
		public boolean read;
	}

	/** A recent-contacts row of ownerId; preview, time and unread come from the messages. */
	public static class Contact {
		public String ownerId, contactId;
		public boolean hidden;
	}

	/** A photo album (快乐照片); classid "" = an album of the whole school. */
	public static class Album extends Rated {
		public String aid, dwid, classid, atype, name, intro, cuserid, ctime;
		/** in the order written */
		public final List<Comment> comments = new ArrayList<>();
	}

	/** A photo of an album; its likers give GetPhoto's good. */
	public static class Photo extends Rated {
		public String pid, aid, ownerid, picpath, uptime;
		/** in the order written */
		public final List<Comment> comments = new ArrayList<>();
	}

	/** An uploaded video (精彩视频); filepath the .mp4, cover a picture made for it (no video decoding). */
	public static class Video {
		public String vid, dwid, classid, ownerid, title, filepath, cover, uptime;
	}

	/** A video upload in progress (p_Fileinfo / p_UpFile): the bytes received so far, in order. */
	public static class UploadRecord {
		public String jlbm, dwid, userid, bjid, md5, wjmc, title;
		public long size;
		public final ByteArrayOutputStream received = new ByteArrayOutputStream();
	}

	/** A dish of the cookbook (每周食谱) on date (yyyy-MM-dd); cookimg a picture path or "". */
	public static class CookbookEntry {
		public String jlid, dwid, date, psrid, title, cookinfo, cookimg;
	}

	/** A picture of the day's food */
	public static class CookPhoto {
		public String id, dwid, date, psrid, picpath;
	}

	/** An item of 育儿知音: restype "1"-"4", filetype "0" audio; filelink the served file; cover "" or a picture */
	public static class Resource {
		public String resid, restype, title, cover, filelink, words, playtime, filetype;
		public int playCount;
	}

	/** A student's 家园手册 record of one week (weekid yyyyMMdd, a Monday); xj the stars "0"-"5". */
	public static class RateRecord {
		public String stuid, weekid, classid, authorId, xj, zybx, jspy, fbsj;
	}

	/** type "0" 在园表现 (express), "1" 教师评语 (comment); ownerId "" = the school's, offered to everyone. */
	public static class RateTemplate {
		public String tid, ownerId, dwid, type, tname, tcontent;
	}

	public static class Release {
		/** version is a versionName such as "1.0"; apk the relative path of the package on the file server */
		public String version, updatelog, apk;
	}

	public School school;
	public final List<SchoolClass> classes = new ArrayList<>();
	public final List<User> users = new ArrayList<>();
	public final List<Student> students = new ArrayList<>();
	public final List<FeedItem> feed = new ArrayList<>();
	public final List<Notice> notices = new ArrayList<>();
	public final List<Message> messages = new ArrayList<>();
	public final List<Contact> contacts = new ArrayList<>();
	public final List<Album> albums = new ArrayList<>();
	public final List<Photo> photos = new ArrayList<>();
	public final List<Video> videos = new ArrayList<>();
	public final List<UploadRecord> uploads = new ArrayList<>();
	public final List<CookbookEntry> cookbook = new ArrayList<>();
	public final List<CookPhoto> cookPhotos = new ArrayList<>();
	public final List<Resource> resources = new ArrayList<>();
	public final List<RateRecord> rates = new ArrayList<>();
	public final List<RateTemplate> templates = new ArrayList<>();
	public Release release;
	/** relative path (no leading '/') → content, served by the file server */
	public final Map<String, byte[]> files = new HashMap<>();
	private long nextId;

	Data() {
	}

	/** A new id from the one global sequence. */
	public String newId() {
		return String.valueOf(nextId++);
	}

	// ---- lookups ----

	public User user(String id) {
		for (User u : users) {
			if (u.id.equals(id)) {
				return u;
			}
		}
		return null;
	}

	public User userByAccount(String account) {
		for (User u : users) {
			if (u.account.equals(account)) {
				return u;
			}
		}
		return null;
	}

	public Student student(String id) {
		for (Student s : students) {
			if (s.id.equals(id)) {
				return s;
			}
		}
		return null;
	}

	public Person person(String id) {
		User u = user(id);
		return u != null ? u : student(id);
	}

	public SchoolClass schoolClass(String id) {
		for (SchoolClass c : classes) {
			if (c.classid.equals(id)) {
				return c;
			}
		}
		return null;
	}

	public List<Student> studentsOf(String classid) {
		List<Student> list = new ArrayList<>();
		for (Student s : students) {
			if (s.classid.equals(classid)) {
				list.add(s);
			}
		}
		return list;
	}

	public FeedItem feedItem(String id) {
		for (FeedItem f : feed) {
			if (f.xxid.equals(id)) {
				return f;
			}
		}
		return null;
	}

	/** AddViewGood's target: a feed item, an album or a photo (they share the id sequence). */
	public Rated rated(String id) {
		Rated r = feedItem(id);
		if (r == null) {
			r = album(id);
		}
		return r != null ? r : photo(id);
	}

	public Album album(String id) {
		for (Album a : albums) {
			if (a.aid.equals(id)) {
				return a;
			}
		}
		return null;
	}

	public Photo photo(String id) {
		for (Photo ph : photos) {
			if (ph.pid.equals(id)) {
				return ph;
			}
		}
		return null;
	}

	/** The album's photos, newest first */
	public List<Photo> photosOf(String aid) {
		List<Photo> list = new ArrayList<>();
		for (Photo ph : photos) {
			if (ph.aid.equals(aid)) {
				list.add(ph);
			}
		}
		return newestFirst(list, ph -> ph.uptime, ph -> ph.pid);
	}

	public Video video(String id) {
		for (Video v : videos) {
			if (v.vid.equals(id)) {
				return v;
			}
		}
		return null;
	}

	public UploadRecord upload(String jlbm) {
		for (UploadRecord u : uploads) {
			if (u.jlbm.equals(jlbm)) {
				return u;
			}
		}
		return null;
	}

	public Resource resource(String id) {
		for (Resource r : resources) {
			if (r.resid.equals(id)) {
				return r;
			}
		}
		return null;
	}

	public RateRecord rate(String stuid, String weekid) {
		for (RateRecord r : rates) {
			if (r.stuid.equals(stuid) && r.weekid.equals(weekid)) {
				return r;
			}
		}
		return null;
	}

	public Notice notice(String id) {
		for (Notice n : notices) {
			if (n.xxid.equals(id)) {
				return n;
			}
		}
		return null;
	}

	public Contact contact(String ownerId, String contactId) {
		for (Contact c : contacts) {
			if (c.ownerId.equals(ownerId) && c.contactId.equals(contactId)) {
				return c;
			}
		}
		return null;
	}

	/** Both parties of a message see each other in their recent contacts again. */
	void touchContacts(Message m) {
		showContact(m.fromId, m.toId);
		showContact(m.toId, m.fromId);
	}

	private void showContact(String ownerId, String contactId) {
		Contact c = contact(ownerId, contactId);
		if (c == null) {
			c = new Contact();
			c.ownerId = ownerId;
			c.contactId = contactId;
			contacts.add(c);
		}
		c.hidden = false;
	}

	/** The newest message between a and b, either way; b == null: the newest message a sent or received. */
	public Message lastMessage(String a, String b) {
		Message last = null;
		for (Message m : messages) {
			boolean between = b == null ? (m.fromId.equals(a) || m.toId.equals(a))
					: (m.fromId.equals(a) && m.toId.equals(b)) || (m.fromId.equals(b) && m.toId.equals(a));
			if (between && (last == null || newer(m.fssj, m.id, last.fssj, last.id) < 0)) {
				last = m;
			}
		}
		return last;
	}

	/** Text of a message as previews show it. */
	static String preview(Message m) {
		return "1".equals(m.xxlb) ? "[语音]" : "2".equals(m.xxlb) ? "[图片]" : m.nr;
	}

	// ---- names resolved at read time ----

	public String name(String id) {
		Person p = person(id);
		return p == null ? "" : p.name;
	}

	public String picpath(String id) {
		Person p = person(id);
		return p == null ? "" : p.picpath;
	}

	/** fsrlx / plrlx: "<class name> <usertypename>", for a student (parent) "<class name> 家长" */
	public String label(String id) {
		Person p = person(id);
		String classid;
		String kind;
		if (p instanceof User) {
			User u = (User) p;
			classid = u.classids.isEmpty() ? "" : u.classids.get(0);
			kind = u.usertypename;
		} else if (p instanceof Student) {
			classid = ((Student) p).classid;
			kind = "家长";
		} else {
			return "";
		}
		SchoolClass c = schoolClass(classid);
		return c == null ? kind : c.classname + " " + kind;
	}

	// ---- time, dates, paging ----

	static String now() {
		return LocalDateTime.now().format(TIME);
	}

	static LocalDate thisMonday() {
		return LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
	}

	/** yyyy-M-d (a time part is dropped) → yyyy-MM-dd; "" stays ""; null when it is no date */
	static String normDate(String s) {
		s = s.trim();
		if (s.isEmpty()) {
			return "";
		}
		String[] ymd = s.split("[ T]")[0].split("-");
		try {
			return LocalDate.of(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2]))
					.toString();
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Below 0 when (time1, id1) is newer than (time2, id2): by time, then by id (a later id is newer). */
	static int newer(String time1, String id1, String time2, String id2) {
		int c = time2.compareTo(time1);
		return c != 0 ? c : Long.compare(Long.parseLong(id2), Long.parseLong(id1));
	}

	static <T> List<T> newestFirst(List<T> list, Function<T, String> time, Function<T, String> id) {
		List<T> sorted = new ArrayList<>(list);
		sorted.sort((a, b) -> newer(time.apply(a), id.apply(a), time.apply(b), id.apply(b)));
		return sorted;
	}

	/** Page pageindex (0-based, as text; bad text = 0) of size items. */
	static <T> List<T> page(List<T> list, String pageindex, int size) {
		int index;
		try {
			index = Math.max(0, Integer.parseInt(pageindex.trim()));
		} catch (NumberFormatException e) {
			index = 0;
		}
		int from = Math.min(list.size(), index * size);
		return list.subList(from, Math.min(list.size(), from + size));
	}

	// ---- stored files ----

	/**
	 * Stores an upload sent as base64 (line breaks allowed): type "2" a picture → <dir>/tp/<name>.jpg (.png when
	 * the bytes are a PNG), otherwise a voice clip → <dir>/<name>.amr. Returns the relative path, or null when the
	 * content is empty or not base64.
	 */
	String store(String dir, String name, String type, String base64) {
		byte[] bytes;
		try {
			bytes = Base64.getMimeDecoder().decode(base64);
		} catch (IllegalArgumentException e) {
			return null;
		}
		if (bytes.length == 0) {
			return null;
		}
		String path;
		if ("2".equals(type)) {
			boolean png = bytes.length > 4 && (bytes[0] & 0xff) == 0x89 && bytes[1] == 'P' && bytes[2] == 'N'
					&& bytes[3] == 'G';
			path = dir + "/tp/" + name + (png ? ".png" : ".jpg");
		} else {
			path = dir + "/" + name + ".amr";
		}
		files.put(path, bytes);
		return path;
	}

	// ---- seed ----

	/** Reseeds from SEED: whatever earlier calls changed, and every stored file, is dropped. */
	void load() {
		school = null;
		release = null;
		classes.clear();
		users.clear();
		students.clear();
		feed.clear();
		notices.clear();
		messages.clear();
		contacts.clear();
		albums.clear();
		photos.clear();
		videos.clear();
		uploads.clear();
		cookbook.clear();
		cookPhotos.clear();
		resources.clear();
		rates.clear();
		templates.clear();
		files.clear();
		nextId = 1;
		Element root;
		try {
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(SEED))
					.getDocumentElement();
		} catch (Exception e) {
			throw new IllegalStateException("cannot read " + new File(SEED).getAbsolutePath(), e);
		}
		for (Element e : children(root)) {
			switch (e.getTagName()) {
			case "school":
				school = new School();
				school.dwid = e.getAttribute("dwid");
				school.dwmc = e.getAttribute("dwmc");
				school.fweek = thisMonday().minusWeeks(Integer.parseInt(e.getAttribute("weeksbefore")));
				school.lweek = thisMonday().plusWeeks(Integer.parseInt(e.getAttribute("weeksafter")));
				break;
			case "class":
				SchoolClass c = new SchoolClass();
				c.classid = id(e, "id");
				c.classname = e.getAttribute("name");
				c.classtype = e.getAttribute("type");
				classes.add(c);
				break;
			case "user":
				User u = new User();
				person(u, e);
				u.account = e.getAttribute("account");
				u.usertype = e.getAttribute("usertype");
				u.usertypename = e.getAttribute("usertypename");
				for (String id : e.getAttribute("classes").split(",")) {
					u.classids.add(id.trim());
				}
				u.syntime = Integer.parseInt(e.getAttribute("syntime"));
				users.add(u);
				break;
			case "student":
				Student s = new Student();
				person(s, e);
				s.classid = e.getAttribute("class");
				s.fphone = e.getAttribute("fphone");
				s.mphone = e.getAttribute("mphone");
				s.fbirth = e.getAttribute("fbirth");
				s.mbirth = e.getAttribute("mbirth");
				s.frozen = "0";
				s.onlinevideo = "1";
				s.birthdaysign = "0";
				s.rateinfosign = "0";
				students.add(s);
				break;
			case "feed":
				FeedItem f = new FeedItem();
				f.xxid = id(e, "id");
				f.dwid = school.dwid;
				f.authorId = e.getAttribute("author");
				f.nr = e.getAttribute("nr");
				f.dtlx = e.getAttribute("dtlx");
				f.sfyndt = "0";
				f.cjsj = f.fssj = e.getAttribute("time");
				f.sfpb = e.hasAttribute("sfpb") ? e.getAttribute("sfpb") : "0";
				for (Element x : children(e)) {
					if (x.getTagName().equals("comment")) {
						Comment cm = new Comment();
						cm.id = id(x, "id");
						cm.userid = x.getAttribute("user");
						cm.content = x.getAttribute("content");
						cm.time = x.getAttribute("time");
						f.comments.add(cm);
					} else if (x.getTagName().equals("view")) {
						f.viewers.add(x.getAttribute("user"));
					} else if (x.getTagName().equals("like")) {
						f.likers.add(x.getAttribute("user"));
					} else if (x.getTagName().equals("attach")) {
						f.attachments.add(attachment(x));
					}
				}
				feed.add(f);
				break;
			case "notice":
				Notice n = new Notice();
				n.xxid = id(e, "id");
				n.dwid = school.dwid;
				n.senderId = e.getAttribute("sender");
				n.xxbt = e.getAttribute("title");
				n.nr = e.getAttribute("nr");
				n.sendtype = e.getAttribute("sendtype");
				n.xxlx = e.getAttribute("xxlx");
				n.cjsj = n.fssj = e.getAttribute("time");
				for (Element x : children(e)) {
					if (x.getTagName().equals("to")) {
						n.recipients.put(x.getAttribute("id"), "1".equals(x.getAttribute("read")));
					} else if (x.getTagName().equals("attach")) {
						n.attachments.add(attachment(x));
					}
				}
				notices.add(n);
				break;
			case "message":
				Message m = new Message();
				m.id = id(e, "id");
				m.dwid = school.dwid;
				m.fromId = e.getAttribute("from");
				m.toId = e.getAttribute("to");
				m.xxlb = "0";
				m.nr = e.getAttribute("nr");
				m.nrcd = String.valueOf(m.nr.length());
				m.hdlb = "0";
				m.sfdxxx = "0";
				m.fssj = e.getAttribute("time");
				m.read = "1".equals(e.getAttribute("read"));
				messages.add(m);
				touchContacts(m);
				break;
			case "album":
				Album a = new Album();
				a.aid = id(e, "id");
				a.dwid = school.dwid;
				a.classid = e.getAttribute("class");
				a.atype = e.getAttribute("atype");
				a.name = e.getAttribute("name");
				a.intro = e.getAttribute("intro");
				a.cuserid = e.getAttribute("user");
				a.ctime = e.getAttribute("time");
				for (Element x : children(e)) {
					if (x.getTagName().equals("photo")) {
						Photo ph = new Photo();
						ph.pid = id(x, "id");
						ph.aid = a.aid;
						ph.ownerid = x.getAttribute("user");
						ph.uptime = x.getAttribute("time");
						ph.picpath = seedFile(x.getAttribute("path"));
						photos.add(ph);
					} else if (x.getTagName().equals("comment")) {
						Comment cm = new Comment();
						cm.id = id(x, "id");
						cm.userid = x.getAttribute("user");
						cm.content = x.getAttribute("content");
						cm.time = x.getAttribute("time");
						a.comments.add(cm);
					} else if (x.getTagName().equals("view")) {
						a.viewers.add(x.getAttribute("user"));
					} else if (x.getTagName().equals("like")) {
						a.likers.add(x.getAttribute("user"));
					}
				}
				albums.add(a);
				break;
			case "video":
				Video v = new Video();
				v.vid = id(e, "id");
				v.dwid = school.dwid;
				v.classid = e.getAttribute("class");
				v.ownerid = e.getAttribute("user");
				v.title = e.getAttribute("title");
				v.uptime = e.getAttribute("time");
				v.filepath = seedFile(e.getAttribute("path"));
				v.cover = seedFile(e.getAttribute("cover"));
				videos.add(v);
				break;
			case "cookbook":
				CookbookEntry ce = new CookbookEntry();
				ce.jlid = id(e, "id");
				ce.dwid = school.dwid;
				ce.date = LocalDate.now().plusDays(Integer.parseInt(e.getAttribute("day"))).toString();
				ce.psrid = e.getAttribute("user");
				ce.title = e.getAttribute("title");
				ce.cookinfo = e.getAttribute("info");
				ce.cookimg = seedFile(e.getAttribute("img"));
				cookbook.add(ce);
				break;
			case "cookphoto":
				CookPhoto cp = new CookPhoto();
				cp.id = id(e, "id");
				cp.dwid = school.dwid;
				cp.date = LocalDate.now().plusDays(Integer.parseInt(e.getAttribute("day"))).toString();
				cp.psrid = e.getAttribute("user");
				cp.picpath = seedFile(e.getAttribute("path"));
				cookPhotos.add(cp);
				break;
			case "resource":
				Resource r = new Resource();
				r.resid = id(e, "id");
				r.restype = e.getAttribute("type");
				r.title = e.getAttribute("title");
				r.words = e.getAttribute("words");
				r.playtime = e.getAttribute("playtime");
				r.filetype = "0";
				r.filelink = seedFile(e.getAttribute("path"));
				r.cover = seedFile(e.getAttribute("cover"));
				resources.add(r);
				break;
			case "rate":
				RateRecord rr = new RateRecord();
				rr.stuid = e.getAttribute("student");
				rr.classid = student(rr.stuid).classid;
				rr.weekid = school.cweek().plusWeeks(Integer.parseInt(e.getAttribute("week"))).format(WEEK);
				rr.authorId = e.getAttribute("user");
				rr.xj = e.getAttribute("xj");
				rr.zybx = e.getAttribute("zybx");
				rr.jspy = e.getAttribute("jspy");
				rr.fbsj = now();
				rates.add(rr);
				if (rr.weekid.equals(school.cweek().format(WEEK))) {
					student(rr.stuid).rateinfosign = rr.xj;
				}
				break;
			case "template":
				RateTemplate t = new RateTemplate();
				t.tid = id(e, "id");
				t.ownerId = e.getAttribute("user");
				t.dwid = school.dwid;
				t.type = e.getAttribute("type");
				t.tname = e.getAttribute("name");
				t.tcontent = e.getAttribute("content");
				templates.add(t);
				break;
			case "release":
				release = new Release();
				release.version = e.getAttribute("version");
				release.updatelog = e.getAttribute("updatelog");
				release.apk = seedFile(e.getAttribute("apk"));
				break;
			default:
				throw new IllegalStateException(SEED + ": unknown element " + e.getTagName());
			}
		}
	}

	private static List<Element> children(Element e) {
		List<Element> list = new ArrayList<>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				list.add((Element) n);
			}
		}
		return list;
	}

	/** A seeded id; the sequence goes on after the largest one. */
	private String id(Element e, String attr) {
		String id = e.getAttribute(attr);
		nextId = Math.max(nextId, Long.parseLong(id) + 1);
		return id;
	}

	private void person(Person p, Element e) {
		p.id = id(e, "id");
		p.name = e.getAttribute("name");
		p.sex = e.getAttribute("sex");
		p.birthday = e.getAttribute("birthday");
		p.phone = e.getAttribute("phone");
		p.password = e.getAttribute("password");
		p.picpath = seedFile(e.getAttribute("picpath"));
	}

	private Attachment attachment(Element e) {
		Attachment a = new Attachment();
		a.id = id(e, "id");
		a.fjlx = e.getAttribute("type");
		a.fjnr = seedFile(e.getAttribute("path"));
		a.nrcd = e.getAttribute("length");
		a.filename = a.fjnr.substring(a.fjnr.lastIndexOf('/') + 1);
		return a;
	}

	/** Generates the content of a seeded file from its extension (.png, .amr, .mp3, .mp4, .apk). */
	private String seedFile(String path) {
		if (path.isEmpty()) {
			return path;
		}
		try {
			if (path.endsWith(".png")) {
				files.put(path, png(48, 48, path.hashCode() & 0xffffff));
			} else if (path.endsWith(".amr")) {
				files.put(path, amr(2));
			} else if (path.endsWith(".mp3")) {
				files.put(path, mp3(3));
			} else if (path.endsWith(".mp4")) {
				files.put(path, mp4(4096));
			} else if (path.endsWith(".apk")) {
				files.put(path, apk());
			} else {
				throw new IllegalStateException(SEED + ": no content for " + path);
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return path;
	}

	/** A w×h PNG of one colour. */
	static byte[] png(int w, int h, int rgb) throws IOException {
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
			for (int y = 0; y < h; y++) {
				z.write(0);
				for (int x = 0; x < w; x++) {
					z.write(rgb >> 16);
					z.write(rgb >> 8);
					z.write(rgb);
				}
			}
		}
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		DataOutputStream hd = new DataOutputStream(header);
		hd.writeInt(w);
		hd.writeInt(h);
		hd.write(new byte[] { 8, 2, 0, 0, 0 });
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(out);
		o.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(o, "IHDR", header.toByteArray());
		chunk(o, "IDAT", pixels.toByteArray());
		chunk(o, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(DataOutputStream o, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		o.writeInt(data.length);
		o.write(t);
		o.write(data);
		o.writeInt((int) crc.getValue());
	}

	/** AMR-NB of the given seconds: the magic and 50 silent 12.2 kbit/s frames a second. */
	static byte[] amr(int seconds) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes("#!AMR\n".getBytes(StandardCharsets.US_ASCII));
		for (int i = 0; i < seconds * 50; i++) {
			out.write(0x3c);
			out.writeBytes(new byte[31]);
		}
		return out.toByteArray();
	}

	/** MPEG-1 Layer III of about the given seconds: silent 32 kbit/s 44.1 kHz mono frames (104 bytes each). */
	static byte[] mp3(int seconds) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < seconds * 38; i++) {
			out.writeBytes(new byte[] { (byte) 0xff, (byte) 0xfb, 0x10, (byte) 0xc0 });
			out.writeBytes(new byte[100]);
		}
		return out.toByteArray();
	}

	/** A small MP4 container: ftyp, a movie header (no tracks) and mdat zero bytes of media data. */
	static byte[] mp4(int mdat) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(out);
		o.writeInt(24);
		o.writeBytes("ftypisom");
		o.writeInt(0x200);
		o.writeBytes("isommp41");
		o.writeInt(8 + 108);
		o.writeBytes("moov");
		o.writeInt(108);
		o.writeBytes("mvhd");
		o.writeInt(0); // version, flags
		o.writeInt(0); // creation time
		o.writeInt(0); // modification time
		o.writeInt(1000); // timescale
		o.writeInt(0); // duration
		o.writeInt(0x00010000); // rate 1.0
		o.writeShort(0x0100); // volume 1.0
		o.write(new byte[10]);
		for (int m : new int[] { 0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000 }) {
			o.writeInt(m);
		}
		o.write(new byte[24]);
		o.writeInt(1); // next track id
		o.writeInt(8 + mdat);
		o.writeBytes("mdat");
		o.write(new byte[mdat]);
		return out.toByteArray();
	}

	/** A small zip standing in for the update package. */
	static byte[] apk() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			ZipEntry entry = new ZipEntry("README.txt");
			entry.setTime(0); // the same bytes on every load
			zip.putNextEntry(entry);
			zip.write("Update package of the stand-in school web service.\n".getBytes(StandardCharsets.US_ASCII));
			zip.closeEntry();
		}
		return out.toByteArray();
	}
}
