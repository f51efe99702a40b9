/*
 * Public holder for one row's title, image and three text views, plus the row position pos.
 */
package com.belrarel.entity;

import android.widget.ImageView;
import android.widget.TextView;

public class ActionViewHolder {
	public TextView tv_title;
	public ImageView img;
	public TextView iv_watch_num;
	public TextView iv_date_num;
	public TextView iv_addr;
	public int pos;
}
