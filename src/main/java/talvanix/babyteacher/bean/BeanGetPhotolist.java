/*
 * Holds dwid, userid, xcid and an int pageindex as public fields with getters and setters.
 */
package talvanix.babyteacher.bean;

public class BeanGetPhotolist  extends Bean{
	public String dwid;
	public String userid;
	public String xcid;
	public int pageindex;
	
	/**
	 * Takes the three Strings in declaration order, then the page number; a String swap compiles
	 * unnoticed.
	 */
	public BeanGetPhotolist(String dwid, String userid, String xcid,
			int pageindex) {
		super();
		this.dwid = dwid;
		this.userid = userid;
		this.xcid = xcid;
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
	public String getXcid() {
		return xcid;
	}
	public void setXcid(String xcid) {
		this.xcid = xcid;
	}
	public int getPageindex() {
		return pageindex;
	}
	public void setPageindex(int pageindex) {
		this.pageindex = pageindex;
	}
	
}
