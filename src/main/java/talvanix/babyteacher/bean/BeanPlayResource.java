/*
 * Holds the parameters for playing a resource for the logged-in user, with both fields set by the
 * constructor.
 */
package talvanix.babyteacher.bean;

public class BeanPlayResource extends Bean{

	/**
	 * resid:资源id
	 * userid:登陆用户
	 */
	public String resid;
	public String userid;

	public BeanPlayResource(String resid, String userid) {
		super();
		this.resid = resid;
		this.userid = userid;
	}

	public String getResid() {
		return resid;
	}

	public void setResid(String resid) {
		this.resid = resid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

}
