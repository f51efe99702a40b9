/*
 * Binds a list of CommentVO entries to rows of a list view. getCount sizes the list from the
 * backing ArrayList. getView inflates comment_item only when no row is offered for reuse, caches
 * its four child views in a CommentViewHolder stored as the view's tag, then fills the text fields
 * and starts an avatar image load for that row's comment.
 */
package com.belrarel.function.discover.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvanix.aralbum.R;
import com.belrarel.entity.CommentVO;
import com.belrarel.entity.CommentViewHolder;
import com.belrarel.function.MainActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class CommentAdapter extends BaseAdapter{
	private ArrayList<CommentVO> commentList;
	private Context mContext;
	/**
	 * Keeps the caller's list by reference, so entries added to or removed from it show once
	 * notifyDataSetChanged is called.
	 */
	public CommentAdapter(Context c,ArrayList<CommentVO> commentList){
        mContext = c;
        this.commentList=commentList;
    }

	@Override
	public int getCount() {
		return commentList.size();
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
		CommentViewHolder holder = null;
		CommentVO vo=commentList.get(position);
        // Only a fresh row pays for inflation and findViewById; a recycled row reuses the holder
        // found in its tag.
        if(convertView==null){
        	LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.comment_item, null);
            holder=new CommentViewHolder();
            holder.iv_head_img=(ImageView) convertView.findViewById(R.id.iv_head_img);
            holder.tv_comment_content=(TextView)convertView.findViewById(R.id.tv_comment_content);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_comment_time=(TextView)convertView.findViewById(R.id.tv_comment_time);
            convertView.setTag(holder);
        } else {
        	holder = (CommentViewHolder) convertView.getTag();  
        }
        // Every field is set on each call, so a recycled row never keeps the text of the comment
        // it showed before.
        holder.tv_comment_content.setText(vo.getComment());
        holder.tv_comment_time.setText(vo.getCreatedDate());
        holder.tv_name.setText(vo.getNickname());
        
        ImageLoader.getInstance().displayImage(vo.getHeadimgurl(), holder.iv_head_img, MainActivity.options);
        
        return convertView;  
	}
}
