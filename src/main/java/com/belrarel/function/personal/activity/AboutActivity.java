/*
 * Shows an about screen whose label carries the installed app's version name, read from the
 * package manager, with a back control that closes the screen using a slide-right animation.
 */
package com.belrarel.function.personal.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalvanix.aralbum.R;
import com.belrarel.common.BaseActivity;

public class AboutActivity extends BaseActivity implements View.OnClickListener{
	private TextView tv_version;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_activity);
		initView();
	}
	
	@Override
	public void initView() {
		super.initView();
		this.setTitle("关于扫动");
		setLeftBg(R.drawable.top_left_relat_back);
		setLeftText("返回");
		displayLeftText();
		// The back area's clicks go to onClick below, which matches them by view id.
		top_left_relat.setOnClickListener(this);
		
		tv_version = (TextView)findViewById(R.id.tv_version);
		try {
			// Flag 0 requests no extra package details, since only versionName is read; if the
			// lookup throws, the label keeps its layout text.
			PackageInfo packInfo = this.getPackageManager().getPackageInfo(this.getPackageName(),0);
			String version = packInfo.versionName;
			tv_version.setText("版本号:"+version);
		} catch (PackageManager.NameNotFoundException e) {
			
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left_relat://返回
			finish();
			// Runs right after finish so the closing transition uses the push-right animations.
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			break;

		default:
			break;
		}
	}
}
