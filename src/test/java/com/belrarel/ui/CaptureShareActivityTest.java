/*
 * Checks how a saved capture gets shared, with sign-in state kept in the "userinfo" preferences.
 * The test writes a small file into the capture folder and opens the screen naming that file, a
 * scene and a picture. A share tap while signed out opens the login screen. After the test marks
 * the user signed in and types a message, the same tap uploads to the test server. The share
 * screen then opens with the local image path and a target URL under the server's /files/.
 */
package com.belrarel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.belrarel.TestSupport;
import com.belrarel.function.personal.activity.CommonShareActivity;
import com.belrarel.function.personal.activity.LoginActivity;
import com.belrarel.util.Util;
import com.zalvanix.aralbum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** Sharing a capture: signed out it asks to sign in, signed in it uploads then opens the share. */
@RunWith(RobolectricTestRunner.class)
public class CaptureShareActivityTest {

	@Test
	public void uploadsTheCaptureWithAMessageThenOpensTheShareScreen() throws Exception {
		TestSupport.server();
		// The folders must exist before the capture can be written into the capture directory.
		Util.mkdirs();
		File capture = new File(Util.getSaoDongPicDir(), "cap.jpg");
		Files.write(capture.toPath(), new byte[] {(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9});
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, CaptureShareActivity.class).putExtra("CAPTURE_NAME", "cap.jpg")
				.putExtra("sceneid", "101").putExtra("picid", "1");
		final CaptureShareActivity share = Robolectric.buildActivity(CaptureShareActivity.class, intent)
				.setup().get();

		share.findViewById(R.id.rl_share).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(share).getNextStartedActivity().getComponent().getClassName());

		// Writing login_state and userid directly stands in for a real login, so the second tap
		// takes the upload path.
		app.getSharedPreferences("userinfo", 0).edit().putBoolean("login_state", true)
				.putString("userid", "1").commit();
		((EditText) share.findViewById(R.id.et_message)).setText("at the noodle shop");
		share.findViewById(R.id.rl_share).performClick();
		final Intent[] next = new Intent[1];
		// The share screen only opens after the upload replies. The lambda stores each intent it
		// polls so the assertions can read the one that finally arrives.
		TestSupport.await(() -> (next[0] = shadowOf(share).getNextStartedActivity()) != null);
		assertEquals(CommonShareActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals(capture.getPath(), next[0].getStringExtra("imgUrl"));
		assertTrue(next[0].getStringExtra("targetUrl").startsWith(TestSupport.server().base() + "/files/"));
		assertTrue(next[0].getBooleanExtra("isImage", false));

		share.findViewById(R.id.rl_exit).performClick();
		// The exit control finishes the screen directly, with no dialog.
		assertTrue(share.isFinishing());
	}
}
