/*
 * Holds dwid and sdate as public Strings with getters and setters, both set by the one
 * constructor.
 */
package talvanix.babyteacher.bean;

public class BeanGetDayCookbook extends Bean{

	public String dwid;
	public String sdate;
	
	
	public BeanGetDayCookbook(String dwid, String sdate) {
		super();
		this.dwid = dwid;
		this.sdate = sdate;
	}
	public String getDwid() {
		return dwid;
	}
	public void setDwid(String dwid) {
		this.dwid = dwid;
	}
	public String getSdate() {
		return sdate;
	}
	public void setSdate(String sdate) {
		this.sdate = sdate;
	}
	
}
