package talvanix.babyteacher.dto;

import java.io.Serializable;

/**
 * Holds one class's id, name and type, plus the UI-only sel flag. AbstractTemplateActivity builds
 * these from the login "classinfo" and sets only id, name and type.
 */
public class ClassInfoDTO implements Serializable {  //班级信息
	private static final long serialVersionUID = 1L;
	private String classid;   //班级id
	private String classname; //班级名称
	private String classtype; //班级类型
	/**
	 * Defaults to false and is never set during parsing, so selection state lives only in UI code.
	 */
	private boolean sel;      //是否选中(界面用)

	public ClassInfoDTO() {
		super();
	}
	public String getClassid() {
		return classid;
	}
	public void setClassid(String classid) {
		this.classid = classid;
	}
	public String getClassname() {
		return classname;
	}
	public void setClassname(String classname) {
		this.classname = classname;
	}
	public void setClasstype(String classtype) {
		this.classtype = classtype;
	}
	public boolean isSel() {
		return sel;
	}
	public void setSel(boolean sel) {
		this.sel = sel;
	}
}
