/*
 * Holds eight String values for one entry, set through the eight-argument constructor or through
 * setters after the no-arg constructor. Every accessor reads or writes its field directly, with no
 * checks.
 */
package talvanix.babyteacher.dto;

public class LxrInfoDTO {
	 private String  lxrid;//联系人ID
     private String  lxrxm;//联系人姓名
     private String  lxrtx;//联系人头像
     private String  lxrlx;//联系人类型
     private String  dxsj; //最近对讯时间
     private String  zhytnr;//最近对讯内容
     private String  zhlxsj;//最近对讯发送时间
     /**
      * sfwd is a String, not a boolean, so callers compare it against whatever text was stored,
      * and null means it was never set.
      */
     private String  sfwd;//是否有未读消息
     
     

	public LxrInfoDTO() {
		super();
	}

	/**
	 * The parameter order matches the field declaration order. Since every parameter is a String,
	 * a swapped argument compiles and lands in the wrong field; for example, dxsj and zhlxsj can
	 * be exchanged without any error.
	 */
	public LxrInfoDTO(String lxrid, String lxrxm, String lxrtx, String lxrlx,
			String dxsj, String zhytnr, String zhlxsj, String sfwd) {
		super();
		this.lxrid = lxrid;
		this.lxrxm = lxrxm;
		this.lxrtx = lxrtx;
		this.lxrlx = lxrlx;
		this.dxsj = dxsj;
		this.zhytnr = zhytnr;
		this.zhlxsj = zhlxsj;
		this.sfwd = sfwd;
	}

	public String getLxrid() {
		return lxrid;
	}

	public void setLxrid(String lxrid) {
		this.lxrid = lxrid;
	}

	public String getLxrxm() {
		return lxrxm;
	}

	public void setLxrxm(String lxrxm) {
		this.lxrxm = lxrxm;
	}

	public String getLxrtx() {
		return lxrtx;
	}

	public void setLxrtx(String lxrtx) {
		this.lxrtx = lxrtx;
	}

	public String getLxrlx() {
		return lxrlx;
	}

	public void setLxrlx(String lxrlx) {
		this.lxrlx = lxrlx;
	}

	public String getDxsj() {
		return dxsj;
	}

	public void setDxsj(String dxsj) {
		this.dxsj = dxsj;
	}

	public String getZhytnr() {
		return zhytnr;
	}

	public void setZhytnr(String zhytnr) {
		this.zhytnr = zhytnr;
	}

	public String getZhlxsj() {
		return zhlxsj;
	}
	

	public void setZhlxsj(String zhlxsj) {
		this.zhlxsj = zhlxsj;
	}

	public String getSfwd() {
		return sfwd;
	}

	public void setSfwd(String sfwd) {
		this.sfwd = sfwd;
	}

	
     
     
     
}
