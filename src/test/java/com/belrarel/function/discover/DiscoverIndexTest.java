/*
 * Starts MainActivity, whose discover list is an XListView, and checks its first page, a
 * pull-to-refresh that fills the header time and keeps the same rows, loading more from the
 * footer, and that clicking a row starts DiscoverDetailActivity with its id. pull() is public and
 * static, and CommentActivityTest reuses it to drag other lists.
 */
package com.belrarel.function.discover;

import static com.belrarel.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.belrarel.TestSupport;
import com.belrarel.function.MainActivity;
import com.belrarel.function.discover.activity.DiscoverDetailActivity;
import com.belrarel.ui.view.XListView;
import com.zalvanix.aralbum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The discover tab: first page, pull down to refresh, more, open a row. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverIndexTest {

	@Test
	public void listRefreshMoreAndOpen() throws Exception {
		TestSupport.server();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		final XListView list = (XListView) a.findViewById(R.id.xListView);
		// rows are header + pictures + footer; the seeded catalogue has 12 pictures, newest first
		await(() -> list.getCount() == 12);
		// Position 0 is the header, so position 1 is the newest picture.
		assertEquals("Robot Dance", title(list, 1));

		final TextView time = (TextView) a.findViewById(R.id.xlistview_header_time);
		// The header time stays empty until a refresh has completed.
		assertEquals("", time.getText().toString());
		pull(list, 400);
		await(() -> time.length() > 0 && list.getCount() == 12);
		assertEquals("Robot Dance", title(list, 1));

		list.setSelection(list.getCount() - 1);
		ShadowLooper.idleMainLooper();
		((View) a.findViewById(R.id.xlistview_footer_content).getParent()).performClick();
		// 12 rows were 10 pictures plus header and footer; more adds the last 2, and position 12
		// is the oldest, "Spring Garden", discover id "1".
		await(() -> list.getCount() == 14);
		assertEquals("Spring Garden", title(list, 12));

		// Passes the same position and item id that a real tap would give.
		list.performItemClick(null, 12, list.getItemIdAtPosition(12));
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(DiscoverDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("discover_id"));
	}

	static String title(XListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.tv_title)).getText().toString();
	}

	/** Drags a finger dy pixels down the list (up when dy is negative) and lifts it. */
	public static void pull(View list, int dy) {
		// All events share t as their down time; event times advance 10 ms per step.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 200, 0));
		// Ten moves of a tenth of dy each, e.g. dy = 400 gives y 240, 280, … 600. Idling between
		// moves lets the list handle each step before the next.
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, 200 + dy * i / 10, 0));
			ShadowLooper.idleMainLooper();
		}
		// The lift comes at t + 110, after the last move at t + 100, at the full distance.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 50, 200 + dy, 0));
	}
}
