/*
 * Holds one album's data: ids, title, creator, cover, class, counters, flags for the current user,
 * and its comment list. Serializable, so an instance can go into an Intent or Bundle. Serializing
 * also writes pllist, so that list and its elements must be serializable for it to succeed. Some
 * fields, such as cpic, classid, classname and feedback, have setters but no getters here.
 */
package talvanix.babyteacher.dto;

import java.io.Serializable;
import java.util.List;

public class AlbumInfoDTO implements Serializable {  //相册信息
	/**
	 * A fixed version id; changing the fields without changing it keeps old serialized data
	 * readable, and missing fields come back as defaults.
	 */
	private static final long serialVersionUID = 1L;
	private String aid;             //相册id
	private String title;           //相册标题
	private String ctime;           //创建时间
	private String cuser;           //创建人
	private String cuserid;         //创建人id
	private String cpic;            //创建人头像
	private String cover;           //封面
	private String atype;           //相册类型
	private String classid;         //班级id
	private String classname;       //班级名称
	/**
	 * The counters are ints and start at 0 when unset, while the "has viewed" and "has liked"
	 * flags are strings.
	 */
	private int view;               //浏览数
	private int good;               //赞数
	private int feedback;           //评论数
	private String ifview;          //是否浏览过
	private String ifgood;          //是否赞过
	/**
	 * Null until set; callers reading it should expect null.
	 */
	private List<PlInfoDTO> pllist; //评论数据

	public AlbumInfoDTO() {
		super();
	}
	public String getAid() {
		return aid;
	}
	public void setAid(String aid) {
		this.aid = aid;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getCtime() {
		return ctime;
	}
	public void setCtime(String ctime) {
		this.ctime = ctime;
	}
	public String getCuser() {
		return cuser;
	}
	public void setCuser(String cuser) {
		this.cuser = cuser;
	}
	public String getCuserid() {
		return cuserid;
	}
	public void setCuserid(String cuserid) {
		this.cuserid = cuserid;
	}
	public void setCpic(String cpic) {
		this.cpic = cpic;
	}
	public String getCover() {
		return cover;
	}
	public void setCover(String cover) {
		this.cover = cover;
	}
	public String getAtype() {
		return atype;
	}
	public void setAtype(String atype) {
		this.atype = atype;
	}
	public void setClassid(String classid) {
		this.classid = classid;
	}
	public void setClassname(String classname) {
		this.classname = classname;
	}
	public int getView() {
		return view;
	}
	public void setView(int view) {
		this.view = view;
	}
	public int getGood() {
		return good;
	}
	public void setGood(int good) {
		this.good = good;
	}
	public void setFeedback(int feedback) {
		this.feedback = feedback;
	}
	public String getIfview() {
		return ifview;
	}
	public void setIfview(String ifview) {
		this.ifview = ifview;
	}
	public String getIfgood() {
		return ifgood;
	}
	public void setIfgood(String ifgood) {
		this.ifgood = ifgood;
	}
	public List<PlInfoDTO> getPllist() {
		return pllist;
	}
	public void setPllist(List<PlInfoDTO> pllist) {
		this.pllist = pllist;
	}
}
