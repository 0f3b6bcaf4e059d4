/*
 * Plain bean for the signed-in user's profile as returned at login. Every field, including type,
 * sex and birthday, is a raw string, so codes such as "1" are compared as text. It does not
 * implement Serializable, unlike FjInfoDTO, so it cannot be handed to putSerializable as it is.
 */
package talvanix.babyteacher.dto;

public class LoginInfoUserprofileDTO {  //登录返回的userprofile：当前登录用户的信息
	private String userid;       //用户id
	private String username;     //姓名
	private String usertype;     //用户类型;1园长(全园)
	/**
	 * Display name for usertype; nothing here keeps the two in step, so both must be set when the
	 * bean is filled.
	 */
	private String usertypeName; //用户类型名称
	private String picpath;      //头像地址
	private String sex;          //性别;0女 1男
	private String birthday;     //生日
	private String phone;        //电话

	public LoginInfoUserprofileDTO() {
		super();
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getUsertype() {
		return usertype;
	}
	public void setUsertype(String usertype) {
		this.usertype = usertype;
	}
	public String getUsertypeName() {
		return usertypeName;
	}
	public void setUsertypeName(String usertypeName) {
		this.usertypeName = usertypeName;
	}
	public String getPicpath() {
		return picpath;
	}
	public void setPicpath(String picpath) {
		this.picpath = picpath;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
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
