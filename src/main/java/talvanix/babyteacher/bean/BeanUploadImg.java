/*
 * Holds one image upload: the image as a base64 string, a function id, school, user, class and
 * record ids, a file name and a platform flag. It can be built in one call with all eight values,
 * or empty and filled through setters; both paths end in the same public fields.
 */
package talvanix.babyteacher.bean;

public class BeanUploadImg extends Bean{

	/**
	 * 参数：
	 * 
	 * imgcontent:上传图片转base64后的字符串
	 * menuid:功能id
	 * dwid:当前登陆用户的学校ID
	 * userid:当前登陆用的ID
	 * classid:当前登陆用的班级ID
	 * recordid:标志是哪一条Modulesid 信息
	 * filename:文件名
	 * platform:是android 传 1 IOS 传0
	 */
	
	public String imgcontent;
	public String menuid;
	
	public String dwid;
	public String userid;
	public String classid;
	public String recordid;
	public String filename;
	/**
	 * platform is a String; the values "1" and "0" are not enforced here, so any text is stored.
	 */
	public String platform;
	
	public BeanUploadImg(String imgcontent, String menuid, String dwid,
			String userid, String classid, String recordid, String filename,
			String platform) {
		super();
		this.imgcontent = imgcontent;
		this.menuid = menuid;
		this.dwid = dwid;
		this.userid = userid;
		this.classid = classid;
		this.recordid = recordid;
		this.filename = filename;
		this.platform = platform;
	}
	
	/**
	 * Leaves every field null; each one a reader needs must be filled through its setter first.
	 */
	public BeanUploadImg() {
		super();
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

	public String getClassid() {
		return classid;
	}

	public void setClassid(String classid) {
		this.classid = classid;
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
