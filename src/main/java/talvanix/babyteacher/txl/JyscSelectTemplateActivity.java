/*
 * Shows the saved rate templates of one type and returns the content of the chosen one to the
 * caller. onCreate reads the wanted type from the "type" extra and requests the full template list
 * for the school and user. getdata_complete keeps only the entries whose type matches and binds
 * them to the list. The chosen content is held in nr, set through setNr or from a sub-activity
 * result. The OK button or that result then finishes with RESULT_OK and the content in the "info"
 * extra.
 */
package talvanix.babyteacher.txl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.ralnonia.ui.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import talvanix.babyteacher.adapter.JyscTemplateListAdapter;
import talvanix.babyteacher.base.AbstractTemplateActivity;
import talvanix.babyteacher.base.MyHandle;
import talvanix.babyteacher.dto.JyscTemplateInfoDTO;
import talvanix.babyteacher.net.DataSources;
import talvanix.babyteacher.request.GetRequestImp;
import talvanix.babyteacher.request.IGetRequest;
import talvanix.babyteacher.util.UtilPublic;

public class JyscSelectTemplateActivity extends AbstractTemplateActivity implements DataSources.GetDataListener{
	
	private ListView lvTemplate;
	private Context mContext;
	private IGetRequest iGetRequest;
	private MyHandle myHandle;
	private JyscTemplateListAdapter adapterTemplate;
	private Button btnOk,btnBack;
	private String type;
	/**
	 * Matching templates gathered from the reply; the list adapter is built over this list.
	 */
	private List<JyscTemplateInfoDTO> templateInfos = new ArrayList<JyscTemplateInfoDTO>();
	/**
	 * Content of the chosen template; null means nothing is selected yet, and OK refuses to finish
	 * in that state.
	 */
	private String nr = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jysc_select_template);		
		mContext=this;
		iGetRequest  =new GetRequestImp(mContext);
		myHandle = new MyHandle(this);
		initView();
		setListener();
		// type is read before the list request goes out, so it is set by the time the reply is
		// filtered.
		type = getIntent().getStringExtra("type");
		iGetRequest.p_GetRateTemplateList(getSchoolinfoDTO().getDwid(), getLoginInfoDTO().getUserid());
	}

	
	private void initView(){
		btnOk = (Button)findViewById(R.id.jysc_select_template_ok);
		btnBack = (Button)findViewById(R.id.jysc_select_template_back);
		lvTemplate = (ListView)findViewById(R.id.jysc_select_template_listview);
	}

	private void setListener(){
		btnOk.setOnClickListener(buttonClick);
		btnBack.setOnClickListener(buttonClick);
	}

	private View.OnClickListener buttonClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.jysc_select_template_back:
				screenManger.popactivity(JyscSelectTemplateActivity.this);
				break;
			case R.id.jysc_select_template_ok:	

				// Without a selection the screen stays open and a toast asks the user to pick a
				// template.
				if(nr==null){
					Toast.makeText(mContext, "请选择模版！", Toast.LENGTH_LONG).show();
					break;
				}
				Intent i = new Intent();
				// The result must be set before popping the activity so that the caller's
				// onActivityResult receives it.
				i.putExtra("info", nr);
				setResult(RESULT_OK, i);
				screenManger.popactivity(JyscSelectTemplateActivity.this);
				break;
			}		
		}
	};

	@Override
	public void getdata_start(String requestType) {
		myHandle.getdataok(MyHandle.START);
	}

	@Override
	public void getdata_complete(Object data, String requestType) {
		UtilPublic.LogInfo(mContext, "获取的数据->"+data+"<-->"+requestType);
		try {
			JSONObject jsonObject = new JSONObject(data.toString());
			if(requestType.equals("talvanix.babyteacher.bean.BeanGetRateTemplateList")) {
				if("1".equals(jsonObject.optJSONObject("exeustate").optString("state"))) {					
					// getJSONArray and getString throw JSONException on a missing key; the catch
					// then reports an error, and the adapter is not built for that reply.
					JSONArray arrTemplate = jsonObject.getJSONArray("templatelist");
					for (int i = 0; i < arrTemplate.length(); i++) {
		                JSONObject objTemplateInfo = arrTemplate.getJSONObject(i);
		                JyscTemplateInfoDTO templateInfo = new JyscTemplateInfoDTO();
		                templateInfo.setTid(objTemplateInfo.getString("tid"));
		                templateInfo.setTname(objTemplateInfo.getString("tname"));
		                templateInfo.setType(objTemplateInfo.getString("type"));
		                templateInfo.setTcontent(objTemplateInfo.getString("tcontent"));
		                // Exact string match with the requested type: with type "1", entries of
		                // type "0" are skipped.
		                if(templateInfo.getType().equals(type)){
		                	templateInfos.add(templateInfo);
		                }
					}
					// A new adapter is created on each successful reply, built over the same
					// templateInfos list.
					adapterTemplate = new JyscTemplateListAdapter(this, templateInfos);
					lvTemplate.setAdapter(adapterTemplate);
					
				}else {
					Toast.makeText(mContext,jsonObject.optJSONObject("exeustate").optString("msg"),Toast.LENGTH_SHORT).show();
				}
			}
			
		} catch (JSONException e) {
			getdata_err(requestType);
			e.printStackTrace();
		}
		myHandle.getdataok(MyHandle.GETDATA_OK);
	}


	@Override
	public void getdata_err(String requestType) {
		myHandle.getdataok(MyHandle.ERROR);
	}


	
	/**
	 * Public entry point for recording the chosen template's content from outside this class.
	 */
	public void setNr(String nr) {
		this.nr = nr;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode==RESULT_OK){	           
			            switch (requestCode){
			            // Request code 1 returns a boolean isok and the content in "nr"; when
			            // true, the screen finishes exactly as the OK button would.
			            case 1:					
							boolean ok = data.getBooleanExtra("isok", false);
							if(ok){
								nr = data.getStringExtra("nr");
								Intent i = new Intent();
								i.putExtra("info", nr);
								setResult(RESULT_OK, i);
								screenManger.popactivity(this);
							}
			            	break;
			            }
			}
		// The superclass is called after this handling, whatever the codes.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
