/*
 * Holds six String values, filled either all at once through the six-argument constructor or one
 * by one through setters after the no-arg constructor.
 */
package talvanix.babyteacher.dto;

public class LoginInfoSchoolinfoDTO {
	private String dwid;
	/**
	 * The field is named Dwmc with a capital D, while its accessors are getDwmc and setDwmc. Java
	 * names are case-sensitive, so the setter and constructor can write Dwmc = dwmc without this.
	 */
	private String Dwmc;
	private String fweek;
	private String lweek;
	private String cweek;
	private String cwindex;
	
	public String getDwid() {
		return dwid;
	}
	public void setDwid(String dwid) {
		this.dwid = dwid;
	}
	public String getDwmc() {
		return Dwmc;
	}
	public void setDwmc(String dwmc) {
		Dwmc = dwmc;
	}
	public String getFweek() {
		return fweek;
	}
	public void setFweek(String fweek) {
		this.fweek = fweek;
	}
	public String getLweek() {
		return lweek;
	}
	public void setLweek(String lweek) {
		this.lweek = lweek;
	}
	public String getCweek() {
		return cweek;
	}
	public void setCweek(String cweek) {
		this.cweek = cweek;
	}
	public String getCwindex() {
		return cwindex;
	}
	public void setCwindex(String cwindex) {
		this.cwindex = cwindex;
	}
	/**
	 * All six parameters are Strings, so passing them in the wrong order compiles and silently
	 * stores values in the wrong fields. The order is dwid, dwmc, fweek, lweek, cweek, cwindex.
	 */
	public LoginInfoSchoolinfoDTO(String dwid, String dwmc, String fweek,
			String lweek, String cweek, String cwindex) {
		super();
		this.dwid = dwid;
		Dwmc = dwmc;
		this.fweek = fweek;
		this.lweek = lweek;
		this.cweek = cweek;
		this.cwindex = cwindex;
	}
	public LoginInfoSchoolinfoDTO() {
		super();
	}
	
	
	
}
