/*
 * Carries a single-target message: sender ids, title, content, one receiver string and a template.
 * The constructor sets all six fields together, and each can be changed afterwards through its
 * public field or setter.
 */
package talvanix.babyteacher.bean;

public class BeanSendMsg extends Bean{

	/**
	 * dwid:单位id
	 * userid:当前登陆用户id
	 * title:标题
	 * content:内容
	 * receiveid:接收方id
	 * sendmsg:模板
	 */
	public String dwid;
	public String userid;
	public String title;
	public String content;
	public String receiveid;//需要批量发送的 接收方id 学校id或者 班级id 或者为家长id
	public String sendmsg;
	
	
	
	/**
	 * Unlike BeanSendGroupMsg, which keeps schools and classes in rschool and rclass, receivers go
	 * into the one receiveid String, so nothing here tells a school id from a class or parent id.
	 * All six parameters are Strings, so their order must match exactly.
	 */
	public BeanSendMsg(String dwid, String userid, String title,
			String content, String receiveid, String sendmsg) {
		super();
		this.dwid = dwid;
		this.userid = userid;
		this.title = title;
		this.content = content;
		this.receiveid = receiveid;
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

	public String getReceiveid() {
		return receiveid;
	}

	public void setReceiveid(String receiveid) {
		this.receiveid = receiveid;
	}

	public String getSendmsg() {
		return sendmsg;
	}

	public void setSendmsg(String sendmsg) {
		this.sendmsg = sendmsg;
	}



	
	

}
