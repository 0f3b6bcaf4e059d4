/*
 * Turns each client operation into a bean and hands it to one shared DataSources instance. Every
 * method follows the same pattern. It first passes the context stored at construction to
 * setGetDataSourceListener. It then builds the matching bean from its arguments in the order
 * received and stamps the bean with an action string through setAction. Finally it passes the bean
 * and that same string to getdata. The action string is what names the operation, and it often
 * differs from the Java method name. Nothing is returned from any call.
 */
package talvanix.babyteacher.request;

import talvanix.babyteacher.bean.Bean;
import talvanix.babyteacher.bean.BeanAddAlbum;
import talvanix.babyteacher.bean.BeanAddCookBook;
import talvanix.babyteacher.bean.BeanAddPhoto;
import talvanix.babyteacher.bean.BeanAddViewGood;
import talvanix.babyteacher.bean.BeanCommentJydt;
import talvanix.babyteacher.bean.BeanDelCookBook;
import talvanix.babyteacher.bean.BeanDelJydt;
import talvanix.babyteacher.bean.BeanDelLxr;
import talvanix.babyteacher.bean.BeanDelXc;
import talvanix.babyteacher.bean.BeanDeleteLocalVideo;
import talvanix.babyteacher.bean.BeanDeletePhoto;
import talvanix.babyteacher.bean.BeanDeleteVideo;
import talvanix.babyteacher.bean.BeanForbidJydt;
import talvanix.babyteacher.bean.BeanGetAlbumlist;
import talvanix.babyteacher.bean.BeanGetDayCookbook;
import talvanix.babyteacher.bean.BeanGetHdxx;
import talvanix.babyteacher.bean.BeanGetJydt;
import talvanix.babyteacher.bean.BeanGetMsg;
import talvanix.babyteacher.bean.BeanGetMyAlbumList;
import talvanix.babyteacher.bean.BeanGetMyAlbumListEx;
import talvanix.babyteacher.bean.BeanGetNewMsg;
import talvanix.babyteacher.bean.BeanGetPhotolist;
import talvanix.babyteacher.bean.BeanGetRateTemplateList;
import talvanix.babyteacher.bean.BeanGetResouce;
import talvanix.babyteacher.bean.BeanGetStudent;
import talvanix.babyteacher.bean.BeanGetStudentRateList;
import talvanix.babyteacher.bean.BeanGetTxl;
import talvanix.babyteacher.bean.BeanGetVideolist;
import talvanix.babyteacher.bean.BeanGetXsxxxx;
import talvanix.babyteacher.bean.BeanGetZjlxr;
import talvanix.babyteacher.bean.BeanIssueFeed;
import talvanix.babyteacher.bean.BeanPLogin;
import talvanix.babyteacher.bean.BeanPlayResource;
import talvanix.babyteacher.bean.BeanResetPassword;
import talvanix.babyteacher.bean.BeanSaveTemplate;
import talvanix.babyteacher.bean.BeanSendDynamicMsgAttach;
import talvanix.babyteacher.bean.BeanSendGroupMsg;
import talvanix.babyteacher.bean.BeanSendHdxx;
import talvanix.babyteacher.bean.BeanSendJydt;
import talvanix.babyteacher.bean.BeanSendMsg;
import talvanix.babyteacher.bean.BeanSendMsgAttach;
import talvanix.babyteacher.bean.BeanSendStudentRate;
import talvanix.babyteacher.bean.BeanUpdatePassword;
import talvanix.babyteacher.bean.BeanUpdateStudentInfo;
import talvanix.babyteacher.bean.BeanUpdateUserinfo;
import talvanix.babyteacher.bean.BeanUploadImg;
import talvanix.babyteacher.bean.BeanVersioncheck;
import talvanix.babyteacher.net.DataSources;

public class GetRequestImp implements IGetRequest {

