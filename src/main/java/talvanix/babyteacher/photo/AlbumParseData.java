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
		JSONArray array = jsonOptInfoObj.getJSONArray("albumlist");
		for (int i = 0; i < array.length(); i++) {
			JSONObject temp = array.getJSONObject(i);
			AlbumInfoDTO dto = new AlbumInfoDTO();
			dto.setAid(temp.optString("aid"));
			dto.setTitle(temp.optString("title"));
			dto.setCtime(temp.optString("ctime"));
			dto.setCuser(temp.optString("cuser"));
			dto.setCuserid(temp.optString("cuserid"));
			dto.setCpic(temp.optString("cpic"));
			dto.setCover(temp.optString("cover"));
			dto.setAtype(temp.optString("atype"));
			dto.setClassid(temp.optString("classid"));
			dto.setClassname(temp.optString("classname"));
			dto.setView(temp.optInt("view"));
			dto.setGood(temp.optInt("good"));
			dto.setFeedback(temp.optInt("feedback"));
			dto.setIfview(temp.optString("ifview"));
			dto.setIfgood(temp.optString("ifgood"));
			JSONArray array2 = temp.optJSONArray("flist");
			List<PlInfoDTO> temp2 = new ArrayList<PlInfoDTO>();
			for(int j = 0;array2 != null && j<array2.length();j++){
				JSONObject jtemp = array2.getJSONObject(j);
				PlInfoDTO dto2 = new PlInfoDTO();
				dto2.setPlnr(jtemp.optString("fcontent"));
				dto2.setPlid(jtemp.optString("fid"));
				dto2.setXplj(jtemp.optString("fpic"));
				dto2.setPlsj(jtemp.optString("ftime"));
				dto2.setPlr(jtemp.optString("fuser"));
				dto2.setPlrid(jtemp.optString("fuserid"));
				
				temp2.add(dto2);
			}
			dto.setPllist(temp2);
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
			JSONObject temp = array.getJSONObject(i);
			PhotoInfoDTO dto = new PhotoInfoDTO();
			dto.setFeedback(temp.optString("feedback"));
			dto.setGood(temp.optString("good"));
			dto.setPicpath(temp.optString("picpath"));
			dto.setPid(temp.optString("pid"));
			dto.setUptime(temp.optString("uptime"));
			dto.setOwnerid(temp.optString("ownerid"));
			JSONArray array2 = temp.optJSONArray("flist");
			List<PlInfoDTO> temp2 = new ArrayList<PlInfoDTO>();
			for(int j = 0;array2 != null && j<array2.length();j++){
				JSONObject jtemp = array2.getJSONObject(j);
				PlInfoDTO dto2 = new PlInfoDTO();
				dto2.setPlnr(jtemp.optString("fcontent"));
				dto2.setPlid(jtemp.optString("fid"));
				dto2.setXplj(jtemp.optString("fpic"));
				dto2.setPlsj(jtemp.optString("ftime"));
				dto2.setPlr(jtemp.optString("fuser"));
				dto2.setPlrid(jtemp.optString("fuserid"));
				
				temp2.add(dto2);
			}
			dto.setPllist(temp2);
			photoList.add(dto);
		}
		}catch(JSONException e){
			e.printStackTrace();
		}
	}

}
