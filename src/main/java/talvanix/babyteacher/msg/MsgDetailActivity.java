/*
 * Shows one message passed in through the launching intent: sender, send time and text, up to
 * three voice clips that stream and play on tap, and a grid of picture attachments that opens a
 * full-screen browser on tap. onCreate reads the message first, then showMsgInfo fills the views
 * from it, then the recipient grid is bound to its own adapter. The activity also acts as a data
 * listener, turning request start, completion and failure into MyHandle messages and showing the
 * server's status as a toast. One MediaPlayer is shared by all voice clips and released when the
 * activity is destroyed.
 */
package talvanix.babyteacher.msg;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnonia.ui.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import talvanix.babyteacher.adapter.JydtPlListAdapter;
import talvanix.babyteacher.adapter.MsgJsrListAdapter;
import talvanix.babyteacher.adapter.PicAdapter;
import talvanix.babyteacher.base.AbstractTemplateActivity;
import talvanix.babyteacher.base.MyHandle;
import talvanix.babyteacher.dto.FjInfoDTO;
import talvanix.babyteacher.dto.MsgInfoDTO;
import talvanix.babyteacher.net.DataSources;
import talvanix.babyteacher.photo.ImageListBrowseActivity;
import talvanix.babyteacher.request.GetRequestImp;
import talvanix.babyteacher.request.IGetRequest;
import talvanix.babyteacher.util.UtilPublic;
import talvanix.babyteacher.value.PublicValue;

/**
 * <pre>
 * 消息详情
 * </pre>
 * 
 */
public class MsgDetailActivity extends AbstractTemplateActivity implements DataSources.GetDataListener
{

    /**
     * Static reference to the library's ImageLoader singleton; every instance of this activity
     * uses the same loader.
     */
    public static ImageLoader imageLoader = ImageLoader.getInstance();

    private boolean showDailog = false;

    /**
     * Request helper bound to this activity as its context.
     */
    private IGetRequest iGetRequest;

    // 接收消息
    private MyHandle myHandle;

    private JydtPlListAdapter plAdapter;

    /** 后退 */
    private Button btnBack;
    private GridView gvJsr;
    private GridView gvPic;

    private MsgInfoDTO msgInfo;
    private MsgJsrListAdapter msgJsrListAdapter;

