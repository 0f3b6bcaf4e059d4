/*
 * Holds the eleven strings of one activity message: school and user ids, sender id and name,
 * content with its length, receivers by id and name, two category codes and an uploaded file name.
 * The constructor sets every field at once; afterwards each can be replaced independently through
 * public fields or setters, with nothing keeping related fields in step.
 */
package talvanix.babyteacher.bean;

public class BeanSendHdxx extends Bean{

	/**
	 * 参数：
	 * 
	 * 
	 * dwid:当前登陆用户的学校ID
	 * userid:当前登陆用的ID
	 * 
	 * fsrid:发送表情的用户ID
	 * fsr:发送表情的用户姓名
	 * nr: 内容
	 * contentlength: 内容的字节数
	 * jsrid: 接受表情的家长的id（可以是多人，逗号，拼接）
	 * jsr:接受表情的家长名字（多个人 逗号拼接）
	 * xxlb:信息类别 
	 * hdlb:活动类别 
	 * filename:上传返回的图片名称（Ios客户端不需要传此参数）
	 */
	public String dwid;
	public String userid;
	
	public String fsrid;
	public String fsr;
	public String nr;
	/**
	 * contentlength is its own String, never derived from nr here, so a caller that changes nr
	 * through setNr must also update contentlength or the two disagree.
	 */
	public String contentlength;
	/**
	 * jsrid and jsr are independent comma-joined strings; nothing here checks that they list the
	 * same number of receivers in the same order.
	 */
	public String jsrid;
	public String jsr;
	public String xxlb;
	public String hdlb;
	public String filename;
	
	/**
	 * All eleven parameters are Strings in a fixed order, so passing fsr where fsrid belongs, for
	 * example, compiles and is only noticed by whoever consumes the values.
	 */
	public BeanSendHdxx(String dwid, String userid, String fsrid, String fsr,
			String nr, String contentlength, String jsrid, String jsr,
			String xxlb, String hdlb, String filename) {
		super();
		this.dwid = dwid;
		this.userid = userid;
		this.fsrid = fsrid;
		this.fsr = fsr;
		this.nr = nr;
		this.contentlength = contentlength;
		this.jsrid = jsrid;
		this.jsr = jsr;
		this.xxlb = xxlb;
		this.hdlb = hdlb;
		this.filename = filename;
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
	public String getFsrid() {
		return fsrid;
	}
	public void setFsrid(String fsrid) {
		this.fsrid = fsrid;
	}
	public String getFsr() {
		return fsr;
	}
	public void setFsr(String fsr) {
		this.fsr = fsr;
	}
	public String getNr() {
		return nr;
	}
	public void setNr(String nr) {
		this.nr = nr;
	}
	public String getContentlength() {
		return contentlength;
	}
	public void setContentlength(String contentlength) {
		this.contentlength = contentlength;
	}
	public String getJsrid() {
		return jsrid;
	}
	public void setJsrid(String jsrid) {
		this.jsrid = jsrid;
	}
	public String getJsr() {
		return jsr;
	}
	public void setJsr(String jsr) {
		this.jsr = jsr;
	}
	public String getXxlb() {
		return xxlb;
	}
	public void setXxlb(String xxlb) {
		this.xxlb = xxlb;
	}
	public String getHdlb() {
		return hdlb;
	}
	public void setHdlb(String hdlb) {
		this.hdlb = hdlb;
	}
	public String getFilename() {
		return filename;
	}
	public void setFilename(String filename) {
		this.filename = filename;
	}
	
	
	
}
