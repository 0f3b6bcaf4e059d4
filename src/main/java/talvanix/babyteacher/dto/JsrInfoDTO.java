/*
 * Serializable holder for one message recipient, pairing a display name with a recipient id, both
 * strings filled through setters.
 */
package talvanix.babyteacher.dto;

import java.io.Serializable;

public class JsrInfoDTO implements Serializable {  //接收人信息
	private static final long serialVersionUID = 1L;
	private String jsr;   //接收人
	private String jsrid; //接收人id

	public JsrInfoDTO() {
		super();
	}
	public String getJsr() {
		return jsr;
	}
	public void setJsr(String jsr) {
		this.jsr = jsr;
	}
	public void setJsrid(String jsrid) {
		this.jsrid = jsrid;
	}
}
