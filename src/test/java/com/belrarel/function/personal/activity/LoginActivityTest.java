/*
 * Tests LoginActivity against the server and the account data recorded by UMSocialService. The
 * @Before method gives each test a fresh activity. The mobile test goes through each validation
 * toast and an unknown user before a successful sign-in. The third-party tests show both results
 * of an account lookup: an unknown QQ account moves on to registration with the static
 * LoginActivity.userInfo filled in, and a known WEIXIN openid signs straight in.
 */
package com.belrarel.function.personal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.belrarel.TestSupport;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.zalvanix.aralbum.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Signing in with mobile and password, and with WeChat, QQ or Weibo. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	private LoginActivity login;

	@Before
	public void open() {
		TestSupport.server();
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/**
	 * Fills both fields and presses login. Validation toasts appear at once, but results from the
	 * server have to be awaited.
	 */
	private void signIn(String mobile, String password) {
		((TextView) login.findViewById(R.id.login_et_account)).setText(mobile);
		((TextView) login.findViewById(R.id.login_et_password)).setText(password);
		login.findViewById(R.id.tv_login).performClick();
	}

	@Test
	public void mobileAndPassword() throws Exception {
		// A ten-digit number fails the mobile format check before the password is looked at.
		signIn("2380013800", "123456");
		assertEquals("用户名必须为手机号码，请输入正确的格式！", ShadowToast.getTextOfLatestToast());
		signIn("13800138000", "");
		assertEquals("密码不能为空，请重新输入", ShadowToast.getTextOfLatestToast());
		// A well-formed but unregistered number reaches the server and leaves the screen open.
		signIn("13000000001", "123456");
		TestSupport.await(() -> "用户不存在！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());

		// This number must already exist on the server with the nickname ARfan.
		signIn("13800138000", "123456");
		TestSupport.await(login::isFinishing);
		assertTrue(Accounts.signedIn());
		assertEquals("ARfan", Accounts.stored("nickname"));
		assertTrue(TestSupport.server().requests().contains("POST /sd/user/login"));
		for (String request : TestSupport.server().requests()) {
			assertFalse(request, request.contains("password="));
		}
	}

	@Test
	public void unknownQqAccountGoesOnToRegistration() throws Exception {
		login.findViewById(R.id.rl_qq_login).performClick();
		// The QQ lookup runs asynchronously, so the test waits for a queued for-result start
		// before taking it.
		TestSupport.await(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(RegisterInfoActivity.class.getName(), next.getComponent().getClassName());
		String nickname = (String) UMSocialService.accountInfo(login, SHARE_MEDIA.QQ).get("screen_name");
		assertEquals(nickname, LoginActivity.userInfo.getNickname());
		assertEquals("qq", LoginActivity.userInfo.getType());
		assertEquals(1, LoginActivity.userInfo.getGender());

		// No intent is passed: the screen fills its name field from the static userInfo, so it
		// shows the QQ nickname.
		RegisterInfoActivity info = Robolectric.buildActivity(RegisterInfoActivity.class).setup().get();
		assertEquals(nickname, ((TextView) info.findViewById(R.id.et_username)).getText().toString());
	}

	@Test
	public void knownWeixinAccountSignsIn() throws Exception {
		// The recorded WEIXIN openid is read first, so registering with it turns the later WEIXIN
		// login into a known account.
		String openid = (String) UMSocialService.accountInfo(RuntimeEnvironment.getApplication(), SHARE_MEDIA.WEIXIN).get("openid");
		String id = Accounts.register(Accounts.freshMobile(), "123456", "wx", openid);
		login.findViewById(R.id.rl_weixin_login).performClick();
		TestSupport.await(login::isFinishing);
		assertEquals(id, Accounts.stored("userid"));
		assertEquals(openid, Accounts.stored("openid"));
	}
}
