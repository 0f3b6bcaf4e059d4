/*
 * Shared integer constants and Android resource-id tables for the home screen: slot indexes for a
 * four-slot bottom menu with matching view-id and icon arrays, and indexes for nine home buttons
 * with a matching title table. As interface fields they are all implicitly public, static and
 * final.
 */
package talvanix.babyteacher.main;

import com.ralnonia.ui.R;

public interface HomeClassValue {

	/**
	 * Slots 0 to 3 index every BottomMuen array below, and each of those arrays holds four entries
	 * in the same slot order.
	 */
	public static  int BOTTOM_MUEN_CLASS=0;
	public static  int BOTTOM_MUEN_DYNAMIC=1;
	public static  int BOTTOM_MUEN_RESOURCES_BOOK=2;
	public static  int BOTTOM_MUEN_SETTING=3;//设置
	
	public static int BUTTON_HOME_MSG=0;//简讯通知
	public static int BUTTON_HOME_PHOTO=1;
	/**
	 * The values are not declared in numeric order, but together the nine constants cover 0 to 8
	 * with no gaps, one per entry of ItemValueTitle.
	 */
	public static int BUTTON_HOME_MABUAL=5;
	public static int BUTTON_HOME_TALENT=2;//才艺指派
	public static int BUTTON_HOME_BABYLOG=3;
	public static int BUTTON_HOME_VIOD=7;
	public static int BUTTON_HOME_TEACHER=4;
	public static int BUTTON_HOME_WEEKFOOD=6;//每周食谱
	public static int BUTTON_HOME_SETTING=8;//个人设置
	
	
	public static int[] BottomMuenIds={
		R.id.homemenu_bottom_jyhd,
		R.id.homemenu_bottom_msg,
		R.id.homemenu_bottom_txl,
		R.id.homemenu_bottom_more};
	   
	//加载默认资源主界面
	public static int [] BottomMuenImages_default={R.drawable.homemenu_bottom_jydt_normal,
		R.drawable.homemenu_bottom_msg_normal,
		R.drawable.homemenu_bottom_txl_normal,
		R.drawable.homemenu_bottom_more_normal};
 
	public static int [] BottomMuenImages_focus={R.drawable.homemenu_bottom_jydt_press, 
		R.drawable.homemenu_bottom_msg_press,
		R.drawable.homemenu_bottom_txl_press,
		R.drawable.homemenu_bottom_more_press};
	
	/*彩色资源*/
	//加载默认资源
	public static int [] BottomMuenImages_default_new={R.drawable.homemenu_bottom_jydt_new_normal,
		R.drawable.homemenu_bottom_msg_new_normal,
		R.drawable.homemenu_bottom_txl_new_normal,
		R.drawable.homemenu_bottom_more_normal};
	//点击资源
	public static int [] BottomMuenImages_focus_new={R.drawable.homemenu_bottom_jydt_new_press, 
		R.drawable.homemenu_bottom_msg_new_press,
		R.drawable.homemenu_bottom_txl_new_press,
		R.drawable.homemenu_bottom_more_press};
	
	
	public static int[] ItemValueTitle={R.string.dxtz,R.string.klzp,R.string.cyzp,R.string.bbrz
										,R.string.jssb,R.string.jyhd
										,R.string.mzsp,R.string.jcsp,R.string.grsz};
	
}
