/*
 * Holds seven String values as a Serializable bean, built either through the seven-argument
 * constructor or through setters after the no-arg constructor.
 */
package talvanix.babyteacher.dto;

import java.io.Serializable;

public class PlInfoDTO implements Serializable{
	/**
	 * This fixed serialVersionUID must stay unchanged for earlier serialized instances to
	 * deserialize, including instances nested in the lists of PhotoInfoDTO or JydtInfoDTO.
	 */
	private static final long serialVersionUID = 1829279755063963924L;
	private String plrid;  //评论人id
  private String plr;  //评论人
  private String plrlx;
  private String xplj;
  private String plnr;  //评论内容
  private String plsj;  //评论时间
  private String plid;
  
  /**
   * Arguments are assigned in declaration order: plrid, plr, plrlx, xplj, plnr, plsj, plid. All
   * are Strings, so a misordered call compiles and stores values in the wrong fields.
   */
  public PlInfoDTO(String plrid, String plr, String plrlx, String xplj,
			String plnr, String plsj, String plid) {
		super();
		this.plrid = plrid;
		this.plr = plr;
		this.plrlx = plrlx;
		this.xplj = xplj;
		this.plnr = plnr;
		this.plsj = plsj;
		this.plid = plid;
	}
public PlInfoDTO(){}
public String getPlrid() {
	return plrid;
}
public void setPlrid(String plrid) {
	this.plrid = plrid;
}

public String getPlr() {
	return plr;
}
public void setPlr(String plr) {
	this.plr = plr;
}
public String getPlrlx() {
	return plrlx;
}
public void setPlrlx(String plrlx) {
	this.plrlx = plrlx;
}
public String getXplj() {
	return xplj;
}
public void setXplj(String xplj) {
	this.xplj = xplj;
}
public String getPlnr() {
	return plnr;
}
public void setPlnr(String plnr) {
	this.plnr = plnr;
}
public String getPlsj() {
	return plsj;
}
public void setPlsj(String plsj) {
	this.plsj = plsj;
}
public String getPlid() {
	return plid;
}
public void setPlid(String plid) {
	this.plid = plid;
}
  
  
 

}
