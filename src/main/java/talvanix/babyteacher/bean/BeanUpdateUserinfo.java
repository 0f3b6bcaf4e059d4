/*
 * Holds the parameters for updating the user's profile. The constructor takes six strings in a
 * fixed order. usersex is a string code, so a caller passes "0" or "1" rather than a boolean.
 */
package talvanix.babyteacher.bean;

public class BeanUpdateUserinfo extends Bean{

	/**
	 * dwid:单位id
	 * userid:登陆用户
	 * usersex:性别;0女 1男
	 * username:姓名
	 * birthday:生日
	 * phone:电话
	 */
	public String dwid;
	public String userid;
	public String usersex;
	public String username;
	/**
	 * A plain string; this class applies no date format, so the caller decides it.
	 */
	public String birthday;
	/**
	 * Not checked here; DlgInputText with isnumber 1 only changes the keyboard.
	 */
	public String phone;

	public BeanUpdateUserinfo(String dwid, String userid, String usersex, String username, String birthday, String phone) {
		super();
		this.dwid = dwid;
		this.userid = userid;
		this.usersex = usersex;
		this.username = username;
		this.birthday = birthday;
		this.phone = phone;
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

	public String getUsersex() {
		return usersex;
	}

	public void setUsersex(String usersex) {
		this.usersex = usersex;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

}
