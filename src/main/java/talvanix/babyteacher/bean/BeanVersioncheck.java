/*
 * Holds the two strings of a version check, atype and versioncode, set by the constructor as given
 * and stored without parsing, so a version such as "1.2.3" is kept as text.
 */
package talvanix.babyteacher.bean;

public class BeanVersioncheck extends Bean{

	/**
	 * atype:1注册用户手机版
	 * versioncode:当前客户端显示的版本号
	 */
	public String atype;
	public String versioncode;
	
	public BeanVersioncheck(String atype, String versioncode) {
		super();
		this.atype = atype;
		this.versioncode = versioncode;
	}

	public String getAtype() {
		return atype;
	}

	public void setAtype(String atype) {
		this.atype = atype;
	}

	public String getVersioncode() {
		return versioncode;
	}

	public void setVersioncode(String versioncode) {
		this.versioncode = versioncode;
	}
	
	
}
