/*
 * Holds one record as a Serializable bean: fifteen String fields, five int counters and the
 * boolean flag sel. Each accessor reads or writes its field directly, with no checks. The class
 * has only the implicit no-arg constructor, so a new instance has null Strings, zero counters and
 * sel false until setters run.
 */
package talvanix.babyteacher.dto;

import java.io.Serializable;

public class StudentInfoDTO implements Serializable {
	/**
	 * Fixed at 1L. While it stays the same, a serialized instance can still be read after fields
	 * are added, and the new fields take their default values.
	 */
	private static final long serialVersionUID = 1L;
	private String stuid; 
	private String stuname;
	private String stupic;
	private String sex;
	private String phone;
	/**
	 * birth, fbirth and mbirth are kept as Strings, so no date format is enforced or parsed here
	 * and any text, including an empty string, is accepted.
	 */
	private String birth;
	private String fbirth;
	private String mbirth;
	private String fphone;
	private String mphone; 
	private String lasttime;
	private String lastinfo;
	private String birthdaysign;
	private String rateinfosign;
	/**
	 * The counters are ints with no range check, and negative values are stored as given. An unset
	 * counter reads 0, so a real zero and a missing value look the same.
	 */
	private int logincount;
	private String lastlogintime;
	private int attencecount;
	private int piccount;
	private int videocount;
	private int notecount;
	/**
	 * The explicit false matches Java's default for boolean fields. Because sel is not transient,
	 * it is serialized with the record, so a selection state survives a serialize and deserialize
	 * round trip.
	 */
	private boolean sel = false;
	
	public String getStuid() {
		return stuid;
	}
	public void setStuid(String stuid) {
		this.stuid = stuid;
	}
	public String getStuname() {
		return stuname;
	}
	public void setStuname(String stuname) {
		this.stuname = stuname;
	}
	public String getStupic() {
		return stupic;
	}
	public void setStupic(String stupic) {
		this.stupic = stupic;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getBirth() {
		return birth;
	}
	public void setBirth(String birth) {
		this.birth = birth;
	}
	public String getFbirth() {
		return fbirth;
	}
	public void setFbirth(String fbirth) {
		this.fbirth = fbirth;
	}
	public String getMbirth() {
		return mbirth;
	}
	public void setMbirth(String mbirth) {
		this.mbirth = mbirth;
	}
	public String getFphone() {
		return fphone;
	}
	public void setFphone(String fphone) {
		this.fphone = fphone;
	}
	public String getMphone() {
		return mphone;
	}
	public void setMphone(String mphone) {
		this.mphone = mphone;
	}
	public String getLasttime() {
		return lasttime;
	}
	public void setLasttime(String lasttime) {
		this.lasttime = lasttime;
	}
	public String getLastinfo() {
		return lastinfo;
	}
	public void setLastinfo(String lastinfo) {
		this.lastinfo = lastinfo;
	}
	public String getBirthdaysign() {
		return birthdaysign;
	}
	public void setBirthdaysign(String birthdaysign) {
		this.birthdaysign = birthdaysign;
	}
	public String getRateinfosign() {
		return rateinfosign;
	}
	public void setRateinfosign(String rateinfosign) {
		this.rateinfosign = rateinfosign;
	}
	public int getLogincount() {
		return logincount;
	}
	public void setLogincount(int logincount) {
		this.logincount = logincount;
	}
	public String getLastlogintime() {
		return lastlogintime;
	}
	public void setLastlogintime(String lastlogintime) {
		this.lastlogintime = lastlogintime;
	}
	public int getAttencecount() {
		return attencecount;
	}
	public void setAttencecount(int attencecount) {
		this.attencecount = attencecount;
	}
	public int getPiccount() {
		return piccount;
	}
	public void setPiccount(int piccount) {
		this.piccount = piccount;
	}
	public int getVideocount() {
		return videocount;
	}
	public void setVideocount(int videocount) {
		this.videocount = videocount;
	}
	public int getNotecount() {
		return notecount;
	}
	public void setNotecount(int notecount) {
		this.notecount = notecount;
	}
	public boolean isSel() {
		return sel;
	}
	public void setSel(boolean sel) {
		this.sel = sel;
	}
	
	
}
