/*
 * Shows one student's weekly record (star rating, a behaviour text and a teacher comment) and lets
 * the user move between weeks, send the record, or reuse and save texts as templates. onCreate
 * reads the student from the intent and the current week from the school info, then asks the
 * server for that week's record. Every server reply comes back through getdata_complete, which
 * picks a branch by request type and fills the views. The shared weekid field ties it together:
 * week navigation changes it before reloading, and sending and the date label use it. Template
 * screens are started for a result, and onActivityResult routes their replies by request code.
 */
package talvanix.babyteacher.txl;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnonia.ui.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

import talvanix.babyteacher.base.AbstractTemplateActivity;
import talvanix.babyteacher.base.DlgInputText;
import talvanix.babyteacher.base.MyHandle;
import talvanix.babyteacher.dto.StudentInfoDTO;
import talvanix.babyteacher.dto.WeekInfo;
import talvanix.babyteacher.net.DataSources;
import talvanix.babyteacher.request.GetRequestImp;
import talvanix.babyteacher.request.IGetRequest;
import talvanix.babyteacher.util.UtilPublic;
import talvanix.babyteacher.value.PublicValue;

public class JyscMainActivity extends AbstractTemplateActivity implements DataSources.GetDataListener{
	
	/**
	 * One shared ImageLoader instance, used here only for the student photo.
	 */
	public static ImageLoader imageLoader = ImageLoader.getInstance();	
	/**
	 * Request codes for startActivityForResult: 100 and 101 pick a template for the behaviour and
	 * comment fields, and 102 and 103 ask DlgInputText for a name to save the field as a template.
	 */
	private static final int TEMPLATE_EXPRESS_SELECT = 100;
	private static final int TEMPLATE_COMMENT_SELECT = 101;
	private static final int TEMPLATE_SAVEAS_EXPRESS = 102;
	private static final int TEMPLATE_SAVEAS_COMMENT = 103;
	private Button btnSave,btnPreWeek,btnNextWeek;
	private Context mContext;
	private IGetRequest iGetRequest;
	private MyHandle myHandle;
	private EditText etComment,etExpress;
	private TextView tvDate,tvStuName;
	private RatingBar rbRate;
	private ImageView ivStupic,ivExpress,ivComment;
	private StudentInfoDTO stuInfo;
	private Button btnBack,btnTemplateExpress,btnEmptyExpress,btnSaveExpress,
	               btnTemplateComment,btnEmptyComment,btnSaveComment;
	/**
	 * Holds the first, last and current week codes taken from the school info; used to bound week
	 * navigation and to build the date label.
	 */
	private WeekInfo weekInfo = new WeekInfo();
	private int indexWeek;
	/**
	 * Week code now shown: it starts at the school's current week, changes with prev/next, and is
	 * sent with load and send requests.
	 */
	private String weekid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jysc_main);		
		mContext=this;
		iGetRequest  =new GetRequestImp(mContext);
		myHandle = new MyHandle(this);
		// The caller must pass the student as a Serializable "info" extra; setListener
		// dereferences it, so a missing extra throws a NullPointerException.
		stuInfo = (StudentInfoDTO)this.getIntent().getSerializableExtra("info");
		// getView must run before setListener, because setListener uses the views it finds.
		getView();
		setListener();
		// parseInt throws NumberFormatException if the school's week index is not a plain integer.
		indexWeek = Integer.parseInt(getSchoolinfoDTO().getCwindex());
		weekid = getSchoolinfoDTO().getCweek();
		weekInfo.setCweek(weekid);
		weekInfo.setFweek(getSchoolinfoDTO().getFweek());
		weekInfo.setLweek(getSchoolinfoDTO().getLweek());
		weekInfo.setCwindex(Integer.parseInt(getSchoolinfoDTO().getCwindex()));
		// The reply arrives asynchronously in getdata_complete under the rate-list branch, which
		// fills the fields and the date label.
		iGetRequest.p_GetStudentRateList(getSchoolinfoDTO().getDwid(),stuInfo.getStuid(), weekid);		
	}


	private void getView(){
		tvStuName = (TextView)findViewById(R.id.jysc_main_title_stuname);
		tvDate = (TextView)findViewById(R.id.jysc_main_weekdate);
		btnPreWeek = (Button)findViewById(R.id.jysc_main_prevweek_btn);
		btnNextWeek = (Button)findViewById(R.id.jysc_main_nextweek_btn);
		btnBack = (Button)findViewById(R.id.jysc_main_back);
		btnSave = (Button)findViewById(R.id.jysc_main_save);
		// The send button and the six field action buttons start hidden; setListener still
		// attaches the shared click handler to them.
		btnSave.setVisibility(View.GONE);
		etComment = (EditText)findViewById(R.id.jysc_main_comment_et);
		etExpress = (EditText)findViewById(R.id.jysc_main_express_et);
		rbRate = (RatingBar)findViewById(R.id.jysc_main_rating);
		ivStupic = (ImageView)findViewById(R.id.jysc_main_stupic);
		ivComment = (ImageView)findViewById(R.id.jysc_main_comment_nodata);
		ivExpress = (ImageView)findViewById(R.id.jysc_main_express_nodata);
		btnTemplateExpress = (Button)findViewById(R.id.jysc_main_express_template);
		btnEmptyExpress = (Button)findViewById(R.id.jysc_main_express_empty);
		btnSaveExpress = (Button)findViewById(R.id.jysc_main_express_save);
		btnTemplateExpress.setVisibility(View.GONE);
		btnEmptyExpress.setVisibility(View.GONE);
		btnSaveExpress.setVisibility(View.GONE);
		btnTemplateComment = (Button)findViewById(R.id.jysc_main_comment_template);
		btnEmptyComment = (Button)findViewById(R.id.jysc_main_comment_empty);
		btnSaveComment = (Button)findViewById(R.id.jysc_main_comment_save);
		btnTemplateComment.setVisibility(View.GONE);
		btnEmptyComment.setVisibility(View.GONE);
		btnSaveComment.setVisibility(View.GONE);
	}

	private void setListener(){
		tvStuName.setText(stuInfo.getStuname());
		btnBack.setOnClickListener(buttonClick);
		btnSave.setOnClickListener(buttonClick);
		btnTemplateExpress.setOnClickListener(buttonClick);
		btnEmptyExpress.setOnClickListener(buttonClick);
		btnSaveExpress.setOnClickListener(buttonClick);
		btnTemplateComment.setOnClickListener(buttonClick);
		btnEmptyComment.setOnClickListener(buttonClick);
		btnSaveComment.setOnClickListener(buttonClick);
		btnNextWeek.setOnClickListener(buttonClick);
		btnPreWeek.setOnClickListener(buttonClick);
		// Photo path from the student record is appended to a fixed base address and loaded with
		// the PublicValue.options1 display options.
		imageLoader.displayImage("http://www.kids-portal.example/"+stuInfo.getStupic(),ivStupic,PublicValue.options1,null);
		// Initial stars come from the student record (parseFloat throws on null or non-numeric
		// text); a successful load later overwrites them.
		rbRate.setRating(Float.parseFloat(stuInfo.getRateinfosign()));
	}

	/**
	 * One handler for every button on this screen, dispatching on the clicked view's id.
	 */
	private View.OnClickListener buttonClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.jysc_main_back:
				screenManger.popactivity(JyscMainActivity.this);
				break;
			case R.id.jysc_main_save:
				// The rating is rounded before sending: 2.5 stars becomes "3", and 3.4 becomes
				// "3".
				iGetRequest.p_SendStudentRate(getSchoolinfoDTO().getDwid(), getLoginInfoDTO().getUserid(),
						getClassinfoDTO().getClassid(), weekid, etComment.getText().toString(), 
						String.valueOf(Math.round(rbRate.getRating())), stuInfo.getStuid(), etExpress.getText().toString());
				break;
			case R.id.jysc_main_prevweek_btn:		//上周
				// At the first week nothing happens; otherwise weekid moves back first, so both
				// the request and the later date label use the new week.
				if(!weekInfo.isFirstWeek(weekid)){
					weekid = weekInfo.getPrevWeekCode(weekid);
					iGetRequest.p_GetStudentRateList(getSchoolinfoDTO().getDwid(),stuInfo.getStuid(), weekid);

				}
				break;
			case R.id.jysc_main_nextweek_btn:	//下周
				// Mirrors the previous-week case: at the last week no request is made.
				if(!weekInfo.isLastWeek(weekid)){
					weekid = weekInfo.getNextWeekCode(weekid);
					iGetRequest.p_GetStudentRateList(getSchoolinfoDTO().getDwid(),stuInfo.getStuid(), weekid);
				}
				break;
			case R.id.jysc_main_express_save:
				// Trimming makes whitespace-only text count as empty; a toast is shown and no
				// naming dialog opens.
				if(etExpress.getText().toString().trim().equals("")){
					Toast.makeText(mContext, "没有编辑在园表现！", Toast.LENGTH_LONG).show();
					break;
				}
				Intent iSaveExpress  =new Intent(JyscMainActivity.this,DlgInputText.class );
				iSaveExpress.putExtra("title", "另存模版");
				// Proposed template name is the user name followed by a time string; DlgInputText
				// returns the final name.
				iSaveExpress.putExtra("name", getLoginInfoDTO().getUsername() + UtilPublic.getTimeStr());
				startActivityForResult(iSaveExpress, TEMPLATE_SAVEAS_EXPRESS);
				break;
			case R.id.jysc_main_express_empty:
				// show() runs before getWindow().setContentView so that the dialog has built its
				// own layout first, which the custom message-box layout then replaces.
				final AlertDialog dlg = new AlertDialog.Builder(mContext).create();
		    	dlg.show();
				Window window = dlg.getWindow();
				window.setContentView(R.layout.dlg_messagebox);
		    	TextView nr = (TextView) window.findViewById(R.id.dlg_messagebox_nr); 
		    	Button ok = (Button)window.findViewById(R.id.dlg_messagebox_sure);   
		    	Button cancel = (Button)window.findViewById(R.id.dlg_messagebox_cancel);  
		    	nr.setText("确认要清空在园表现吗？");
		    	ok.setOnClickListener(new View.OnClickListener() {						
					@Override
					public void onClick(View view) {
						// Only the confirm button clears the field; cancel just closes the dialog.
						dlg.cancel();
						etExpress.setText("");
					}	   				
				});
		    	cancel.setOnClickListener(new View.OnClickListener() {		
		    		@Override
		    		public void onClick(View view) {
		    			dlg.cancel();   
		    		}
		    	});
		    	break;
			case R.id.jysc_main_express_template:
				Intent iExpress  =new Intent(JyscMainActivity.this,JyscSelectTemplateActivity.class );
				// Type "0" makes the selection screen keep only templates whose type field is "0";
				// the comment button passes "1".
				iExpress.putExtra("type", "0");
				startActivityForResult(iExpress, TEMPLATE_EXPRESS_SELECT);
				break;
			case R.id.jysc_main_comment_save:
				if(etComment.getText().toString().trim().equals("")){
					Toast.makeText(mContext, "没有编辑教师评语！", Toast.LENGTH_LONG).show();
					break;
				}
				Intent iSaveComment  =new Intent(JyscMainActivity.this,DlgInputText.class );
				iSaveComment.putExtra("title", "另存模版");
				iSaveComment.putExtra("name", getLoginInfoDTO().getUsername() + UtilPublic.getTimeStr());
				startActivityForResult(iSaveComment, TEMPLATE_SAVEAS_COMMENT);
				break;
			case R.id.jysc_main_comment_empty:
				final AlertDialog dlgComment = new AlertDialog.Builder(mContext).create();
		    	dlgComment.show();
				Window windowComment = dlgComment.getWindow();
				windowComment.setContentView(R.layout.dlg_messagebox);
		    	TextView nrComment = (TextView) windowComment.findViewById(R.id.dlg_messagebox_nr); 
		    	Button okComment = (Button)windowComment.findViewById(R.id.dlg_messagebox_sure);   
		    	Button cancelComment = (Button)windowComment.findViewById(R.id.dlg_messagebox_cancel);  
		    	nrComment.setText("确认要清空教师评语吗？");
		    	okComment.setOnClickListener(new View.OnClickListener() {						
					@Override
					public void onClick(View view) {
						dlgComment.cancel();
						etComment.setText("");
					}	   				
				});
		    	cancelComment.setOnClickListener(new View.OnClickListener() {		
		    		@Override
		    		public void onClick(View view) {
		    			dlgComment.cancel();   
		    		}
		    	});
		    	break;
			case R.id.jysc_main_comment_template:
				Intent iComment  =new Intent(JyscMainActivity.this,JyscSelectTemplateActivity.class );
				iComment.putExtra("type", "1");
				startActivityForResult(iComment, TEMPLATE_COMMENT_SELECT);
				break;
			}		
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK, such as a back press, leave the fields unchanged.
		if(resultCode==RESULT_OK){	           
			switch(requestCode){
			case TEMPLATE_EXPRESS_SELECT:
				// "info" carries the chosen template's content, which replaces the field's current
				// text.
				etExpress.setText(data.getStringExtra("info"));
				break;
			case TEMPLATE_COMMENT_SELECT:
				etComment.setText(data.getStringExtra("info"));
				break;
			case TEMPLATE_SAVEAS_EXPRESS:
				// DlgInputText reports confirmation as isok 1; the default of 0 means a missing
				// extra saves nothing.
				int isok = data.getIntExtra("isok", 0);
				if(isok==1){
					String name = data.getStringExtra("name");
					// Saved as type "0" with the current behaviour text, so it appears later under
					// the behaviour template picker.
					iGetRequest.p_SaveTemplate(getLoginInfoDTO().getUserid(), getSchoolinfoDTO().getDwid(), "0", name,  etExpress.getText().toString());
					
				}
				break;
			case TEMPLATE_SAVEAS_COMMENT:
				int isokComment = data.getIntExtra("isok", 0);
				if(isokComment==1){
					String name = data.getStringExtra("name");
					// Same as the behaviour case, but as type "1" with the comment text.
					iGetRequest.p_SaveTemplate(getLoginInfoDTO().getUserid(), getSchoolinfoDTO().getDwid(), "1", name, etComment.getText().toString());
				}
				break;
			}
		}
	}

	@Override
	public void getdata_start(String requestType) {
		myHandle.getdataok(MyHandle.START);
	}

	@Override
	public void getdata_complete(Object data, String requestType) {
		// Logs the raw reply and its request type before parsing.
		UtilPublic.LogInfo(mContext, "获取的数据->"+data+"<-->"+requestType);
		try {
			// On a parse error getdata_err reports state 2, and getdataok(MyHandle.GETDATA_OK) at the end still runs
			// afterwards.
			JSONObject jsonObject = new JSONObject(data.toString());
			// The request-type string chooses the branch; in each branch exeustate.state "1" means
			// success and otherwise exeustate.msg is shown.
			if(requestType.equals("talvanix.babyteacher.bean.BeanGetStudentRateList")) {
				if("1".equals(jsonObject.optJSONObject("exeustate").optString("state"))) {
					JSONObject object = jsonObject.optJSONObject("rateinfo");
					// A missing or empty rateinfo object clears all three fields and shows both
					// no-data images, so no text from the previous week stays on screen.
					if(object != null && object.length() >0){
						// xj is the star value, zybx the behaviour text and jspy the comment.
						rbRate.setRating(Float.parseFloat(object.optString("xj")));
						etExpress.setText(object.optString("zybx"));
						etComment.setText(object.optString("jspy"));
						ivExpress.setVisibility(View.GONE);
						ivComment.setVisibility(View.GONE);
					}else{
						rbRate.setRating(0);
						etExpress.setText("");
						etComment.setText("");
						ivExpress.setVisibility(View.VISIBLE);
						ivComment.setVisibility(View.VISIBLE);
					}
					// The date label changes only after a successful load, so it follows the week
					// whose data is on screen.
					showWeekInfo();
				}else {
					Toast.makeText(mContext,jsonObject.optJSONObject("exeustate").optString("msg"),Toast.LENGTH_SHORT).show();
				}
			}else if(requestType.equals("talvanix.babyteacher.bean.BeanSendStudentRate")) {
				if("1".equals(jsonObject.optJSONObject("exeustate").optString("state"))) {
					Toast.makeText(mContext,"家园手册发布成功！",Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(mContext,jsonObject.optJSONObject("exeustate").optString("msg"),Toast.LENGTH_SHORT).show();
				}
			}else if(requestType.equals("talvanix.babyteacher.bean.BeanSaveTemplate")) {
				if("1".equals(jsonObject.optJSONObject("exeustate").optString("state"))) {
					Toast.makeText(mContext,"家园手册模版保存成功！",Toast.LENGTH_SHORT).show();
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
		// Hands the error state to MyHandle; it runs for parse failures as well as network errors.
		myHandle.getdataok(MyHandle.ERROR);
	}
	private void showWeekInfo(){
		// The label text is the date range WeekInfo derives from the current week code.
		tvDate.setText(weekInfo.getDatePeriod(weekid));
	}
}
