/*
 * Carries one entry as a Serializable bean: sender fields, times, text and three lists of nested
 * objects. Each getter returns the stored field itself and each setter replaces it, so lists are
 * shared by reference rather than copied. Every field is null until set, and since the class
 * declares no constructor, only the implicit no-arg one exists.
 */
package talvanix.babyteacher.dto;

import java.io.Serializable;
import java.util.List;

public class MsgInfoDTO implements Serializable{  

	/**
	 * This explicit serialVersionUID keeps deserialization compatible while it stays the same.
	 * Altering it, or removing it so one is computed from the class, can make previously written
	 * instances fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 5784816739364362844L;
	private String fsr; //发送人
	private String fsrid; //发送人id
	private String fsrlx;
	private String fssj;	//发送时间
	private String cjsj; //创建时间
	private String xxbt;
	private String nr;
	private String sendtype;
	private String xxid; //消息id
	private String xxlx; //消息类型
	/**
	 * Both lists hold FjInfoDTO elements, so the type system does not stop an element meant for
	 * one list from being placed in the other.
	 */
	private List<FjInfoDTO> voicelist;  //语音
	private List<FjInfoDTO> piclist;  //照片
	private String xplj;
	/**
	 * Serializing the object walks jsrlist and both FjInfoDTO lists, so it fails with
	 * NotSerializableException if any list or element type is not Serializable.
	 */
	private List<JsrInfoDTO> jsrlist; //接收人
	public String getFsr() {
		return fsr;
	}
	public void setFsr(String fsr) {
		this.fsr = fsr;
	}
	public String getFsrid() {
		return fsrid;
	}
	public void setFsrid(String fsrid) {
		this.fsrid = fsrid;
	}
	
	
	public String getFsrlx() {
		return fsrlx;
	}
	public void setFsrlx(String fsrlx) {
		this.fsrlx = fsrlx;
	}
	public String getFssj() {
		return fssj;
	}
	public void setFssj(String fssj) {
		this.fssj = fssj;
	}
	public String getCjsj() {
		return cjsj;
	}
	public void setCjsj(String cjsj) {
		this.cjsj = cjsj;
	}
	public String getXxbt() {
		return xxbt;
	}
	public void setXxbt(String xxbt) {
		this.xxbt = xxbt;
	}
	public String getNr() {
		return nr;
	}
	public void setNr(String nr) {
		this.nr = nr;
	}
	public String getSendtype() {
		return sendtype;
	}
	public void setSendtype(String sendtype) {
		this.sendtype = sendtype;
	}
	public String getXxid() {
		return xxid;
	}
	public void setXxid(String xxid) {
		this.xxid = xxid;
	}
	public String getXxlx() {
		return xxlx;
	}
	public void setXxlx(String xxlx) {
		this.xxlx = xxlx;
	}
	public List<FjInfoDTO> getVoicelist() {
		return voicelist;
	}
	public void setVoicelist(List<FjInfoDTO> voicelist) {
		this.voicelist = voicelist;
	}
	public List<FjInfoDTO> getPiclist() {
		return piclist;
	}
	public void setPiclist(List<FjInfoDTO> piclist) {
		this.piclist = piclist;
	}
	public String getXplj() {
		return xplj;
	}
	public void setXplj(String xplj) {
		this.xplj = xplj;
	}
	public List<JsrInfoDTO> getJsrlist() {
		return jsrlist;
	}
	public void setJsrlist(List<JsrInfoDTO> jsrlist) {
		this.jsrlist = jsrlist;
	}
  

   
    
    
}
