/*
 * Holds dwid, userid and xxid as public String fields with getters and setters.
 */
package talvanix.babyteacher.bean;

public class BeanDelJydt  extends Bean{
	public String dwid;
	public String userid;
	public String xxid;
	
	/**
	 * Takes dwid, userid, xxid in that order; all are Strings, so a swap compiles unnoticed.
	 */
	public BeanDelJydt(String dwid, String userid, String xxid) {
		super();
		this.dwid = dwid;
		this.userid = userid;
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
	public String getXxid() {
		return xxid;
	}
	public void setXxid(String xxid) {
		this.xxid = xxid;
	}
}
