/*
 * Holds the five strings of a post request: dwid, userid, content in nr, and two codes dtlx and
 * sfyndt. The constructor stores them as given, and they stay mutable through public fields and
 * setters.
 */
package talvanix.babyteacher.bean;

public class BeanSendJydt extends Bean{
	
	public String dwid;
	public String userid;
	
	public String nr;
	public String dtlx;
	/**
	 * sfyndt, like dtlx, is kept as an opaque String; no allowed values are enforced here.
	 */
	public String sfyndt;
	
	
	public BeanSendJydt(String dwid, String userid, String nr, String dtlx,
			String sfyndt) {
		super();
		this.dwid = dwid;
		this.userid = userid;
		this.nr = nr;
		this.dtlx = dtlx;
		this.sfyndt = sfyndt;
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


	public String getNr() {
		return nr;
	}


	public void setNr(String nr) {
		this.nr = nr;
	}


	public String getDtlx() {
		return dtlx;
	}


	public void setDtlx(String dtlx) {
		this.dtlx = dtlx;
	}


	public String getSfyndt() {
		return sfyndt;
	}


	public void setSfyndt(String sfyndt) {
		this.sfyndt = sfyndt;
	}
	
	
	

}
