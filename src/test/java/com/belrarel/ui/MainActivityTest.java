/*
 * Exercises the older home screen: its first start, its buttons, the launcher entries in the
 * manifest, and how scanned QR texts are routed. scan() taps the QR button and checks that a scan
 * intent went out. It then hands the text back as that intent's result and returns whatever screen
 * was started next, or null if none was. A text can lead to a download prompt, the album detail
 * screen, a format toast or an invalid-resource dialog.
 */
package com.belrarel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.ImageView;

import com.belrarel.TestSupport;
import com.belrarel.cloudreg.VideoPlayback.app.VideoPlaybackCloud;
import com.belrarel.cloudreg.VideoPlayback.ui.ActivityList.ActivitySplashScreen;
import com.belrarel.entity.AlbumVO;
import com.belrarel.function.personal.activity.SettingsActivity;
import com.belrarel.util.Util;
import com.google.zxing.integration.android.IntentIntegrator;
import com.googlecode.tortazo.DownloadActivity;
import com.zalvanix.aralbum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The older home screen: its launcher entry, the sample album on first start, its buttons and its QR scans. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static String started(Activity activity) {
		// Pops the next started intent, so every call consumes one start. The order of clicks and
		// calls must match.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	private static Intent scan(MainActivity home, String text) {
		home.findViewById(R.id.ib_qrcode).performClick();
		Intent scanner = shadowOf(home).getNextStartedActivity();
		assertEquals(IntentIntegrator.ACTION_SCAN, scanner.getAction());
		// receiveResult feeds the text back to the home screen as if the scanner had returned it.
		shadowOf(home).receiveResult(scanner, Activity.RESULT_OK,
				new Intent().putExtra(IntentIntegrator.EXTRA_RESULT, text));
		return shadowOf(home).getNextStartedActivity();
	}

	@Test
	public void firstStartCopiesTheSampleAlbumAndTheButtonsOpenTheirScreens() throws Exception {
		TestSupport.server();
		MainActivity home = Robolectric.setupActivity(MainActivity.class);
		ArrayList<AlbumVO> albums = Util.getAlbumJsonArray();
		assertEquals(1, albums.size());
		assertEquals("示例影集", albums.get(0).getName());
		// On a fresh start the home screen copies one sample album with 2 pictures into the app
		// folder. Util then reads it back from disk.
		assertEquals(2, albums.get(0).getSize());
		final ImageView background = (ImageView) home.findViewById(R.id.iv_home_bg);
		TestSupport.await(() -> background.getDrawable() != null);

		home.findViewById(R.id.ib_user).performClick();
		assertEquals(SettingsActivity.class.getName(), started(home));
		home.findViewById(R.id.ib_album).performClick();
		assertEquals(AlbumsManageActivity.class.getName(), started(home));
		home.findViewById(R.id.ib_scanner).performClick();
		Intent scanner = shadowOf(home).getNextStartedActivity();
		assertEquals(VideoPlaybackCloud.class.getName(), scanner.getComponent().getClassName());
		// The scanner button starts the scanner in cloud mode, with the extra defaulting to false
		// here. Album screens instead start it with the extra set to false.
		assertTrue(scanner.getBooleanExtra("isCloudMode", false));
	}

	@Test
	public void theLauncherListsTheSplashAndThisHome() {
		Context app = RuntimeEnvironment.getApplication();
		List<String> entries = new ArrayList<String>();
		for (ResolveInfo entry : TestSupport.launcherEntries()) {
			entries.add(entry.activityInfo.name + " " + entry.loadLabel(app.getPackageManager()));
		}
		// The manifest has exactly two launcher entries, in this order, each with its own label.
		assertEquals(Arrays.asList(ActivitySplashScreen.class.getName() + " AR影集",
				MainActivity.class.getName() + " 影集"), entries);
	}

	@Test
	public void scannedTextsLeadToTheirScreens() {
		TestSupport.server();
		MainActivity home = Robolectric.setupActivity(MainActivity.class);

		// A zip URL starts nothing at once. It shows a dialog whose positive button starts
		// DownloadActivity with the app root and the same URL.
		assertEquals(null, scan(home, "http://127.0.0.1:1/files/album/album_2.zip"));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.download_resource), shadowOf(ask).getTitle().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(home.getMainLooper()).idle();
		Intent download = shadowOf(home).getNextStartedActivity();
		assertEquals(DownloadActivity.class.getName(), download.getComponent().getClassName());
		assertEquals(Util.getAppRootPath(), download.getStringExtra("AppPathName"));
		assertEquals("http://127.0.0.1:1/files/album/album_2.zip", download.getStringExtra("ResURL"));

		// The id is read from between "id=" and ".zdp", so "id=3.zdp" gives album 3. The "x3" case
		// fails as a number and shows the format toast.
		Intent detail = scan(home, "http://albums.example/qr?id=3.zdp");
		assertEquals(AlbumDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(3, detail.getIntExtra("album_id", -1));

		assertEquals(null, scan(home, "http://albums.example/qr?id=x3.zdp"));
		assertEquals("格式错误！", ShadowToast.getTextOfLatestToast());
		// A text that is neither form gets the invalid-resource dialog, and the home screen stays
		// open.
		assertEquals(null, scan(home, "hello"));
		assertEquals(home.getString(R.string.invalid_resource),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertFalse(home.isFinishing());
	}
}
