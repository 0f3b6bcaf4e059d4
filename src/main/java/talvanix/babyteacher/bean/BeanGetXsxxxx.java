/*
 * Carries two string ids, dwid and xsid, for one request; the constructor stores them as given and
 * they can later be changed directly or through the setters.
 */
package talvanix.babyteacher.bean;

public class BeanGetXsxxxx extends Bean{

	/**
	 * Dwid:单位id
	 * xsid:学生id
	 */
	
	public String dwid;
	public String xsid;
	
	public BeanGetXsxxxx(String dwid, String xsid) {
		super();
		this.dwid = dwid;
		this.xsid = xsid;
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
	
	
	
}
