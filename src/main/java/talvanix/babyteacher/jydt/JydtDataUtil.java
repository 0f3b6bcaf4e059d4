/*
 * Reads and rewrites JSON records kept in Android preferences through UtilAndroid, and parses one
 * education-news JSON record into a JydtInfoDTO. The news-item helpers load the string stored
 * under the item's position, change one field or append a comment, and save the whole object back
 * under the same key. The album helpers load a page keyed by "photodata" plus pos/10, edit one
 * entry of its "albumlist", rebuild that array and save the page. Each method catches
 * JSONException and only prints it, so callers get no signal that a save was skipped.
 */
package talvanix.babyteacher.jydt;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import talvanix.babyteacher.dto.FjInfoDTO;
import talvanix.babyteacher.dto.JydtInfoDTO;
import talvanix.babyteacher.dto.PlInfoDTO;
import talvanix.babyteacher.util.UtilAndroid;

/** 
 *  教育动态数据处理类
 */
public class JydtDataUtil {
	
	/**
	 * Replaces the "good" field of the record saved under the decimal string of pos; if the stored
	 * text does not parse as a JSON object, the catch skips the save and the stored record stays
	 * as it was.
	 */
	public static  void setGood(Context context,int pos,String id,String mypref){
		 try {
			JSONObject jsonObject = new JSONObject(UtilAndroid.loadDynewPref(context, pos+"", mypref));
			jsonObject.put("good", id);
			UtilAndroid.saveDynewPref(context, pos+"", jsonObject.toString(), mypref);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Appends one comment object built from plInfo to the record's "flist" array and saves the
	 * record, so calling it twice with the same comment stores it twice.
	 */
	public static  void setFList(Context context,int pos,PlInfoDTO plInfo,String mypref){
		try {
			JSONObject jsonObject = new JSONObject(UtilAndroid.loadDynewPref(context, pos+"", mypref));
			JSONArray jsonArray;
			// optJSONArray returns null both when "flist" is absent and when it holds a non-array
			// value; either way a fresh array is started and replaces that value when the record
			// is written back.
			if (jsonObject.optJSONArray("flist") == null) {
				 jsonArray = new JSONArray();
			}else {
				jsonArray = jsonObject.optJSONArray("flist");
			}
			
			JSONObject fjsonObject = new JSONObject();
			fjsonObject.put("plid", plInfo.getPlid());
			fjsonObject.put("plrid", plInfo.getPlrid());
			fjsonObject.put("plr", plInfo.getPlr());
			fjsonObject.put("plrlx", plInfo.getPlrlx());
			fjsonObject.put("xplj", plInfo.getXplj());
			fjsonObject.put("plnr", plInfo.getPlnr());
			fjsonObject.put("plsj", plInfo.getPlsj());
			jsonArray.put(fjsonObject);
			jsonObject.put("flist", jsonArray);
			UtilAndroid.saveDynewPref(context, pos+"", jsonObject.toString(), mypref);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Missing text keys become empty strings and missing counts become 0 through optString and
	 * optInt; if parsing fails part way, the DTO is still returned with whatever fields were set
	 * before the failure.
	 */
	public static JydtInfoDTO getListDateFormJson(String jsonInfo){
		JydtInfoDTO jydtInfo = new JydtInfoDTO();
		try {
			JSONObject jsonObject = new JSONObject(jsonInfo);
			
			jydtInfo.setFsr(jsonObject.optString("fsr"));
			jydtInfo.setFsrid(jsonObject.optString("fsrid"));
			jydtInfo.setXplj(jsonObject.optString("xplj"));
			jydtInfo.setFsrlx(jsonObject.optString("fsrlx"));
			jydtInfo.setFssj(jsonObject.optString("fssj"));

			jydtInfo.setCjsj(jsonObject.optString("cjsj"));
			jydtInfo.setNr(jsonObject.optString("nr"));
			jydtInfo.setXxid(jsonObject.optString("xxid"));
			jydtInfo.setDtlx(jsonObject.optString("dtlx"));
			jydtInfo.setLlcs(jsonObject.optInt("llcs"));
			jydtInfo.setZcs(jsonObject.optInt("zcs"));
			jydtInfo.setPlcs(jsonObject.optInt("plcs"));
			jydtInfo.setSfpb(jsonObject.optString("sfpb"));
			// The setters setSfll and setSfzang read the keys "ifview" and "ifgood", whose names
			// do not match theirs.
			jydtInfo.setSfll(jsonObject.optString("ifview"));
			jydtInfo.setSfzang(jsonObject.optString("ifgood"));
			
			JSONArray commentlist = jsonObject.optJSONArray("commentlist");
			List<PlInfoDTO> pllsit = new ArrayList<PlInfoDTO>();
			if (commentlist!=null) {
				for (int j = 0; j < commentlist.length(); j++) {
					// getJSONObject throws when an element is not an object, which ends the whole
					// parse before setPllist, so the comment list and both attachment lists stay
					// unset.
					JSONObject object = commentlist.getJSONObject(j);
					PlInfoDTO palinfo=new PlInfoDTO();
					
					palinfo.setPlrid(object.optString("plrid"));
					palinfo.setPlr(object.optString("plr"));
					palinfo.setPlrlx(object.optString("plrlx"));
	
					palinfo.setXplj(object.optString("xplj"));
					palinfo.setPlnr(object.optString("plnr"));
					palinfo.setPlsj(object.optString("plsj"));
					palinfo.setPlid(object.optString("plid"));
					pllsit.add(palinfo);
				}
			}
			jydtInfo.setPllist(pllsit);
			
			List<FjInfoDTO> voicelist = new ArrayList<FjInfoDTO>();
			List<FjInfoDTO> piclist = new ArrayList<FjInfoDTO>();
			// An absent or empty "attachlist" leaves both lists empty; after a successful parse
			// neither list is null.
			if(jsonObject.optJSONArray("attachlist")!=null && jsonObject.optJSONArray("attachlist").length()>0){
				JSONArray attachlist = jsonObject.optJSONArray("attachlist");
				for (int j = 0; j < attachlist.length(); j++) {
					JSONObject object = attachlist.getJSONObject(j);
					FjInfoDTO fjinfo=new FjInfoDTO();
					
					fjinfo.setFjlx(object.optString("fjlx"));
					fjinfo.setFjnr(object.optString("fjnr"));
					fjinfo.setNrcd(object.optString("nrcd"));
					
					// attachment type "2" is a picture, anything else is voice
					if (fjinfo.getFjlx().equals("2")) {
						piclist.add(fjinfo);
					}else{
						voicelist.add(fjinfo);
					}
				}
			}
			jydtInfo.setVoicelist(voicelist);
			jydtInfo.setPiclist(piclist);
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jydtInfo;
	}
	
	// album entries are stored in pages of ten: page pos/10, slot pos%10
	public static  void setphotoGood(Context context,int pos,String num,String mypref){
		 try {
			// For example, pos 23 loads the page "photodata2" and edits slot 3 of its albumlist.
			JSONObject jsonObject = new JSONObject(UtilAndroid.loaddatePref(context, "photodata"+pos/10, mypref));
			
			JSONArray srlist = new JSONArray();
			JSONArray jsonArray;
			// Any failure to find "albumlist" or the slot lands here and leaves the stored page
			// unchanged.
			try {
				jsonArray = jsonObject.getJSONArray("albumlist");
				// The entry returned here is the same object held in jsonArray, so the put already
				// changes it; the loop then copies every entry into srlist in the same order.
				JSONObject object = jsonArray.getJSONObject(pos%10);
				object.put("good", num);
				for (int i = 0; i < jsonArray.length(); i++) {
					if (i == pos%10) {
						srlist.put(object);
					} else {
						srlist.put(jsonArray.get(i));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			// Reached only when the slot was found, and the rebuilt array replaces the old
			// "albumlist" before the page is saved.
			jsonObject.put("albumlist", srlist);
			UtilAndroid.savedatePref(context, "photodata"+pos/10, jsonObject.toString(), mypref);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Works like setphotoGood but writes "view"; a missing "albumlist" or an out-of-range slot
	 * returns from the inner catch without saving.
	 */
	public static  void setphotoView(Context context,int pos,String num,String mypref){
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(UtilAndroid.loaddatePref(context, "photodata"+pos/10, mypref));
			
			JSONArray srlist = new JSONArray();
			JSONArray jsonArray;
			try {
				jsonArray = jsonObject.getJSONArray("albumlist");
				JSONObject object = jsonArray.getJSONObject(pos%10);
				object.put("view", num);
				for (int i = 0; i < jsonArray.length(); i++) {
					if (i == pos%10) {
						srlist.put(object);
					} else {
						srlist.put(jsonArray.get(i));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			jsonObject.put("albumlist", srlist);
			UtilAndroid.savedatePref(context, "photodata"+pos/10, jsonObject.toString(), mypref);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Unlike the two methods above, a missing "albumlist" or slot falls to the outer catch, which
	 * likewise saves nothing.
	 */
	public static  void setphotoFeedBack(Context context,int pos,List<FjInfoDTO> flist,String mypref){
		try {
			JSONObject jsonObject = new JSONObject(UtilAndroid.loaddatePref(context, "photodata"+pos/10, mypref));
			JSONArray srlist = new JSONArray();
			JSONArray jsonArray = jsonObject.getJSONArray("albumlist");
			JSONObject object = jsonArray.getJSONObject(pos%10);
			
			// Each item in flist is stored with its type, address and length, so "feedback"
			// always equals flist.size(); an empty flist stores 0 and an empty array.
			JSONArray flistArray = new JSONArray();
			for (int i = 0; i < flist.size(); i++) {
				JSONObject sonObject = new JSONObject();
				sonObject.put("fjlx", flist.get(i).getFjlx());
				sonObject.put("fjnr", flist.get(i).getFjnr());
				sonObject.put("nrcd", flist.get(i).getNrcd());
				flistArray.put(sonObject);
			}
			object.put("feedback", flistArray.length());
			object.put("flist", flistArray);
			
			// The edited entry goes back at pos%10, so pos 15 puts it at index 5 of the page
			// "photodata1".
			for (int i = 0; i < jsonArray.length(); i++) {
				if (i == pos%10) {
					srlist.put(object);
				} else {
					srlist.put(jsonArray.get(i));
				}
			}
			jsonObject.put("albumlist", srlist);
			UtilAndroid.savedatePref(context, "photodata"+pos/10, jsonObject.toString(), mypref);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
