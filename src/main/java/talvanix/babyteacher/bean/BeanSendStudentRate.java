/*
 * Holds one weekly rating of a student: school and user ids, the class, the week, a comment, a
 * score, the student id and an express value. All eight are Strings set together by the
 * constructor and later mutable through public fields or setters, with no parsing or range checks.
 */
package talvanix.babyteacher.bean;

public class BeanSendStudentRate extends Bean{

	/**
	 * dwid:单位id
	 * userid:登陆用户
	 * classid:班级id
	 * weekid:周次
	 * comment:评语
	 * rate:评分
	 * stuid:学生id
	 */
	
	public String dwid;
	public String userid;
	public String classid;
	public String weekid;
	public String comment;
	/**
	 * rate is a String, so a score such as "4.5" or an empty string is stored as given and never
	 * parsed or range-checked here.
	 */
	public String rate;
	public String stuid;
	/**
	 * express is set as the last constructor argument and otherwise handled like every other
	 * field.
	 */
	public String express;
	
	/**
	 * All eight parameters are Strings, so an argument swap such as weekid with classid compiles;
	 * callers must follow this exact order.
	 */
	public BeanSendStudentRate(String dwid, String userid, String classid,
			String weekid, String comment, String rate, String stuid,
			String express) {
		super();
		this.dwid = dwid;
		this.userid = userid;
		this.classid = classid;
		this.weekid = weekid;
		this.comment = comment;
		this.rate = rate;
		this.stuid = stuid;
		this.express = express;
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

	public String getWeekid() {
		return weekid;
	}

	public void setWeekid(String weekid) {
		this.weekid = weekid;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getRate() {
		return rate;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}

	public String getStuid() {
		return stuid;
	}

	public void setStuid(String stuid) {
		this.stuid = stuid;
	}

	public String getExpress() {
		return express;
	}

	public void setExpress(String express) {
		this.express = express;
	}
	
	
	
}
