/*
 * Shows one category of audio resources as a paged list with a player; the type extra (1 to 4)
 * picks the category and sets the title. Pages of 15 are requested through getdatas, first from
 * onCreate and then whenever scrolling stops on the last row. isloaddata keeps a single page
 * request in flight, and pageindex advances only after a reply that has entries. Playing an item
 * stops the previous track, then reports the play to the server and starts the URL on a background
 * thread. res_plays is shared with the adapter and is updated by the player's finish callback.
 */
package talvanix.babyteacher.yjzy;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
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
import talvanix.babyteacher.view.MyListView;

/**
 * 
 * 睡前故事//启蒙国学//经典名著//儿童百科
 */
public class ResInfoListActivity extends AbstractTemplateActivity implements
		DataSources.GetDataListener, Player.SetPlayover {
	private IGetRequest iGetRequest;
	private Context mContext;
	private MyListView listView;
	private List<ResListDTO> resListDTOs;// 列表
	private ResListAdapter adapter;// 适配器
	private Player player;
	private SeekBar seekBar;
	private MyHandle myHandle;
	private Button back;
	/**
	 * Defaults to 1 when the intent has no type extra; a value outside 1 to 4 leaves the title as
	 * the layout set it.
	 */
	private int type = 1;
	/**
	 * Zero-based page number sent with each request; it is raised only after a reply that has
	 * entries.
	 */
	private int pageindex = 0;
	private TextView textView;
	private List<Integer> res_plays = new ArrayList<Integer>();//如果有正在播放的项，保存其idx
	/**
	 * Guards against concurrent page requests; it is cleared when a resource reply arrives, and by
	 * getdata_err when a page request fails.
	 */
	private boolean isloaddata = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mContext must be set before GetRequestImp and initview use it.
		mContext = this;
		iGetRequest = new GetRequestImp(mContext);
		resListDTOs = new ArrayList<ResListDTO>();
		myHandle = new MyHandle(this);
		setContentView(R.layout.reslist);
		type = getIntent().getIntExtra("type", 1);// 1为睡前故事，2为启蒙国学 ，3为经典名著，
													// 4为儿童百科。

		initview();

		// initview has already created listView and installed the load listener that calls
		// getdatas before this first load of page 0.
		this.listView.onLoad();
	}

	/**
	 * 点击播放后
	 */
	public void plays(final String url, final String resid) {
		// 停止上一个播放
		if (player != null) {
			player.stop();
		}
		// The play report and playUrl run off the main thread, in that order, so the report is
		// sent before playback starts.
		new Thread(new Runnable() {

			@Override
			public void run() {
				iGetRequest.p_PlayResource(resid, getLoginInfoDTO().getUserid());
				// Back or onDestroy may have set player to null meanwhile; then nothing is played.
				Player p = player;
				if (p != null) {
					p.playUrl(url);
				}
			}
		}).start();

	}

	/**
	 * 暂停播放
	 */
	public void play_pause() {
		player.pause();
	}

	/**
	 * 开始播放
	 */
	public void play_play() {
		if (player != null) {
			player.play();
		}
	}

	@Override
	public void platover() {
		// Player.SetPlayover callback: appends -2 to the list the adapter also holds and redraws
		// the rows.
		res_plays.add(-2);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (player != null) {
			// player is set to null so that a pending plays thread skips playback.
			player.stop();
			player = null;
		}
	}

	/**
	 * 初始化控件
	 */
	private void initview() {
		textView = (TextView) findViewById(R.id.home_reslist_text);
		// 设置标题
		switch (type) {
		case 1:
			textView.setText("睡前故事");
			break;
		case 2:
			textView.setText("启蒙国学");
			break;
		case 3:
			textView.setText("经典名著");
			break;
		case 4:
			textView.setText("儿童百科");
			break;

		default:
			break;
		}

		listView = (MyListView) findViewById(R.id.home_reslist_listview);
		seekBar = (SeekBar) findViewById(R.id.music_progress);
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.image_layout);
		// The player is given the seek bar, the context and the image layout, and mContext is
		// passed to setPlayovers.
		player = new Player(seekBar, mContext, layout);
		player.setPlayovers(mContext);

		back = (Button) findViewById(R.id.home_reslist_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 停止播放
				if (player != null) {
					// Stops and clears the player before leaving, so nothing keeps playing after
					// the screen closes.
					player.stop();
					player = null;
				}
				screenManger.popactivity(ResInfoListActivity.this);
			}
		});
		// 加载资源
		adapter = new ResListAdapter(this, resListDTOs, type, res_plays);
		this.listView.setAdapter(adapter);

		this.listView.setonLoadListener(new MyListView.OnLoadListener() {
			@Override
			public void onLoad() {
				getdatas();
			}
		});
		// 可拉出层标签状态检测
		this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 末端检测
				if (scrollState == SCROLL_STATE_IDLE) {
					// 如果为最后一条则触发load
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						listView.onLoad();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * 载入数据
	 */
	private void getdatas() {
		// A call made while a request is pending is dropped; the flag is cleared by a resource
		// reply with state 1 or by getdata_err.
		if (!isloaddata) {
			isloaddata = true;
			// type is sent as a string, and each page asks for 15 rows.
			iGetRequest.p_GetResouce(type + "", pageindex, 15);
		}
	}

	@Override
	public void getdata_start(String beanName) {
	}

	@Override
	public void getdata_complete(Object result, String beanName) {
		UtilPublic.LogInfo(mContext, "获取的数据->" + result + "<----->" + beanName);
		JSONArray array = null;
		try {
			JSONObject jsonObject = new JSONObject(result.toString());
			JSONObject exeustate = jsonObject.getJSONObject("exeustate");

			if (exeustate.optString("state").equals("1")) {
				//获取资源检索 
				if ("talvanix.babyteacher.bean.BeanGetResouce".equals(beanName)) {
					isloaddata = false;
					array = jsonObject.optJSONArray("reslist");
					// Replies with entries are appended; an empty one ends paging.
					if (array.length() > 0) {
						// A full page of 15 means more may follow, and a shorter page turns paging
						// off. The raw count is tested before filtering: a page of 15 with 3
						// entries of another filetype still allows more loading and adds 12 rows.
						if (array.length() == 15) {
							// 是否开放加载
							listView.setHasmovedata(true);
						} else {
							listView.setHasmovedata(false);
						}
						for (int i = 0; i < array.length(); i++) {
							JSONObject json = array.getJSONObject(i);
							// Only entries with filetype 0 become rows.
							if (json.optString("filetype").equals("0")) {
								ResListDTO dto = new ResListDTO();
								dto.setCover(json.optString("cover"));
								dto.setFilelink(json.optString("filelink"));
								dto.setFiletype(json.optString("filetype"));
								dto.setPlaytime(json.optString("playtime"));
								dto.setRestype(json.optString("restype"));
								dto.setTitle(json.optString("title"));
								dto.setWords(json.optString("words"));
								dto.setResid(json.optString("resid"));
								
								resListDTOs.add(dto);
							}
						}
						/**
						 * 加载下一页
						 */
						pageindex++;
						adapter.notifyDataSetChanged();
						listView.onLoadComplete();
					} else {
						listView.setHasmovedata(false);
						listView.onLoadComplete();
					}
				} else if ("talvanix.babyteacher.bean.BeanPlayResource"
						.equals(beanName)) {
					
				}
			} else {
				// A state other than 1 goes through getdata_err, which lets the page be asked again.
				getdata_err(beanName);
				Toast.makeText(mContext, exeustate.optString("msg"), Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			getdata_err(beanName);
			e.printStackTrace();
		}
		// GETDATA_OK is sent after every reply, including failed ones.
		myHandle.getdataok(MyHandle.GETDATA_OK);
	}

	@Override
	public void getdata_err(String beanName) {
		// A failed page request (or one whose bean is unknown) lets the footer load again; a failed
		// play report leaves paging alone.
		if (!"talvanix.babyteacher.bean.BeanPlayResource".equals(beanName)) {
			isloaddata = false;
			listView.onLoadComplete();
		}
	}

}
