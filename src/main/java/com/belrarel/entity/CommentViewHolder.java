/*
 * Holds one comment row's head image, name, time and content views, plus an image URL string
 * imgUrl.
 */
package com.belrarel.entity;

import android.widget.ImageView;
import android.widget.TextView;

public class CommentViewHolder {
	public ImageView iv_head_img;
	public TextView tv_name;
	public TextView tv_comment_time;
	public TextView tv_comment_content;
	
	public String imgUrl;
}
