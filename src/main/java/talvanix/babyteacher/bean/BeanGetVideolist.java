/*
 * Holds the three values of a video list request: a unit id, a class id and a page number. The
 * constructor sets all three together, and each is readable and writable both as a public field
 * and through its getter and setter.
 */
package talvanix.babyteacher.bean;

public class BeanGetVideolist extends Bean{
	

	/**
	 * dwid:单位id<br/>
	 * classid:老师所属班级ID<br/>
	 * pageindex:分页页码<br/>
	 */
	
	
	public String dwid;
	public String classid;
	
	
	/**
	 * pageindex is the only int field here; it is stored as given, so zero or negative page
	 * numbers pass through unchecked.
	 */
	public int pageindex;
	
	public BeanGetVideolist(String dwid, String classid,int pageindex) {
		super();
		this.dwid = dwid;
		this.classid = classid;
		
		this.pageindex = pageindex;
	}


	public String getDwid() {
		return dwid;
	}


	public void setDwid(String dwid) {
		this.dwid = dwid;
	}


	public String getClassid() {
		return classid;
	}


	public void setClassid(String classid) {
		this.classid = classid;
	}


	public int getPageindex() {
		return pageindex;
	}


	public void setPageindex(int pageindex) {
		this.pageindex = pageindex;
	}
	
	

}
