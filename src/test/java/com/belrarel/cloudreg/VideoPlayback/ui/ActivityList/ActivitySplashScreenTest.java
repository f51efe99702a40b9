/*
 * Checks where the splash screen leads on each start. start builds the splash, advances the main
 * looper in 50 ms steps until the splash starts another activity or ten seconds pass, and checks
 * that the splash is finishing. The test expects the scanner on the first start of an install and
 * home on a later start. After first_startup_activity is set to SaoDong, the scanner is expected
 * again.
 */
package com.belrarel.cloudreg.VideoPlayback.ui.ActivityList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.belrarel.TestSupport;
import com.belrarel.cloudreg.VideoPlayback.app.SaoDong;
import com.belrarel.function.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ActivitySplashScreenTest {

	/** Starts the splash and returns the screen it opens; the splash finishes on every start, so none of the app is left behind the next. */
	private Intent start() throws Exception {
		ActivitySplashScreen splash = Robolectric.buildActivity(ActivitySplashScreen.class).setup().get();
		Intent next = null;
		long end = System.currentTimeMillis() + 10000;
		// If nothing is started within ten seconds, next stays null and the caller fails on
		// getComponent.
		while (next == null && System.currentTimeMillis() < end) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			next = shadowOf(splash).getNextStartedActivity();
		}
		assertTrue(splash.isFinishing());
		return next;
	}

	@Test
	public void firstStartOpensTheScannerThenHomeUnlessTheStartUpSettingSaysScanner() throws Exception {
		TestSupport.server();
		// Both calls run in one application, so the second is a later start of the same install.
		assertEquals(SaoDong.class.getName(), start().getComponent().getClassName());
		assertEquals(MainActivity.class.getName(), start().getComponent().getClassName());

		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("first_startup_activity", "SaoDong").commit();
		assertEquals(SaoDong.class.getName(), start().getComponent().getClassName());
	}
}
