/*
 * Holds one row's title, image, company and date views, a ToggleButton menu with its LinearLayout,
 * the detail, delete and share RelativeLayouts, and the row position.
 */
package com.belrarel.entity;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

public class HistoryViewHolder {
	public TextView tv_title;
	public ImageView img;
	public ToggleButton menu;
	public RelativeLayout rl_detail;
	public RelativeLayout rl_delete;
	public RelativeLayout rl_share;
	public int pos;
	public TextView tv_company;
	public TextView tv_date;
	public LinearLayout ll_menu;
}
