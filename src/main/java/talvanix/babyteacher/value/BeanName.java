/*
 * Collects the fully qualified names of the bean classes in talvanix.babyteacher.bean as string
 * constants, grouped by feature: login and parent notes first, then campus messaging, resources,
 * rate comments, albums and video, and contact settings. Because they are plain strings, the
 * compiler does not check them against real classes, so renaming a bean class means editing its
 * string here by hand.
 */
package talvanix.babyteacher.value;

/**
 * Declared as an interface, so every field is implicitly public static final and any class that
 * implements it can use the names unqualified.
 */
public interface BeanName {

	String BEAN_LOGIN = "talvanix.babyteacher.bean.BeanPLogin";
	String BEAN_BABYNOTE = "talvanix.babyteacher.bean.BeanPGetClassNote";
	/**
	 * Constant names do not always echo their class: BEAN_DYNEWDATE names BeanPGetDynNewData and
	 * BEAN_WEEKFOOD names BeanGetDayCookbook, so trace a bean by its value, not by the constant
	 * name.
	 */
	String BEAN_DYNEWDATE = "talvanix.babyteacher.bean.BeanPGetDynNewData";
	String BEAN_WEEKFOOD = "talvanix.babyteacher.bean.BeanGetDayCookbook";
	String BEAN_MYNOTE = "talvanix.babyteacher.bean.BeanPGetMyNote";
	String BEAN_MANUALOFHOME = "talvanix.babyteacher.bean.BeanPGetStudentRateInfo";
	String BEAN_MANUALOFHOME_FEEDBACK = "talvanix.babyteacher.bean.BeanPStudentRateFeedback";
	String BEAN_BABYVIDEO = "talvanix.babyteacher.bean.BeanPFGetBabyVideoList";
	String BEAN_HAPPYPHOTO_ALBUM = "talvanix.babyteacher.bean.BeanGetAlbumlist";
	String BEAN_ALBUM_PHOTO = "talvanix.babyteacher.bean.BeanGetPhotolist";
	String BEAN_SAVENOTE = "talvanix.babyteacher.bean.BeanPSaveNote";
	String BEAN_RESETPASSWORD = "talvanix.babyteacher.bean.BeanResetPassword";
	String BEAN_UPDATE_PASSWORD = "talvanix.babyteacher.bean.BeanUpdatePassword";
	String BEAN_SAVESELFSETTING = "talvanix.babyteacher.bean.BeanUpdateUserinfo";
	String BEAN_RESNOTE = "talvanix.babyteacher.bean.BeanPlayResource";
	String BEAN_TEACHERNOTE = "talvanix.babyteacher.bean.BeanPGetEsseyNote";
	String BEAN_PICLIST = "talvanix.babyteacher.bean.BeanPGetArtwarePiclist";
	String BEAN_STUDENT = "talvanix.babyteacher.bean.BeanGetStudent";
	String BEAN_STUDENT_XXXX = "talvanix.babyteacher.bean.BeanGetXsxxxx";
	String BEAN_UPDATE = "talvanix.babyteacher.bean.BeanVersioncheck";
	String BEAN_STUDENTINFO_UPDATE = "talvanix.babyteacher.bean.BeanUpdateStudentInfo";

	// 校园
	String BEAN_HDXX = "talvanix.babyteacher.bean.BeanGetHdxx";
	String BEAN_HDXX_SEND = "talvanix.babyteacher.bean.BeanSendHdxx";
	String BEAN_JYDT = "talvanix.babyteacher.bean.BeanGetJydt";
	String BEAN_JYDT_DEL = "talvanix.babyteacher.bean.BeanDelJydt";
	String BEAN_JYDT_PL = "talvanix.babyteacher.bean.BeanCommentJydt";
	/**
	 * BEAN_JYDT_VIEW and BEAN_JYDT_GOOD hold the same string, BeanAddViewGood, so a name compared
	 * against one of them also matches the other; they cannot be told apart by value.
	 */
	String BEAN_JYDT_VIEW = "talvanix.babyteacher.bean.BeanAddViewGood";
	String BEAN_JYDT_GOOD = "talvanix.babyteacher.bean.BeanAddViewGood";
	String BEAN_JYDT_FORBID = "talvanix.babyteacher.bean.BeanForbidJydt";
	String BEAN_JYDT_SEND = "talvanix.babyteacher.bean.BeanSendJydt";
	String BEAN_JYDT_ATTACH = "talvanix.babyteacher.bean.BeanSendDynamicMsgAttach";
	String BEAN_NEWMSG = "talvanix.babyteacher.bean.BeanGetNewMsg";
	String BEAN_MSG_SEND = "talvanix.babyteacher.bean.BeanSendMsg";
	String BEAN_MSG_ATTACH = "talvanix.babyteacher.bean.BeanSendMsgAttach";
	String BEAN_MSG_GROUPSEND = "talvanix.babyteacher.bean.BeanSendGroupMsg";
	String BEAN_MSG = "talvanix.babyteacher.bean.BeanGetMsg";
	String BEAN_TXL = "talvanix.babyteacher.bean.BeanGetTxl";

	// 图片，资源
	String BEAN_RES = "talvanix.babyteacher.bean.BeanGetResouce";
	String BEAN_UPLOAD = "talvanix.babyteacher.bean.BeanUploadImg";

	// 评语
	String BEAN_JYSC = "talvanix.babyteacher.bean.BeanGetStudentRateList";
	String BEAN_JYSC_APPLY = "talvanix.babyteacher.bean.BeanSendStudentRate";
	String BEAN_JYSC_TEMPLATE = "talvanix.babyteacher.bean.BeanGetRateTemplateList";
	String BEAN_JYSC_TEMPLATE_SAVEAS = "talvanix.babyteacher.bean.BeanSaveTemplate";

	// 图片
	String BEAN_ALBUM_NEW = "talvanix.babyteacher.bean.BeanAddAlbum";
	String BEAN_MY_ALBUM = "talvanix.babyteacher.bean.BeanGetMyAlbumList";
	String BEAN_MY_ALBUM_EX = "talvanix.babyteacher.bean.BeanGetMyAlbumListEx";
	String BEAN_ALBUM_PL = "talvanix.babyteacher.bean.BeanIssueFeed";
	String BEAN_ALBUM_DEL = "talvanix.babyteacher.bean.BeanDelXc";
	String BEAN_PHOTO_UPLOAD = "talvanix.babyteacher.bean.BeanAddPhoto";
	String BEAN_PHOTO_DEL = "talvanix.babyteacher.bean.BeanDeletePhoto";
	String BEAN_VIDEO = "talvanix.babyteacher.bean.BeanGetVideolist";
	String BEAN_VIDEO_DEL = "talvanix.babyteacher.bean.BeanDeleteVideo";
	/**
	 * Differs from BEAN_VIDEO_DEL only by class name; the two constants point at separate bean
	 * classes.
	 */
	String BEAN_VIDEO_DEL_LOCAL = "talvanix.babyteacher.bean.BeanDeleteLocalVideo";
	/**
	 * Sits under the picture group but names BeanAddCookBook, a different class from the
	 * BeanGetDayCookbook named by BEAN_WEEKFOOD.
	 */
	String BEAN_WEEKFOOD_ADD = "talvanix.babyteacher.bean.BeanAddCookBook";

	// 设置
	String BEAN_ZJLXR = "talvanix.babyteacher.bean.BeanGetZjlxr";
	String BEAN_ZJLXR_DEL = "talvanix.babyteacher.bean.BeanDelLxr";

}
