/*
 * Carries eight String values, from imgcontent to platform; every field is public and mirrored by
 * a getter and a setter.
 */
package talvanix.babyteacher.bean;

public class BeanAddPhoto extends Bean{
	public String imgcontent;
	public String menuid;
	public String dwid;
	public String userid;
	public String atype;
	public String recordid;
	public String filename;
	public String platform;
	/**
	 * Leaves every field null until it is set through the setters or directly.
	 */
	public BeanAddPhoto(){
		
	}
	/**
	 * Parameters map one to one onto the fields in declaration order. Because all are Strings, a
	 * swap still compiles: passing userid second would store it in menuid.
	 */
	public BeanAddPhoto(String imgcontent, String menuid, String dwid,
			String userid, String atype, String recordid, String filename,
			String platform) {
		super();
		this.imgcontent = imgcontent;
		this.menuid = menuid;
		this.dwid = dwid;
		this.userid = userid;
		this.atype = atype;
		this.recordid = recordid;
		this.filename = filename;
		this.platform = platform;
	}
	public String getImgcontent() {
		return imgcontent;
	}
	public void setImgcontent(String imgcontent) {
		this.imgcontent = imgcontent;
	}
	public String getMenuid() {
		return menuid;
	}
	public void setMenuid(String menuid) {
		this.menuid = menuid;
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
	public String getAtype() {
		return atype;
	}
	public void setAtype(String atype) {
		this.atype = atype;
	}
	public String getRecordid() {
		return recordid;
	}
	public void setRecordid(String recordid) {
		this.recordid = recordid;
	}
	public String getFilename() {
		return filename;
	}
	public void setFilename(String filename) {
		this.filename = filename;
	}
	public String getPlatform() {
		return platform;
	}
	public void setPlatform(String platform) {
		this.platform = platform;
	}
}
