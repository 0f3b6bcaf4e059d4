/*
 * Holds the parameters for changing a password. The constructor sets all four string fields, and
 * both the old and new password are passed as plain strings.
 */
package talvanix.babyteacher.bean;

public class BeanUpdatePassword extends Bean{

	/**
	 * dwid:单位id
	 * userid:登陆用户
	 * oldpwd:原密码
	 * newpwd:新密码
	 */
	public String dwid;
	/**
	 * Identifies whose password is changed, within the unit given by dwid.
	 */
	public String userid;
	public String oldpwd;
	public String newpwd;

	public BeanUpdatePassword(String dwid, String userid, String oldpwd, String newpwd) {
		super();
		this.dwid = dwid;
		this.userid = userid;
		this.oldpwd = oldpwd;
		this.newpwd = newpwd;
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

	public String getOldpwd() {
		return oldpwd;
	}

	public void setOldpwd(String oldpwd) {
		this.oldpwd = oldpwd;
	}

	public String getNewpwd() {
		return newpwd;
	}

	public void setNewpwd(String newpwd) {
		this.newpwd = newpwd;
	}

}
