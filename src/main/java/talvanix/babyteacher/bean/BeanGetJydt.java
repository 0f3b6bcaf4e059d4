/*
 * Holds dwid, userid, dtlx, sfgr and an int pageindex as public fields with getters and setters.
 */
package talvanix.babyteacher.bean;

public class BeanGetJydt  extends Bean{
	public String dwid;
	public String userid;
	public String dtlx;
	public String sfgr;
	public int pageindex;
	
	
	/**
	 * dtlx and sfgr are adjacent Strings, so swapping them compiles; pageindex is the only int and
	 * comes last.
	 */
	public BeanGetJydt(String dwid, String userid, String dtlx, String sfgr,
			int pageindex) {
		super();
		this.dwid = dwid;
		this.userid = userid;
		this.dtlx = dtlx;
		this.sfgr = sfgr;
		this.pageindex = pageindex;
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
	public String getDtlx() {
		return dtlx;
	}
	public void setDtlx(String dtlx) {
		this.dtlx = dtlx;
	}
	public String getSfgr() {
		return sfgr;
	}
	public void setSfgr(String sfgr) {
		this.sfgr = sfgr;
	}
	public int getPageindex() {
		return pageindex;
	}
	public void setPageindex(int pageindex) {
		this.pageindex = pageindex;
	}
	
}
