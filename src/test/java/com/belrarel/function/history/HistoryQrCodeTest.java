/*
 * Starts MainActivity on the History tab and feeds scanned texts back as if from the ZXing
 * scanner, checking what the home screen does with each. A zip URL starts DownloadActivity, a
 * "qr?id=<n>.zdp" link opens AlbumDetailActivity for album n, and other texts start nothing and
 * show a toast. The scan() helper repeats the icon click, scanner intent, result and next started
 * activity for each text.
 */
package com.belrarel.function.history;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.belrarel.TestSupport;
import com.belrarel.function.MainActivity;
import com.belrarel.ui.AlbumDetailActivity;
import com.belrarel.util.Util;
import com.google.zxing.integration.android.IntentIntegrator;
import com.googlecode.tortazo.DownloadActivity;
import com.zalvanix.aralbum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The History tab's QR icon scans through the home screen, which acts on the scanned text. */
@RunWith(RobolectricTestRunner.class)
public class HistoryQrCodeTest {

	/**
	 * Clicks the QR icon, checks the scanner intent, returns a RESULT_OK result with the text to
	 * MainActivity, and returns whatever it starts next, or null when it starts nothing.
	 */
	private static Intent scan(MainActivity home, String text) {
		home.getSupportFragmentManager().findFragmentByTag("HistoryIndex").getView()
				.findViewById(R.id.top_right_relat).performClick();
		shadowOf(home.getMainLooper()).idle();
		Intent scanner = shadowOf(home).getNextStartedActivity();
		assertEquals(IntentIntegrator.ACTION_SCAN, scanner.getAction());
		shadowOf(home).receiveResult(scanner, Activity.RESULT_OK,
				new Intent().putExtra(IntentIntegrator.EXTRA_RESULT, text));
		return shadowOf(home).getNextStartedActivity();
	}

	@Test
	public void scannedTextsLeadToTheirScreens() {
		TestSupport.server();
		MainActivity home = Robolectric.setupActivity(MainActivity.class);
		home.findViewById(R.id.historyindex).performClick();
		shadowOf(home.getMainLooper()).idle();

		// A zip URL is handed on unchanged as ResURL, with the app root path.
		Intent download = scan(home, "http://127.0.0.1:1/files/album/album_2.zip");
		assertEquals(DownloadActivity.class.getName(), download.getComponent().getClassName());
		assertEquals(Util.getAppRootPath(), download.getStringExtra("AppPathName"));
		assertEquals("http://127.0.0.1:1/files/album/album_2.zip", download.getStringExtra("ResURL"));

		// The number between "id=" and ".zdp" becomes album id 3.
		Intent detail = scan(home, "http://albums.example/qr?id=3.zdp");
		assertEquals(AlbumDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(3, detail.getIntExtra("album_id", -1));

		// A non-numeric id starts nothing and shows the first error toast; text with no album link
		// shows the second.
		assertEquals(null, scan(home, "http://albums.example/qr?id=x3.zdp"));
		assertEquals("格式错误！", ShadowToast.getTextOfLatestToast());
		assertEquals(null, scan(home, "hello"));
		assertEquals("没有发现影集！", ShadowToast.getTextOfLatestToast());
	}
}
