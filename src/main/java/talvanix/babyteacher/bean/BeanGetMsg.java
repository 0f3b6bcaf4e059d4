/*
 * Holds dwid, userid, classid and an int pageindex as public fields with getters and setters.
 */
package talvanix.babyteacher.bean;

public class BeanGetMsg  extends Bean{
	public String dwid;
	public String userid;
	public String classid;
	public int pageindex;
	
	
	/**
	 * Same fields and argument order as BeanGetAlbumlist; the int page number is stored unchecked.
	 */
	public BeanGetMsg(String dwid, String userid, String classid, int pageindex) {
		super();
		this.dwid = dwid;
		this.userid = userid;
		this.classid = classid;
		this.pageindex = pageindex;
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
	public int getPageindex() {
		return pageindex;
	}
	public void setPageindex(int pageindex) {
		this.pageindex = pageindex;
	}
	
}
