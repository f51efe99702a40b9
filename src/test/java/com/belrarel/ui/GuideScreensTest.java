/*
 * Opens the help, rule, guide and about screens one after another. Each check is on a title, a
 * loaded URL or a layout view, followed by a tap on its back, exit or start control. The help page
 * is fetched from the test server first, so a screen that loads it is known to point at real
 * content.
 */
package com.belrarel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrarel.TestSupport;
import com.belrarel.cloudreg.VideoPlayback.app.VideoPlaybackCloud;
import com.belrarel.cloudreg.VideoPlayback.ui.ActivityList.AboutScreen;
import com.zalvanix.aralbum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The help and guide screens open with their layouts and the server's help page; About starts the scanner. */
@RunWith(RobolectricTestRunner.class)
public class GuideScreensTest {

	private static String loaded(Activity activity, int webViewId) {
		// Reads the URL the shadow WebView last loaded, the only record of what the screen asked
		// for, since nothing is rendered.
		return shadowOf((WebView) activity.findViewById(webViewId)).getLastLoadedUrl();
	}

	@Test
	public void helpAndGuideScreensOpen() throws Exception {
		String help = TestSupport.server().base() + "/LocalAlbums/help";
		assertTrue(TestSupport.fetch(help).contains("AR Album help"));
		GuideWebViewActivity guideWeb = Robolectric.setupActivity(GuideWebViewActivity.class);
		assertEquals("功能介绍", ((TextView) guideWeb.findViewById(R.id.tv_title)).getText().toString());
		// The guide web screen and the rule screen must both load this same server help URL.
		assertEquals(help, loaded(guideWeb, R.id.webView1));
		guideWeb.findViewById(R.id.top_left_relat).performClick();
		assertTrue(guideWeb.isFinishing());

		RuleActivity rule = Robolectric.setupActivity(RuleActivity.class);
		assertEquals(help, loaded(rule, R.id.webView1));
		rule.findViewById(R.id.iv_exit).performClick();
		assertTrue(rule.isFinishing());

		GuideActivity guide = Robolectric.setupActivity(GuideActivity.class);
		// The image view's presence shows that the guide screen inflated its full layout.
		assertTrue(guide.findViewById(R.id.iv_func_img5) instanceof ImageView);
		guide.findViewById(R.id.top_left_relat).performClick();
		assertTrue(guide.isFinishing());

		AboutScreen about = Robolectric.setupActivity(AboutScreen.class);
		// The about screen loads a fixed outside URL rather than the server's help page. Its start
		// button goes straight to the scanner.
		assertEquals("http://www.baidu.com", loaded(about, R.id.about_html_text));
		about.findViewById(R.id.button_start).performClick();
		assertEquals(VideoPlaybackCloud.class.getName(),
				shadowOf(about).getNextStartedActivity().getComponent().getClassName());
	}
}
