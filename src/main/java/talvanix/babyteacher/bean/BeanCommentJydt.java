/*
 * Holds dwid, userid, content and xxid as public String fields, each with a getter and a setter.
 */
package talvanix.babyteacher.bean;

public class BeanCommentJydt  extends Bean{
	public String dwid;
	public String userid;
	public String content;
	public String xxid;
	
	/**
	 * content comes third and xxid last; both are Strings, so swapping them still compiles.
	 */
	public BeanCommentJydt(String dwid, String userid, String content,
			String xxid) {
		super();
		this.dwid = dwid;
		this.userid = userid;
		this.content = content;
		this.xxid = xxid;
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
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getXxid() {
		return xxid;
	}

	public void setXxid(String xxid) {
		this.xxid = xxid;
	}

	
}
