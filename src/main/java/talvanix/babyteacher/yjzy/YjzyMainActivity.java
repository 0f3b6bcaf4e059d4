/*
 * Shows a list of playable resources and plays them through one shared Player. onCreate builds the
 * views and the player, then starts a resource request whose reply arrives in getdata_complete.
 * getdata_complete parses the JSON and builds a ResListAdapter over the kept items and over
 * res_plays. Whenever playback stops, from a category button or from platover, -2 is appended to
 * res_plays and the adapter is refreshed. plays stops the current track, then reports the play and
 * streams the URL on a background thread.
 */
package talvanix.babyteacher.yjzy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.ralnonia.ui.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import talvanix.babyteacher.adapter.ResListAdapter;
import talvanix.babyteacher.base.AbstractTemplateActivity;
import talvanix.babyteacher.base.MyHandle;
import talvanix.babyteacher.dto.ResListDTO;
import talvanix.babyteacher.net.DataSources;
import talvanix.babyteacher.play.Player;
import talvanix.babyteacher.request.GetRequestImp;
import talvanix.babyteacher.request.IGetRequest;
import talvanix.babyteacher.util.UtilPublic;

public class YjzyMainActivity extends AbstractTemplateActivity implements DataSources.GetDataListener,
        AbsListView.OnScrollListener, Player.SetPlayover{
    /**
     * Used for the initial resource fetch in onCreate and for reporting each play in plays.
     */
    private IGetRequest iGetRequest;
//	操作返回级类
    private MyHandle myHandle;
    /**
     * Each adapter built in getdata_complete receives this same list; this class only appends -2
     * to it after playback stops, then notifies the adapter so rows can redraw.
     */
    private List<Integer> res_plays = new ArrayList<Integer>();
    /**
     * Set in initView and cleared in onDestroy, which is why callers check it for null.
     */
    private Player player;
    private SeekBar seekBar;

    private ImageView button1;
    private Context mContext;
    private ListView res_listview;
    private ResListAdapter res_adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.res_listview);
        mContext = this;
        // Created before initView and the request, so the data callbacks find them already set.
        myHandle = new MyHandle(this);
        iGetRequest = new GetRequestImp(mContext);

        initView();

        // Starts the fetch; a reply for BeanGetResouce is what fills the list in getdata_complete.
        iGetRequest.p_GetResouce("0", 0, 6);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Playback is stopped and the player let go when the screen closes (e.g. by the back key).
        if(player!=null){
            player.stop();
            player = null;
        }
    }

    private void initView(){

        res_listview = (ListView)findViewById(R.id.res_listview);

        ImageView button1 = (ImageView)findViewById(R.id.res_list_choose01);
        seekBar = (SeekBar)findViewById(R.id.music_progress);
        /** 中央的布局 */
        RelativeLayout middle = (RelativeLayout)findViewById(R.id.image_layout);
        // The player gets the seek bar and the central layout; setPlayovers receives this
        // activity, which implements Player.SetPlayover and so can receive platover.
        player = new Player(seekBar,mContext,middle);
        player.setPlayovers(mContext);
        // All four category buttons stop playback, mark the stop in res_plays, refresh the list,
        // then open ResInfoListActivity; they differ only in the "type" extra, 1 to 4.
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(player!=null){
                    player.stop();
                    res_plays.add(-2);
                    if(res_adapter!=null){
                        res_adapter.notifyDataSetChanged();
                    }
                }

                Intent intent = new Intent(mContext,ResInfoListActivity.class);
                intent.putExtra("type",1);
                startActivity(intent);
            }
        });

        // Same as the first button, with type 2.
        ImageView button2 = (ImageView)findViewById(R.id.res_list_choose02);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(player!=null){
                    player.stop();
                    res_plays.add(-2);
                    if(res_adapter!=null){
                        res_adapter.notifyDataSetChanged();
                    }
                }
                Intent intent = new Intent(mContext,ResInfoListActivity.class);
                intent.putExtra("type",2);
                startActivity(intent);
            }
        });
        // Same as the first button, with type 3.
        ImageView button3 = (ImageView)findViewById(R.id.res_list_choose03);
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(player!=null){
                    player.stop();
                    res_plays.add(-2);
                    if(res_adapter!=null){
                        res_adapter.notifyDataSetChanged();
                    }
                }
                Intent intent = new Intent(mContext,ResInfoListActivity.class);
                intent.putExtra("type",3);
                startActivity(intent);
            }
        });
        // Same as the first button, with type 4.
        ImageView button4 = (ImageView)findViewById(R.id.res_list_choose04);
        button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(player!=null){
                    player.stop();
                    res_plays.add(-2);
                    if(res_adapter!=null){
                        res_adapter.notifyDataSetChanged();
                    }
                }
                Intent intent = new Intent(mContext,ResInfoListActivity.class);
                intent.putExtra("type",4);
                startActivity(intent);
            }
        });
    }

    /**
     * Both scroll callbacks have empty bodies and only satisfy OnScrollListener.
     */
    @Override
    public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

    }

    @Override
    public void onScrollStateChanged(AbsListView arg0, int arg1) {

    }

    @Override
    public void getdata_start(String beanName) {
        // Passes the START status to the handler when a request begins.
        myHandle.getdataok(MyHandle.START);
    }

    @Override
    public void getdata_complete(Object result, String beanName) {
        UtilPublic.LogInfo(mContext, "获取的数据->" +result +"<----->"+ beanName);
        try {
            JSONObject json = new JSONObject(result.toString());
            JSONObject exe_state = json.getJSONObject("exeustate");
            // Only state "1" counts as success; any other value takes the error path and shows the
            // server's msg.
            if(exe_state.optString("state").equals("1")){
                // Successful replies for other beans change nothing here but still reach
                // GETDATA_OK below.
                if("talvanix.babyteacher.bean.BeanGetResouce".equals(beanName)){

                    JSONArray array =json.optJSONArray("reslist");

                    List<ResListDTO> data = new ArrayList<ResListDTO>();
                    // If reslist is absent, no new adapter is set and the list keeps its previous
                    // contents.
                    if(array!=null){
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = array.getJSONObject(i);
                            // Only items with filetype "0" are kept; for items typed "0", "1", "0"
                            // the list gets two rows.
                            if(item.optString("filetype").equals("0")){
                                ResListDTO dto = new ResListDTO();
                                dto.setCover(item.optString("cover"));
                                dto.setFilelink(item.optString("filelink"));
                                dto.setFiletype(item.optString("filetype"));
                                dto.setPlaytime(item.optString("playtime"));
                                dto.setRestype(item.optString("restype"));
                                dto.setTitle(item.optString("title"));
                                dto.setWords(item.optString("words"));
                                dto.setResid(item.optString("resid"));
                                data.add(dto);
                            }
                        }

                        //设置适配器
                        res_adapter = new ResListAdapter(this,data,0,res_plays);
                        // Each successful reply replaces the adapter but passes it the same
                        // res_plays list.
                        res_listview.setAdapter(res_adapter);
                    }

                }
            }
            else{
                // On a failed state the handler gets ERROR here and then GETDATA_OK at the end of
                // the method.
                getdata_err(beanName);
                Toast.makeText(mContext, exe_state.optString("msg"), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            // A malformed reply likewise sends ERROR first and then GETDATA_OK.
            getdata_err(beanName);
            e.printStackTrace();
        }
        // Runs on every path, after success, a failed state or a parse error.
        myHandle.getdataok(MyHandle.GETDATA_OK);
    }

    @Override
    public void getdata_err(String beanName) {
        myHandle.getdataok(MyHandle.ERROR);
    }

    /**
     * 播放和继续播放
     */
    public void play_play(){
        // Resumes or starts playback if the player still exists.
        if(player!=null){
            player.play();
        }
    }
    public void play_pause(){
        player.pause();
    }

    /**
     * The current track stops on the calling thread first; the play report and the URL load then
     * run on a new thread, off the calling thread.
     */
    public void plays(String url,final String resid){
        if(player!=null){
            player.stop();
        }

        new Thread(new Runnable(){
            @Override
            public void run() {
                // The play is reported with the resource id and the user id from the login info
                // held by the base activity.
                iGetRequest.p_PlayResource(resid, getLoginInfoDTO().getUserid());
                // onDestroy may have set player to null meanwhile; then nothing is played.
                Player p = player;
                if(p!=null){
                    p.playUrl(url);
                }
            }
        }).start();
    }

    @Override
    public void platover() {

        System.out.println("----inin");

        res_plays.add(-2);
        res_adapter.notifyDataSetChanged();
    }
}
