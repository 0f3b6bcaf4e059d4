/*
 * Serializable holder for one attachment, carrying a type code, a content address and a length
 * whose unit depends on the type; every field is a plain string with a getter and a setter.
 */
package talvanix.babyteacher.dto;

import java.io.Serializable;

public class FjInfoDTO implements Serializable {  //附件信息
	private static final long serialVersionUID = 1L;
	private String fjlx; //附件类型;1语音 2图片
	private String fjnr; //附件地址
	private String nrcd; //内容长度;语音秒数,图片字节数

	public FjInfoDTO() {
		super();
	}
	public String getFjlx() {
		return fjlx;
	}
	public void setFjlx(String fjlx) {
		this.fjlx = fjlx;
	}
	public String getFjnr() {
		return fjnr;
	}
	public void setFjnr(String fjnr) {
		this.fjnr = fjnr;
	}
	public String getNrcd() {
		return nrcd;
	}
	public void setNrcd(String nrcd) {
		this.nrcd = nrcd;
	}
}
