/*
 * Gathers app-wide constants: broadcast keys, the web service address and SOAP namespace, codes
 * for feed and like types and menu entries, a page size, and two shared image display settings.
 * Most are final; print, endPoint and both option sets are plain static fields that any code can
 * reassign for the whole process.
 */
package talvanix.babyteacher.value;

import com.ralnonia.ui.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class PublicValue {
	public static boolean print=false;
    public static final String EXITSYS="exit_sys";
	public static final String LOGINFINISED="login_finised";
	public static final String HDXXUPDATED="hdxx_updated";
	public static final String BBZLUPDATED="bbzl_updated";
	public static final String RYINFOUPDATED="ryinfo_updated";
	public static final String PHOTOUPDATED="photo_updated";
	
	public static final String NEWMSG="new_msg";
	public static final String NEWJYSC="new_jysc";
	/**
	 * Signature permission the home receivers ask of a sender, so only this app's broadcasts reach them.
	 */
	public static final String BROADCASTPERMISSION="com.ralnonia.ui.permission.BROADCAST";
	
	public static final int threadCount=3;
	/**
	 * tempuri.org is the default namespace of ASP.NET .asmx services, so it must match the
	 * namespace the service declares.
	 */
	public static final String nameSpace = "http://tempuri.org/";
	public static final String url="http://www.kindergarten.example/";
	public static final String webseverurl="http://www.kindergarten.example:8083/web/service.asmx";
	/**
	 * Same address as webseverurl but not final, so it can be changed at run time while
	 * webseverurl keeps the fixed value.
	 */
	public static String endPoint = "http://www.kindergarten.example:8083/web/service.asmx";
	public static final String PlatType="1";
	public static final String SEE="0";
	/**
	 * Feed and like codes use different numbering: a public item is 0 as a feed type but 1 as a
	 * like type, so the two sets must not be swapped.
	 */
	public static final String FEED_PUBLIC="0";
	public static final String FEED_PHOTO="1";
	public static final String GOOD_PUBLIC="1";
	public static final String GOOD_PHOTO="2";
	
	public static final String Menu_JYSCLY="c_006";
	public static final String Menu_BBRZ="c_003";
	public static final String Menu_CYZP="c_002";
	
	public static final String Menu_JSSB="c_004";
	public static final String Menu_JYSCXXJLX="c_005";
	public static final String Menu_KLZP="c_001";
	
	public static final String Menu_BJGG="c_008";
	public static final String Menu_XYXW="c_007";
	public static final String Menu_KQTZ="c_009";
	public static final String Menu_GRXXSZ="c_010";
	public static final int OnePageNumber=10;
	public static final String DATE_PHOTO_NAME="photodata";
	public static final String DATE_MYPHOTO_NAME="myphotodata";
	public static final int ActivityPhoto_ALL=0;
	public static final int ActivityPhoto_MY=1;
	
	
	
	/**
	 * Images go into both memory and disc caches, and IN_SAMPLE_POWER_OF_2 shrinks large bitmaps
	 * by factors of 2, 4, 8 and so on while decoding; the stub shows during loading and ic_empty
	 * on failure.
	 */
	public static DisplayImageOptions options = new DisplayImageOptions.Builder()
	
	.showStubImage(R.drawable.photo_icon)//设置一个默认的加载图片
	.showImageForEmptyUri(R.drawable.photo_icon)
	.showImageOnFail(R.drawable.ic_empty)
	.resetViewBeforeLoading(false)
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
	.displayer(new RoundedBitmapDisplayer(0))//设置为圆角0
	.build();

	
	/**
	 * Identical to options except for the 10-pixel corner radius, so change both when the stub or
	 * caching rules change.
	 */
	public static DisplayImageOptions options1 = new DisplayImageOptions.Builder()
	.showStubImage(R.drawable.photo_icon)//设置一个默认的加载图片
	.showImageForEmptyUri(R.drawable.photo_icon)
	.showImageOnFail(R.drawable.ic_empty)
	.resetViewBeforeLoading(false)
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
	.displayer(new RoundedBitmapDisplayer(10))//设置为圆角10
	.build();
}
