/*
 * Holds dwid, userid and lxid as public String fields with getters and setters, the same shape as
 * BeanDeleteLocalVideo.
 */
package talvanix.babyteacher.bean;

public class BeanDeleteVideo  extends Bean{
	public String dwid;
	public String userid;
	public String lxid;

	/**
	 * Takes dwid, userid, lxid in that order; all are Strings, so a swap compiles unnoticed.
	 */
	public BeanDeleteVideo(String dwid, String userid, String lxid) {
		super();
		this.dwid = dwid;
		this.userid = userid;
		this.lxid = lxid;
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

	public String getLxid() {
		return lxid;
	}

	public void setLxid(String lxid) {
		this.lxid = lxid;
	}

}
