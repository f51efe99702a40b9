/*
 * Runs the download screen on album zips from the test server, passing it the app root, the
 * resource URL and a null message. A full download shows a progress dialog, unzips into a folder
 * named after the zip, and finishes. It then records that folder in the default preferences under
 * the URL's hash. The cancel test holds the AsyncTask's work in a list, so the dialog's cancel is
 * processed before the download work ever starts.
 */
package com.googlecode.tortazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.belrarel.TestSupport;
import com.belrarel.util.Util;
import com.googlecode.librsakey.RsaSig;
import com.zalvanix.aralbum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Downloading an album from a scanned QR code. */
@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {

	private DownloadActivity start(String url) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadActivity.class)
				.putExtra("AppPathName", Util.getAppRootPath())
				.putExtra("ResURL", url)
				.putExtra("MSG", (String) null);
		return Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();
	}

	@Test
	public void downloadsUnzipsAndRemembersTheAlbum() throws Exception {
		String url = TestSupport.server().base() + "/files/album/album_2.zip";
		final DownloadActivity activity = start(url);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The progress dialog is up as soon as setup returns, before the download has finished.
		assertTrue(dialog instanceof ProgressDialog && dialog.isShowing());
		TestSupport.await(() -> activity.isFinishing());

		File album = new File(Util.getAppRootPath(), "album_2");
		assertTrue(new File(album, "album.json").isFile());
		assertTrue(new File(album, "splash.jpg").isFile());
		// The stored path is keyed by RsaSig.getStringHash(url). Looking it up needs the same URL
		// string that was downloaded.
		assertEquals(album.getPath(), PreferenceManager.getDefaultSharedPreferences(activity)
				.getString(RsaSig.getStringHash(url), ""));
	}

	@Test
	public void cancelStopsTheDownload() throws Exception {
		final List<Runnable> held = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		final DownloadActivity activity = start(TestSupport.server().base() + "/files/album/album_4.zip");
		// Cancelling the progress dialog, then idling the looper, lets the screen register the
		// cancel while the work is still in the held list.
		ShadowDialog.getLatestDialog().cancel();
		ShadowLooper.idleMainLooper();
		// Only now does the download work run, on its own thread. It must see the cancel, finish
		// the screen with the canceled toast and leave no album_4 folder.
		new Thread(held.get(0)).start();
		TestSupport.await(() -> activity.isFinishing());
		assertEquals(activity.getString(R.string.tortazo_download_canceled), ShadowToast.getTextOfLatestToast());
		assertTrue(!new File(Util.getAppRootPath(), "album_4").exists());
	}
}
