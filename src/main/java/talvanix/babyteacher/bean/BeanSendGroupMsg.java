/*
 * Carries one group message: sender ids, title and content, the receiving kindergartens and
 * classes, and a template string. All seven values are set together by the constructor and stay
 * mutable through public fields and setters; nothing here checks or splits them.
 */
package talvanix.babyteacher.bean;

public class BeanSendGroupMsg extends Bean{

	/**
	 * dwid:单位id
	 * userid:当前登陆用户id
	 * title:标题
	 * content:内容
	 * rschool:接收方幼儿园id(多个用逗号隔开)
	 * rclass:接收方班级id（多个用逗号隔开）
	 * sendmsg:模板
	 * 
	 */
	
	public String dwid;
	public String userid;
	public String title;
	public String content;
	public String rschool;//需要批量发送的 幼儿园id 
	public String rclass;//需要批量发送的 班级id
	public String sendmsg;
	
	
	
	/**
	 * rschool and rclass are each kept as one String, so a comma-joined list such as "3,7" stays a
	 * single value here and any splitting is left to whoever reads it. All seven parameters are
	 * Strings, so a swap between neighbours like content and rschool compiles without warning.
	 */
	public BeanSendGroupMsg(String dwid, String userid, String title,
			String content, String rschool, String rclass, String sendmsg) {
		super();
		this.dwid = dwid;
		this.userid = userid;
		this.title = title;
		this.content = content;
		this.rschool = rschool;
		this.rclass = rclass;
		this.sendmsg = sendmsg;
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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	

	public String getSendmsg() {
		return sendmsg;
	}

	public void setSendmsg(String sendmsg) {
		this.sendmsg = sendmsg;
	}

	public String getRschool() {
		return rschool;
	}

	public void setRschool(String rschool) {
		this.rschool = rschool;
	}

	public String getRclass() {
		return rclass;
	}

	public void setRclass(String rclass) {
		this.rclass = rclass;
	}
	
	

}
