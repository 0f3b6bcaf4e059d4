/*
 * Holds one record of twelve String fields as a mutable bean with getters and setters. Each getter
 * and setter reads or writes its field directly, with no checks, conversion or defaults. A new
 * instance therefore has every field null, and each field reads back exactly what was last stored.
 * Only the implicit no-arg constructor exists.
 */
package talvanix.babyteacher.dto;

public class HdxxInfoDTO {
	/**
	 * Every field is a String, including those holding times and ids, so no format is checked
	 * here. For example, fssj is stored exactly as given, and an empty string and null stay
	 * distinct values.
	 */
	private String nr;  //内容
	private String nrcd;
	private String fssj; //发送时间
	private String fsr; //发送者
	private String fsrid; //发送者id
	private String rylx; //人员类型
	private String jsr;//接收人
	private String xplj;
	private String xxlb;  //信息类别
	private String sfbr;
	private String sfbj;//是否编辑
	
	
	private String sfdxxx; //是否有短信消息
	



	public String getSfdxxx() {
		return sfdxxx;
	}

	

	public void setSfdxxx(String sfdxxx) {
		this.sfdxxx = sfdxxx;
	}
	
	public String getNr() {
		return nr;
	}


	public void setNr(String nr) {
		this.nr = nr;
	}

 
	public String getNrcd() {
		return nrcd;
	}



	public void setNrcd(String nrcd) {
		this.nrcd = nrcd;
	}



	public String getFssj() {
		return fssj;
	}



	public void setFssj(String fssj) {
		this.fssj = fssj;
	}



	public String getFsrid() {
		return fsrid;
	}



	public void setFsrid(String fsrid) {
		this.fsrid = fsrid;
	}



	public String getFsr() {
		return fsr;
	}



	public void setFsr(String fsr) {
		this.fsr = fsr;
	}



	public String getRylx() {
		return rylx;
	}



	public void setRylx(String rylx) {
		this.rylx = rylx;
	}



	public String getXplj() {
		return xplj;
	}



	public void setXplj(String xplj) {
		this.xplj = xplj;
	}



	public String getJsr() {
		return jsr;
	}



	public void setJsr(String jsr) {
		this.jsr = jsr;
	}



	public String getXxlb() {
		return xxlb;
	}



	public void setXxlb(String xxlb) {
		this.xxlb = xxlb;
	}



	public String getSfbr() {
		return sfbr;
	}



	public void setSfbr(String sfbr) {
		this.sfbr = sfbr;
	}



	public String getSfbj() {
		return sfbj;
	}



	public void setSfbj(String sfbj) {
		this.sfbj = sfbj;
	}


	
	
}
