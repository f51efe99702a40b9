/*
 * Adapts a list of DiscoverSimpleVO items to discover_item rows showing an image, title, praise
 * count and comment count. setImageSize stores the image's width and height, which getView applies
 * only when it inflates a new row. After that, each call reuses the row's DiscoverViewHolder from
 * the view tag, records the position, rebinds the text and hands the image URL to ImageLoader with
 * the shared options from MainActivity.
 */
package com.belrarel.function.discover.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvanix.aralbum.R;
import com.belrarel.entity.DiscoverSimpleVO;
import com.belrarel.entity.DiscoverViewHolder;
import com.belrarel.function.MainActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class DiscoverAdapter extends BaseAdapter{
	
	private ArrayList<DiscoverSimpleVO> discoverList;
	private int img_width,img_height;
	private Context mContext;
	public DiscoverAdapter(Context c,ArrayList<DiscoverSimpleVO> discoverList){
        mContext = c;
        this.discoverList=discoverList;
    }
	
	/**
	 * Should run before the list first draws rows: both sizes start at 0, and rows already
	 * inflated keep the size they were built with.
	 */
	public void setImageSize(int width,int height){
		this.img_width=width;
		this.img_height=height;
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
		DiscoverViewHolder holder = null;
		DiscoverSimpleVO vo=discoverList.get(position);
        if(convertView==null){
        	LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.discover_item, null);
            holder=new DiscoverViewHolder();
            holder.img=(ImageView) convertView.findViewById(R.id.img);
            // LinearLayout params are set here, once per inflated row, so a later size change is
            // not applied to reused rows.
            holder.img.setLayoutParams(new LinearLayout.LayoutParams(img_width,img_height));
            holder.tv_title=(TextView)convertView.findViewById(R.id.tv_title);
            holder.tv_praise_num=(TextView)convertView.findViewById(R.id.tv_praise_num);
            holder.tv_comment_num = (TextView)convertView.findViewById(R.id.tv_comment_num);
            convertView.setTag(holder);
        } else {
        	holder = (DiscoverViewHolder) convertView.getTag();  
        }
        // Overwritten on each bind because a recycled holder may still carry the position of an
        // earlier row.
        holder.pos=position;
        holder.tv_title.setText(vo.getTitle());
        holder.tv_praise_num.setText(vo.getPraiseNum());
        holder.tv_comment_num.setText(vo.getCommentNum());
        
        ImageLoader.getInstance().displayImage(vo.getImgUrl(), holder.img, MainActivity.options);
        
        return convertView;  
	}
}
