/*
 * Drives the personal tab of MainActivity first with no session and then with one written straight
 * into "userinfo". The opens helper clicks a row and returns the class name of the activity that
 * row started. The session is written between a pause and a resume of the same controller, so the
 * later assertions rely on the tab re-reading the preferences on resume.
 */
package com.belrarel.function.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belrarel.TestSupport;
import com.belrarel.function.MainActivity;
import com.belrarel.function.personal.activity.CollectionActivity;
import com.belrarel.function.personal.activity.CommonShareActivity;
import com.belrarel.function.personal.activity.CouponsActivity;
import com.belrarel.function.personal.activity.LoginActivity;
import com.belrarel.function.personal.activity.ModifyInfoActivity;
import com.belrarel.function.personal.activity.SettingsActivity;
import com.belrarel.ui.GuideWebViewActivity;
import com.google.zxing.integration.android.IntentIntegrator;
import com.zalvanix.aralbum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The personal tab, signed out and signed in, and where its rows and its QR icon lead. */
@RunWith(RobolectricTestRunner.class)
public class PersonalIndexTest {
	private MainActivity main;

	/**
	 * Clicks the view with this id and reads the next started activity. It throws a
	 * NullPointerException if the click starts nothing, so it is used only for rows that navigate.
	 */
	private String opens(int row) {
		main.findViewById(row).performClick();
		return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void signedOutThenSignedIn() {
		TestSupport.server();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		main.findViewById(R.id.personalindex).performClick();
		// Runs posted main-looper work so the tab switch has finished before its views are
		// checked.
		shadowOf(main.getMainLooper()).idle();
		// Discards activities started while the main screen set up, so later reads see only what
		// the clicks start.
		shadowOf(main).clearNextStartedActivities();
		assertEquals(View.VISIBLE, main.findViewById(R.id.rl_unlogin).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.rl_logined).getVisibility());
		assertEquals(LoginActivity.class.getName(), opens(R.id.tv_login));
		assertEquals(LoginActivity.class.getName(), opens(R.id.rl_coupons));
		// When signed out, this header row starts nothing, unlike the same row once signed in.
		main.findViewById(R.id.rl_login).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());

		// The icon is looked up in the view of the fragment tagged "PersonalIndex", not in the
		// whole activity.
		View personal = main.getSupportFragmentManager().findFragmentByTag("PersonalIndex").getView();
		assertEquals(View.VISIBLE, personal.findViewById(R.id.iv_title_right).getVisibility());
		personal.findViewById(R.id.top_right_relat).performClick();
		shadowOf(main.getMainLooper()).idle();
		// The scan intent is checked by its action because it names no component.
		assertEquals(IntentIntegrator.ACTION_SCAN, shadowOf(main).getNextStartedActivity().getAction());

		// commit writes synchronously, so the values are in place before the resume below reads
		// them.
		RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit()
				.putString("userid", "1").putBoolean("login_state", true).putString("nickname", "ARfan")
				.putString("headimgurl", TestSupport.server().base() + "/none.png").commit();
		// Pause and resume make the tab refresh from "userinfo" without the activity being
		// rebuilt.
		controller.pause().resume();
		assertEquals(View.GONE, main.findViewById(R.id.rl_unlogin).getVisibility());
		assertEquals("ARfan", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
		assertEquals(ModifyInfoActivity.class.getName(), opens(R.id.rl_login));
		assertEquals(CouponsActivity.class.getName(), opens(R.id.rl_coupons));
		assertEquals(CollectionActivity.class.getName(), opens(R.id.rl_favorite));
		assertEquals(CommonShareActivity.class.getName(), opens(R.id.rl_recommend));
		assertEquals(GuideWebViewActivity.class.getName(), opens(R.id.rl_function));
		assertEquals(SettingsActivity.class.getName(), opens(R.id.rl_settings));
	}
}
