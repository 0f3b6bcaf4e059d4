/*
 * Holds the parameters for uploading one attachment to a message. The constructor takes seven
 * strings in a fixed order. The file bytes travel as base64 text in content, and the meaning of
 * length depends on type: a 3-second voice clip is sent as type "1" with length "3".
 */
package talvanix.babyteacher.bean;

public class BeanSendDynamicMsgAttach extends Bean{

	/**
	 * dwid:单位id
	 * userid:登陆用户
	 * xxid:动态id
	 * content:附件内容(base64)
	 * type:附件类型;1语音 2图片
	 * length:语音秒数或图片字节数
	 * filename:文件名
	 */
	public String dwid;
	public String userid;
	public String xxid;
	/**
	 * The whole file as base64, so the string is about four thirds the size of the file.
	 */
	public String content;
	public String type;
	/**
	 * A string, not a number; the caller formats the seconds or byte count itself.
	 */
	public String length;
	public String filename;

	public BeanSendDynamicMsgAttach(String dwid, String userid, String xxid, String content, String type, String length, String filename) {
		super();
		this.dwid = dwid;
		this.userid = userid;
		this.xxid = xxid;
		this.content = content;
		this.type = type;
		this.length = length;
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

	public String getXxid() {
		return xxid;
	}

	public void setXxid(String xxid) {
		this.xxid = xxid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

}
