/*
 * Runs the forgotten-password flow. A fresh number is registered with an old password, and the
 * link on LoginActivity leads to FindPwdFirstActivity, which forwards the number to
 * FindPwdSecondActivity. There a short password and a wrong SMS code must both be rejected before
 * the real code succeeds. A new LoginActivity then signs in with the new password.
 */
package com.belrarel.function.personal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.belrarel.TestSupport;
import com.zalvanix.aralbum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Resetting a forgotten password, then signing in with the new one. */
@RunWith(RobolectricTestRunner.class)
public class FindPwdTest {

	@Test
	public void resetPasswordSignsIn() throws Exception {
		String mobile = Accounts.freshMobile();
		// The account must exist before the reset screens run, so it is registered directly on the
		// server.
		Accounts.register(mobile, "old123", "mobile", null);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_forget_password).performClick();
		Intent toFirst = shadowOf(login).getNextStartedActivity();

		FindPwdFirstActivity first = Robolectric.buildActivity(FindPwdFirstActivity.class, toFirst).setup().get();
		((TextView) first.findViewById(R.id.login_et_account)).setText(mobile);
		first.findViewById(R.id.tv_next).performClick();
		Intent toSecond = shadowOf(first).getNextStartedActivity();
		assertEquals(FindPwdSecondActivity.class.getName(), toSecond.getComponent().getClassName());

		FindPwdSecondActivity second = Robolectric.buildActivity(FindPwdSecondActivity.class, toSecond).setup().get();
		// The second screen asks for the code by itself on opening, so the test waits until the
		// server holds one for this number.
		TestSupport.await(() -> TestSupport.server().sms(mobile) != null);
		String sms = TestSupport.server().sms(mobile);
		TextView code = (TextView) second.findViewById(R.id.login_et_yzm);
		// Chooses a six-digit code that always differs from the real one.
		code.setText(sms.equals("000000") ? "111111" : "000000");
		TextView password = (TextView) second.findViewById(R.id.login_et_password);
		// Five characters is under the six-character minimum, so this is rejected before any
		// request is sent.
		password.setText("12345");
		second.findViewById(R.id.tv_complete).performClick();
		assertEquals("密码格式为：6-16位字符！", ShadowToast.getTextOfLatestToast());
		password.setText("new12345");
		second.findViewById(R.id.tv_complete).performClick();
		TestSupport.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A wrong code leaves the screen open.
		assertFalse(second.isFinishing());
		code.setText(sms);
		second.findViewById(R.id.tv_complete).performClick();
		TestSupport.await(second::isFinishing);
		assertEquals("修改密码成功！", ShadowToast.getTextOfLatestToast());
		// Separately built activities do not pass results to each other, so the second screen's
		// result is handed over by hand, and the first screen must then report RESULT_OK too.
		shadowOf(first).receiveResult(toSecond, shadowOf(second).getResultCode(), null);
		assertEquals(Activity.RESULT_OK, shadowOf(first).getResultCode());

		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) again.findViewById(R.id.login_et_account)).setText(mobile);
		((TextView) again.findViewById(R.id.login_et_password)).setText("new12345");
		again.findViewById(R.id.tv_login).performClick();
		TestSupport.await(again::isFinishing);
		assertTrue(Accounts.signedIn());
	}
}
