/*
 * Edits a signed-in profile in ModifyInfoActivity and checks what is written back to "userinfo".
 * The save button starts hidden, and the title's right button reveals it. The test then saves a
 * new nickname with the girl option, and the screen finishes once the save is done.
 */
package com.belrarel.function.personal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belrarel.TestSupport;
import com.zalvanix.aralbum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Editing the profile: nickname and gender saved to the server and to "userinfo". */
@RunWith(RobolectricTestRunner.class)
public class ModifyInfoActivityTest {

	@Test
	public void savesNicknameAndGender() throws Exception {
		String id = Accounts.register(Accounts.freshMobile(), "123456", "mobile", null);
		Accounts.signIn(id, "新用户");
		ModifyInfoActivity modify = Robolectric.buildActivity(ModifyInfoActivity.class).setup().get();
		TextView name = (TextView) modify.findViewById(R.id.et_username);
		assertEquals("新用户", name.getText().toString());
		// Accounts.signIn stores gender "1", which shows as the boy option.
		assertTrue(((RadioButton) modify.findViewById(R.id.radio_boy)).isChecked());
		View save = modify.findViewById(R.id.tv_next);
		assertEquals(View.GONE, save.getVisibility());
		modify.findViewById(R.id.top_right_relat).performClick();
		assertEquals(View.VISIBLE, save.getVisibility());

		name.setText("小红");
		modify.findViewById(R.id.ll_girl).performClick();
		save.performClick();
		// Saving is asynchronous, so the stored values are read only after the screen finishes.
		TestSupport.await(modify::isFinishing);
		assertEquals("小红", Accounts.stored("nickname"));
		// Choosing girl is stored as "0".
		assertEquals("0", Accounts.stored("gender"));
		// After the save, the avatar URL still points at the server.
		assertTrue(Accounts.stored("headimgurl").startsWith(TestSupport.server().base()));
	}
}
