/*
 * Binds contact entries to list rows showing an avatar, a red unread dot when getSfwd is "1", the
 * name, the type in full-width parentheses and a shortened last message. Each row hides a delete
 * button that a long press or a horizontal swipe reveals. curDel_btn remembers the last revealed
 * button so the next touch down or delete tap can hide it. A delete tap posts a Message to the
 * caller's Handler. A row tap clears the unread flag and opens MsgLxrHdxxActivity for a result.
 */
package talvanix.babyteacher.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnonia.ui.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import talvanix.babyteacher.dto.LxrInfoDTO;
import talvanix.babyteacher.msg.MsgLxrHdxxActivity;
import talvanix.babyteacher.value.PublicValue;

public class LxrListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<LxrInfoDTO> mLxrListDTOs;
	/**
	 * Static, so every adapter instance shares the one loader singleton.
	 */
	public static ImageLoader imageLoader = ImageLoader.getInstance();
	private Activity mActivity;
	/**
	 * Request code for the conversation screen; the host activity's onActivityResult sees this
	 * value when that screen returns.
	 */
	private static final int HDXX_CHANGED=107;
	/**
	 * The delete button last revealed by a long press or swipe, across all rows; it is hidden on
	 * the next touch down or delete tap.
	 */
	private ImageView curDel_btn;
	
	private Handler mhandler;
	 /**
	  * x holds the ACTION_DOWN x-coordinate and ux the ACTION_UP one. They are shared by all rows
	  * because a row only compares the two within one gesture.
	  */
	 private float x;
	 private float ux;
	
	public LxrListAdapter(Activity activity,List<LxrInfoDTO> lxrList,Handler handler) {
		this.mLxrListDTOs = lxrList;
		mActivity=activity;
		mInflater = LayoutInflater.from(mActivity);
		mhandler=handler;
	}
	
	public int getCount() {
		return mLxrListDTOs.size();
	}

	
	public Object getItem(int position) {
		return mLxrListDTOs.get(position);
	}

	
	public long getItemId(int position) {
		return position;
	}

	
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.msg_lxr_list_adapter, null);
			ViewHold hold=new ViewHold();
			hold.pic=(ImageView)convertView.findViewById(R.id.lxrlist_adapter_pic);
			hold.dot=(ImageView)convertView.findViewById(R.id.lxrlist_adapter_pic_reddot);
			hold.xm=(TextView)convertView.findViewById(R.id.lxrlist_adapter_name);
			hold.lx=(TextView)convertView.findViewById(R.id.lxrlist_adapter_lx);
			hold.nr=(TextView)convertView.findViewById(R.id.lxrlist_adapter_nr);
			hold.del=(ImageView)convertView.findViewById(R.id.lxrlist_adapter_delbtn);
			// The holder is kept as the row's tag; the long-press and touch listeners read it back
			// from the row view.
			convertView.setTag(hold);
		}
		ViewHold hold=(ViewHold)convertView.getTag();
		imageLoader.displayImage("http://www.app-server.example/"+mLxrListDTOs.get(position).getLxrtx(), hold.pic,PublicValue.options1, null);
		// Only the exact string "1" shows the dot, and any other value hides it; equals is called
		// on getSfwd, so it must not be null.
		if(mLxrListDTOs.get(position).getSfwd().equals("1"))hold.dot.setVisibility(View.VISIBLE);
		else hold.dot.setVisibility(View.GONE);
		
		hold.xm.setText(mLxrListDTOs.get(position).getLxrxm());
		hold.lx.setText("（"+mLxrListDTOs.get(position).getLxrlx()+"）");
		
		String sMsg=mLxrListDTOs.get(position).getZhytnr();
		// A null or empty preview hides the text view so the row has no blank line.
		if(sMsg==null || sMsg.equals("")) hold.nr.setVisibility(View.GONE);
		else
		{
			String sNr=mLxrListDTOs.get(position).getZhytnr();
			// Text over 20 characters keeps its first 20 and gains six dots, so a 25-character
			// message shows 20 characters plus "......". Exactly 20 characters are shown whole.
			if(sNr.length()>20){ sNr=sNr.substring(0, 20);sNr=sNr+"......";}
			hold.nr.setVisibility(View.VISIBLE);
			hold.nr.setText(sNr);
		}
		// Recycled rows may still have the button revealed, so each bind starts it hidden.
		hold.del.setVisibility(View.GONE);
		// The click handler reads the position from this tag, so a recycled button reports the row
		// it is bound to now.
		hold.del.setTag(position);
		hold.del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mhandler!=null)
					{
						if(curDel_btn!=null)
						{
							curDel_btn.setVisibility(View.GONE);
						}
						Message msg=mhandler.obtainMessage();
						// what is the delete button's view id, which lets the handler tell this
						// message apart; arg1 carries the row position.
						msg.what=v.getId();
						msg.arg1=(Integer)v.getTag();
						mhandler.sendMessage(msg);
					}
				}
			});
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				ViewHold holder=(ViewHold)v.getTag();
				holder.del.setVisibility(View.VISIBLE);
				curDel_btn=holder.del;
				// The long press is consumed, so its release does not also open the row.
				return true;
			}
		});
		
		final int pos=position;
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				// Clearing the flag before the refresh makes the red dot disappear as soon as the
				// row is opened.
				mLxrListDTOs.get(pos).setSfwd("0");//0标示不需要红点
				notifyDataSetChanged();
				Intent intent = new Intent(mActivity, MsgLxrHdxxActivity.class);
				intent.putExtra("id", mLxrListDTOs.get(pos).getLxrid());
				intent.putExtra("xm", mLxrListDTOs.get(pos).getLxrxm());
				intent.putExtra("lx", mLxrListDTOs.get(pos).getLxrlx());
				intent.putExtra("xplj", mLxrListDTOs.get(pos).getLxrtx());
				intent.putExtra("dh", mLxrListDTOs.get(pos).getDxsj());
				// Launched through the activity, so its onActivityResult receives code 107 when
				// the conversation closes.
				mActivity.startActivityForResult(intent, HDXX_CHANGED);
			}
		});
		
		// Touches reach this listener before the view's own click and long-click handling, and
		// returning true keeps them from it. On a touch down with a delete button showing, that
		// button is hidden and the tap goes no further. On release, a horizontal travel over 20 px
		// reveals this row's button instead of clicking: a down at 100 and an up at 130 give 30,
		// so the button shows, while an up at 110 gives 10 and falls through to a click. Move
		// events are always consumed.
		convertView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ViewHold holder=(ViewHold)v.getTag();
				if(event.getAction()==MotionEvent.ACTION_DOWN)
				{
					x=event.getX();
					if(curDel_btn!=null && curDel_btn.getVisibility()==View.VISIBLE)
					{
						curDel_btn.setVisibility(View.GONE);
						return true;
					}
				}
				else if(event.getAction()==MotionEvent.ACTION_UP)
				{
					ux=event.getX();
					if(holder.del!=null && Math.abs(x-ux)>20)
					{
						holder.del.setVisibility(View.VISIBLE);
						curDel_btn=holder.del;
						return true;
					}
				}
				else if(event.getAction()==MotionEvent.ACTION_MOVE)
				{
					return true;
				}
				return false;
			}
		});
		return convertView;
	}
	/**
	 * Caches the row's child views so a recycled row is rebound without looking them up again.
	 */
	class ViewHold{
		private ImageView pic;
		private ImageView dot;
		private TextView xm;//姓名
		private TextView lx;//类型
		private TextView nr;//描述
		private ImageView del;//删除的按钮
	}
}
