/*
 * Holds userid, dwid and jlid as public String fields with getters and setters.
 */
package talvanix.babyteacher.bean;

public class BeanDelCookBook extends Bean{
	public String userid;
	public String dwid;
	public String jlid;
	
	/**
	 * userid comes first and dwid second, the reverse of the dwid-first order the other
	 * constructors use.
	 */
	public BeanDelCookBook(String userid, String dwid, String jlid) {
		super();
		this.userid = userid;
		this.dwid = dwid;
		this.jlid = jlid;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getDwid() {
		return dwid;
	}
	public void setDwid(String dwid) {
		this.dwid = dwid;
	}
	public String getJlid() {
		return jlid;
	}
	public void setJlid(String jlid) {
		this.jlid = jlid;
	}
	
}
