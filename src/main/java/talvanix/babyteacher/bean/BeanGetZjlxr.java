/*
 * Holds a dwid and userid pair; both are public, set by the constructor without checks, so null or
 * empty values pass through unchanged.
 */
package talvanix.babyteacher.bean;

public class BeanGetZjlxr extends Bean{
	
	public String dwid;
	public String userid;
	
	public BeanGetZjlxr(String dwid, String userid) {
		super();
		this.dwid = dwid;
		this.userid = userid;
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
	
	

}
