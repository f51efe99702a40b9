/*
 * Exercises MainActivity's tab bar. Each row of TABS gives a tab's click target, icon view, label
 * view and highlighted drawable, and TAGS gives the fragment tags in the same order. assertShown
 * checks that only the chosen tab's fragment is visible inside R.id.fragment, and that only that
 * tab has the on colour and icon. The test clicks through the tabs, recreates the activity, then
 * checks the scan button and the two Back presses.
 */
package com.belrarel.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrarel.TestSupport;
import com.belrarel.cloudreg.VideoPlayback.app.SaoDong;
import com.zalvanix.aralbum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Home: the four tabs, the scan button, Back twice, and the tab shown again after recreation. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	static final int[][] TABS = { // tab, icon, label, "on" icon
			{ R.id.discoverindex, R.id.img_discoverindex, R.id.text_discoverindex, R.drawable.img_discover_on },
			{ R.id.actionindex, R.id.img_actionindex, R.id.text_actionindex, R.drawable.img_action_on },
			{ R.id.historyindex, R.id.img_historyindex, R.id.text_historyindex, R.drawable.img_history_on },
			{ R.id.personalindex, R.id.img_personalindex, R.id.text_personalindex, R.drawable.img_personal_on } };
	static final String[] TAGS = { "DiscoverIndex", "ActionIndex", "HistoryIndex", "PersonalIndex" };

	@Test
	public void tabsScanBackAndRecreate() throws Exception {
		TestSupport.server();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		assertShown(c.get(), 0);
		// The clicks end on tab 2, so after recreation a restored tab can be told apart from the
		// first tab, which shows at start.
		for (int t : new int[] { 1, 2, 3, 0, 2 }) {
			c.get().findViewById(TABS[t][0]).performClick();
			// Fragment transactions committed by the click run on the main looper, so it is idled
			// before the check.
			ShadowLooper.idleMainLooper();
			assertShown(c.get(), t);
		}

		// Recreation is expected to bring back tab 2, the last tab chosen.
		c.recreate();
		ShadowLooper.idleMainLooper();
		assertShown(c.get(), 2);

		MainActivity a = c.get();
		a.findViewById(R.id.img_saodong).performClick();
		assertEquals(SaoDong.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// Only down events are sent. The first Back is expected to show a toast and keep the
		// activity open, and the second to finish it.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
	}

	/** Tab t's fragment shows in R.id.fragment, the others are hidden or gone; only tab t is "on". */
	static void assertShown(MainActivity a, int t) {
		View container = a.findViewById(R.id.fragment);
		for (int i = 0; i < TABS.length; i++) {
			Fragment f = a.getSupportFragmentManager().findFragmentByTag(TAGS[i]);
			// A fragment counts as shown only when it is added, not hidden, and its view sits
			// under the container. A fragment not found by its tag counts as not shown.
			boolean shown = f != null && f.isAdded() && !f.isHidden() && f.getView() != null
					&& isIn(f.getView(), container);
			assertEquals(TAGS[i], i == t, shown);
			int color = ((TextView) a.findViewById(TABS[i][2])).getCurrentTextColor();
			assertEquals(a.getResources().getColor(i == t ? R.color.action_on : R.color.action_down), color);
			// Icons are compared by constant state, because each getDrawable call returns a new
			// Drawable object, while drawables from one resource share their constant state.
			boolean on = ((ImageView) a.findViewById(TABS[i][1])).getDrawable().getConstantState()
					== a.getResources().getDrawable(TABS[i][3]).getConstantState();
			assertEquals(i == t, on);
		}
	}

	static boolean isIn(View v, View parent) {
		// Walks up the parents until one is not a View, such as the view root. The view itself is
		// not counted as inside itself.
		for (Object p = v.getParent(); p instanceof View; p = ((View) p).getParent()) {
			if (p == parent) {
				return true;
			}
		}
		return false;
	}
}