	/**
	 * Single DataSources created with the instance and shared by every request method, so all
	 * calls go through the same object and the same listener registration.
	 */
	DataSources<Bean> ds = new DataSources<Bean>();
	/**
	 * Held as a plain Object and passed unchanged to setGetDataSourceListener before each request;
	 * nothing here checks its type or whether it is null.
	 */
	Object context;

	/**
	 * Only stores the context; nothing is sent until one of the p_ methods is called.
	 */
	public GetRequestImp(Object mcontext) {
		this.context = mcontext;
	}

	@Override
	public void p_UpdatePassword(String dwid, String userid, String oldpwd,
			String newpwd) {
		// Done first in every method, before the bean is built, so getdata always runs after the
		// stored context has been registered; a new method added to this class should keep the
		// same order.
		ds.setGetDataSourceListener(context);
		BeanUpdatePassword beanUpdatePassword = new BeanUpdatePassword(dwid,
				userid, oldpwd, newpwd);
		// The action is written twice, once on the bean and once as the second argument to
		// getdata; renaming an action means changing both strings, as UpdatePassword appears in
		// both places here.
		beanUpdatePassword.setAction("UpdatePassword");
		ds.getdata(beanUpdatePassword, "UpdatePassword");
	}

	@Override
	public void p_UploadImg(String imgcontent, String menuid, String dwid,
			String userid, String atype, String recordid, String filename,
			String platform) {
		ds.setGetDataSourceListener(context);
		BeanUploadImg beanPUploadImg = new BeanUploadImg(imgcontent, menuid,
				dwid, userid, atype, recordid, filename, platform);
		// Uses the p_ prefixed action name, as do p_Login, p_Versioncheck, p_IssueFeed,
		// p_GetResouce, p_PlayResource, p_GetMyAlbumList and p_DeleteLocalVideo; the other methods
		// send names without the prefix, so the prefix on a Java method says nothing about the
		// action it sends.
		beanPUploadImg.setAction("p_UploadImg");
		ds.getdata(beanPUploadImg, "p_UploadImg");
	}

	@Override
	public void p_Login(String account, String pwd, String osversion) {
		ds.setGetDataSourceListener(context);
		BeanPLogin beanlogin = new BeanPLogin(account, pwd, osversion);
		beanlogin.setAction("p_Login");
		ds.getdata(beanlogin, "p_Login");
	}

	@Override
	public void p_Versioncheck(String atype, String versioncode) {
		ds.setGetDataSourceListener(context);
		BeanVersioncheck beanPVersioncheck = new BeanVersioncheck(atype, versioncode);
		beanPVersioncheck.setAction("p_Versioncheck");
		ds.getdata(beanPVersioncheck, "p_Versioncheck");
	}

	@Override
	public void p_GetStudent(String dwid, String classid) {
		ds.setGetDataSourceListener(context);
		BeanGetStudent beanPGetstudent = new BeanGetStudent(dwid, classid);
		// The Java method carries the p_ prefix but the action sent is plain GetStudent.
		beanPGetstudent.setAction("GetStudent");
		ds.getdata(beanPGetstudent, "GetStudent");
	}

	@Override
	public void p_GetJydtList(String dwid, String userid, String dtlx,
			String sfgr, int pageindex) {
		ds.setGetDataSourceListener(context);
		// pageindex stays an int inside the bean, while the string filters dtlx and sfgr are
		// passed through as given, with no check for null or empty values.
		BeanGetJydt beanPGetJydt = new BeanGetJydt(dwid, userid, dtlx, sfgr,
				pageindex);
		beanPGetJydt.setAction("GetJydt");
		ds.getdata(beanPGetJydt, "GetJydt");
	}

	@Override
	public void p_DelJydt(String dwid, String userid, String xxid) {
		ds.setGetDataSourceListener(context);
		BeanDelJydt beanPDelJydt = new BeanDelJydt(dwid, userid, xxid);
		beanPDelJydt.setAction("DelJydt");
		ds.getdata(beanPDelJydt, "DelJydt");
	}

