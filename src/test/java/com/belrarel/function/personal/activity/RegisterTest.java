/*
 * Drives registration from LoginActivity through three screens. RegisterInfoActivity needs an
 * avatar and a nickname, RegisterSecondActivity the mobile and password, and RegisterThirdActivity
 * the SMS code. The avatar goes through SelectPicPopupWindow, a gallery pick and a crop, each
 * answered by hand with receiveResult, and ends in an upload that sets the head image URL of
 * LoginActivity.userInfo. After a wrong code is rejected the right one signs the user in, and each
 * result is passed back down the chain so that every screen finishes.
 */
package com.belrarel.function.personal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.belrarel.TestSupport;
import com.belrarel.util.Util;
import com.zalvanix.aralbum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Registering in three steps: profile with avatar, mobile and password, SMS code. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	/**
	 * Takes the next started intent and checks its target class, so each step can build the
	 * following screen from that intent.
	 */
	private static Intent next(Activity from, Class<?> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void registersWithAvatarAndSignsIn() throws Exception {
		TestSupport.server();
		Util.mkdirs(); // as the main screen does at start
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.top_right_relat).performClick();
		Intent toInfo = next(login, RegisterInfoActivity.class);

		RegisterInfoActivity info = Robolectric.buildActivity(RegisterInfoActivity.class, toInfo).setup().get();
		// Pressing next before any avatar is chosen is the first case rejected.
		info.findViewById(R.id.tv_next).performClick();
		assertEquals("请上传头像！", ShadowToast.getTextOfLatestToast());
		info.findViewById(R.id.rl_head).performClick();
		Intent toPopup = next(info, SelectPicPopupWindow.class);
		SelectPicPopupWindow popup = Robolectric.buildActivity(SelectPicPopupWindow.class, toPopup).setup().get();
		popup.findViewById(R.id.btn_pick_photo).performClick();
		assertTrue(popup.isFinishing());
		// The popup answers with result code 2, which the register screen turns into an
		// ACTION_PICK request below.
		assertEquals(2, shadowOf(popup).getResultCode());

		shadowOf(info).receiveResult(toPopup, 2, null);
		Intent pick = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// An image URI from the media store is enough for the screen to go on to a crop request.
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
		Intent crop = shadowOf(info).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop returns a 150 by 150 bitmap in the data extra. The screen uploads it, and the
		// upload counts as done once the head image URL starts with the server base.
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
		String base = TestSupport.server().base();
		TestSupport.await(() -> LoginActivity.userInfo.getHeadimgurl() != null
				&& LoginActivity.userInfo.getHeadimgurl().startsWith(base));

		((TextView) info.findViewById(R.id.et_username)).setText("小明");
		info.findViewById(R.id.tv_next).performClick();
		Intent toSecond = next(info, RegisterSecondActivity.class);

		RegisterSecondActivity second = Robolectric.buildActivity(RegisterSecondActivity.class, toSecond).setup().get();
		String mobile = Accounts.freshMobile();
		((TextView) second.findViewById(R.id.login_et_account)).setText(mobile);
		((TextView) second.findViewById(R.id.login_et_password)).setText("secret1");
		second.findViewById(R.id.tv_next).performClick();
		Intent toThird = next(second, RegisterThirdActivity.class);

		RegisterThirdActivity third = Robolectric.buildActivity(RegisterThirdActivity.class, toThird).setup().get();
		assertEquals(mobile, ((TextView) third.findViewById(R.id.tv_mobile_hint)).getText().toString());
		// The third screen requests the code when it opens, so the test waits for the server to
		// record one for this fresh number.
		TestSupport.await(() -> TestSupport.server().sms(mobile) != null);
		String sms = TestSupport.server().sms(mobile);
		// While it waits, the code button shows a countdown label.
		assertTrue(((TextView) third.findViewById(R.id.login_tv_get_yzm)).getText().toString().endsWith("秒后"));
		TextView code = (TextView) third.findViewById(R.id.login_et_yzm);
		// Chooses a six-digit code that always differs from the real one.
		code.setText(sms.equals("000000") ? "111111" : "000000");
		third.findViewById(R.id.tv_complete).performClick();
		TestSupport.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A rejected code must leave no session behind.
		assertFalse(Accounts.signedIn());

		code.setText(sms);
		third.findViewById(R.id.tv_complete).performClick();
		TestSupport.await(third::isFinishing);
		assertEquals("注册成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(Accounts.signedIn());
		assertEquals("小明", Accounts.stored("nickname"));
		assertTrue(Accounts.stored("headimgurl").startsWith(base));

		// Separately built activities do not pass results, so each one is handed down with
		// receiveResult. The third screen's OK finishes the second, the second's result finishes
		// the info screen, and the info screen's result finishes login.
		assertEquals(Activity.RESULT_OK, shadowOf(third).getResultCode());
		shadowOf(second).receiveResult(toThird, Activity.RESULT_OK, null);
		assertTrue(second.isFinishing());
		shadowOf(info).receiveResult(toSecond, shadowOf(second).getResultCode(), null);
		assertTrue(info.isFinishing());
		shadowOf(login).receiveResult(toInfo, shadowOf(info).getResultCode(), null);
		assertTrue(login.isFinishing());
	}
}
