/*
 * Holds dwid, xsid and weekid as public String fields with getters and setters.
 */
package talvanix.babyteacher.bean;

public class BeanGetStudentRateList extends Bean{
	public String dwid;
	public String xsid;
	public String weekid;
	
	/**
	 * Takes dwid, xsid, weekid in that order; all are Strings, so a swap compiles unnoticed.
	 */
	public BeanGetStudentRateList(String dwid, String xsid, String weekid) {
		super();
		this.dwid = dwid;
		this.xsid = xsid;
		this.weekid = weekid;
	}
	public String getDwid() {
		return dwid;
	}
	public void setDwid(String dwid) {
		this.dwid = dwid;
	}
	public String getXsid() {
		return xsid;
	}
	public void setXsid(String xsid) {
		this.xsid = xsid;
	}
	public String getWeekid() {
		return weekid;
	}
	public void setWeekid(String weekid) {
		this.weekid = weekid;
	}
	
}
