/*
 * Shows a share panel that sends a web link to WeChat, either to a chat or to the timeline, using
 * the URL, title and description passed as intent extras. onCreate reads and shortens those extras
 * and registers with the WeChat API. Each row click calls share with a scene and then closes the
 * activity. Touches that reach the activity outside the panel also close it, while taps on the
 * panel itself only show a hint.
 */
package com.belrarel.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalvanix.aralbum.R;
import com.belrarel.common.BaseActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WeixinShareActivity extends BaseActivity {
	private IWXAPI wxApi;
	private RelativeLayout rl_pengyou;
	private RelativeLayout rl_weixin;
	private LinearLayout layout;
	private String shareURL;
	private String shareTitle;
	private String shareDisc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		Intent intent = getIntent();
		if (intent.hasExtra("shareURL")) {
			shareURL = intent.getStringExtra("shareURL");
		}
		if (intent.hasExtra("shareTitle")) {
			shareTitle = intent.getStringExtra("shareTitle");
			// The default applies only when the extra is present but null; when the extra is
			// absent, the field stays null. A 25-character title is cut to its first 20 characters
			// plus '...', 23 characters in all.
			if (shareTitle == null) {
				shareTitle = "扫动";
			} else if (shareTitle.length() > 20) {
				shareTitle = shareTitle.substring(0, 20) + "...";
			}
		}
		if (intent.hasExtra("shareDisc")) {
			shareDisc = intent.getStringExtra("shareDisc");
			if (shareDisc == null) {
				shareDisc = "让梦想照入现实。";
			} else if (shareDisc.length() > 20) {
				shareDisc = shareDisc.substring(0, 20) + "...";
			}
		}

		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		wxApi.registerApp("YOUR_WX_APP_ID");

		rl_pengyou = (RelativeLayout) findViewById(R.id.rl_pengyou);
		rl_weixin = (RelativeLayout) findViewById(R.id.rl_weixin);
		layout = (LinearLayout) findViewById(R.id.pop_layout);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps inside the panel land here and keep it open.
				Toast.makeText(getApplicationContext(), "提示：点击窗口外部关闭窗口！",
						Toast.LENGTH_SHORT).show();
			}
		});
		rl_pengyou.setOnClickListener(this);
		rl_weixin.setOnClickListener(this);
	}

	/**
	 * flag selects the scene: WXSceneSession sends to a chat, and any other value sends to the
	 * timeline.
	 */
	void share(int flag) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = shareURL;
		WXMediaMessage msg = new WXMediaMessage(webpage);

		// The timeline shows only the title, so the description is used as the title there.
		if (flag == SendMessageToWX.Req.WXSceneTimeline)
			msg.title = shareDisc;
		else
			msg.title = shareTitle;

		msg.description = shareDisc;
		// The thumbnail is decoded from the bundled icon on every share.
		Bitmap thumb = BitmapFactory.decodeResource(getResources(),
				R.drawable.weixin_share_icon);
		msg.setThumbImage(thumb);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the request's transaction id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = (flag == SendMessageToWX.Req.WXSceneSession)
				? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
		wxApi.sendReq(req);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches that no view consumed reach here; the panel's click listener consumes taps
		// inside it, so this closes the screen on taps outside.
		finish();
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_pengyou:
			share(SendMessageToWX.Req.WXSceneTimeline);
			break;
		case R.id.rl_weixin:
			share(SendMessageToWX.Req.WXSceneSession);
			break;

		default:
			break;
		}
		// Runs after any click, so the screen closes as soon as the request is handed to WeChat.
		finish();
	}
}