	@Override
	public void p_AddViewGood(String dwid, String userid, String xxid,
			String cjrid, String stype) {
		ds.setGetDataSourceListener(context);
		BeanAddViewGood beanPAddViewGood = new BeanAddViewGood(dwid, userid,
				xxid, cjrid, stype);
		beanPAddViewGood.setAction("AddViewGood");
		// The action is AddViewGood for every value of stype; stype travels inside the bean rather
		// than selecting a different action.
		ds.getdata(beanPAddViewGood, "AddViewGood");
	}

	@Override
	public void p_CommentJydt(String dwid, String userid, String content,
			String xxid) {
		ds.setGetDataSourceListener(context);
		BeanCommentJydt beanPCommentJydt = new BeanCommentJydt(dwid, userid, content,
				xxid);
		beanPCommentJydt.setAction("CommentJydt");
		// content is passed to the bean without trimming or length checks.
		ds.getdata(beanPCommentJydt, "CommentJydt");

	}

	@Override
	public void p_ForbidJydt(String dwid, String userid, String xxid,
			String sfpb) {
		ds.setGetDataSourceListener(context);
		BeanForbidJydt beanPForbidJydt = new BeanForbidJydt(dwid, userid, xxid,
				sfpb);
		beanPForbidJydt.setAction("ForbidJydt");
		// Whatever value sfpb holds goes into the same ForbidJydt request.
		ds.getdata(beanPForbidJydt, "ForbidJydt");
	}

	@Override
	public void p_SendJydt(String dwid, String userid, String nr,
			String dtlx, String sfyndt) {
		ds.setGetDataSourceListener(context);
		BeanSendJydt beanPSendJydt = new BeanSendJydt(dwid, userid, nr, dtlx,
				sfyndt);
		beanPSendJydt.setAction("SendJydt");
		ds.getdata(beanPSendJydt, "SendJydt");
	}

	@Override
	public void p_SendDynamicMsgAttach(String dwid, String userid, String xxid,
			String content, String type, String length, String filename) {
		ds.setGetDataSourceListener(context);
		BeanSendDynamicMsgAttach beanPSendDynamicMsgAttach = new BeanSendDynamicMsgAttach(
				dwid, userid, xxid, content, type, length, filename);
		beanPSendDynamicMsgAttach.setAction("SendDynamicMsgAttach ");
		ds.getdata(beanPSendDynamicMsgAttach, "SendDynamicMsgAttach ");

	}

	@Override
	public void p_GetZjlxr(String dwid, String userid) {
		ds.setGetDataSourceListener(context);
		BeanGetZjlxr beanPGetZjlxr = new BeanGetZjlxr(dwid, userid);
		// Takes only the unit and user ids; the action name GetZjlxr matches the bean name.
		beanPGetZjlxr.setAction("GetZjlxr");
		ds.getdata(beanPGetZjlxr, "GetZjlxr");

	}

	@Override
	public void p_DelLxr(String dwid, String userid, String lxrid) {
		ds.setGetDataSourceListener(context);
		BeanDelLxr beanPDelLxr = new BeanDelLxr(dwid, userid, lxrid);
		beanPDelLxr.setAction("DelLxr");
		ds.getdata(beanPDelLxr, "DelLxr");
	}

	@Override
	public void p_GetMsg(String dwid, String userid, String classid,
			int pageindex) {
		ds.setGetDataSourceListener(context);
		// pageindex is an int passed straight to the bean; no lower bound is checked here, so zero
		// or negative values reach the bean as given.
		BeanGetMsg beanPGetMsg = new BeanGetMsg(dwid, userid, classid, pageindex);
		beanPGetMsg.setAction("GetMsg");
		ds.getdata(beanPGetMsg, "GetMsg");
	}

	@Override
	public void p_GetNewMsg(String dwid, String userid) {
		ds.setGetDataSourceListener(context);
		BeanGetNewMsg beanPGetNewMsg = new BeanGetNewMsg(dwid, userid);
		// The action is GetNewXx, not GetNewMsg; the method, bean and action names do not line up,
		// so search by the action string when tracing this call.
		beanPGetNewMsg.setAction("GetNewXx");
		ds.getdata(beanPGetNewMsg, "GetNewXx");
	}

