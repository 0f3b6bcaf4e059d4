/*
 * Id and name pair for one dropdown entry; both are set only by the constructor.
 */
package talvanix.babyteacher.dto;

public class ItemInfo {  //下拉列表项：编号和名称
	private String id; //编号
	private String mc; //名称

	public ItemInfo(String id, String mc) {
		super();
		this.id = id;
		this.mc = mc;
	}
	public String getId() {
		return id;
	}
	public String getMc() {
		return mc;
	}
}
