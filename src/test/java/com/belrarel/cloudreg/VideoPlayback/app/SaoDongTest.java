/*
 * Drives the SaoDong scanner activity under Robolectric against the shared stub server.
 * ArEngine.present reports a recognized target with its name and metadata, and drawn reads back
 * the texts placed over the camera to see what the scene shows. scans reads a picture's scan count
 * straight from the server, so a test can wait for the count the app reported. The tests cover
 * downloads kept in DownloadScene's history, reopening stored scenes while the server address
 * points elsewhere, a download that fails when the server stops, capture by button and by shake,
 * and the home button.
 */
package com.belrarel.cloudreg.VideoPlayback.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrarel.TestSupport;
import com.belrarel.db.SceneRecord;
import com.belrarel.function.MainActivity;
import com.belrarel.ui.CaptureShareActivity;
import com.belrarel.util.Util;
import com.googlecode.tortazo.DownloadScene;
import com.zalvanix.aralbum.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ar.engine.ArEngine;
import stubs.server.StubServer;

/** Scanning cloud pictures: their scenes, a failed download, stored scenes, capture and the way home. */
@RunWith(RobolectricTestRunner.class)
public class SaoDongTest {

	/** What the AR stand-in shows over the camera, one line per thing drawn. */
	static String drawn(Activity activity) {
		// The scene's views are the children of the first child of R.id.camview. Only TextViews
		// are read, so any other view adds nothing to the result.
		ViewGroup camera = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.camview)).getChildAt(0);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < camera.getChildCount(); i++) {
			if (camera.getChildAt(i) instanceof TextView) {
				sb.append(((TextView) camera.getChildAt(i)).getText()).append('\n');
			}
		}
		// Gives one line per TextView, each ending in a newline. For example, three texts
		// background, title and link give each of them followed by a newline, which is what the
		// tests compare against.
		return sb.toString();
	}

	static int scans(int picture) throws Exception {
		// The detail is fetched outside the app, and data.scans is read from it. server() is
		// called so the request goes to the same server the app is currently pointed at.
		String body = TestSupport.fetch(TestSupport.server().base() + "/sd/cloud_picture/detail?id=" + picture);
		return new JSONObject(body).getJSONObject("data").getInt("scans");
	}

	@Before
	public void server() {
		// Each test starts with the app pointed at the stub server for the current application,
		// since an earlier test may have left the property elsewhere.
		TestSupport.server();
	}

	private static SaoDong open(Intent intent) {
		return Robolectric.buildActivity(SaoDong.class, intent).setup().get();
	}

	private static Intent intent() {
		return new Intent(RuntimeEnvironment.getApplication(), SaoDong.class);
	}

	@Test
	public void scanCountsDownloadsAndShowsTheSceneWhichStaysInHistory() throws Exception {
		// The count is read before scanning so the last await can expect exactly one more scan
		// from this visit.
		final int before = scans(1);
		final SaoDong saoDong = open(intent());
		assertTrue(ArEngine.present("cloudtarget01", "Noodle Chef", "{\"version\":1,\"pic_id\":1}"));
		// The scene arrives from the server, so the main looper is run until its background text
		// shows before anything is checked.
		TestSupport.await(() -> drawn(saoDong).contains("background"));

		assertEquals("background\ntitle\nlink\n", drawn(saoDong));
		assertEquals(View.GONE, saoDong.findViewById(R.id.rl_progressBar).getVisibility());
		// The test takes index 0 of queryTop20 as the record just stored.
		SceneRecord stored = DownloadScene.getInstance().queryTop20().get(0);
		assertEquals("1", stored.getPictureId());
		assertEquals("cloudtarget01", stored.getCloudTargetId());
		assertEquals("101", stored.getSceneId());
		// The count is awaited rather than asserted at once, because it is reported to the server
		// apart from the scene download.
		TestSupport.await(() -> scans(1) == before + 1);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the scene's pictures are decoded as on a device
	public void storedScenesOpenOfflineAndOnePicturesSceneOpensDirectly() throws Exception {
		// Opening with load_target_id is expected to fetch and store that target's scene without a
		// scan. The rest of the test reuses that stored record.
		final SaoDong first = open(intent().putExtra("load_target_id", "cloudtarget02"));
		TestSupport.await(() -> drawn(first).contains("link"));
		SceneRecord stored = DownloadScene.getInstance().queryTop20().get(0);
		assertEquals("2", stored.getPictureId());

		// From here the app is pointed at an address other than the stub server, so the next opens
		// are expected to show the stored scene without it. The finally block restores the shared
		// server.
		System.setProperty("aralbum.server", "http://127.0.0.1:1");
		try {
			// The drawn check follows at once, with no await, so the scene from the history folder
			// is expected to show during setup.
			SaoDong fromHistory = open(intent().putExtra("load_xmldir_path", stored.getLocalScenePath())
					.putExtra("load_picture_id", "2"));
			assertEquals("background\ntitle\nlink\n", drawn(fromHistory));
			fromHistory.finish();
			SaoDong scanning = open(intent());
			// Scanning picture 2 again is expected to reuse the stored scene, since it draws at
			// once while no stub server answers.
			ArEngine.present("cloudtarget02", "Mountain Train", "{\"version\":1,\"pic_id\":2}");
			assertEquals("background\ntitle\nlink\n", drawn(scanning));
		} finally {
			TestSupport.server();
		}
	}

	@Test
	public void aFailedSceneDownloadHidesTheProgressAndALaterScanWorks() throws Exception {
		final List<Runnable> held = new ArrayList<Runnable>();
		// AsyncTasks are collected in held instead of run. This lets the test decide when the
		// download runs and stop the server before it does.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		final SaoDong saoDong = open(intent());
		final View progress = saoDong.findViewById(R.id.rl_progressBar);
		ArEngine.present("cloudtarget01", "Noodle Chef", "{\"version\":1,\"pic_id\":1}");
		// One held task means the target was recognized and its download queued.
		TestSupport.await(() -> held.size() == 1);
		assertEquals(View.VISIBLE, progress.getVisibility());
		TestSupport.server().stop(); // the network drops after the scene was found
		// The held task runs on a thread of its own, while await keeps the main looper turning so
		// its result is delivered.
		new Thread(held.get(0)).start();
		TestSupport.await(() -> progress.getVisibility() == View.GONE);

		// A new server on a new port replaces the stopped one. For that reason the property is set
		// by hand, and this server is stopped in finally.
		StubServer again = StubServer.start(0);
		System.setProperty("aralbum.server", again.base());
		try {
			ArEngine.present("cloudtarget01", "Noodle Chef", "{\"version\":1,\"pic_id\":1}");
			// A second held task shows that the failed download did not stop the same target from
			// being fetched again.
			TestSupport.await(() -> held.size() == 2);
			new Thread(held.get(1)).start();
			TestSupport.await(() -> drawn(saoDong).contains("background"));
			assertEquals(View.GONE, progress.getVisibility());
		} finally {
			again.stop();
		}
	}

	@Test
	public void captureButtonAndShakeOpenTheShareScreenWithTheSavedView() throws Exception {
		// A minimal stored scene is written by hand into the history folder: a scene.json with
		// scene_id 107 and no elements. The capture below works from it.
		File scene = new File(Util.getSaoDongHistoryDir(), ".scene_7");
		scene.mkdirs();
		java.nio.file.Files.write(new File(scene, "scene.json").toPath(),
				"{\"scene_id\":\"107\",\"elements\":[]}".getBytes("UTF-8"));
		Context app = RuntimeEnvironment.getApplication();
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// An accelerometer is added to the shadow sensor manager so getDefaultSensor at the shake
		// step returns a sensor to send events from.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		SaoDong saoDong = open(intent().putExtra("load_xmldir_path", scene.getPath())
				.putExtra("load_picture_id", "7"));

		saoDong.findViewById(R.id.imageViewCapture).performClick();
		Intent share = shadowOf(saoDong).getNextStartedActivity();
		assertEquals(CaptureShareActivity.class.getName(), share.getComponent().getClassName());
		// The capture is expected to be a non-empty file in the SaoDong picture folder, under the
		// name passed as CAPTURE_NAME.
		assertTrue(new File(Util.getSaoDongPicDir(), share.getStringExtra("CAPTURE_NAME")).length() > 0);
		assertEquals("107", share.getStringExtra("sceneid"));
		assertEquals("7", share.getStringExtra("picid"));

		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// An x acceleration of 30 beside 9.8 on z is sent as a shake, which is expected to open
		// the share screen again.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] {30, 0, 9.8f}).build());
		assertEquals(CaptureShareActivity.class.getName(),
				shadowOf(saoDong).getNextStartedActivity().getComponent().getClassName());

		// With SAODONG_SHAKE set to 0, a newly opened scanner is expected to ignore the same
		// shake, so nothing is started.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("SAODONG_SHAKE", "0").commit();
		SaoDong quiet = open(intent());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] {30, 0, 9.8f}).build());
		assertNull(shadowOf(quiet).getNextStartedActivity());
	}

	@Test
	public void homeButtonGoesToTheHomeScreen() {
		SaoDong saoDong = open(intent());
		// Going home is expected to start MainActivity and also finish the scanner.
		saoDong.findViewById(R.id.btn_home).performClick();
		assertEquals(MainActivity.class.getName(),
				shadowOf(saoDong).getNextStartedActivity().getComponent().getClassName());
		assertTrue(saoDong.isFinishing());
	}
}
