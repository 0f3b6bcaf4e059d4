/*
 * Holds the five strings of a save-template request, userid, dwid, mblx, mbmc and nr, all set in
 * one constructor call with no validation and open to change through public fields or setters.
 */
package talvanix.babyteacher.bean;

public class BeanSaveTemplate extends Bean{

	public String userid;
	public String dwid;
	public String mblx;
	public String mbmc;
	public String nr;
	
	/**
	 * Parameter order starts with userid then dwid, unlike most beans in this package, which start
	 * with dwid; since every parameter is a String, swapped arguments still compile.
	 */
	public BeanSaveTemplate(String userid, String dwid, String mblx,
			String mbmc, String nr) {
		super();
		this.userid = userid;
		this.dwid = dwid;
		this.mblx = mblx;
		this.mbmc = mbmc;
		this.nr = nr;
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

	public String getMblx() {
		return mblx;
	}

	public void setMblx(String mblx) {
		this.mblx = mblx;
	}

	public String getMbmc() {
		return mbmc;
	}

	public void setMbmc(String mbmc) {
		this.mbmc = mbmc;
	}

	public String getNr() {
		return nr;
	}

	public void setNr(String nr) {
		this.nr = nr;
	}
	
	

}