	@Override
	public void p_SendMsg(String dwid, String userid, String title,
			String content, String receiveid, String sendmsg) {
		ds.setGetDataSourceListener(context);
		BeanSendMsg beanPSendMsg = new BeanSendMsg(dwid, userid, title,
				content, receiveid, sendmsg);
		beanPSendMsg.setAction("SendMsg");
		ds.getdata(beanPSendMsg, "SendMsg");
	}

	@Override
	public void p_SendGroupMsg(String dwid, String userid, String title,
			String content, String rschool, String rclass, String sendmsg) {
		ds.setGetDataSourceListener(context);
		// Differs from p_SendMsg by taking rschool and rclass instead of a single receiveid, and
		// by sending the SendGroupMsg action.
		BeanSendGroupMsg beanPSendGroupMsg = new BeanSendGroupMsg(dwid, userid,
				title, content, rschool, rclass, sendmsg);
		beanPSendGroupMsg.setAction("SendGroupMsg");
		ds.getdata(beanPSendGroupMsg, "SendGroupMsg");
	}

	@Override
	public void p_SendMsgAttach(String dwid, String userid, String xxid,
			String content, String type, String length, String filename) {
		ds.setGetDataSourceListener(context);
		BeanSendMsgAttach beanPSendMsgAttach = new BeanSendMsgAttach(dwid,
				userid, xxid, content, type, length, filename);
		beanPSendMsgAttach.setAction("SendMsgAttach ");
		ds.getdata(beanPSendMsgAttach, "SendMsgAttach ");

	}

	@Override
	public void p_GetHdxx(String dwid, String userid, String xsid, int pageindex) {
		ds.setGetDataSourceListener(context);
		// Like the other paged lists, the int page index is handed on unchanged.
		BeanGetHdxx beanPGetHdxx = new BeanGetHdxx(dwid, userid, xsid,
				pageindex);
		beanPGetHdxx.setAction("GetHdxx");
		ds.getdata(beanPGetHdxx, "GetHdxx");

	}

	@Override
	public void p_SendHdxx(String dwid, String userid, String fsrid,
			String fsr, String nr, String contentlength, String jsrid,
			String jsr, String xxlb, String hdlb, String filename) {
		ds.setGetDataSourceListener(context);
		// Eleven String arguments are passed positionally; because all share one type, swapping
		// two of them would compile, so the order must match the bean constructor exactly.
		BeanSendHdxx beanPSendHdxx = new BeanSendHdxx(dwid, userid, fsrid, fsr,
				nr, contentlength, jsrid, jsr, xxlb, hdlb, filename);
		beanPSendHdxx.setAction("SendHdxx");
		ds.getdata(beanPSendHdxx, "SendHdxx");

	}

	@Override
	public void p_GetTxl(String dwid, String userid) {
		ds.setGetDataSourceListener(context);
		BeanGetTxl beanPGetTxl = new BeanGetTxl(dwid, userid);
		beanPGetTxl.setAction("GetTxl");
		ds.getdata(beanPGetTxl, "GetTxl");

	}

	@Override
	public void p_GetXsxxxx(String dwid, String xsid) {
		ds.setGetDataSourceListener(context);
		// The second argument here is xsid rather than userid, unlike most methods in this class.
		BeanGetXsxxxx beanPGetXsxxxx = new BeanGetXsxxxx(dwid, xsid);
		beanPGetXsxxxx.setAction("GetXsxxxx");
		ds.getdata(beanPGetXsxxxx, "GetXsxxxx");

	}

