/*
 * Adapts the caller's CouponVO list, held by reference, to rows inflated from coupon_item. getView
 * reuses a recycled row when it gets one, but with no holder it looks up the four child views on
 * every bind, then loads the picture asynchronously and sets the texts.
 */
package com.belrarel.function.personal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvanix.aralbum.R;
import com.belrarel.entity.CouponVO;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Binds CouponVO items to coupon_item rows: picture and title on the left, description and dates
 * on the right.
 */
public class CouponsAdapter extends BaseAdapter {
	private ArrayList<CouponVO> couponsList;
	private Context mContext;

	public CouponsAdapter(Context c, ArrayList<CouponVO> couponsList) {
		mContext = c;
		this.couponsList = couponsList;
	}

	@Override
	public int getCount() {
		return couponsList.size();
	}

	@Override
	public Object getItem(int position) {
		return couponsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a null convertView costs an inflation; recycled rows are refilled in place.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.coupon_item, parent, false);
		}
		CouponVO vo = couponsList.get(position);
		// Every field is overwritten on each bind, so a recycled row never keeps the previous
		// coupon's data. The date line joins start and end as "A 至 B", and a null end prints as
		// the text null.
		ImageLoader.getInstance().displayImage(vo.getPictureurl(),
				(ImageView) convertView.findViewById(R.id.img_1));
		((TextView) convertView.findViewById(R.id.tv_rmb)).setText(vo.getTitle());
		((TextView) convertView.findViewById(R.id.tv_shangjia)).setText(vo.getDesc());
		((TextView) convertView.findViewById(R.id.tv_date)).setText(vo.getStart_time() + " 至 " + vo.getEnd_time());
		return convertView;
	}
}
