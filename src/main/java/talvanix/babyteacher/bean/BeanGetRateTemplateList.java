/*
 * Holds dwid and userid as public Strings with getters and setters.
 */
package talvanix.babyteacher.bean;

public class BeanGetRateTemplateList  extends Bean{
	public String dwid;
	public String userid;
	
	public BeanGetRateTemplateList(String dwid, String userid) {
		super();
		this.dwid = dwid;
		this.userid = userid;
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
	

}
