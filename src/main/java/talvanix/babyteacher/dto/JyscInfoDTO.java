/*
 * Holds six String values as a bean whose fields are public, so they can be read and written both
 * directly and through the matching getters and setters.
 */
package talvanix.babyteacher.dto;

public class JyscInfoDTO {
	/**
	 * Because the fields are public, code that assigns them directly bypasses the setters, and any
	 * logic placed in a setter would not apply to such writes.
	 */
	public String sj;//时间
	public String jspy;
	public String zybx;
	public String fbsj;   //发布时间
	public String zcid;
	public String zc; //周次
	public String getSj() {
		return sj;
	}
	public void setSj(String sj) {
		this.sj = sj;
	}
	public String getJspy() {
		return jspy;
	}
	public void setJspy(String jspy) {
		this.jspy = jspy;
	}
	public String getZybx() {
		return zybx;
	}
	public void setZybx(String zybx) {
		this.zybx = zybx;
	}
	public String getFbsj() {
		return fbsj;
	}
	public void setFbsj(String fbsj) {
		this.fbsj = fbsj;
	}
	public String getZcid() {
		return zcid;
	}
	public void setZcid(String zcid) {
		this.zcid = zcid;
	}
	public String getZc() {
		return zc;
	}
	public void setZc(String zc) {
		this.zc = zc;
	}
	
	
	
}
