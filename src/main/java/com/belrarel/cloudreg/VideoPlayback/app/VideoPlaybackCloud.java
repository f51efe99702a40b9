package com.belrarel.cloudreg.VideoPlayback.app;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.zalvanix.aralbum.R;
import com.belrarel.api.MainAPI;
import com.belrarel.common.BaseActivity;
import com.belrarel.entity.AlbumVO;
import com.belrarel.entity.MetadataCloud;
import com.belrarel.entity.Target;
import com.belrarel.util.Util;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ar.engine.ArEngine;

/**
 * Plays videos on pictures. Cloud mode (the default) plays the video of a recognised cloud
 * picture; local mode recognises the targets of the downloaded albums and plays their videos,
 * stepping through each target's list with left and right.
 */
public class VideoPlaybackCloud extends BaseActivity implements ArEngine.TargetListener {
	private static final int SODOON_NUM_REQUEST = 1;
	/** The most pictures the device target database takes at once. */
	private static final int MAX_TARGETS = 99;

	private ArEngine engine;
	private MainAPI api = new MainAPI();
	private boolean isCloudMode;
	private VideoView videoView;
	private View rl_video_index;
	private TextView cur_video;

	/** Local mode: each loaded target by pic_id, and the folder of its album. */
	private Map<String, Target> targets = new HashMap<String, Target>();
	private Map<String, String> targetDirs = new HashMap<String, String>();
	private String currentTarget;
	private int videoIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloud_overlay_view);
		engine = new ArEngine(this, this);
		((ViewGroup) findViewById(R.id.camview)).addView(engine.getCameraView());
		videoView = (VideoView) findViewById(R.id.videoView);
		rl_video_index = findViewById(R.id.rl_video_index);
		cur_video = (TextView) findViewById(R.id.cur_video);
		findViewById(R.id.imageViewLeft).setOnClickListener(this);
		findViewById(R.id.imageViewRight).setOnClickListener(this);

		isCloudMode = getIntent().getBooleanExtra("isCloudMode", true);
		if (isCloudMode) {
			engine.startCloudRecognition();
		} else {
			loadAlbums();
		}
	}

	/** The album of the album_path setting (once), else the most recently used up to 99 pictures. */
	private void loadAlbums() {
		List<String> dirs = new ArrayList<String>();
		String albumPath = getDefaultPreference("album_path");
		if (!TextUtils.isEmpty(albumPath)) {
			dirs.add(albumPath);
			PreferenceManager.getDefaultSharedPreferences(context).edit().remove("album_path")
					.commit();
		} else {
			int total = 0;
			for (AlbumVO album : Util.getAlbumJsonArray()) {
				total += album.getSize();
				if (total > MAX_TARGETS) {
					break;
				}
				dirs.add(album.getLocalPath());
			}
		}
		for (String dir : dirs) {
			List<Target> list = Util.getAlbumTargets(dir);
			if (list == null) {
				continue;
			}
			for (Target target : list) {
				targets.put(target.getPic_id(), target);
				targetDirs.put(target.getPic_id(), dir);
			}
		}
		if (engine.loadLocalTargets(targets.keySet()) == 0) {
			Util.toastInfo(this, getString(R.string.no_datafile_hint));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		engine.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		engine.stop();
	}

	@Override
	public void onTargetFound(String targetId, String targetName, String metadata) {
		if (isCloudMode) {
			MetadataCloud meta = parseMetadata(metadata);
			Map<String, String> map = new HashMap<String, String>();
			map.put("pic_id", String.valueOf(meta.getPic_id()));
			api.sendSodoonNum(map, this, SODOON_NUM_REQUEST);
			if (TextUtils.isEmpty(meta.getVideo_url())) {
				Util.toastInfo(this, getString(R.string.no_video_hint));
			} else if (meta.getFull_screen_only() == 1) {
				videoView.setVisibility(View.VISIBLE);
				videoView.setVideoPath(meta.getVideo_url());
				videoView.start();
			} else {
				engine.clear();
				engine.playVideo(meta.getVideo_url());
			}
		} else if (!targetName.equals(currentTarget)) {
			currentTarget = targetName;
			videoIndex = 0;
			playLocalVideo();
		}
	}

	/** Metadata that isn't JSON is the old form: the whole text is the video URL. */
	static MetadataCloud parseMetadata(String metadata) {
		MetadataCloud meta = null;
		try {
			meta = new Gson().fromJson(metadata, MetadataCloud.class);
		} catch (RuntimeException e) {
			// not JSON
		}
		if (meta == null) {
			meta = new MetadataCloud();
			meta.setVideo_url(metadata);
			meta.setOldVersion(true);
		}
		return meta;
	}

	/** Plays the current target's video at videoIndex; its place in the list shows below. */
	private void playLocalVideo() {
		ArrayList<String> urls = targets.get(currentTarget).getVideo_url();
		engine.clear();
		if (urls == null || urls.isEmpty()) {
			rl_video_index.setVisibility(View.GONE);
			Util.toastInfo(this, getString(R.string.no_video_hint));
			return;
		}
		String url = urls.get(videoIndex);
		// Album videos are named relative to their album folder.
		if (!url.contains("://") && !url.startsWith("/")) {
			url = new File(targetDirs.get(currentTarget), url).getPath();
		}
		engine.playVideo(url);
		cur_video.setText((videoIndex + 1) + "/" + urls.size());
		rl_video_index.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		if (currentTarget == null) {
			return;
		}
		int count = targets.get(currentTarget).getVideo_url().size();
		switch (v.getId()) {
		case R.id.imageViewLeft:
			videoIndex = (videoIndex + count - 1) % count;
			playLocalVideo();
			break;
		case R.id.imageViewRight:
			videoIndex = (videoIndex + 1) % count;
			playLocalVideo();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		if (videoView.getVisibility() == View.VISIBLE) {
			videoView.stopPlayback();
			videoView.setVisibility(View.GONE);
			return;
		}
		super.onBackPressed();
	}
}
