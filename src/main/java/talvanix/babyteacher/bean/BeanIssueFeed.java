/*
 * Holds the parameters for posting a comment on a record such as an album. The constructor takes
 * six strings in the order menuid, dwid, userid, recordid, stype, content; they are all strings,
 * so swapped arguments are not caught by the compiler.
 */
package talvanix.babyteacher.bean;

public class BeanIssueFeed extends Bean{

	/**
	 * menuid:菜单id
	 * dwid:单位id
	 * userid:登陆用户
	 * recordid:记录id(相册id)
	 * stype:类型
	 * content:评论内容
	 */
	public String menuid;
	public String dwid;
	public String userid;
	/**
	 * Points at the commented record; for an album this is its aid.
	 */
	public String recordid;
	public String stype;
	public String content;

	public BeanIssueFeed(String menuid, String dwid, String userid, String recordid, String stype, String content) {
		super();
		this.menuid = menuid;
		this.dwid = dwid;
		this.userid = userid;
		this.recordid = recordid;
		this.stype = stype;
		this.content = content;
	}

	public String getMenuid() {
		return menuid;
	}

	public void setMenuid(String menuid) {
		this.menuid = menuid;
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

	public String getRecordid() {
		return recordid;
	}

	public void setRecordid(String recordid) {
		this.recordid = recordid;
	}

	public String getStype() {
		return stype;
	}

	public void setStype(String stype) {
		this.stype = stype;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
