/*
 * Drives the album detail screen through Robolectric against the local test server. open() starts
 * the screen for one album id and waits until its bottom bar is visible. The tests then download,
 * scan, share, delete or cancel through real clicks. Confirmation dialogs are accepted through
 * confirm(). Two tests replace the AsyncTask executor with a collecting list, so the background
 * download only runs when the test starts it, or never runs at all.
 */
package com.belrarel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.belrarel.TestSupport;
import com.belrarel.cloudreg.VideoPlayback.app.VideoPlaybackCloud;
import com.belrarel.util.Util;
import com.googlecode.tortazo.DownloadTask;
import com.zalvanix.aralbum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** An album's detail, opened from a QR code with its id only: download, scan, share, delete, cancel. */
@RunWith(RobolectricTestRunner.class)
public class AlbumDetailActivityTest {

	/**
	 * Kept from the last open() call so a test can drive the screen's lifecycle, as the destroy in
	 * the third test does.
	 */
	private ActivityController<AlbumDetailActivity> screen;

	/**
	 * The bottom bar being visible is the sign that the album's details have arrived from the
	 * server. Every test starts from that point, so a later click never lands on a half-filled
	 * screen.
	 */
	private AlbumDetailActivity open(int albumId) throws Exception {
		TestSupport.server();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumDetailActivity.class)
				.putExtra("album_id", albumId);
		screen = Robolectric.buildActivity(AlbumDetailActivity.class, intent).setup();
		final AlbumDetailActivity activity = screen.get();
		TestSupport.await(() -> activity.findViewById(R.id.ll_bottom).getVisibility() == View.VISIBLE);
		return activity;
	}

	/**
	 * Clicks the positive button of the most recent dialog, then idles the main looper so the work
	 * that click posted has run before the next assertion.
	 */
	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void downloadsScansSharesAndDeletes() throws Exception {
		final AlbumDetailActivity activity = open(3);
		final Button button = (Button) activity.findViewById(R.id.btn_downLoad);
		assertEquals("下载", button.getText().toString());
		button.performClick();
		// The label change is the only signal the test has that the download finished, so the file
		// check below waits for it.
		TestSupport.await(() -> button.getText().toString().equals("扫动"));
		File album = new File(Util.getAppRootPath(), "album_3");
		assertTrue(new File(album, "album.json").isFile());

		// Once downloaded, the same button starts the scanner in local mode. The extra's default
		// is true, so a missing extra would fail the assertion.
		button.performClick();
		Intent scan = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoPlaybackCloud.class.getName(), scan.getComponent().getClassName());
		assertFalse(scan.getBooleanExtra("isCloudMode", true));

		activity.findViewById(R.id.iv_share).performClick();
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(WeixinShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("Motor Show", share.getStringExtra("shareDisc"));
		String page = share.getStringExtra("shareURL");
		assertEquals(TestSupport.server().base() + "/LocalAlbums/get_album_info/3", page);
		// The share link must be the same page the WebView shows, and the server's copy of that
		// page must carry the album's name.
		assertEquals(page, shadowOf((WebView) activity.findViewById(R.id.about_html_text)).getLastLoadedUrl());
		assertTrue(TestSupport.fetch(page).contains("Motor Show"));

		activity.findViewById(R.id.iv_del).performClick();
		confirm();
		assertFalse(album.exists());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void cancelsTheDownload() throws Exception {
		final List<Runnable> held = new ArrayList<Runnable>();
		// Background tasks are only collected here. The download's work starts only when the test
		// runs held.get(0) itself, which lets the cancel land while the task is still waiting.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		final AlbumDetailActivity activity = open(1);
		activity.findViewById(R.id.btn_downLoad).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_cancel).getVisibility());
		activity.findViewById(R.id.iv_cancel).performClick();
		confirm();
		// Running the held work after the cancel was confirmed lets the task see the cancel and
		// end. The test then waits for the screen to finish and checks that no album_1 folder was
		// left.
		new Thread(held.get(0)).start();
		TestSupport.await(() -> activity.isFinishing());
		assertFalse(new File(Util.getAppRootPath(), "album_1").exists());
	}

	@Test
	public void aClosedDetailHearsNoMoreOfItsDownload() throws Exception {
		// Tasks go into a list nobody reads, so this download never runs. Only its removal from
		// DownloadTask produces a callback.
		ShadowPausedAsyncTask.overrideExecutor(new ArrayList<Runnable>()::add);
		AlbumDetailActivity activity = open(2);
		activity.findViewById(R.id.btn_downLoad).performClick();
		// The screen is destroyed before the task is removed. If it were still listening, the
		// removal's callback would reach it once the looper idles, and the test checks that it
		// does not end up finishing.
		screen.destroy();
		DownloadTask.getInstance().removeTask(2);
		ShadowLooper.idleMainLooper();
		assertFalse(activity.isFinishing());
	}
}
