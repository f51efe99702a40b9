/*
 * Runs CommentActivity for both kinds it serves, chosen by the "type" extra: 2 for a discover
 * picture, whose "id" is its scene id, and 1 for an event. The first test seeds 17 comments by
 * POST, then checks newest-first order, a pull-to-refresh that keeps one page of 15, load more,
 * and a post that lands at the top and bumps the title count. The static helpers sign in and post,
 * read the title, and read one row's comment text by adapter position.
 */
package com.belrarel.function.activity;

import static com.belrarel.TestSupport.await;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belrarel.TestSupport;
import com.belrarel.function.discover.DiscoverIndexTest;
import com.belrarel.ui.view.XListView;
import com.zalvanix.aralbum.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** All comments of a discover picture (type 2) or an event (type 1): pages of 15, refresh, more, post. */
@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {

	@Test
	public void discoverCommentsPageRefreshMoreAndPost() throws Exception {
		String base = TestSupport.server().base();
		for (int i = 1; i <= 17; i++) { // picture 3 (scene 103) starts with none
			HttpURLConnection c = (HttpURLConnection) new URL(base
					+ "/sd/cloud_picture/comment_post?userid=2&sceneid=103&comment=c" + i).openConnection();
			// POST is set before getInputStream(), which sends the request; closing the stream
			// ends it.
			c.setRequestMethod("POST");
			InputStream in = c.getInputStream();
			in.close();
		}
		final CommentActivity a = Robolectric.buildActivity(CommentActivity.class, new Intent()
				.putExtra("type", 2).putExtra("id", "103").putExtra("total", "17")).setup().get();
		final XListView list = (XListView) a.findViewById(R.id.xListView);
		// 15 + 2 is one page of comments plus the header and footer rows.
		await(() -> list.getCount() == 15 + 2);
		assertEquals("评论 (17)", title(a));
		// Position 0 is the header, so position 1 is the newest comment, c17; after load more
		// position 17 holds the oldest, c1.
		assertEquals("c17", content(list, 1));

		final TextView time = (TextView) a.findViewById(R.id.xlistview_header_time);
		// The drag moves 400 px down from the top; the header time label is filled only when the
		// refresh completes, and the list still holds just one page.
		DiscoverIndexTest.pull(list, 400);
		await(() -> time.length() > 0 && list.getCount() == 15 + 2);

		// Scrolling to the end and idling the looper lays out the footer before its container is
		// clicked to load more.
		list.setSelection(list.getCount() - 1);
		ShadowLooper.idleMainLooper();
		((View) a.findViewById(R.id.xlistview_footer_content).getParent()).performClick();
		await(() -> list.getCount() == 17 + 2);
		assertEquals("c1", content(list, 17));

		post(a, "Eighteenth");
		await(() -> "评论 (18)".equals(title(a)));
		assertEquals("评论成功！", ShadowToast.getTextOfLatestToast());
		// The posted comment is inserted at the top, position 1, ahead of c17.
		assertEquals("Eighteenth", content(list, 1));
	}

	@Test
	public void eventCommentsUseTheEventEndpoints() throws Exception {
		TestSupport.server();
		final CommentActivity a = Robolectric.buildActivity(CommentActivity.class, new Intent()
				.putExtra("type", 1).putExtra("id", "2").putExtra("total", "0")).setup().get();
		final XListView list = (XListView) a.findViewById(R.id.xListView);
		// The title starts from the "total" extra, 0 here, and rises to 1 after the post.
		await(() -> "评论 (0)".equals(title(a)));
		post(a, "Count me in");
		await(() -> "评论 (1)".equals(title(a)));
		assertEquals("Count me in", content(list, 1));
	}

	/**
	 * Writes userid and login_state before typing and clicking, so the click posts and does not
	 * open sign-in.
	 */
	static void post(CommentActivity a, String text) {
		RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit()
				.putString("userid", "1").putBoolean("login_state", true).commit();
		((EditText) a.findViewById(R.id.et_comment_text)).setText(text);
		a.findViewById(R.id.btn_comment_post).performClick();
	}

	static String title(CommentActivity a) {
		return ((TextView) a.findViewById(R.id.tv_title)).getText().toString();
	}

	static String content(XListView list, int position) {
		// Builds a fresh row from the adapter, so any position can be read whether or not it is on
		// screen.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.tv_comment_content)).getText().toString();
	}
}
