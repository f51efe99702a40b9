package com.belrarel;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import stubs.server.StubServer;

/** What the screens' tests share: the stub server on this machine, and waiting for the app's answers. */
public final class TestSupport {
	private static StubServer server;
	private static Object test;

	private TestSupport() {
	}

	/** Starts a stub server with its seeded state for each test, on a free port, and points the app at it. */
	public static synchronized StubServer server() {
		if (server == null || test != RuntimeEnvironment.getApplication()) {
			if (server != null) {
				server.stop();
			}
			server = StubServer.start(0);
			test = RuntimeEnvironment.getApplication();
		}
		System.setProperty("aralbum.server", server.base());
		return server;
	}

	/** Runs the main looper until the condition holds, failing after ten seconds. */
	public static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		ShadowLooper.idleMainLooper();
	}

	/** The package's launcher entries, as the launcher resolves them. */
	public static List<ResolveInfo> launcherEntries() {
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		return app.getPackageManager().queryIntentActivities(launcher, 0);
	}

	/** The body the server answers at url, as a WebView or the app would fetch it. */
	public static String fetch(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		try {
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} finally {
			in.close();
		}
	}
}
