/*
 * Holds the parameters for deleting one photo by its pid. The constructor sets all three fields.
 * The action name has to be set separately through the inherited setAction.
 */
package talvanix.babyteacher.bean;

public class BeanDeletePhoto extends Bean{

	/**
	 * dwid:单位id
	 * userid:登陆用户
	 * pid:照片id
	 */
	public String dwid;
	public String userid;
	public String pid;

	public BeanDeletePhoto(String dwid, String userid, String pid) {
		super();
		this.dwid = dwid;
		this.userid = userid;
		this.pid = pid;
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

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

}