	@Override
	public void p_UpdateStudentInfo(String dwid, String userid, String stuid,
			String username, String usersex, String birthday,
			String mobilephone, String fphone, String mphone, String fbirth,
			String mbirth, String frozen, String onlinevideo) {
		ds.setGetDataSourceListener(context);
		// Thirteen String arguments are passed positionally in the same order as the method
		// signature; when adding a field, keep the call, the interface and the constructor in
		// step, since the compiler cannot catch a misordered String.
		BeanUpdateStudentInfo beanPUpdateStudentInfo = new BeanUpdateStudentInfo(
				dwid, userid, stuid, username, usersex, birthday, mobilephone,
				fphone, mphone, fbirth, mbirth, frozen, onlinevideo);
		beanPUpdateStudentInfo.setAction("UpdateStudentInfo");
		ds.getdata(beanPUpdateStudentInfo, "UpdateStudentInfo");
	}

	@Override
	public void p_GetStudentRateList(String dwid, String xsid, String weekid) {
		ds.setGetDataSourceListener(context);
		BeanGetStudentRateList beanPGetStudentRateByWeekId = new BeanGetStudentRateList(
				dwid, xsid, weekid);
		// The action is GetStudentRateByWeekId even though the method and bean names say RateList;
		// weekid is the third constructor argument.
		beanPGetStudentRateByWeekId.setAction("GetStudentRateByWeekId");
		ds.getdata(beanPGetStudentRateByWeekId, "GetStudentRateByWeekId");

	}

	@Override
	public void p_SendStudentRate(String dwid, String userid, String classid,
			String weekid, String comment, String rate, String stuid,
			String express) {
		ds.setGetDataSourceListener(context);
		// The int-looking values such as rate and weekid are still Strings here and reach the bean
		// unconverted.
		BeanSendStudentRate beanPSendStudentRate = new BeanSendStudentRate(
				dwid, userid, classid, weekid, comment, rate, stuid, express);
		beanPSendStudentRate.setAction("SendStudentRate");
		ds.getdata(beanPSendStudentRate, "SendStudentRate");

	}

	@Override
	public void p_GetRateTemplateList(String dwid, String userid) {
		ds.setGetDataSourceListener(context);
		BeanGetRateTemplateList beanPGetTemplateList = new BeanGetRateTemplateList(
				dwid, userid);
		beanPGetTemplateList.setAction("GetRateTemplateList");
		ds.getdata(beanPGetTemplateList, "GetRateTemplateList");

	}

	@Override
	public void p_SaveTemplate(String userid, String dwid, String mblx,
			String mbmc, String nr) {
		ds.setGetDataSourceListener(context);
		// Argument order is userid then dwid here, the reverse of most methods; the bean
		// constructor receives them in that same order.
		BeanSaveTemplate beanPSaveTemplate = new BeanSaveTemplate(userid, dwid,
				mblx, mbmc, nr);
		beanPSaveTemplate.setAction("SaveTemplate");
		ds.getdata(beanPSaveTemplate, "SaveTemplate");

	}

	@Override
	public void p_ResetPassword(String dwid, String userid, String xsid) {
		ds.setGetDataSourceListener(context);
		BeanResetPassword beanPResetPassword = new BeanResetPassword(dwid,
				userid, xsid);
		// xsid is the third argument; the action ResetPassword is distinct from UpdatePassword
		// used above.
		beanPResetPassword.setAction("ResetPassword");
		ds.getdata(beanPResetPassword, "ResetPassword");
	}

	@Override
	public void p_UpdateUserinfo(String dwid, String userid, String usersex,
			String username, String birthday, String phone) {
		ds.setGetDataSourceListener(context);
		BeanUpdateUserinfo beanPUpdateUserinfo = new BeanUpdateUserinfo(dwid,
				userid, usersex, username, birthday, phone);
		beanPUpdateUserinfo.setAction("UpdateUserinfo");
		ds.getdata(beanPUpdateUserinfo, "UpdateUserinfo");
	}

