/*
 * Carries one picture record as a Serializable bean: seven String fields and a list of PlInfoDTO
 * entries. Each field is read and written directly by its accessor, with no checks or copying.
 * Every field is null until set, and only the implicit no-arg constructor exists.
 */
package talvanix.babyteacher.dto;

import java.io.Serializable;
import java.util.List;

public class PhotoInfoDTO implements Serializable{  //照片信息
	private static final long serialVersionUID = 1L; 
	private String pid;  //照片id 
	private String ownerid; 
	private String picpath; //图片地址
	private String uptime; //上传时间
	/**
	 * good and ifgood are Strings rather than a number and a boolean, so their format is whatever
	 * was stored, and no arithmetic or parsing happens here.
	 */
	private String good; //赞
	private String feedback; //评论内容
	private String ifgood; //是否赞
	/**
	 * PlInfoDTO is itself Serializable, so serializing this object also works for pllist as long
	 * as the list implementation is Serializable, as ArrayList is.
	 */
	private List<PlInfoDTO> pllist;  //评论数据
	
	public String getOwnerid() {
		return ownerid;
	}
	public void setOwnerid(String ownerid) {
		this.ownerid = ownerid;
	}
	public String getPid() {
		return pid;
	}
	public void setPid(String pid) {
		this.pid = pid;
	}
	public String getPicpath() {
		return picpath;
	}
	public void setPicpath(String picpath) {
		this.picpath = picpath;
	}
	public String getUptime() {
		return uptime;
	}
	public void setUptime(String uptime) {
		this.uptime = uptime;
	}
	public String getGood() {
		return good;
	}
	public void setGood(String good) {
		this.good = good;
	}
	public String getFeedback() {
		return feedback;
	}
	public void setFeedback(String feedback) {
		this.feedback = feedback;
	}
	public String getIfgood() {
		return ifgood;
	}
	public void setIfgood(String ifgood) {
		this.ifgood = ifgood;
	}
	public List<PlInfoDTO> getPllist() {
		return pllist;
	}
	public void setPllist(List<PlInfoDTO> pllist) {
		this.pllist = pllist;
	} 
	
	
}
