/*
 * Opens DiscoverDetailActivity for discover id "1" and, once the title loads, checks the picture's
 * fields. It then walks its actions in order: signed-out posting goes to sign-in, then after
 * signIn() a like, a favourite toggled and back, an empty and a real comment, four share targets,
 * two scan entries, and the "more" row. Several steps depend on earlier ones: the comment count
 * read at the start is reused to check the post and the total passed on. The static helpers read a
 * label, the next started class, and whether an ImageView shows a given drawable.
 */
package com.belrarel.function.discover;

import static com.belrarel.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrarel.TestSupport;
import com.belrarel.cloudreg.VideoPlayback.app.SaoDong;
import com.belrarel.function.activity.CommentActivity;
import com.belrarel.function.discover.activity.DiscoverDetailActivity;
import com.belrarel.function.personal.activity.LoginActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.ShareContent;
import com.umeng.socialize.controller.UMSocialService;
import com.zalvanix.aralbum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A discover picture's detail: what it shows, like, favourite, comment, share, scan, more comments. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverDetailTest {

	@Test
	public void detailLikeFavouriteCommentShare() throws Exception {
		TestSupport.server();
		final DiscoverDetailActivity a = Robolectric.buildActivity(DiscoverDetailActivity.class,
				new Intent().putExtra("discover_id", "1")).setup().get();
		// All fields arrive in one load, so the other fields are read only after the title has
		// appeared.
		await(() -> text(a, R.id.tv_title).equals("Spring Garden"));
		assertEquals("Flowers open over the print when it is scanned.", text(a, R.id.tv_conent));
		assertEquals("Bloom Studio", text(a, R.id.tv_company));
		assertEquals("0571-88000001", text(a, R.id.tv_action_phone));
		assertEquals(View.VISIBLE, a.findViewById(R.id.rl_phone).getVisibility());
		assertEquals("310001", text(a, R.id.tv_postcode));
		assertEquals("1 West Lake Road, Hangzhou", text(a, R.id.tv_addr));
		assertTrue(text(a, R.id.tv_url).endsWith("/sd/cloud_picture/share?id=1"));
		assertTrue(text(a, R.id.tv_zan).startsWith("赞 "));
		// substring(3) drops the three-character prefix "评论 " and leaves the number, kept to check
		// the count after posting.
		final int comments = Integer.parseInt(text(a, R.id.tv_comment).substring(3));
		final LinearLayout ll = (LinearLayout) a.findViewById(R.id.ll_comment);
		assertEquals(5 * 2 + 1, ll.getChildCount()); // five rows and their lines, then "more"

		// signed out: posting leads to sign-in
		a.findViewById(R.id.btn_comment_post).performClick();
		assertEquals(LoginActivity.class.getName(), next(a));
		signIn();

		a.findViewById(R.id.rl_zan).performClick();
		await(() -> is(a, R.id.iv_zan, R.drawable.img_zan_on));

		// The starting favourite state is not fixed, so the test flips it and flips it back,
		// comparing with the recorded start.
		final boolean favourite = is(a, R.id.iv_collect, R.drawable.img_collect_down);
		a.findViewById(R.id.rl_discover_detail).performClick();
		await(() -> is(a, R.id.iv_collect, R.drawable.img_collect_down) != favourite);
		a.findViewById(R.id.rl_discover_detail).performClick();
		await(() -> is(a, R.id.iv_collect, R.drawable.img_collect_down) == favourite);

		a.findViewById(R.id.btn_comment_post).performClick();
		assertEquals("请输入评论", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.et_comment_text)).setText("Like the flowers");
		a.findViewById(R.id.btn_comment_post).performClick();
		await(() -> text(a, R.id.tv_comment).equals("评论 " + (comments + 1)));
		assertEquals("评论成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("Like the flowers",
				((TextView) ll.getChildAt(0).findViewById(R.id.tv_comment_content)).getText().toString());

		a.findViewById(R.id.rl_share).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.rl_share_buttons).getVisibility());
		// Buttons and SHARE_MEDIA values pair by index; the one at index 1 gets the title as its
		// text, the others the description.
		int[] buttons = { R.id.rl_share_weixin, R.id.rl_share_pengyouq, R.id.rl_share_qq_friend, R.id.rl_share_qq_room };
		SHARE_MEDIA[] to = { SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE };
		for (int i = 0; i < buttons.length; i++) {
			a.findViewById(buttons[i]).performClick();
			UMSocialService.Share share = UMSocialService.getLastShare();
			assertEquals(to[i], share.platform);
			ShareContent c = share.content;
			assertEquals("Spring Garden", c.getTitle());
			assertEquals(i == 1 ? "Spring Garden" : "Flowers open over the print when it is scanned.", c.getText());
			// The image URL points at the local test server.
			assertTrue(c.getImageUrl().startsWith("http://127.0.0.1:"));
			assertTrue(c.getTargetUrl().endsWith("/sd/cloud_picture/share?id=1"));
		}

		// Both the cover and the top-right button start SaoDong with the picture's cloud target
		// id.
		for (int v : new int[] { R.id.iv_cover, R.id.top_right_relat }) {
			a.findViewById(v).performClick();
			Intent scan = shadowOf(a).getNextStartedActivity();
			assertEquals(SaoDong.class.getName(), scan.getComponent().getClassName());
			assertEquals("cloudtarget01", scan.getStringExtra("load_target_id"));
		}

		// The "more" row passes type 2, the scene id "101" rather than discover id "1", and a
		// total one above the starting count.
		ll.getChildAt(ll.getChildCount() - 1).performClick();
		Intent more = shadowOf(a).getNextStartedActivity();
		assertEquals(CommentActivity.class.getName(), more.getComponent().getClassName());
		assertEquals(2, more.getIntExtra("type", 0));
		assertEquals("101", more.getStringExtra("id"));
		assertEquals(String.valueOf(comments + 1), more.getStringExtra("total"));
	}

	static void signIn() {
		RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit()
				.putString("userid", "1").putString("token", "t").putBoolean("login_state", true).commit();
	}

	static String next(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Each getDrawable() call returns a new object, but drawables loaded from one resource share a
	 * ConstantState, so comparing states tests the resource.
	 */
	static boolean is(Activity a, int id, int drawable) {
		return ((ImageView) a.findViewById(id)).getDrawable().getConstantState()
				== a.getResources().getDrawable(drawable).getConstantState();
	}
}