	@Override
	public void p_GetAlbumlist(String dwid, String userid, String classid,
			int pageindex) {
		ds.setGetDataSourceListener(context);
		BeanGetAlbumlist beanPGetAlbuminfo = new BeanGetAlbumlist(dwid, userid,
				classid, pageindex);
		// The action GetAlbumlist keeps the lower-case l of the bean name; action strings are
		// case-sensitive text, so copy them exactly.
		beanPGetAlbuminfo.setAction("GetAlbumlist");
		ds.getdata(beanPGetAlbuminfo, "GetAlbumlist");
	}

	@Override
	public void p_GetPhotolist(String dwid, String userid, String xcid,
			int pageindex) {
		ds.setGetDataSourceListener(context);
		BeanGetPhotolist beanPGetPhoto = new BeanGetPhotolist(dwid, userid,
				xcid, pageindex);
		// The action is GetPhoto rather than GetPhotolist.
		beanPGetPhoto.setAction("GetPhoto");
		ds.getdata(beanPGetPhoto, "GetPhoto");
	}

	@Override
	public void p_AddAlbum(String dwid, String userid, String classid,
			String title, String content) {
		ds.setGetDataSourceListener(context);
		BeanAddAlbum beanPAddAlbum = new BeanAddAlbum(dwid, userid, classid,
				title, content);
		beanPAddAlbum.setAction("AddAlbum");
		ds.getdata(beanPAddAlbum, "AddAlbum");
	}

	@Override
	public void p_DeletePhoto(String dwid, String userid, String pid) {
		ds.setGetDataSourceListener(context);
		BeanDeletePhoto beanPDeletePhoto = new BeanDeletePhoto(dwid, userid,
				pid);
		beanPDeletePhoto.setAction("DeletePhoto");
		ds.getdata(beanPDeletePhoto, "DeletePhoto");
	}

	@Override
	public void p_IssueFeed(String menuid, String dwid, String userid,
			String recordid, String stype, String content) {
		ds.setGetDataSourceListener(context);
		// menuid comes first here, before dwid, matching the bean constructor order.
		BeanIssueFeed beanPIssueFeed = new BeanIssueFeed(menuid, dwid, userid,
				recordid, stype, content);
		beanPIssueFeed.setAction("p_IssueFeed");
		ds.getdata(beanPIssueFeed, "p_IssueFeed");
	}

	@Override
	public void p_AddPhoto(String imgcontent, String menuid, String dwid,
			String userid, String atype, String recordid, String filename,
			String platform) {
		ds.setGetDataSourceListener(context);
		// Takes the same eight parameters in the same order as p_UploadImg but builds BeanAddPhoto
		// and sends AddPhoto instead of p_UploadImg.
		BeanAddPhoto beanPAddPhoto = new BeanAddPhoto(imgcontent, menuid,
				dwid, userid, atype, recordid, filename, platform);
		beanPAddPhoto.setAction("AddPhoto");
		ds.getdata(beanPAddPhoto, "AddPhoto");
	}

	@Override
	public void p_GetMyAlbumList(String dwid, String userid) {
		ds.setGetDataSourceListener(context);
		BeanGetMyAlbumList beanPGetMyAlbuminfo = new BeanGetMyAlbumList(dwid,
				userid);
		// Sends p_GetMyAlbuminfo with no page index, while p_GetMyAlbumListEx below sends
		// GetMyAlbuminfo with one; the two action strings differ only by the p_ prefix.
		beanPGetMyAlbuminfo.setAction("p_GetMyAlbuminfo");
		ds.getdata(beanPGetMyAlbuminfo, "p_GetMyAlbuminfo");
	}

	@Override
	public void p_GetMyAlbumListEx(String dwid, String userid, int pageindex) {
		ds.setGetDataSourceListener(context);
		BeanGetMyAlbumListEx beanPGetMyAlbuminfo = new BeanGetMyAlbumListEx(dwid,
				userid, pageindex);
		beanPGetMyAlbuminfo.setAction("GetMyAlbuminfo");
		// The variable name is reused from p_GetMyAlbumList, but this bean also carries pageindex.
		ds.getdata(beanPGetMyAlbuminfo, "GetMyAlbuminfo");
	}

