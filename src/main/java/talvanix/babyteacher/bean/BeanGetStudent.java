/*
 * Holds dwid and classid as public Strings with getters and setters.
 */
package talvanix.babyteacher.bean;

public class BeanGetStudent  extends Bean{

	public String dwid;
	public String classid;
	
	public BeanGetStudent(String dwid, String classid) {
		super();
		this.dwid = dwid;
		this.classid = classid;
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
	
}