    /**
     * <pre>
     * 显示传入的消息详情
     * </pre>
     * 
     * @param savedInstanceState
     */
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.msg_detail_info);
        // Handler that turns the listener callbacks below into START, GETDATA_OK and ERROR
        // messages.
        myHandle = new MyHandle(this);
        iGetRequest = new GetRequestImp(this);

        // The caller must put the message under the "info" extra; if it is absent msgInfo is null
        // and showMsgInfo throws a NullPointerException. It and gvPic must both be set before
        // showMsgInfo runs, because that method reads both.
        msgInfo = (MsgInfoDTO) this.getIntent().getSerializableExtra("info");
        gvPic = (GridView) findViewById(R.id.msg_detail_gridview_pic);
        showMsgInfo();

        btnBack = (Button) findViewById(R.id.msg_detail_back);
        btnBack.setOnClickListener(buttonClick);
        gvJsr = (GridView) findViewById(R.id.msg_detail_info_jsr_gridview);
        // The recipient list comes straight from the message; the third adapter argument is passed
        // as null.
        msgJsrListAdapter = new MsgJsrListAdapter(this,msgInfo.getJsrlist(),null);
        gvJsr.setAdapter(msgJsrListAdapter);
        
    }

    /**
     * <pre>
     * 显示消息内容
     * </pre>
     */
    private void showMsgInfo()
    {
        TextView tvDate = (TextView) findViewById(R.id.msg_detail_info_date);
        // Sender name, sender type, four spaces, then the send time reformatted from the
        // "yyyy-MM-dd HH:mm:ss" pattern to the "MM月dd日 HH:mm" pattern.
        String date = msgInfo.getFsr() + msgInfo.getFsrlx() + "    " + UtilPublic.dateFormayChange(msgInfo.getFssj().trim(),"yyyy-MM-dd HH:mm:ss", "MM月dd日 HH:mm");
        tvDate.setText(date);

        TextView tvContent = (TextView) findViewById(R.id.msg_detail_info_content);
        tvContent.setText(msgInfo.getNr());

        TextView tvVoice0 = (TextView) findViewById(R.id.msg_detail_voice0);
        TextView tvVoice1 = (TextView) findViewById(R.id.msg_detail_voice1);
        TextView tvVoice2 = (TextView) findViewById(R.id.msg_detail_voice2);
        LinearLayout voiceLinear = (LinearLayout) findViewById(R.id.msg_detail_voicelinear);
        // At most three voice clips are shown, one per fixed TextView; any clips after the third
        // are ignored. Slots 1 and 2 are hidden first and only made visible again by showVoice
        // when the list has that many entries.
        int iSize = msgInfo.getVoicelist().size();
        if (iSize > 0)
        {
            voiceLinear.setVisibility(View.VISIBLE);
            tvVoice1.setVisibility(View.GONE);
            tvVoice2.setVisibility(View.GONE);

            showVoice(tvVoice0, msgInfo.getVoicelist().get(0));
            if(msgInfo.getVoicelist().size()>1)
            {
                showVoice(tvVoice1, msgInfo.getVoicelist().get(1));
            }
            if(msgInfo.getVoicelist().size()>2)
            {
                showVoice(tvVoice2, msgInfo.getVoicelist().get(2));
            }
        }
        else
        {
            voiceLinear.setVisibility(View.GONE);
        }
        
        
        ImageView picView0 = (ImageView) findViewById(R.id.msg_detail_pic0);
        ImageView picView1 = (ImageView) findViewById(R.id.msg_detail_pic1);
        ImageView picView2 = (ImageView) findViewById(R.id.msg_detail_pic2);
        LinearLayout picLinear = (LinearLayout) findViewById(R.id.msg_detail_piclinear);
        iSize = msgInfo.getPiclist().size();
        // Both picture containers start hidden; when pictures exist only the grid is shown, and
        // the three single ImageViews stay hidden inside picLinear.
        picLinear.setVisibility(View.GONE);
        gvPic.setVisibility(View.GONE);
        if (iSize > 0)
        {
        	final DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm); 
            // Usable width is the screen width less 12 pixels. It is passed to PicAdapter and is
            // the basis for the grid height below.
            int screen = dm.widthPixels - 12;
            
            gvPic.setVisibility(View.VISIBLE);
            final ArrayList<String> list = new ArrayList<String>();
            for (int i = 0; i < msgInfo.getPiclist().size(); i ++)
            {
                // Each attachment's fjnr is appended to a fixed server prefix to form its full
                // image address, and the same list is later handed to the image browser.
                list.add("http://www.kindergarten-app.example/"+msgInfo.getPiclist().get(i).getFjnr());
            }
            
            PicAdapter adapter = new PicAdapter(this, list,screen);
            gvPic.setAdapter(adapter);
            
            ViewGroup.LayoutParams lp = gvPic.getLayoutParams();
            lp.width = lp.width;
            // One row is a third of the usable width tall. With a width of 1080, screen is 1068
            // and a row is 356: 1 to 3 pictures give 356, 4 to 6 give 712, and more than 6 give
            // 1068/3*3 = 1068, so the height stops growing after three rows.
            lp.height = screen/3;
            if(iSize>3)
            {
            	lp.height = lp.height*2;
            }
            if(iSize>6)
            {
            	lp.height = screen/3*3;
            }
            gvPic.setLayoutParams(lp);

            // A tap opens the browser with the whole address list under "list" and the tapped
            // index under "position".
            gvPic.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intentBrowse = new Intent(MsgDetailActivity.this, ImageListBrowseActivity.class);
	                Bundle bundle = new Bundle();

	                bundle.putSerializable("list", list);
	                intentBrowse.putExtras(bundle);
	                intentBrowse.putExtra("position", position);
	                startActivity(intentBrowse);
				}
			});
        }
    }

    /**
     * <pre>
     * 显示语音
     * </pre>
     * 
     * @param voice
     * @param fjInfo
     */
    private void showVoice(TextView voice, FjInfoDTO fjInfo)
    {
        // Makes the slot visible and puts the voice icon on its right side.
        voice.setVisibility(View.VISIBLE);
        voice.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.chatto_voice_playingleft, 0);

        StringBuffer sb = new StringBuffer();

        int time = 0;
        try
        {
            // nrcd is read as a number; values over 1000 are taken as milliseconds and turned into
            // whole seconds, then capped at 30. For example "4500" becomes 4 and "45000" becomes
            // 30, while exactly 1000 is not divided and is capped to 30. A value that does not
            // parse leaves time at 0.
            time = Integer.parseInt(fjInfo.getNrcd());
            // ms
            if (time > 1000)
            {
                time = time / 1000;
            }
            // 30秒是最大
            if(time > 30)
            {
                time = 30;
            }
        }
        catch (Exception e)
        {

        }

        // One space per second pads the label, so longer clips draw as wider bubbles: 4 seconds
        // gives four spaces followed by 4".
        for (int i = 0; i < time; i++)
        {
            sb.append(" ");
        }
        voice.setText(sb.toString() + String.valueOf(time) + "\"");
        
        // Copied into a final local so the click listener can capture it.
        final String fjnr = fjInfo.getFjnr();
        
        voice.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v)
            {
                // Each tap restarts the shared player with this clip's full address.
                playMusic("http://www.kindergarten-app.example/" + fjnr);
            }
        });
    }

    /**
     * <pre>
     * 显示图片
     * </pre>
     * 
     * @param pic
     * @param fjInfo
     * @param listPic
     * @param posPic
     */
    private void showPic(ImageView pic, FjInfoDTO fjInfo, ArrayList<String> listPic, int posPic)
    {
        // Shows one picture with the shared loader options and, on tap, opens the browser at the
        // given position in listPic.
        pic.setVisibility(View.VISIBLE);

        imageLoader.displayImage("http://www.kindergarten-app.example/" + fjInfo.getFjnr(), pic, PublicValue.options, null);

        final int pos = posPic;
        final ArrayList<String> list = listPic;
        pic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                Intent intentBrowse = new Intent(MsgDetailActivity.this, ImageListBrowseActivity.class);
                Bundle bundle = new Bundle();

                bundle.putSerializable("list", list);
                intentBrowse.putExtras(bundle);
                intentBrowse.putExtra("position", pos);
                startActivity(intentBrowse);
            }
        });
    }

    /**
     * <pre>
     * 后退、回到前一页
     * </pre>
     */
    private View.OnClickListener buttonClick = new View.OnClickListener()
    {
        // Only the back button is routed here; it asks the inherited screenManger to pop this
        // activity.
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.msg_detail_back:
                    screenManger.popactivity(MsgDetailActivity.this);
                    break;
            }
        }
    };

    /**
     * <pre>
     * 获取数据前 
     * </pre>
     * 
     * @param beanName
     */
    @Override
    public void getdata_start(String beanName)
    {
        // Called before a request starts; only forwards START to the handler.
        myHandle.getdataok(MyHandle.START);
    }

    /**
     * <pre>
     * 获取数据完成后
     * </pre>
     * 
     * @param result
     * @param beanName
     */
    @Override
    public void getdata_complete(Object result, String beanName)
    {
        UtilPublic.LogInfo(this, "获取的数据->" + result + "<----->" + beanName);

        try
        {
            // The response must be a JSON object holding an "exeustate" object. A state of "1"
            // counts as success, but a toast is shown only for the like request's bean name; any
            // other state shows the server's msg text.
            JSONObject jo = new JSONObject(result.toString());
            // exeustate
            JSONObject joState = jo.getJSONObject("exeustate");
            if (joState.optString("state").equals("1"))
            {
                if (beanName.equals("talvanix.babyteacher.bean.BeanAddViewGood"))
                {
                    Toast.makeText(MsgDetailActivity.this, "赞成功。", Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                Toast.makeText(MsgDetailActivity.this, jo.optJSONObject("exeustate").optString("msg"), Toast.LENGTH_SHORT).show();
            }
        }
        catch (JSONException e)
        {
            // A parse failure sends ERROR through getdata_err, and execution still falls through
            // to the GETDATA_OK message below, so the handler receives both.
            getdata_err(beanName);
            e.printStackTrace();
        }

        myHandle.getdataok(MyHandle.GETDATA_OK);
    }

    /**
     * <pre>
     * 获取数据失败
     * </pre>
     * 
     * @param beanName
     */
    @Override
    public void getdata_err(String beanName)
    {
        myHandle.getdataok(MyHandle.ERROR);
    }
    
    /**
     * Created with the activity and reused for every clip so that only one clip plays at a time.
     */
    private MediaPlayer mMediaPlayer = new MediaPlayer();
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Frees the player's native resources; it must not be used after this.
        mMediaPlayer.release();
    }

    private void playMusic(String mMusicName)
    {
        try
        {
            if (mMediaPlayer.isPlaying())
            {
                // A clip that is still playing is stopped, and reset returns the player to the
                // idle state that setDataSource requires, whatever state the previous clip left it
                // in.
                mMediaPlayer.stop();
            }
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(mMusicName);
            // The remote source is prepared off the UI thread, and start only runs once it is
            // ready. Any failure is printed and nothing plays.
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
            {
                @Override
                public void onPrepared(MediaPlayer mp)
                {
                    mp.start();
                }
            });
            mMediaPlayer.prepareAsync();
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
                @Override
                public void onCompletion(MediaPlayer mp)
                {
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

}
