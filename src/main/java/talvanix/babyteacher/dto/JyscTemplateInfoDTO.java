/*
 * Serializable holder for one comment template with an id, a name, a type and the body text, all
 * strings filled through setters after the no-argument constructor.
 */
package talvanix.babyteacher.dto;

import java.io.Serializable;

public class JyscTemplateInfoDTO implements Serializable {  //家园手册评语模板
	private static final long serialVersionUID = 1L;
	private String tid;      //模板id
	private String tname;    //模板名称
	private String type;     //模板类型
	private String tcontent; //模板内容

	public JyscTemplateInfoDTO() {
		super();
	}
	public void setTid(String tid) {
		this.tid = tid;
	}
	public String getTname() {
		return tname;
	}
	public void setTname(String tname) {
		this.tname = tname;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getTcontent() {
		return tcontent;
	}
	public void setTcontent(String tcontent) {
		this.tcontent = tcontent;
	}
}
