/*
 * Holds dwid, userid and lxrid as public String fields with getters and setters.
 */
package talvanix.babyteacher.bean;

public class BeanDelLxr   extends Bean{
	public String dwid;
	public String userid;
	public String lxrid;
	
	/**
	 * Takes dwid, userid, lxrid in that order; all are Strings, so a swap compiles unnoticed.
	 */
	public BeanDelLxr(String dwid, String userid, String lxrid) {
		super();
		this.dwid = dwid;
		this.userid = userid;
		this.lxrid = lxrid;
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
	public String getLxrid() {
		return lxrid;
	}
	public void setLxrid(String lxrid) {
		this.lxrid = lxrid;
	}
	
}
