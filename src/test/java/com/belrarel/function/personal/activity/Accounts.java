package com.belrarel.function.personal.activity;

import android.content.Context;

import com.belrarel.TestSupport;
import com.belrarel.util.MD5Util;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;

/** Accounts for the personal screens' tests: fresh users on the stub server, and a session in "userinfo". */
final class Accounts {
	private static final AtomicInteger next = new AtomicInteger((int) (System.nanoTime() % 9000000));

	private Accounts() {
	}

	/** A mobile number no test has used yet. */
	static String freshMobile() {
		return String.format("139%08d", next.incrementAndGet());
	}

	/** Registers a user on the stub server (as the register screen sends it, with the texted code) and returns its id. */
	static String register(String mobile, String password, String type, String openid) throws Exception {
		post("/sd/sms/getVerifyCode", "mobile=" + mobile + "&type=0");
		return post("/sd/user/register", "code=" + TestSupport.server().sms(mobile) + "&mobile=" + mobile + "&password=" + MD5Util.MD5(password)
				+ "&nickname=" + URLEncoder.encode("新用户", "UTF-8") + "&gender=1&type=" + type
				+ "&openid=" + (openid == null ? "" : openid)).getJSONObject("user").getString("id");
	}

	/** Posts a form to the stub server and returns its answer. */
	static JSONObject post(String path, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(TestSupport.server().base() + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes("UTF-8"));
		}
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			return new JSONObject(s.next());
		}
	}

	/** Stores a session as LoginActivity does. */
	static void signIn(String userid, String nickname) {
		RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit()
				.putString("userid", userid).putString("token", "t").putString("openid", "")
				.putBoolean("login_state", true).putString("nickname", nickname)
				.putString("headimgurl", TestSupport.server().base() + "/none.png").putString("gender", "1").commit();
	}

	static boolean signedIn() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", Context.MODE_PRIVATE)
				.getBoolean("login_state", false);
	}

	static String stored(String key) {
		return RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", Context.MODE_PRIVATE)
				.getString(key, null);
	}
}
