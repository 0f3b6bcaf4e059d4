/*
 * Holds the parameters for creating an album. The constructor fills all five public fields, and
 * the getters and setters read and write those same fields. The request action name comes from the
 * inherited setAction, which this class never calls.
 */
package talvanix.babyteacher.bean;

public class BeanAddAlbum extends Bean{

	/**
	 * dwid:单位id
	 * userid:登陆用户
	 * classid:班级id
	 * title:相册名称
	 * content:相册描述
	 */
	public String dwid;
	public String userid;
	public String classid;
	public String title;
	public String content;

	public BeanAddAlbum(String dwid, String userid, String classid, String title, String content) {
		super();
		this.dwid = dwid;
		this.userid = userid;
		this.classid = classid;
		this.title = title;
		this.content = content;
	}

	public String getDwid() {
		return dwid;
	}

	public void setDwid(String dwid) {
		this.dwid = dwid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getClassid() {
		return classid;
	}

	public void setClassid(String classid) {
		this.classid = classid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
