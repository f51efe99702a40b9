/*
 * Holds one row's title, image, praise and comment count views, plus its position and image URL.
 */
package com.belrarel.entity;

import android.widget.ImageView;
import android.widget.TextView;

public class DiscoverViewHolder {
	public TextView tv_title;
	public ImageView img;
	public TextView tv_praise_num;
	public TextView tv_comment_num;
	
	public int pos;
	public String imgUrl;
}
