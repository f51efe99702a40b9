/*
 * Adapts a list of PhotoInfoVO to grid cells, one per list element. The constructor keeps the
 * caller's list itself, not a copy, so the caller can change it and then call
 * notifyDataSetChanged. getView inflates a cell only when the grid offers no recycled one, caches
 * its child views in a ViewHolder tag, then fills in the like count, the author nickname and the
 * photo.
 */
package com.belrarel.function.action.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvanix.aralbum.R;
import com.belrarel.entity.PhotoInfoVO;
import com.belrarel.function.MainActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Binds PhotoInfoVO items to photo-wall grid cells: the photo, its like count and its author.
 */
public class ActionAdapter extends BaseAdapter{

	private ArrayList<PhotoInfoVO> photoList;
	private Context mContext;
	public ActionAdapter(Context c,ArrayList<PhotoInfoVO> photoList){
        mContext = c;
        this.photoList=photoList;
    }

	@Override
	public int getCount() {
		return photoList.size();
	}

	@Override
	public Object getItem(int position) {
		return photoList.get(position);
	}

	/** The callers index their photo list by this id. */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		PhotoInfoVO vo=photoList.get(position);
        // A recycled view already carries a ViewHolder in its tag, so the findViewById lookups run
        // once per inflated cell.
        if(convertView==null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.gridview_item_xiuchang, parent, false);
            holder=new ViewHolder();
            holder.img=(ImageView) convertView.findViewById(R.id.iv_img_photo);
            holder.tv_zan_num=(TextView)convertView.findViewById(R.id.tv_zan_num);
            holder.tv_user_name=(TextView)convertView.findViewById(R.id.tv_user_name);
            convertView.setTag(holder);
        } else {
        	holder = (ViewHolder) convertView.getTag();
        }
        // String.valueOf matters: setText with a bare int would treat the count as a string
        // resource id.
        holder.tv_zan_num.setText(String.valueOf(vo.getLike()));
        holder.tv_user_name.setText(vo.getUser() == null ? "" : vo.getUser().getNickname());

        // The photo loads asynchronously with the display options held statically by MainActivity.
        ImageLoader.getInstance().displayImage(vo.getUrl(), holder.img, MainActivity.options);

        return convertView;
	}

	static class ViewHolder {
		ImageView img;
		TextView tv_zan_num;
		TextView tv_user_name;
	}
}
