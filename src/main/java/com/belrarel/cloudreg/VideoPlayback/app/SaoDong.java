/*
 * Drives a camera screen through the AR engine. When cloud recognition reports a picture, its view
 * count is sent. Its scene is then shown from the local store if a stored copy is recent enough;
 * otherwise the scene's address is requested and the scene is downloaded through DownloadScene.
 * Download callbacks arrive off the main thread and are posted onto it. pendingTargetId and
 * pendingPicId tie the request, its answer and the download together, so stale answers and other
 * tasks are ignored. A hard enough shake, or the capture button, saves the camera view as a JPEG
 * and opens the share screen with it.
 */
package com.belrarel.cloudreg.VideoPlayback.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvanix.aralbum.R;
import com.belrarel.api.MainAPI;
import com.belrarel.common.BaseActivity;
import com.belrarel.db.SceneRecord;
import com.belrarel.entity.MetadataCloud;
import com.belrarel.entity.Scene;
import com.belrarel.entity.SceneMapping;
import com.belrarel.entity.ScenesElement;
import com.belrarel.function.MainActivity;
import com.belrarel.ui.CaptureShareActivity;
import com.belrarel.util.Util;
import com.google.gson.Gson;
import com.googlecode.tortazo.DownloadScene;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ar.engine.ArEngine;

/**
 * 扫动: recognises a cloud picture, fetches its scene (or takes the stored one) and shows it over
 * the picture; captures the view for sharing. Also opens a stored scene or one picture's scene.
 */
