/*
 * Holds dwid, userid and xcid as public String fields with getters and setters.
 */
package talvanix.babyteacher.bean;

public class BeanDelXc  extends Bean{
	public String dwid;
	public String userid;
	public String xcid;
	
	/**
	 * Takes dwid, userid, xcid in that order; all are Strings, so a swap compiles unnoticed.
	 */
	public BeanDelXc(String dwid, String userid, String xcid) {
		super();
		this.dwid = dwid;
		this.userid = userid;
		this.xcid = xcid;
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
	
}
