/*
 * Inherits every field and accessor from BeanSendDynamicMsgAttach and adds nothing; only the class
 * type differs.
 */
package talvanix.babyteacher.bean;

/**
 * 消息附件：与动态附件的参数相同，只是另一个接口（SendMsgAttach）
 */
public class BeanSendMsgAttach extends BeanSendDynamicMsgAttach{

	public BeanSendMsgAttach(String dwid, String userid, String xxid, String content, String type, String length, String filename) {
		super(dwid, userid, xxid, content, type, length, filename);
	}
}
