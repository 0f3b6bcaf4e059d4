/*
 * Plain bean for one contact-list person, holding identity, display data, class and phone as
 * strings with getters and setters. It does not implement Serializable, so it cannot be passed
 * with putSerializable as it is.
 */
package talvanix.babyteacher.dto;

public class TxlInfoDTO {  //通讯录人员信息
	private String yhid; //用户id
	private String yhxm; //用户姓名
	private String yhtx; //用户头像
	private String xb;   //性别;0女
	private String yhlx; //用户类型
	private String bjid; //班级id
	private String dxsj; //电话

	public TxlInfoDTO() {
		super();
	}
	public String getYhid() {
		return yhid;
	}
	public void setYhid(String yhid) {
		this.yhid = yhid;
	}
	public String getYhxm() {
		return yhxm;
	}
	public void setYhxm(String yhxm) {
		this.yhxm = yhxm;
	}
	public String getYhtx() {
		return yhtx;
	}
	public void setYhtx(String yhtx) {
		this.yhtx = yhtx;
	}
	public String getXb() {
		return xb;
	}
	public void setXb(String xb) {
		this.xb = xb;
	}
	public String getYhlx() {
		return yhlx;
	}
	public void setYhlx(String yhlx) {
		this.yhlx = yhlx;
	}
	public String getBjid() {
		return bjid;
	}
	public void setBjid(String bjid) {
		this.bjid = bjid;
	}
	public String getDxsj() {
		return dxsj;
	}
	public void setDxsj(String dxsj) {
		this.dxsj = dxsj;
	}
}
