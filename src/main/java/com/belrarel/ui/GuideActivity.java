/*
 * Shows five bundled feature images below a title bar whose left button closes the screen.
 * onCreate builds the display options first. initView then sets up the base class's title bar and
 * loads each drawable resource through the image loader with those options.
 */
package com.belrarel.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zalvanix.aralbum.R;
import com.belrarel.common.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

/**
 * 功能介绍
 */
public class GuideActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	private ImageView iv_func_img1;
	private ImageView iv_func_img2;
	private ImageView iv_func_img3;
	private ImageView iv_func_img4;
	private ImageView iv_func_img5;
	public DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_activity);
		// Scales each image exactly to its view, decodes it as RGB_565 (2 bytes per pixel, half of
		// ARGB_8888), applies EXIF orientation and fades it in over 100 ms.
		options = new DisplayImageOptions.Builder()
		.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(100)).build();
		// initView loads the images with these options, so it comes after them.
		initView();

	}

	public void initView() {
		super.initView();
		this.setTitle("设置");
		this.setLeftBg(R.drawable.top_left_relat_back);
		this.setLeftText("返回");
		this.displayLeftText();

		// top_left_relat is set up by the base class in super.initView, so this must follow that
		// call.
		top_left_relat.setOnClickListener(this);

		iv_func_img1 = (ImageView) this.findViewById(R.id.iv_func_img1);
		iv_func_img2 = (ImageView) this.findViewById(R.id.iv_func_img2);
		iv_func_img3 = (ImageView) this.findViewById(R.id.iv_func_img3);
		iv_func_img4 = (ImageView) this.findViewById(R.id.iv_func_img4);
		iv_func_img5 = (ImageView) this.findViewById(R.id.iv_func_img5);
		ImageLoader.getInstance().displayImage("drawable://"
				+ R.drawable.func_img1, iv_func_img1, options, null);
		ImageLoader.getInstance().displayImage("drawable://"
				+ R.drawable.func_img2, iv_func_img2, options, null);
		ImageLoader.getInstance().displayImage("drawable://"
				+ R.drawable.func_img3, iv_func_img3, options, null);
		ImageLoader.getInstance().displayImage("drawable://"
				+ R.drawable.func_img4, iv_func_img4, options, null);
		ImageLoader.getInstance().displayImage("drawable://"
				+ R.drawable.func_img5, iv_func_img5, options, null);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left_relat:
			// Leaves with the same slide-right transition as the other screens.
			this.finish();
			this.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);

			break;
		default:
			break;
		}

	}
}
