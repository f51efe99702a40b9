/*
 * Binds a list of DiscoverSimpleVO records to history_item rows and handles taps inside each row.
 * getView inflates or reuses a row and keeps its child views in a HistoryViewHolder. That holder
 * is tagged onto the row and onto each clickable child, and it stores the row position. onClick
 * reads the holder back from the tapped view to find the record. The menu flag and the records
 * themselves live in the shared list, so toggling or deleting changes the list and then calls
 * notifyDataSetChanged to rebind the rows.
 */
package com.belrarel.function.history.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zalvanix.aralbum.R;
import com.belrarel.db.SceneRecord;
import com.belrarel.entity.DiscoverSimpleVO;
import com.belrarel.entity.HistoryViewHolder;
import com.belrarel.function.MainActivity;
import com.belrarel.function.discover.activity.DiscoverDetailActivity;
import com.belrarel.ui.AlbumDetailActivity;
import com.belrarel.util.Util;
import com.googlecode.tortazo.DownloadScene;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class HistoryAdapter extends BaseAdapter implements View.OnClickListener{
	private Context mContext;
	/**
	 * Assigned directly from the constructor argument, so removals in onClick also change the
	 * caller's list.
	 */
	private ArrayList<DiscoverSimpleVO> discoverList;
	public HistoryAdapter(Context c, ArrayList<DiscoverSimpleVO> list){
		this.mContext =c;
		this.discoverList=list;
	}
	
	@Override
	public int getCount() {
		return discoverList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v ;
		HistoryViewHolder viewHolder;
		DiscoverSimpleVO vo = discoverList.get(position);
		// Only a fresh row is inflated and has its children looked up; a recycled row already
		// carries its holder in its tag.
		if (convertView == null) {
			v = LayoutInflater.from(mContext).inflate(
					R.layout.history_item, null);
			viewHolder = new HistoryViewHolder();
			viewHolder.img = (ImageView)v.findViewById(R.id.img);    
			viewHolder.menu = (ToggleButton) v.findViewById(R.id.menu);    
			viewHolder.tv_title = (TextView) v.findViewById(R.id.tv_title);    
			viewHolder.tv_company = (TextView) v.findViewById(R.id.tv_company);    
			viewHolder.tv_date = (TextView) v.findViewById(R.id.tv_date);    
			viewHolder.ll_menu = (LinearLayout) v.findViewById(R.id.ll_menu);   
			viewHolder.rl_detail = (RelativeLayout) v.findViewById(R.id.rl_detail); 
			viewHolder.rl_share = (RelativeLayout) v.findViewById(R.id.rl_share); 
			viewHolder.rl_delete = (RelativeLayout) v.findViewById(R.id.rl_delete); 
			v.setTag(viewHolder);
			// Tagging each clickable child with the holder lets onClick, which only receives the
			// tapped view, reach pos directly.
			viewHolder.menu.setTag(viewHolder);
			viewHolder.rl_detail.setTag(viewHolder);
			viewHolder.rl_share.setTag(viewHolder);
			viewHolder.rl_delete.setTag(viewHolder);
		} else {
			v = convertView;
			viewHolder = (HistoryViewHolder) v.getTag();
		}
		 
		String desc = "";
		
		if(vo.getDesc() != null){
			desc = vo.getDesc().trim();
		}
		viewHolder.tv_title.setText(vo.getTitle());
		
		viewHolder.tv_company.setText(desc);
		// pos is rewritten on every bind because a recycled row may now show a different record,
		// and onClick trusts this value.
		viewHolder.pos=position;
		viewHolder.rl_detail.setOnClickListener(this);
		viewHolder.rl_share.setOnClickListener(this);
		viewHolder.rl_delete.setOnClickListener(this);
		viewHolder.menu.setOnClickListener(this);
		// Checked state and menu visibility both come from the record rather than the reused view,
		// so an open menu does not carry over to another row.
		if(vo.isMenuClicked()){
			viewHolder.menu.setChecked(true);
			viewHolder.ll_menu.setVisibility(View.VISIBLE);
		}else{
			viewHolder.menu.setChecked(false);
			viewHolder.ll_menu.setVisibility(View.GONE);
		}
		
		
		if(vo.getType() == 1){
			viewHolder.tv_date.setText(vo.getModifyDate());
			String url = Util.getSplashPath(vo.getLocalPath());
			ImageLoader.getInstance().displayImage("file://"+url, viewHolder.img, MainActivity.options, null, null);
		 }else if(vo.getType()  == 2){
			viewHolder.tv_date.setText(Util.formatDate(vo.getDate()));
			ImageLoader.getInstance().displayImage(vo.getImgUrl(), viewHolder.img,MainActivity.options);
		}
		
		
		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
	
		case R.id.menu:
			HistoryViewHolder historyViewHolder = (HistoryViewHolder) v.getTag();
			// The ToggleButton has already flipped when the listener runs, so isChecked is the new
			// state; it is stored on the record and the rebind shows or hides ll_menu.
			discoverList.get(historyViewHolder.pos).setMenuClicked(historyViewHolder.menu.isChecked());
			notifyDataSetChanged();
			break;
		case R.id.rl_share:
			break;
		case R.id.rl_delete:
			HistoryViewHolder historyViewHolderDelete = (HistoryViewHolder) v.getTag();
		
			DiscoverSimpleVO discoverVO=discoverList.get(historyViewHolderDelete.pos);
			// Type 1 deletes the directory at its local path; type 2 looks up the stored scene by
			// id and deletes it only when one is found.
			if(discoverVO.getType() == 1){
				Util.delDir(discoverVO.getLocalPath());
			}else if(discoverVO.getType() == 2){
				SceneRecord vo = DownloadScene.getInstance().getLocalScene("",discoverList.get(historyViewHolderDelete.pos).getId());
				if(vo !=null){
					DownloadScene.getInstance().delete(vo);
				}
			}
			// Removal shifts later records down, e.g. deleting pos 2 of 5 moves the old pos 3 to
			// 2; notifyDataSetChanged rebinds so every holder's pos matches again.
			discoverList.remove(historyViewHolderDelete.pos);
			notifyDataSetChanged();
			break;
		case R.id.rl_detail:
			HistoryViewHolder historyViewHolderDetail = (HistoryViewHolder) v.getTag();
			 discoverVO=discoverList.get(historyViewHolderDetail.pos);
			 // Type 1 opens AlbumDetailActivity with the album id and local path; type 2 opens
			 // DiscoverDetailActivity with the record id; other types open nothing.
			 if(discoverVO.getType() == 1){
				 int album_id = discoverVO.getAlbum_id();
				 Intent intent = new Intent(mContext,
						 AlbumDetailActivity.class);
				 intent.putExtra("album_id", album_id);
				 intent.putExtra("album_url", discoverVO.getLocalPath());
				 mContext.startActivity(intent);	
				 
			}else if(discoverVO.getType() == 2){
				Intent intent = new Intent(mContext,
						DiscoverDetailActivity.class);
				intent.putExtra("discover_id", discoverList.get(historyViewHolderDetail.pos).getId());
				mContext.startActivity(intent);	
			}
			break;
		}
	}
	

}