	@Override
	public void p_DelXc(String dwid, String userid, String xcid) {
		ds.setGetDataSourceListener(context);
		BeanDelXc beanPDelXc = new BeanDelXc(dwid, userid, xcid);
		beanPDelXc.setAction("DelXc");
		ds.getdata(beanPDelXc, "DelXc");

	}

	@Override
	public void p_GetVideolist(String dwid, String classid, int pageindex) {
		ds.setGetDataSourceListener(context);
		// Unlike the other list calls, no userid is passed; only dwid, classid and the page index
		// go into the bean.
		BeanGetVideolist beanPGetVideoFile = new BeanGetVideolist(dwid,
				classid, pageindex);
		beanPGetVideoFile.setAction("GetVideolist");
		ds.getdata(beanPGetVideoFile, "GetVideolist");
	}

	@Override
	public void p_DeleteVideo(String dwid, String userid, String lxid) {
		ds.setGetDataSourceListener(context);
		BeanDeleteVideo beanPDeleteVideo = new BeanDeleteVideo(dwid, userid,
				lxid);
		beanPDeleteVideo.setAction("DeleteVideo");
		ds.getdata(beanPDeleteVideo, "DeleteVideo");
	}

	@Override
	public void p_DeleteLocalVideo(String dwid, String userid, String jlbm) {
		ds.setGetDataSourceListener(context);
		BeanDeleteLocalVideo beanPDeleteLocalVideo = new BeanDeleteLocalVideo(dwid,
				userid, jlbm);
		// The action is p_DelFile, not a video-specific name, although the bean is
		// BeanDeleteLocalVideo.
		beanPDeleteLocalVideo.setAction("p_DelFile");
		ds.getdata(beanPDeleteLocalVideo, "p_DelFile");
	}

	@Override
	public void p_GetDayCookbook(String dwid, String sdate) {
		ds.setGetDataSourceListener(context);
		BeanGetDayCookbook beanPGetDayCookbook = new BeanGetDayCookbook(dwid,
				sdate);
		// sdate is passed as a String with no format check here.
		beanPGetDayCookbook.setAction("GetDayCookbook");
		ds.getdata(beanPGetDayCookbook, "GetDayCookbook");
	}

	@Override
	public void p_AddCookBook(String dwid, String psrid, String sdate,
			String content) {
		ds.setGetDataSourceListener(context);
		BeanAddCookBook beanPAddCookBook = new BeanAddCookBook(dwid, psrid,
				sdate, content);
		beanPAddCookBook.setAction("AddCookBook");
		ds.getdata(beanPAddCookBook, "AddCookBook");
	}

	@Override
	public void p_DelCookBook(String userid, String dwid, String jlid) {
		ds.setGetDataSourceListener(context);
		// userid comes before dwid here, as in p_SaveTemplate.
		BeanDelCookBook beanPDelCookBook = new BeanDelCookBook(userid, dwid,
				jlid);
		beanPDelCookBook.setAction("DelCookBook");
		ds.getdata(beanPDelCookBook, "DelCookBook");
	}

	@Override
	public void p_GetResouce(String stype, int pageindex, int pagecount) {
		ds.setGetDataSourceListener(context);
		// Both pageindex and pagecount are ints passed without range checks, so zero or negative
		// values reach the bean as given; for example (stype, 1, 20) builds a bean for page 1 with
		// count 20.
		BeanGetResouce beanPGetResouce = new BeanGetResouce(stype, pageindex,
				pagecount);
		beanPGetResouce.setAction("p_GetResouce");
		ds.getdata(beanPGetResouce, "p_GetResouce");
	}

	@Override
	public void p_PlayResource(String resid, String userid) {
		ds.setGetDataSourceListener(context);
		// Takes resid before userid and sends the p_PlayResource action.
		BeanPlayResource beanPPlayResource = new BeanPlayResource(resid, userid);
		beanPPlayResource.setAction("p_PlayResource");
		ds.getdata(beanPPlayResource, "p_PlayResource");
	}

}
