/*
 * Carries one entry as a Serializable bean: String fields, three int counters and three lists of
 * nested objects. Every accessor reads or writes its field directly. The lists are stored and
 * returned by reference, so a caller that edits a returned list edits this object's content.
 * Fields start as null, or 0 for the counters, until a setter runs.
 */
package talvanix.babyteacher.dto;

import java.io.Serializable;
import java.util.List;

public class JydtInfoDTO implements Serializable {
	/**
	 * Fixed at 1L, so serialized instances stay readable only while this value is unchanged.
	 * Changing it makes existing serialized instances fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L; 
	private String fsr; //发布人
	private String xxid; //ID
	private String nr; //发布内容
	private String cjsj;  //创建时间
	private String fssj; //发送时间
	private String dtlx; //动态类型
	private String fsrlx; //发布人类型
	private String fsrid; //发布人ID
	private String xplj;  //发布人头像路径
	/**
	 * The three counters are plain ints with no bounds check, so negative values are accepted. An
	 * unset counter reads 0, which looks the same as a real count of zero.
	 */
	private int llcs;  //浏览次数
	private int zcs;   //点赞数
	private int plcs;   //评论数
	private String sfzang;   //是否赞
	private String sfll;   //是否浏览
	private String sfpb;
	/**
	 * Serializing this object also serializes each list and every element in it. It succeeds only
	 * if the list implementation and the element types are Serializable; a null list is written as
	 * null.
	 */
	private List<PlInfoDTO> pllist;  //评论数据
	private List<FjInfoDTO> voicelist;  //语音
	private List<FjInfoDTO> piclist;  //照片
	
	
	public String getSfll() {
		return sfll;
	}
	public void setSfll(String sfll) {
		this.sfll = sfll;
	}
	public String getSfzang() {
		return sfzang;
	}
	public void setSfzang(String sfzang) {
		this.sfzang = sfzang;
	}
	public String getFsr() {
		return fsr;
	}
	public void setFsr(String fsr) {
		this.fsr = fsr;
	}
	
	public String getXplj() {
		return xplj;
	}
	public void setXplj(String xplj) {
		this.xplj = xplj;
	}
	public String getFsrid() {
		return fsrid;
	}
	public void setFsrid(String fsrid) {
		this.fsrid = fsrid;
	}
	public String getFsrlx() {
		return fsrlx;
	}
	public void setFsrlx(String fsrlx) {
		this.fsrlx = fsrlx;
	}
	public String getFssj() {
		return fssj;
	}
	public void setFssj(String fssj) {
		this.fssj = fssj;
	}
	public String getCjsj() {
		return cjsj;
	}
	public void setCjsj(String cjsj) {
		this.cjsj = cjsj;
	}
	public String getNr() {
		return nr;
	}
	public void setNr(String nr) {
		this.nr = nr;
	}
	public String getXxid() {
		return xxid;
	}
	public void setXxid(String xxid) {
		this.xxid = xxid;
	}
	public String getDtlx() {
		return dtlx;
	}
	public void setDtlx(String dtlx) {
		this.dtlx = dtlx;
	}
	public int getLlcs() {
		return llcs;
	}
	public void setLlcs(int llcs) {
		this.llcs = llcs;
	}
	public int getZcs() {
		return zcs;
	}
	public void setZcs(int zcs) {
		this.zcs = zcs;
	}
	public int getPlcs() {
		return plcs;
	}
	public void setPlcs(int plcs) {
		this.plcs = plcs;
	}
	
	public String getSfpb() {
		return sfpb;
	}
	public void setSfpb(String sfpb) {
		this.sfpb = sfpb;
	}
	public List<PlInfoDTO> getPllist() {
		return pllist;
	}
	public void setPllist(List<PlInfoDTO> pllist) {
		this.pllist = pllist;
	}
	public List<FjInfoDTO> getVoicelist() {
		return voicelist;
	}
	public void setVoicelist(List<FjInfoDTO> voicelist) {
		this.voicelist = voicelist;
	}
	public List<FjInfoDTO> getPiclist() {
		return piclist;
	}
	public void setPiclist(List<FjInfoDTO> piclist) {
		this.piclist = piclist;
	}
	 
}
