/*
 * Converts JSON from the service into album and photo DTOs, each with its list of comments. Both
 * methods read a named array from the given object and map each entry's keys onto setters. They
 * build a PlInfoDTO for each item of the entry's optional flist array and append the result to the
 * caller's list.
 */
package talvanix.babyteacher.photo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import talvanix.babyteacher.dto.AlbumInfoDTO;
import talvanix.babyteacher.dto.PhotoInfoDTO;
import talvanix.babyteacher.dto.PlInfoDTO;

public class AlbumParseData {

	public static void parseAlbum(JSONObject jsonOptInfoObj,List<AlbumInfoDTO> albumList) {

		try{
		// A missing albumlist key throws JSONException, which is caught below, so nothing is added
		// and the caller's list stays as it was.
		JSONArray array = jsonOptInfoObj.getJSONArray("albumlist");
		for (int i = 0; i < array.length(); i++) {
			JSONObject album = array.getJSONObject(i);
			AlbumInfoDTO dto = new AlbumInfoDTO();
			// optString yields an empty string for an absent key, and optInt below yields 0, so
			// missing album fields never stop parsing.
			dto.setAid(album.optString("aid"));
			dto.setTitle(album.optString("title"));
			dto.setCtime(album.optString("ctime"));
			dto.setCuser(album.optString("cuser"));
			dto.setCuserid(album.optString("cuserid"));
			dto.setCpic(album.optString("cpic"));
			dto.setCover(album.optString("cover"));
			dto.setAtype(album.optString("atype"));
			dto.setClassid(album.optString("classid"));
			dto.setClassname(album.optString("classname"));
			dto.setView(album.optInt("view"));
			dto.setGood(album.optInt("good"));
			dto.setFeedback(album.optInt("feedback"));
			dto.setIfview(album.optString("ifview"));
			dto.setIfgood(album.optString("ifgood"));
			JSONArray flist = album.optJSONArray("flist");
			List<PlInfoDTO> pllist = new ArrayList<PlInfoDTO>();
			// The null check gives an album without flist an empty comment list rather than a null
			// one.
			for(int j = 0;flist != null && j<flist.length();j++){
				JSONObject comment = flist.getJSONObject(j);
				PlInfoDTO plInfo = new PlInfoDTO();
				plInfo.setPlnr(comment.optString("fcontent"));
				plInfo.setPlid(comment.optString("fid"));
				plInfo.setXplj(comment.optString("fpic"));
				plInfo.setPlsj(comment.optString("ftime"));
				plInfo.setPlr(comment.optString("fuser"));
				plInfo.setPlrid(comment.optString("fuserid"));
				
				pllist.add(plInfo);
			}
			dto.setPllist(pllist);
			// Albums are appended one at a time, so if a later entry is not a JSON object, the
			// exception leaves the earlier ones in the list.
			albumList.add(dto);
		}
		
		
		}catch(JSONException e)
		{
			e.printStackTrace();
		}
	}

	public static void parseAlbumPhoto(JSONObject jsonOptInfoObj,List<PhotoInfoDTO> photoList) {
		try{
		JSONArray array = jsonOptInfoObj.getJSONArray("photolist");
		for (int i = 0; i < array.length(); i++) {
			JSONObject photo = array.getJSONObject(i);
			PhotoInfoDTO dto = new PhotoInfoDTO();
			// Unlike albums, a photo's feedback and good counts are read as strings.
			dto.setFeedback(photo.optString("feedback"));
			dto.setGood(photo.optString("good"));
			dto.setPicpath(photo.optString("picpath"));
			dto.setPid(photo.optString("pid"));
			dto.setUptime(photo.optString("uptime"));
			dto.setOwnerid(photo.optString("ownerid"));
			JSONArray flist = photo.optJSONArray("flist");
			List<PlInfoDTO> pllist = new ArrayList<PlInfoDTO>();
			for(int j = 0;flist != null && j<flist.length();j++){
				JSONObject comment = flist.getJSONObject(j);
				PlInfoDTO plInfo = new PlInfoDTO();
				plInfo.setPlnr(comment.optString("fcontent"));
				plInfo.setPlid(comment.optString("fid"));
				plInfo.setXplj(comment.optString("fpic"));
				plInfo.setPlsj(comment.optString("ftime"));
				plInfo.setPlr(comment.optString("fuser"));
				plInfo.setPlrid(comment.optString("fuserid"));
				
				pllist.add(plInfo);
			}
			dto.setPllist(pllist);
			photoList.add(dto);
		}
		}catch(JSONException e){
			e.printStackTrace();
		}
	}

}
