/*
 * Holds dwid and userid plus an int pageindex as public fields, each with a getter and a setter.
 */
package talvanix.babyteacher.bean;

public class BeanGetMyAlbumListEx extends Bean {
	public String dwid;
	public String userid;
	public int pageindex;

	public int getPageindex() {
		return pageindex;
	}
	public void setPageindex(int pageindex) {
		this.pageindex = pageindex;
	}
	/**
	 * pageindex comes last, after the two Strings, and is stored as given.
	 */
	public BeanGetMyAlbumListEx(String dwid, String userid,int pageindex) {
		super();
		this.dwid = dwid;
		this.userid = userid;
		this.pageindex=pageindex;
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
