/*
 * Bundles the three ids a password reset request needs, all stored by the constructor without
 * checks. userid and xsid are separate fields, so the acting account and the target student travel
 * as two values.
 */
package talvanix.babyteacher.bean;

public class BeanResetPassword extends Bean{

	/**
	 * dwid:单位id
	 * userid:登陆用户
	 * xsid:需要重置密码的学生id
	 */
	public String dwid;
	public String userid;
	public String xsid;

	public BeanResetPassword(String dwid, String userid, String xsid) {
		super();
		this.dwid = dwid;
		this.userid = userid;
		this.xsid = xsid;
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
	
}
