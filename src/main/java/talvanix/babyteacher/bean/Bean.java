package talvanix.babyteacher.bean;

/**
 * 所有请求bean的基类。
 * Regix sends every public field as a SOAP parameter, so the action name is kept in a private
 * field: it is only the caller-side record of the SOAP method this bean is sent to.
 */
public class Bean {

	private String action; // 接口方法名

	public Bean() {
		super();
	}

	public void setAction(String action) {
		this.action = action;
	}

}