public class SaoDong extends BaseActivity implements ArEngine.TargetListener,
		DownloadScene.DownloadListener, SensorEventListener {
	/**
	 * refresh() receives these as param[0]. Only GET_SCENE_REQUEST answers are handled past the
	 * base class; the count answer goes to super.refresh alone.
	 */
	private static final int GET_SCENE_REQUEST = 1;
	private static final int SODOON_NUM_REQUEST = 2;
	/** Acceleration (m/s²) beyond gravity that counts as a shake. */
	private static final float SHAKE_THRESHOLD = 15f;

	private ArEngine engine;
	private MainAPI api = new MainAPI();
	/**
	 * Holds the pic id and scene id of the scene on screen. onTargetFound compares against it to
	 * skip a picture already shown, and capture passes both ids to the share screen.
	 */
	private SceneMapping sceneMapping = new SceneMapping();
	/** The cloud target whose scene is asked for or downloading. */
	private String pendingTargetId;
	/**
	 * The picture whose download this screen waits for. It is set just before the download starts
	 * and cleared when the download reaches 100 or is canceled.
	 */
	private String pendingPicId;

	private View rl_progressBar;
	private ProgressBar progressBar;
	private TextView tv_progress;

	private SensorManager sensorManager;
	/**
	 * Time in ms of the last shake capture; 0 lets the first shake through.
	 */
	private long lastShake = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.saodong_overlay);
		Util.mkdirs();
		engine = new ArEngine(this, this);
		((ViewGroup) findViewById(R.id.camview)).addView(engine.getCameraView());
		rl_progressBar = findViewById(R.id.rl_progressBar);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		tv_progress = (TextView) findViewById(R.id.tv_progress);
		findViewById(R.id.imageViewCapture).setOnClickListener(this);
		findViewById(R.id.btn_home).setOnClickListener(this);
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

		Intent intent = getIntent();
		// A stored scene folder wins over a target id. With a target id, "-1" as pic id makes
		// requestScene ask the server by target_id.
		if (intent.hasExtra("load_xmldir_path")) {
			showScene(intent.getStringExtra("load_xmldir_path"),
					intent.getStringExtra("load_picture_id"));
		} else if (intent.hasExtra("load_target_id")) {
			requestScene(intent.getStringExtra("load_target_id"), "-1");
		}
		// Recognition starts in every case, so a picture recognised later replaces the scene
		// opened from the intent.
		engine.startCloudRecognition();
	}

	@Override
	protected void onResume() {
		super.onResume();
		engine.start();
		// Shake capture is registered unless the SAODONG_SHAKE preference reads exactly "0".
		if (!getDefaultPreference("SAODONG_SHAKE").equals("0")) {
			sensorManager.registerListener(this,
					sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_UI);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		engine.stop();
		// Unregistering is done even when onResume registered nothing.
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageViewCapture:
			capture();
			break;
		case R.id.btn_home:
			Intent intent = new Intent(this, MainActivity.class);
			// CLEAR_TOP with SINGLE_TOP returns to an existing MainActivity and removes the
			// screens above it, instead of stacking a new instance.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}

	/** A cloud picture came before the camera. */
	@Override
	public void onTargetFound(String targetId, String targetName, String metadata) {
		MetadataCloud meta = VideoPlaybackCloud.parseMetadata(metadata);
		String picId = String.valueOf(meta.getPic_id());
		// Recognition keeps reporting a picture while it stays in view; returning here avoids
		// resending the count and reloading the scene already shown.
		if (picId.equals(sceneMapping.getCurrentPicId())) {
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("pic_id", picId);
		// The count is sent for every newly seen picture, whether its scene then comes from the
		// store or the server.
		api.sendSodoonNum(map, this, SODOON_NUM_REQUEST);
		if (!showStoredScene(targetId, picId, meta.getVersion())) {
			requestScene(targetId, picId);
		}
	}

	/** Shows the stored scene of the picture when there is one no older than version. */
	private boolean showStoredScene(String targetId, String picId, int version) {
		// For example, a stored version 3 against version 4 from the metadata returns false and
		// forces a request; stored 4 or 5 passes, as long as the folder still holds scene.json.
		SceneRecord record = DownloadScene.getInstance().getLocalScene(targetId, picId);
		if (record == null || record.getVersion() == null || record.getVersion() < version
				|| record.getLocalScenePath() == null
				|| !new File(record.getLocalScenePath(), "scene.json").exists()) {
			return false;
		}
		showScene(record.getLocalScenePath(), record.getPictureId());
		return true;
	}

	private void requestScene(String targetId, String picId) {
		// Set before the request, so refresh can drop answers that arrive after it has been
		// cleared.
		pendingTargetId = targetId;
		Map<String, String> map = new HashMap<String, String>();
		// "-1" means no pic id is known (launched by target id), so the server is asked by
		// target_id instead.
		if (picId.equals("-1")) {
			map.put("target_id", targetId);
		} else {
			map.put("pic_id", picId);
		}
		api.getSceneUrl(map, this, GET_SCENE_REQUEST);
	}

	@Override
	public void refresh(Object... param) {
		super.refresh(param);
		// Count answers, and scene answers arriving after the wait was cleared, stop here.
		if ((Integer) param[0] != GET_SCENE_REQUEST || pendingTargetId == null) {
			return;
		}
		// The answer itself carries only pic_id, scene_id, version and scene_url, so the target id
		// comes from the pending request.
		String targetId = pendingTargetId;
		try {
			JSONObject obj = new JSONObject((String) param[1]);
			// A missing status counts as -1, so only an explicit 0 goes on; the server's errmsg is
			// shown when present.
			if (obj.optInt("status", -1) != 0) {
				Util.toastInfo(this, obj.optString("errmsg", "网络不可用！"));
				pendingTargetId = null;
				return;
			}
			JSONObject data = obj.getJSONObject("data");
			String picId = data.getString("pic_id");
			int version = data.optInt("version");
			// A launch by target id reaches this point without any earlier store check, and the
			// store may already hold this version or a later one.
			if (showStoredScene(targetId, picId, version)) {
				pendingTargetId = null;
				return;
			}
			SceneRecord record = new SceneRecord(picId);
			record.setCloudTargetId(targetId);
			record.setSceneId(data.getString("scene_id"));
			record.setVersion(version);
			record.setSceneUrl(data.getString("scene_url"));
			// This activity receives the download callbacks for the record.
			record.setListener(this);
			// Set before the download starts, so the first progress callback already matches.
			pendingPicId = picId;
			showProgress(0);
			DownloadScene.getInstance().addTask(record);
			DownloadScene.getInstance().startDownload();
		} catch (Exception e) {
			Util.toastInfo(this, "网络不可用！");
			pendingTargetId = null;
		}
	}

	/** Reads the scene.json of a scene folder and hands its elements to the renderer. */
	private void showScene(String dir, String picId) {
		Scene scene;
		try {
			Reader reader = new InputStreamReader(new FileInputStream(new File(dir, "scene.json")),
					"UTF-8");
			try {
				scene = new Gson().fromJson(reader, Scene.class);
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			Util.toastInfo(this, getString(R.string.failed_load_dataset));
			return;
		}
		scene.setPathInSdcard(dir);
		// The mapping is reset only after scene.json has parsed, so a failed load keeps the
		// previous ids and the previous drawing.
		sceneMapping.reset();
		sceneMapping.setCurrentPicId(picId);
		sceneMapping.setCurrentSceneId(scene.getScene_id());
		// Earlier drawings are cleared before the new scene's elements are drawn.
		engine.clear();
		ScenesElement[] elements = scene.getElementsArray();
		if (elements != null) {
			for (ScenesElement element : elements) {
				// An element with no name is drawn under its file name; one with no file gets a
				// null path.
				String name = element.getName() != null ? element.getName() : element.getFile();
				engine.draw(name, element.getFile() == null ? null
						: new File(dir, element.getFile()).getPath());
			}
		}
	}

	private void showProgress(int progress) {
		rl_progressBar.setVisibility(View.VISIBLE);
		progressBar.setProgress(progress);
		tv_progress.setText(progress + "%");
	}

	/** Saves the view as it is now and opens the share screen with it. */
	private void capture() {
		// Only this name, not the folder, is passed to the share screen as CAPTURE_NAME.
		String name = System.currentTimeMillis() + ".jpg";
		Bitmap bitmap = engine.capture();
		try {
			FileOutputStream out = new FileOutputStream(new File(Util.getSaoDongPicDir(), name));
			try {
				// JPEG quality 90 out of 100.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			Util.toastInfo(this, "截图失败！");
			return;
		}
		Intent intent = new Intent(this, CaptureShareActivity.class);
		intent.putExtra("CAPTURE_NAME", name);
		// Null or empty ids are sent as "", so the share screen always gets a string.
		intent.putExtra("sceneid", TextUtils.isEmpty(sceneMapping.getCurrentSceneId()) ? ""
				: sceneMapping.getCurrentSceneId());
		intent.putExtra("picid", TextUtils.isEmpty(sceneMapping.getCurrentPicId()) ? ""
				: sceneMapping.getCurrentPicId());
		startActivity(intent);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0], y = event.values[1], z = event.values[2];
		// Length of the acceleration vector minus standard gravity, near 0 at rest. The threshold
		// of 15 therefore needs about 24.8 m/s² in total.
		double force = Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH;
		long now = System.currentTimeMillis();
		// At most one capture per second: a shake 800 ms after the last capture is ignored, and
		// one 1200 ms after is taken.
		if (force > SHAKE_THRESHOLD && now - lastShake > 1000) {
			lastShake = now;
			capture();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onTaskAdded(SceneRecord taskVo) {
	}

	/** Called on the download's thread; the scene shows at 100, when it is stored. */
	@Override
	public void onTaskRefresh(final SceneRecord taskVo) {
		// Read on the download thread and copied into finals for the UI runnable.
		final int progress = taskVo.getProgress();
		final String picId = taskVo.getPictureId();
		final String dir = taskVo.getLocalScenePath();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Other tasks in the shared download queue don't touch this screen's bar.
				if (!TextUtils.equals(picId, pendingPicId)) {
					return;
				}
				showProgress(progress);
				// 100 counts as done. The bar hides, the pending ids clear so new recognitions can
				// request again, and the scene is read from the record's folder.
				if (progress == 100) {
					rl_progressBar.setVisibility(View.GONE);
					pendingTargetId = null;
					pendingPicId = null;
					showScene(dir, picId);
				}
			}
		});
	}

	@Override
	public void onTaskCanceled(SceneRecord taskVo) {
		final String picId = taskVo.getPictureId();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A cancel of some other task leaves the waiting download's bar in place.
				if (TextUtils.equals(picId, pendingPicId)) {
					rl_progressBar.setVisibility(View.GONE);
					pendingTargetId = null;
					pendingPicId = null;
				}
			}
		});
	}

	@Override
	public void onTaskCompleted(SceneRecord taskVo) {
	}

	@Override
	public void onTaskList(ArrayList<SceneRecord> taskVo, SceneRecord currentVO) {
	}
}
