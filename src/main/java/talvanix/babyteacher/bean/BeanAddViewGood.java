/*
 * Holds dwid, userid, xxid, cjrid and stype as public String fields with matching getters and
 * setters.
 */
package talvanix.babyteacher.bean;

public class BeanAddViewGood  extends Bean{
	public String dwid;
	public String userid;
	public String xxid;
	public String cjrid;
	public String stype;

	/**
	 * The order is dwid, userid, xxid, cjrid, stype, which differs from the getter order below;
	 * all five are Strings, so a mix-up is not caught at compile time.
	 */
	public BeanAddViewGood(String dwid, String userid, String xxid,
			String cjrid, String stype) {
		super();
		this.dwid = dwid;
		this.userid = userid;
		this.xxid = xxid;
		this.cjrid = cjrid;
		this.stype = stype;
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
	public String getStype() {
		return stype;
	}
	public void setStype(String stype) {
		this.stype = stype;
	}

	public String getCjrid() {
		return cjrid;
	}

	public void setCjrid(String cjrid) {
		this.cjrid = cjrid;
	}


}
