/*
 * Holds the login parameters: account, password and OS type, all as strings set by the
 * constructor. For Android the caller passes osversion "1".
 */
package talvanix.babyteacher.bean;

public class BeanPLogin extends Bean{

	/**
	 * account:登录账号
	 * pwd:密码
	 * osversion:系统类型;1 android
	 */
	public String account;
	public String pwd;
	public String osversion;

	public BeanPLogin(String account, String pwd, String osversion) {
		super();
		this.account = account;
		this.pwd = pwd;
		this.osversion = osversion;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getOsversion() {
		return osversion;
	}

	public void setOsversion(String osversion) {
		this.osversion = osversion;
	}

}
