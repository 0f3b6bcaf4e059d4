/*
 * Plain bean for one video-list entry that can describe either a server video or a local file not
 * yet uploaded; the boolean localsign tells the two apart, and every other field is a string.
 */
package talvanix.babyteacher.dto;

public class VideoInfoDTO {  //视频信息；localsign为true时是本地未上传的视频
	private String vid;           //视频id
	private String title;         //标题
	private String cover;         //封面
	/**
	 * Kept apart from filename and vid; nothing here derives one from another, so each must be set
	 * when the bean is filled.
	 */
	private String filepath;      //视频地址
	private String filename;      //文件名
	private String owner;         //上传人
	private String ownerid;       //上传人id
	private String uptime;        //上传时间
	private String ifview;        //是否浏览过
	private String ifgood;        //是否赞过
	/**
	 * Defaults to false, so a bean made by the no-argument constructor counts as a server video
	 * until setLocalsign(true) is called.
	 */
	private boolean localsign;    //是否本地视频
	/**
	 * Upload state stored as free text, with no check against localsign.
	 */
	private String dealVideoSign; //上传状态

	public VideoInfoDTO() {
		super();
	}
	public String getVid() {
		return vid;
	}
	public void setVid(String vid) {
		this.vid = vid;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getCover() {
		return cover;
	}
	public void setCover(String cover) {
		this.cover = cover;
	}
	public String getFilepath() {
		return filepath;
	}
	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}
	public void setFilename(String filename) {
		this.filename = filename;
	}
	public String getOwner() {
		return owner;
	}
	public void setOwner(String owner) {
		this.owner = owner;
	}
	public String getOwnerid() {
		return ownerid;
	}
	public void setOwnerid(String ownerid) {
		this.ownerid = ownerid;
	}
	public String getUptime() {
		return uptime;
	}
	public void setUptime(String uptime) {
		this.uptime = uptime;
	}
	public void setIfview(String ifview) {
		this.ifview = ifview;
	}
	public void setIfgood(String ifgood) {
		this.ifgood = ifgood;
	}
	public boolean isLocalsign() {
		return localsign;
	}
	public void setLocalsign(boolean localsign) {
		this.localsign = localsign;
	}
	public void setDealVideoSign(String dealVideoSign) {
		this.dealVideoSign = dealVideoSign;
	}
}
