package com.belrarel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrarel.cloudreg.VideoPlayback.ui.ActivityList.ActivitySplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command, not a test: runs the app as Android starts it (the application, then the
 * launcher), follows the activities that start, prints the screen that shows with its visible texts
 * and saves it as target/start-N.png, for each launcher entry: the splash's first start of a new
 * install, then a later start, then the older home.
 * Run it with: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

	@Test
	public void start() throws Exception {
		if (System.getProperty("aralbum.server") == null) {
			TestSupport.server();
		}
		System.out.println("server: " + System.getProperty("aralbum.server"));
		Context app = RuntimeEnvironment.getApplication();
		List<Intent> starts = new ArrayList<Intent>();
		for (ResolveInfo entry : TestSupport.launcherEntries()) {
			Intent start = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setClassName(app, entry.activityInfo.name);
			starts.add(start);
			if (entry.activityInfo.name.equals(ActivitySplashScreen.class.getName())) {
				starts.add(start); // its first start, then a later one
			}
		}
		for (int n = 1; n <= starts.size(); n++) {
			Intent start = starts.get(n - 1);
			Class<? extends Activity> type = Class.forName(start.getComponent().getClassName()).asSubclass(Activity.class);
			Activity shown = follow(Robolectric.buildActivity(type, start).setup().get());
			System.out.println("start " + n + ": " + shown.getClass().getName());
			List<String> texts = new ArrayList<String>();
			texts(shown.getWindow().getDecorView(), texts);
			System.out.println("  texts: " + texts);
			File png = new File("target/start-" + n + ".png");
			save(shown.getWindow().getDecorView(), png);
			System.out.println("  screenshot: " + png.getAbsolutePath());
		}
	}

	/** Lets the app run for a while, starting each activity it asks for, and returns the last one. */
	private static Activity follow(Activity activity) throws Exception {
		for (int i = 0; i < 60; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				Class<? extends Activity> type = Class.forName(next.getComponent().getClassName())
						.asSubclass(Activity.class);
				activity = Robolectric.buildActivity(type, next).setup().get();
			}
		}
		return activity;
	}

	private static void texts(View view, List<String> texts) {
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts(group.getChildAt(i), texts);
			}
		}
	}

	private static void save(View view, File png) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
