/*
 * Opens the share screen with a title, a long description and a page URL, then taps the friend
 * target and the moments target, each on a fresh screen. The requests that WXAPIFactory records
 * are read back afterwards. Clearing them first makes the friend request index 0 and the moments
 * request the last one.
 */
package com.belrarel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zalvanix.aralbum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sharing an album to a WeChat friend and to moments. */
@RunWith(RobolectricTestRunner.class)
public class WeixinShareActivityTest {

	private WeixinShareActivity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeixinShareActivity.class)
				.putExtra("shareTitle", "扫动")
				.putExtra("shareDisc", "一二三四五六七八九十一二三四五六七八九十多出来")
				.putExtra("shareURL", "http://albums.example/LocalAlbums/get_album_info/3");
		return Robolectric.buildActivity(WeixinShareActivity.class, intent).setup().get();
	}

	@Test
	public void sharesToFriendAndMomentsWithTheTextCut() {
		WXAPIFactory.clearSentRequests();
		WeixinShareActivity friend = open();
		friend.findViewById(R.id.rl_weixin).performClick();
		// The screen finishes as soon as a share target is tapped.
		assertTrue(friend.isFinishing());
		WeixinShareActivity moments = open();
		moments.findViewById(R.id.rl_pengyou).performClick();

		SendMessageToWX.Req toFriend = (SendMessageToWX.Req) WXAPIFactory.getSentRequests().get(0);
		assertEquals(SendMessageToWX.Req.WXSceneSession, toFriend.scene);
		assertEquals("扫动", toFriend.message.title);
		// The description is 23 characters long. Only the first 20 are kept, with "..." added.
		assertEquals("一二三四五六七八九十一二三四五六七八九十...", toFriend.message.description);
		assertEquals("http://albums.example/LocalAlbums/get_album_info/3",
				((WXWebpageObject) toFriend.message.mediaObject).webpageUrl);
		SendMessageToWX.Req toMoments = (SendMessageToWX.Req) WXAPIFactory.getLastRequest();
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, toMoments.scene);
		// For moments the cut description becomes the title, and the short title is not used.
		assertEquals("一二三四五六七八九十一二三四五六七八九十...", toMoments.message.title);
	}
}
