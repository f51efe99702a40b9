/*
 * Checks which platform and which content CommonShareActivity passes to the UMSocialService share
 * recorder. One screen opens with no extras and shares the app with default text. The other gets
 * title, imgUrl, targetUrl and isImage extras. Shares from both screens go into one list, so the
 * assertions index it in click order.
 */
package com.belrarel.function.personal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.ShareContent;
import com.umeng.socialize.controller.UMSocialService;
import com.zalvanix.aralbum.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Recommending the app with the default text, and sharing a photo, to the four platforms. */
@RunWith(RobolectricTestRunner.class)
public class CommonShareActivityTest {

	@Test
	public void sharesToFourPlatforms() {
		// Clears shares left by earlier tests so the count and the indexes below cover only this
		// test.
		UMSocialService.clearShares();
		CommonShareActivity recommend = Robolectric.buildActivity(CommonShareActivity.class).setup().get();
		assertEquals("推荐给好友", recommend.tv_title.getText().toString());
		recommend.findViewById(R.id.rl_share_weixin_friend).performClick();
		// Five clicks yield four shares, because this repeat falls inside the three-second window
		// and records nothing.
		recommend.findViewById(R.id.rl_share_weixin_friend).performClick(); // within 3 s: not again
		recommend.findViewById(R.id.rl_share_weixin_pengyou).performClick();

		// isImage set to true makes the share image-only, as isImageOnly on the last share
		// confirms.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonShareActivity.class)
				.putExtra("title", "秀照片").putExtra("imgUrl", "http://127.0.0.1/files/photo/3.png")
				.putExtra("targetUrl", "http://127.0.0.1/sd/photo/share?id=3").putExtra("isImage", true);
		CommonShareActivity photo = Robolectric.buildActivity(CommonShareActivity.class, intent).setup().get();
		photo.findViewById(R.id.rl_share_qq_person).performClick();
		photo.findViewById(R.id.rl_share_qq_kongjian).performClick();

		List<UMSocialService.Share> shares = UMSocialService.getShares();
		assertEquals(4, shares.size());
		assertEquals(SHARE_MEDIA.WEIXIN, shares.get(0).platform);
		assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, shares.get(1).platform);
		// The first share carries the defaults used when the screen gets no extras.
		ShareContent app = shares.get(0).content;
		assertEquals("扫动", app.getTitle());
		assertEquals("示例科技，扫动未来", app.getText());
		assertEquals(R.drawable.share_logo, app.getImageRes());
		assertEquals("http://www.app-share.example/downloads/getapp.php", app.getTargetUrl());

		assertEquals(SHARE_MEDIA.QQ, shares.get(2).platform);
		assertEquals(SHARE_MEDIA.QZONE, shares.get(3).platform);
		// The last share comes from the screen with extras, so it must carry those extras
		// unchanged.
		ShareContent pic = shares.get(3).content;
		assertTrue(pic.isImageOnly());
		assertEquals("秀照片", pic.getTitle());
		assertEquals("http://127.0.0.1/files/photo/3.png", pic.getImageUrl());
		assertEquals("http://127.0.0.1/sd/photo/share?id=3", pic.getTargetUrl());
	}
}
