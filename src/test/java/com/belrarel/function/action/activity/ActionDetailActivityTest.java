/*
 * Tests the event detail screen and its full comment list against the stub server. The test waits
 * for the event's fields to load and checks the comments shown inline. It then posts a comment
 * once without a login, and again after a login is written into the userinfo preferences. Finally
 * it keeps the event and follows the more row into CommentActivity, where the new comment is
 * expected in the list.
 */
package com.belrarel.function.action.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belrarel.TestSupport;
import com.belrarel.function.activity.CommentActivity;
import com.zalvanix.aralbum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** An event: its details and comments, commenting, keeping it, and all its comments. */
@RunWith(RobolectricTestRunner.class)
public class ActionDetailActivityTest {

	@Test
	public void showsCommentsAndKeepsAnEvent() throws Exception {
		TestSupport.server();
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, ActionDetailActivity.class).putExtra("activity_id", "1");
		final ActionDetailActivity a = Robolectric.buildActivity(ActionDetailActivity.class, intent).setup().get();
		// The fields are filled in only after the request answers, so the title is awaited first
		// and the other fields are read after it.
		TestSupport.await(() -> a.tv_title.getText().length() > 0);
		assertEquals("Spring scan festival", a.tv_title.getText().toString());
		assertTrue(a.tv_conent.getText().toString().startsWith("Scan the garden prints"));
		assertTrue(a.tv_action_time.getText().toString().contains(" - "));
		assertEquals("West Lake Park, Hangzhou", a.tv_addr.getText().toString());
		assertEquals("Bloom Studio", a.tv_action_author.getText().toString());
		assertEquals("400-800-1001", a.tv_action_phone.getText().toString());
		assertTrue(Integer.parseInt(a.tv_zan.getText().toString()) > 120);
		LinearLayout rows = (LinearLayout) a.findViewById(R.id.ll_comment);
		assertEquals(2 * 2 + 1, rows.getChildCount()); // two comments with their lines, then "more"

		// Without a login, posting is expected to stop at a toast asking the user to log in.
		a.findViewById(R.id.btn_comment_post).performClick();
		assertEquals("请登录", ShadowToast.getTextOfLatestToast());
		// The app is expected to treat these userinfo values, login_state true plus a userid and a
		// token, as a login for the second post.
		app.getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit()
				.putBoolean("login_state", true).putString("userid", "1").putString("token", "t").commit();
		((EditText) a.findViewById(R.id.et_comment_text)).setText("Count me in");
		a.findViewById(R.id.btn_comment_post).performClick();
		TestSupport.await(() -> "评论成功！".equals(ShadowToast.getTextOfLatestToast()));

		// Tapping the detail area keeps the event. Its id is added to activity_batch_list with a
		// leading comma, so an empty list becomes ",1".
		a.findViewById(R.id.rl_discover_detail).performClick();
		assertEquals(",1", PreferenceManager.getDefaultSharedPreferences(app).getString("activity_batch_list", ""));

		// The last row is the more row. It is expected to open CommentActivity with type 1 and
		// this event's id.
		rows.getChildAt(rows.getChildCount() - 1).performClick();
		Intent more = shadowOf(a).getNextStartedActivity();
		assertEquals(CommentActivity.class.getName(), more.getComponent().getClassName());
		assertEquals(1, more.getIntExtra("type", 0));
		assertEquals("1", more.getStringExtra("id"));

		final CommentActivity list = Robolectric.buildActivity(CommentActivity.class, more).setup().get();
		final ListView view = (ListView) list.findViewById(R.id.xListView);
		// The test waits for five adapter entries: three plus two more. It then reads the child at
		// position 1 as the newest comment, the one just posted.
		TestSupport.await(() -> view.getAdapter().getCount() == 3 + 2);
		TextView newest = (TextView) view.getChildAt(1).findViewById(R.id.tv_comment_content);
		assertEquals("Count me in", newest.getText().toString());
	}
}
