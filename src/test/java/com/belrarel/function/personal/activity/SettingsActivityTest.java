/*
 * Tests the switches in SettingsActivity, cache clearing and the login row. The startup toggle
 * switches first_startup_activity in the default preferences, and the shake button writes
 * SAODONG_SHAKE. Clearing posts a message to loadingDialogHandler and deletes files from the
 * history directory, while the picture directory remains. With no session the login row opens
 * LoginActivity; once a session is stored and the screen resumed, the row signs out and closes the
 * screen.
 */
package com.belrarel.function.personal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.belrarel.TestSupport;
import com.belrarel.util.Util;
import com.zalvanix.aralbum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/** Settings: the start-up and shake switches, clearing the cache, signing in and out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	@Test
	public void switchesAndClearingTheCache() throws Exception {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// Two clicks show that the toggle writes a value on every change, not only the first.
		settings.findViewById(R.id.tb_startup).performClick();
		assertEquals("SaoDong", prefs.getString("first_startup_activity", null));
		settings.findViewById(R.id.tb_startup).performClick();
		assertEquals("MainActivity", prefs.getString("first_startup_activity", null));
		settings.findViewById(R.id.btn_shake).performClick();
		assertEquals("0", prefs.getString("SAODONG_SHAKE", null));

		Util.mkdirs();
		File old = new File(Util.getSaoDongHistoryDir(), "old.json");
		assertTrue(old.createNewFile());
		View loading = settings.findViewById(R.id.loading_indicator);
		settings.findViewById(R.id.rl_clear).performClick();
		// The clear first posts a message with what 1 to the handler, and idling the main looper
		// below delivers it.
		assertTrue(settings.loadingDialogHandler.hasMessages(1));
		ShadowLooper.idleMainLooper(); // the indicator shows, and hides again only when the clearing is done
		// The clearing runs off the main thread, so the test waits for both the deleted file and
		// the hidden indicator.
		TestSupport.await(() -> !old.exists() && loading.getVisibility() == View.GONE);
		// Clearing removes files, but the picture directory still exists afterwards.
		assertTrue(new File(Util.getSaoDongPicDir()).isDirectory());
	}

	@Test
	public void signInThenSignOut() throws Exception {
		ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
		SettingsActivity settings = controller.get();
		TextView label = (TextView) settings.findViewById(R.id.tv_login);
		assertEquals("登   录", label.getText().toString());
		settings.findViewById(R.id.rl_loginout).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

		Accounts.signIn("1", "ARfan");
		// Resuming makes the screen re-read the stored session, which changes the row's label.
		controller.pause().resume();
		assertEquals("退出登录", label.getText().toString());
		settings.findViewById(R.id.rl_loginout).performClick();
		// Signing out clears login_state in "userinfo" and also finishes the screen.
		assertFalse(Accounts.signedIn());
		assertTrue(settings.isFinishing());
	}
}
