/*
 * Drives PhotoDetailActivity and then PhotoCommentActivity under Robolectric against the server
 * started by TestSupport.server(), checking counts, liking, commenting, the share and picture
 * links, and the paged comment list. open() builds a fresh detail activity for a photo id and
 * blocks until its labels are filled, so every assertion reads loaded data. signIn() writes the
 * "userinfo" preferences; after it, the clicks that went to LoginActivity act instead. The first
 * test depends on its own order: signed-out clicks come before signIn(), and the second open("3")
 * sees the like made earlier. The second test seeds 17 comments over HTTP before paging through
 * them.
 */
package com.belrarel.function.action.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belrarel.TestSupport;
import com.belrarel.api.BaseAPI;
import com.belrarel.function.activity.PhotoCommentActivity;
import com.belrarel.function.discover.activity.DiscoverDetailActivity;
import com.belrarel.function.personal.activity.CommonShareActivity;
import com.belrarel.function.personal.activity.LoginActivity;
import com.zalvanix.aralbum.R;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A photo: author, like once, comments, share, the linked picture, and all its comments. */
@RunWith(RobolectricTestRunner.class)
public class PhotoDetailActivityTest {

	/**
	 * setup() runs the activity through resume before the wait. The wait needs a non-empty
	 * tv_user_name and a tv_comment of more than two characters, e.g. "评论 0" has four, so both
	 * user and count have arrived.
	 */
	private static PhotoDetailActivity open(String photoId) throws Exception {
		TestSupport.server();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoDetailActivity.class).putExtra("photo_id", photoId);
		final PhotoDetailActivity a = Robolectric.buildActivity(PhotoDetailActivity.class, intent).setup().get();
		TestSupport.await(() -> a.tv_user_name.getText().length() > 0 && a.tv_comment.getText().length() > 2);
		return a;
	}

	/**
	 * commit() writes synchronously, so the very next click already reads login_state as true.
	 */
	private static void signIn() {
		RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit()
				.putBoolean("login_state", true).putString("userid", "1").putString("token", "t").commit();
	}

	/**
	 * Compares icons by the resource id the shadow records for the drawable, not by instance.
	 */
	private static int icon(ImageView v) {
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void showsLikesCommentsAndShares() throws Exception {
		// In the served data photo "3" starts with three likes and no comments.
		final PhotoDetailActivity a = open("3");
		assertEquals("Mei", a.tv_user_name.getText().toString());
		assertEquals("赞 3", a.tv_zan.getText().toString());
		assertEquals("评论 0", a.tv_comment.getText().toString());
		assertEquals(R.drawable.img_praise, icon(a.iv_zan));

		// getNextStartedActivity removes the intent it returns, so each assertion checks only the
		// click just before it.
		a.findViewById(R.id.rl_zan).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.btn_comment_post).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		signIn();
		a.findViewById(R.id.rl_zan).performClick();
		// The like goes through the server, so the icon changes only after the reply; the test
		// polls instead of asserting at once.
		TestSupport.await(() -> icon(a.iv_zan) == R.drawable.img_zan_on);
		// With the text box still empty, the click only shows a toast and the count stays at 0.
		a.findViewById(R.id.btn_comment_post).performClick();
		assertEquals("请输入评论", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.et_comment_text)).setText("Nice light");
		a.findViewById(R.id.btn_comment_post).performClick();
		// The count goes from 0 to 1 and the new comment is the first tv_comment_content found
		// under ll_comment.
		TestSupport.await(() -> "评论 1".equals(a.tv_comment.getText().toString()));
		assertEquals("评论成功！", ShadowToast.getTextOfLatestToast());
		TextView content = (TextView) a.findViewById(R.id.ll_comment).findViewById(R.id.tv_comment_content);
		assertEquals("Nice light", content.getText().toString());

		// liked once: seen again, the photo counts one more like and stays liked
		final PhotoDetailActivity again = open("3");
		// The earlier like was stored by the server: 3 + 1 = 4, and the icon opens already on. A
		// second click starts no activity.
		assertEquals("赞 4", again.tv_zan.getText().toString());
		assertEquals(R.drawable.img_zan_on, icon(again.iv_zan));
		again.findViewById(R.id.rl_zan).performClick();
		assertNull(shadowOf(again).getNextStartedActivity());

		again.findViewById(R.id.rl_share).performClick();
		Intent share = shadowOf(again).getNextStartedActivity();
		assertEquals(CommonShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("秀照片", share.getStringExtra("title"));
		// The share image and target both come from BaseAPI.getServer() and the photo id "3".
		assertEquals(BaseAPI.getServer() + "/files/photo/3.png", share.getStringExtra("imgUrl"));
		assertTrue(share.getStringExtra("targetUrl").endsWith("/sd/photo/share?id=3"));

		again.findViewById(R.id.rl_discover_detail).performClick();
		Intent picture = shadowOf(again).getNextStartedActivity();
		assertEquals(DiscoverDetailActivity.class.getName(), picture.getComponent().getClassName());
		// Photo "3" is tied to discover picture "1", which its picture row opens.
		assertEquals("1", picture.getStringExtra("discover_id"));
	}

	@Test
	public void listsAllCommentsFifteenAPage() throws Exception {
		// Each openStream() issues one GET to comment_post for photo 6 as user 2; closing the
		// stream releases the connection.
		TestSupport.server();
		for (int i = 1; i <= 17; i++) {
			InputStream in = new URL(BaseAPI.getServer() + "/sd/photo/comment_post?userid=2&photoid=6&content="
					+ URLEncoder.encode("comment " + i, "UTF-8")).openStream();
			in.close();
		}
		PhotoDetailActivity detail = open("6");
		LinearLayout rows = (LinearLayout) detail.findViewById(R.id.ll_comment);
		// The last child of ll_comment is the row that opens the full list, carrying the photo id
		// and the total, here 17.
		rows.getChildAt(rows.getChildCount() - 1).performClick();
		Intent more = shadowOf(detail).getNextStartedActivity();
		assertEquals(PhotoCommentActivity.class.getName(), more.getComponent().getClassName());
		assertEquals("6", more.getStringExtra("photoid"));
		assertEquals("17", more.getStringExtra("total"));

		final PhotoCommentActivity list = Robolectric.buildActivity(PhotoCommentActivity.class, more).setup().get();
		final ListView view = (ListView) list.findViewById(R.id.xListView);
		// The adapter also counts two rows besides the comments, so one page of 15 shows as 17;
		// load more adds the last 2 (19) and refresh goes back to one page (17).
		TestSupport.await(() -> view.getAdapter().getCount() == 15 + 2);
		list.onLoadMore();
		TestSupport.await(() -> view.getAdapter().getCount() == 17 + 2);
		list.onRefresh();
		TestSupport.await(() -> view.getAdapter().getCount() == 15 + 2);

		signIn();
		((EditText) list.findViewById(R.id.et_comment_text)).setText("Me too");
		list.findViewById(R.id.btn_comment_post).performClick();
		// Posting from the full list raises the title count from 17 to 18.
		TestSupport.await(() -> "评论 (18)".equals(list.tv_title.getText().toString()));
		assertEquals("评论成功！", ShadowToast.getTextOfLatestToast());
	}
}
