package talvanix.babyteacher.txl;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ralnonia.ui.R;

import talvanix.babyteacher.base.AbstractTemplateActivity;
import talvanix.babyteacher.net.DataSources;

/**
 * Entry screen with back, send and recipient-selection buttons.
 */
public class SendZfMainActivity extends AbstractTemplateActivity implements DataSources.GetDataListener{
	private Button btnBack,btnSend,btnSelectStu;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_zf_main);
		initView();
	}

	private void initView() {
		btnBack=(Button) findViewById(R.id.send_zf_main_back);
		btnBack.setOnClickListener(buttonClick);
		btnSend=(Button) findViewById(R.id.send_zf_main_send);
		btnSend.setOnClickListener(buttonClick);
		btnSelectStu=(Button) findViewById(R.id.send_zf_main_jsr_select_btn);
		btnSelectStu.setOnClickListener(buttonClick);
	}



	private View.OnClickListener buttonClick=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent i;
			switch (v.getId()) {
			case R.id.send_zf_main_back:
				screenManger.popactivity(SendZfMainActivity.this);
				break;
			// Uses startActivity, not startActivityForResult, so the selection screen returns no
			// result here.
			case R.id.send_zf_main_jsr_select_btn:
				i=new Intent(SendZfMainActivity.this,SendZfSelectStudentActivity.class);
				startActivity(i);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * This screen takes no action on data callbacks.
	 */
	@Override
	public void getdata_start(String type) {
		
	}
	@Override
	public void getdata_complete(Object data, String type) {
		
	}
	@Override
	public void getdata_err(String err) {
		
	}
}
