/*
 * Holds every editable field of a student record in one object: ids, the student's name, sex and
 * birthday, phone numbers, the parents' phones and birthdays, a frozen flag and an online video
 * value. The only constructor takes all thirteen values, so even a change to one field needs the
 * others supplied as well. Every field is a String stored unchecked and can be replaced later
 * through its public field or setter.
 */
package talvanix.babyteacher.bean;

public class BeanUpdateStudentInfo extends Bean{

	/**
	 * 参数：
	 * dwid:单位id
	 * userid:登陆账号ID
	 * stuid:学生id
	 * username:学生姓名
	 * usersex:学生性别
	 * birthday:生日
	 * mobilephone:手机
	 * fphone:父亲电话
	 * mphone:母亲电话
	 * fbirth:父亲生日
	 * mbirth:母亲生日
	 * frozen:冻结;0解封;1冻结
	 * onlinevideo:网络视频
	 */
	public String dwid;
	public String userid;
	public String stuid;
	public String username;
	public String usersex;
	/**
	 * birthday, fbirth and mbirth are plain Strings with no date parsing, so any format or null is
	 * kept as given.
	 */
	public String birthday;
	/**
	 * mobilephone, fphone and mphone are not format-checked; an empty string or a number with
	 * spaces is stored unchanged.
	 */
	public String mobilephone;
	public String fphone;
	public String mphone;
	public String fbirth;
	public String mbirth;
	/**
	 * frozen is a String, so besides "0" and "1" any other text, null or an empty string is
	 * accepted here unchanged.
	 */
	public String frozen;
	public String onlinevideo;
	/**
	 * There is no overload for a partial update, so callers must supply all thirteen Strings in
	 * this exact order, and a null argument leaves that field null.
	 */
	public BeanUpdateStudentInfo(String dwid, String userid, String stuid,
			String username, String usersex, String birthday,
			String mobilephone, String fphone, String mphone, String fbirth,
			String mbirth, String frozen, String onlinevideo) {
		super();
		this.dwid = dwid;
		this.userid = userid;
		this.stuid = stuid;
		this.username = username;
		this.usersex = usersex;
		this.birthday = birthday;
		this.mobilephone = mobilephone;
		this.fphone = fphone;
		this.mphone = mphone;
		this.fbirth = fbirth;
		this.mbirth = mbirth;
		this.frozen = frozen;
		this.onlinevideo = onlinevideo;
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
	public String getStuid() {
		return stuid;
	}
	public void setStuid(String stuid) {
		this.stuid = stuid;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getUsersex() {
		return usersex;
	}
	public void setUsersex(String usersex) {
		this.usersex = usersex;
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public String getMobilephone() {
		return mobilephone;
	}
	public void setMobilephone(String mobilephone) {
		this.mobilephone = mobilephone;
	}
	public String getFphone() {
		return fphone;
	}
	public void setFphone(String fphone) {
		this.fphone = fphone;
	}
	public String getMphone() {
		return mphone;
	}
	public void setMphone(String mphone) {
		this.mphone = mphone;
	}
	public String getFbirth() {
		return fbirth;
	}
	public void setFbirth(String fbirth) {
		this.fbirth = fbirth;
	}
	public String getMbirth() {
		return mbirth;
	}
	public void setMbirth(String mbirth) {
		this.mbirth = mbirth;
	}
	public String getFrozen() {
		return frozen;
	}
	public void setFrozen(String frozen) {
		this.frozen = frozen;
	}
	public String getOnlinevideo() {
		return onlinevideo;
	}
	public void setOnlinevideo(String onlinevideo) {
		this.onlinevideo = onlinevideo;
	}
	
	
}
