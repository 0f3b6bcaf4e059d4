/*
 * Base class for screens. onCreate pushes each screen onto the shared ScreenManger, and onDestroy
 * pops it only when the screen is really finishing. Login data comes from the JSON stored under
 * the preference key "logindate". The profile, school and class parts are parsed lazily and cached
 * per activity instance. When the JSON is missing or malformed, an empty object is used, so
 * optString leaves the fields as empty strings rather than null.
 */
package talvanix.babyteacher.base;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import talvanix.babyteacher.dto.ClassInfoDTO;
import talvanix.babyteacher.dto.LoginInfoSchoolinfoDTO;
import talvanix.babyteacher.dto.LoginInfoUserprofileDTO;
import talvanix.babyteacher.util.UtilAndroid;
import talvanix.babyteacher.value.GlobalVar;

/**
 * 所有界面的基类：登记到 screenManger，并从登录时保存的 "logindate" 取出用户、学校、班级信息。
 * 登录界面运行时 "logindate" 为空，此时取到的是空的信息。
 */
public abstract class AbstractTemplateActivity extends Activity {
	/** 所有界面共用一个界面栈：getScreenManger() 总是返回同一个实例 */
	public static ScreenManger screenManger = ScreenManger.getScreenManger();
	/** 与 GlobalVar.HTTPCLIENT 为同一个对象（GlobalVar 未初始化时自建） */
	public static HttpClient HTTPCLIENT = GlobalVar.HTTPCLIENT != null ? GlobalVar.HTTPCLIENT
			: new DefaultHttpClient();

	/**
	 * Every class from the login data, filled on the first call to getClassinfoDTO; null means it
	 * has not been parsed yet.
	 */
	protected List<ClassInfoDTO> classInfoList;
	protected LoginInfoSchoolinfoDTO mschoolinfoDTO;
	protected ClassInfoDTO mclassinfoDTO;
	/**
	 * Private; subclasses reach it only through getLoginInfoDTO, which parses it on first use.
	 */
	private LoginInfoUserprofileDTO mloginInfoDTO;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		screenManger.pushactivity(this);
		// Both fields are still null here, so these calls parse the stored login JSON now, after
		// the screen has been pushed.
		mschoolinfoDTO = getSchoolinfoDTO();
		mclassinfoDTO = getClassinfoDTO();
	}

	@Override
	protected void onDestroy() {
		// 按返回键关闭的界面也要出栈；配置变化重建时不能调用 finish()
		if (isFinishing()) {
			screenManger.popactivity(this);
		}
		super.onDestroy();
	}

	/**
	 * 登录信息 userprofile，每个界面只解析一次，修改会保留在这个对象上
	 */
	protected LoginInfoUserprofileDTO getLoginInfoDTO() {
		// Caches on first use, so a later change to the stored "logindate" is not seen by this
		// screen instance.
		if (mloginInfoDTO == null) {
			JSONObject user = getLoginPart("userprofile");
			mloginInfoDTO = new LoginInfoUserprofileDTO();
			mloginInfoDTO.setUserid(user.optString("userid"));
			mloginInfoDTO.setUsername(user.optString("username"));
			mloginInfoDTO.setUsertype(user.optString("usertype"));
			mloginInfoDTO.setUsertypeName(user.optString("usertypename"));
			mloginInfoDTO.setPicpath(user.optString("picpath"));
			mloginInfoDTO.setSex(user.optString("sex"));
			mloginInfoDTO.setBirthday(user.optString("birthday"));
			mloginInfoDTO.setPhone(user.optString("phone"));
		}
		return mloginInfoDTO;
	}

	/**
	 * 学校信息 schoolinfo
	 */
	protected LoginInfoSchoolinfoDTO getSchoolinfoDTO() {
		// Parses only while the field is null; a subclass that clears mschoolinfoDTO forces a
		// fresh read.
		if (mschoolinfoDTO == null) {
			JSONObject school = getLoginPart("schoolinfo");
			mschoolinfoDTO = new LoginInfoSchoolinfoDTO(school.optString("dwid"),
					school.optString("dwmc"), school.optString("fweek"),
					school.optString("lweek"), school.optString("cweek"),
					school.optString("cwindex"));
		}
		return mschoolinfoDTO;
	}

	/**
	 * 当前班级：classinfo 的第一个；没有班级时为 null
	 */
	protected ClassInfoDTO getClassinfoDTO() {
		if (classInfoList == null) {
			classInfoList = new ArrayList<ClassInfoDTO>();
			JSONObject login = getLoginJson();
			// "classinfo" may be an array or a single object. A single object is wrapped into a
			// one-element array, and an absent key gives an empty list and a null result.
			JSONArray array = login.optJSONArray("classinfo");
			if (array == null) {
				array = new JSONArray();
				if (login.optJSONObject("classinfo") != null) {
					array.put(login.optJSONObject("classinfo"));
				}
			}
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				ClassInfoDTO info = new ClassInfoDTO();
				info.setClassid(item.optString("classid"));
				info.setClassname(item.optString("classname"));
				info.setClasstype(item.optString("classtype"));
				classInfoList.add(info);
			}
		}
		// With three classes, the first becomes the current class and all three stay in
		// classInfoList.
		return classInfoList.size() > 0 ? classInfoList.get(0) : null;
	}

	/** 登录返回的整个 JSON；未登录时为空对象 */
	private JSONObject getLoginJson() {
		String json = UtilAndroid.loaddatePref(this, "logindate", "");
		// The default "" stands for "nothing saved", which is the case before login.
		if (!json.equals("")) {
			try {
				return new JSONObject(json);
			} catch (JSONException e) {
				// Malformed JSON falls through to the empty object below, the same as having no
				// login.
				e.printStackTrace();
			}
		}
		return new JSONObject();
	}

	private JSONObject getLoginPart(String key) {
		JSONObject part = getLoginJson().optJSONObject(key);
		// Substitutes an empty object so callers can call optString without a null check.
		return part != null ? part : new JSONObject();
	}
}
