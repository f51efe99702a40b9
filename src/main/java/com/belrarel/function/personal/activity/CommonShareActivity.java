/*
 * Shares content passed in through intent extras to WeChat friends, WeChat Moments, QQ, or QQ Zone
 * by way of ShareUtil's static fields. onCreate reads the extras, then setShareContent resets
 * ShareUtil and fills it with each extra, or with a fixed default when the extra is absent or
 * blank. Each button tap prepares platform-specific content, passing isImage, and then performs
 * the share. Taps on the two WeChat buttons are each limited to one share per 3 seconds.
 */
package com.belrarel.function.personal.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zalvanix.aralbum.R;
import com.belrarel.common.BaseActivity;
import com.belrarel.util.ShareUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class CommonShareActivity extends BaseActivity implements View.OnClickListener {
	private Context context;
	String content=null, title=null, imgUrl=null, targetUrl=null;
	/**
	 * Time in milliseconds of the last accepted share per WeChat button; 0 lets the first tap
	 * through.
	 */
	long weixin_pengyou_timing = 0;
	long weixin_haoyou_timing = 0;
	
	boolean isImage = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_share);
		
		// ShareUtil keeps this activity in a static field; it is set before addPlatform and before
		// any share call made from this screen.
		ShareUtil.activity = this;
		ShareUtil.addPlatform();
        Intent intent = getIntent();
        if(intent.hasExtra("content")) {
        	content = intent.getStringExtra("content");
        }
        if(intent.hasExtra("title")) {
        	title = intent.getStringExtra("title");
        }
        if(intent.hasExtra("imgUrl")) {
        	imgUrl = intent.getStringExtra("imgUrl");
        }
        if(intent.hasExtra("targetUrl")) {
        	targetUrl = intent.getStringExtra("targetUrl");
        }
        if(intent.hasExtra("isImage")) {
        	isImage = intent.getBooleanExtra("isImage", false);
        }
        // Runs only after all extras are read, because it copies these fields into ShareUtil.
        setShareContent();
        
        context = this;
        initView();
	}
	
	@Override
	public void initView() {
		super.initView();
		initTitleBar();
	}

	void initTitleBar() {
		setTitle("推荐给好友");
		setLeftBg(R.drawable.top_left_relat_back);
		setLeftText("返回");
		displayLeftText();
		top_left_relat.setOnClickListener(this);
	}
	
	void setShareContent() {
		// Clears values left in ShareUtil's static fields by an earlier share before new ones are
		// set.
		ShareUtil.reset();
        // A null, empty, or whitespace-only extra counts as missing and falls back to a default.
        if(content!=null && !content.trim().equals("")) {
        	ShareUtil.content = content;
        } else {
        	ShareUtil.content = "示例科技，扫动未来";
        }
        if(title!=null && !title.trim().equals("")) {
        	ShareUtil.title = title;
        } else {
        	ShareUtil.title = "扫动";
        }
        if(imgUrl!=null && !imgUrl.trim().equals("")) {
        	ShareUtil.imgUrl = imgUrl;
        } else {
        	// With no image URL, the bundled share logo drawable is used instead.
        	ShareUtil.drawableIcon = R.drawable.share_logo;
        }
        if(targetUrl!=null && !targetUrl.trim().equals("")) {
        	ShareUtil.targetUrl = targetUrl;
        } else {
        	// Without a target URL, a fixed download link is shared.
        	ShareUtil.targetUrl = "http://www.app-share.example/downloads/getapp.php";
        }
	}
	
	@Override
	public void onClick(View v) {
		long now_time ;
		switch (v.getId()) {
		case R.id.rl_share_weixin_friend:
			// 3 秒内不重复分享
			now_time = System.currentTimeMillis();
			// Example: a tap at 10000 ms is accepted; a tap at 12000 ms gives a gap of 2000 and is
			// ignored; a tap at 13001 ms gives 3001 and shares. Ignored taps do not move the
			// stored time.
			if ((now_time - weixin_haoyou_timing) > 3000) {
				weixin_haoyou_timing = System.currentTimeMillis();
				ShareUtil.setWeixinContent(isImage);
				ShareUtil.performShare(SHARE_MEDIA.WEIXIN);
			}
			break;
		case R.id.rl_share_weixin_pengyou:
			now_time = System.currentTimeMillis();
			if ((now_time - weixin_pengyou_timing) > 3000) {
				weixin_pengyou_timing = System.currentTimeMillis();
				ShareUtil.setPengyouContent(isImage);
				ShareUtil.performShare(SHARE_MEDIA.WEIXIN_CIRCLE);
			}
			break;
		// Unlike the WeChat buttons, the QQ buttons share on every tap.
		case R.id.rl_share_qq_person:
			ShareUtil.setQQContent(isImage);
			ShareUtil.performShare(SHARE_MEDIA.QQ);
			break;
		case R.id.rl_share_qq_kongjian:
			ShareUtil.setQQZoneContent(isImage);
			ShareUtil.performShare(SHARE_MEDIA.QZONE);
			break;
		case R.id.top_left_relat:
			this.finish();
			break;
		default:
			break;
		}
	}
}
