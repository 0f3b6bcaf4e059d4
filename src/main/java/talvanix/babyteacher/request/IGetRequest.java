/*
 * Declares the request calls that GetRequestImp fulfils, one method per server action. Every
 * method returns void, so a caller gets nothing back from the call itself. Any result has to
 * arrive through whatever the implementation registers, as GetRequestImp does with its stored
 * context.
 */
package talvanix.babyteacher.request;

/**
 * Implementations must keep parameter order identical to these declarations, since nearly every
 * parameter is a String and a swap would still compile.
 */
public interface IGetRequest {

	public void p_UpdatePassword(String dwid, String userid, String oldpwd,
			String newpwd);

	public void p_UploadImg(String imgcontent, String menuid, String dwid,
			String userid, String atype, String recordid, String filename,
			String platform);

	/**
	 * Login takes account, password and OS version, with no unit id, unlike most calls below.
	 */
	public void p_Login(String account, String pwd, String osversion);

	public void p_Versioncheck(String atype, String versioncode);

	public void p_GetStudent(String dwid, String classid);

	/**
	 * pageindex is the only int here; the rest are String filters.
	 */
	public void p_GetJydtList(String dwid, String userid, String dtlx,
			String sfgr, int pageindex);

	public void p_DelJydt(String dwid, String userid, String xxid);

	public void p_AddViewGood(String dwid, String userid, String xxid,
			String cjrid, String stype);

	public void p_CommentJydt(String dwid, String userid, String content,
			String xxid);

	public void p_ForbidJydt(String dwid, String userid, String xxid,
			String sfpb);

	public void p_SendJydt(String dwid, String userid, String nr,
			String dtlx, String sfyndt);

	public void p_SendDynamicMsgAttach(String dwid, String userid, String xxid,
			String content, String type, String length, String filename);

	public void p_GetZjlxr(String dwid, String userid);

	public void p_DelLxr(String dwid, String userid, String lxrid);

	public void p_GetMsg(String dwid, String userid, String classid,
			int pageindex);

	public void p_GetNewMsg(String dwid, String userid);

	public void p_SendMsg(String dwid, String userid, String title,
			String content, String receiveid, String sendmsg);

	public void p_SendGroupMsg(String dwid, String userid, String title,
			String content, String rschool, String rclass, String sendmsg);

	public void p_SendMsgAttach(String dwid, String userid, String xxid,
			String content, String type, String length, String filename);

	public void p_GetHdxx(String dwid, String userid, String xsid,
			int pageindex);

	public void p_SendHdxx(String dwid, String userid, String fsrid,
			String fsr, String nr, String contentlength, String jsrid,
			String jsr, String xxlb, String hdlb, String filename);

	public void p_GetTxl(String dwid, String userid);

	public void p_GetXsxxxx(String dwid, String xsid);

	/**
	 * The longest signature, with thirteen Strings.
	 */
	public void p_UpdateStudentInfo(String dwid, String userid, String stuid,
			String username, String usersex, String birthday,
			String mobilephone, String fphone, String mphone, String fbirth,
			String mbirth, String frozen, String onlinevideo);

	public void p_GetStudentRateList(String dwid, String xsid, String weekid);

	public void p_SendStudentRate(String dwid, String userid, String classid,
			String weekid, String comment, String rate, String stuid,
			String express);

	public void p_GetRateTemplateList(String dwid, String userid);

	/**
	 * userid precedes dwid in this signature, reversed from most others.
	 */
	public void p_SaveTemplate(String userid, String dwid, String mblx,
			String mbmc, String nr);

	public void p_ResetPassword(String dwid, String userid, String xsid);

	public void p_UpdateUserinfo(String dwid, String userid, String usersex,
			String username, String birthday, String phone);

	public void p_GetAlbumlist(String dwid, String userid, String classid,
			int pageindex);

	public void p_GetPhotolist(String dwid, String userid, String xcid,
			int pageindex);

	public void p_AddAlbum(String dwid, String userid, String classid,
			String title, String content);

	public void p_DeletePhoto(String dwid, String userid, String pid);

	public void p_IssueFeed(String menuid, String dwid, String userid,
			String recordid, String stype, String content);

	/**
	 * Same parameter list as p_UploadImg.
	 */
	public void p_AddPhoto(String imgcontent, String menuid, String dwid,
			String userid, String atype, String recordid, String filename,
			String platform);

	public void p_GetMyAlbumList(String dwid, String userid);

	public void p_GetMyAlbumListEx(String dwid, String userid, int pageindex);

	public void p_DelXc(String dwid, String userid,  String xcid);

	public void p_GetVideolist(String dwid, String classid, int pageindex);

	public void p_DeleteVideo(String dwid, String userid, String lxid);

	public void p_DeleteLocalVideo(String dwid, String userid, String jlbm);

	public void p_GetDayCookbook(String dwid, String sdate);

	public void p_AddCookBook(String dwid, String psrid, String sdate,
			String content);

	/**
	 * userid again precedes dwid.
	 */
	public void p_DelCookBook(String userid, String dwid, String jlid);

	/**
	 * Both paging values are ints.
	 */
	public void p_GetResouce(String stype, int pageindex, int pagecount);

	public void p_PlayResource(String resid, String userid);

}
