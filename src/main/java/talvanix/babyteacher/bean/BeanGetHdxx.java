/*
 * Holds dwid, userid, xsid and an int pageindex as public fields with getters and setters.
 */
package talvanix.babyteacher.bean;

public class BeanGetHdxx extends Bean {
	public String dwid;
	public String userid;
	public String xsid;
	public int pageindex;
	/**
	 * Leaves the Strings null and pageindex at 0 until they are set.
	 */
	public BeanGetHdxx(){
		
	}
	/**
	 * The camel-case pageIndex parameter fills the lower-case pageindex field; the setter does the
	 * same.
	 */
	public BeanGetHdxx(String dwid, String userid, String xsid, int pageIndex) {
		super();
		this.dwid = dwid;
		this.userid = userid;
		this.xsid = xsid;
		this.pageindex = pageIndex;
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
	public String getXsid() {
		return xsid;
	}
	public void setXsid(String xsid) {
		this.xsid = xsid;
	}
	public int getPageindex() {
		return pageindex;
	}
	public void setPageindex(int pageIndex) {
		this.pageindex = pageIndex;
	}
	

}
