/*
 * Holds dwid, userid, xxid and sfpb as public String fields with getters and setters.
 */
package talvanix.babyteacher.bean;

public class BeanForbidJydt  extends Bean{
	public String dwid;
	public String userid;
	public String xxid;
	public String sfpb;
	
	/**
	 * sfpb comes last, after xxid. The getters list sfpb before xxid, but callers must follow this
	 * constructor order.
	 */
	public BeanForbidJydt(String dwid, String userid, String xxid, String sfpb) {
		super();
		this.dwid = dwid;
		this.userid = userid;
		this.xxid = xxid;
		this.sfpb = sfpb;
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
	public String getSfpb() {
		return sfpb;
	}
	public void setSfpb(String sfpb) {
		this.sfpb = sfpb;
	}
	public String getXxid() {
		return xxid;
	}
	public void setXxid(String xxid) {
		this.xxid = xxid;
	}
}
