/*
 * Holds dwid, psrid, sdate and content as public Strings, so the getters, the setters and direct
 * field access all read and write the same values.
 */
package talvanix.babyteacher.bean;

public class BeanAddCookBook extends Bean {

	public String dwid;
	public String psrid;
	public String sdate;
	public String content;

	/**
	 * All four arguments are Strings, so swapped arguments compile silently; keep this order.
	 */
	public BeanAddCookBook(String dwid, String psrid, String sdate,
			String content) {
		super();
		this.dwid = dwid;
		this.psrid = psrid;
		this.sdate = sdate;
		this.content = content;
	}
	public String getDwid() {
		return dwid;
	}

	public void setDwid(String dwid) {
		this.dwid = dwid;
	}

	public String getPsrid() {
		return psrid;
	}

	public void setPsrid(String psrid) {
		this.psrid = psrid;
	}

	public String getSdate() {
		return sdate;
	}

	public void setSdate(String sdate) {
		this.sdate = sdate;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
