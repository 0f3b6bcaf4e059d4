/*
 * Shows one text template at a time from a list handed in by the launching intent, lets the user
 * step backward and forward through it, and returns the chosen template's content to the caller.
 * onCreate reads the "list" and "pos" extras, then showInfo renders the entry at pos and records
 * it as currTemplateInfo. The prev and next buttons move pos within the list bounds and render
 * again. Confirming packs "isok" and the current content under "nr" into a RESULT_OK intent before
 * popping the activity.
 */
package talvanix.babyteacher.txl;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnonia.ui.R;

import java.util.List;

import talvanix.babyteacher.base.AbstractTemplateActivity;
import talvanix.babyteacher.dto.JyscTemplateInfoDTO;
import talvanix.babyteacher.net.DataSources;

public class JyscTemplateDetailActivity extends AbstractTemplateActivity implements DataSources.GetDataListener{
	private Button btnBack,btnSure,btnPrev,btnNext;
	/**
	 * Index into templateInfos of the entry on screen; it starts from the "pos" extra, 0 when
	 * absent, and the prev and next handlers keep it between 0 and size-1.
	 */
	private int pos;
	private List<JyscTemplateInfoDTO> templateInfos;
	private TextView tvName,tvNr;
	/**
	 * Set only by showInfo; its content is what the confirm button returns to the caller.
	 */
	private JyscTemplateInfoDTO currTemplateInfo=null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jysc_template_detail);
		// The caller must put a serializable list under "list"; the cast to List is unchecked.
		templateInfos=(List<JyscTemplateInfoDTO>) getIntent().getSerializableExtra("list");
		pos=getIntent().getIntExtra("pos", 0);
		initView();
		showInfo();
	}
	private void initView() {
		btnBack=(Button) findViewById(R.id.jysc_template_detail_back);
		btnBack.setOnClickListener(buttonClick);
		btnSure=(Button) findViewById(R.id.jysc_template_detail_sure);
		btnSure.setOnClickListener(buttonClick);
		btnPrev=(Button) findViewById(R.id.jysc_template_detail_prev_btn);
		btnPrev.setOnClickListener(buttonClick);
		btnNext=(Button) findViewById(R.id.jysc_template_detail_next_btn);
		btnNext.setOnClickListener(buttonClick);
		tvName=(TextView) findViewById(R.id.jysc_template_detail_name);
		tvNr=(TextView) findViewById(R.id.jysc_template_detail_nr);
	}
	private void showInfo()
	{
		// The confirm handler reads currTemplateInfo, so this must run before any click; onCreate
		// calls it before the screen can take input.
		currTemplateInfo=templateInfos.get(pos);
		tvName.setText(currTemplateInfo.getTname());
		tvNr.setText(currTemplateInfo.getTcontent());
	}
	private View.OnClickListener buttonClick=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.jysc_template_detail_back:
				screenManger.popactivity(JyscTemplateDetailActivity.this);
				break;
			case R.id.jysc_template_detail_sure:
				Intent i=new Intent();
				i.putExtra("isok", true);
				i.putExtra("nr", currTemplateInfo.getTcontent());
				// The result is set before popping so that the caller's onActivityResult receives
				// the content.
				setResult(RESULT_OK, i);
				screenManger.popactivity(JyscTemplateDetailActivity.this);
				break;
			case R.id.jysc_template_detail_prev_btn:
				if(pos>0)
				{
					pos--;
					showInfo();
				}
				else
				{
					Toast.makeText(JyscTemplateDetailActivity.this, "已是第一条！", Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.jysc_template_detail_next_btn:
				// Example: with 3 templates, pos 1 moves to 2 and renders; at pos 2 the toast
				// shows instead and nothing changes.
				if(pos<templateInfos.size()-1)
				{
					pos++;
					showInfo();
					
				}
				else
				{
					Toast.makeText(JyscTemplateDetailActivity.this, "已是最后一条！", Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Required by DataSources.GetDataListener; these three bodies do nothing.
	 */
	@Override
	public void getdata_start(String type) {
		
	}
	@Override
	public void getdata_complete(Object data, String type) {
		
	}
	@Override
	public void getdata_err(String type) {
		
	}
}
