/*
 * Tests the VideoPlaybackCloud player in its two modes, chosen by the isCloudMode extra in open.
 * In cloud mode, ArEngine.present carries a picture's metadata, and SaoDongTest's helpers check
 * the play line drawn over the camera and the scan count on the stub server. In local mode, albums
 * are written as folders with an album.json under the app root. The tests then check which
 * pictures are accepted, the play line for each video and the position counter.
 */
package com.belrarel.cloudreg.VideoPlayback.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.belrarel.TestSupport;
import com.belrarel.util.Util;
import com.zalvanix.aralbum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import ar.engine.ArEngine;

/** Videos on pictures: cloud pictures' videos, and local albums' videos stepped through. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlaybackCloudTest {

	private static VideoPlaybackCloud open(boolean cloud) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlaybackCloud.class)
				.putExtra("isCloudMode", cloud);
		return Robolectric.buildActivity(VideoPlaybackCloud.class, intent).setup().get();
	}

	@Test
	public void cloudModeCountsTheScanAndPlaysTheVideoOnThePictureOrFullScreen() throws Exception {
		TestSupport.server();
		// Read before the scan so the await below can expect exactly one more.
		final int before = SaoDongTest.scans(3);
		VideoPlaybackCloud player = open(true);
		ArEngine.present("cloudtarget03", "Silk Road", "{\"pic_id\":3,\"video_url\":\"http://v.example/3.mp4\"}");
		// The drawn line is the play sign, a space and the video_url taken from the metadata.
		assertEquals("\u25B6 http://v.example/3.mp4\n", SaoDongTest.drawn(player));
		TestSupport.await(() -> SaoDongTest.scans(3) == before + 1);

		// Metadata that is a bare URL instead of JSON is expected to be played as that URL.
		ArEngine.present("cloudtarget04", "Robot Dance", "http://v.example/old.mp4");
		assertEquals("\u25B6 http://v.example/old.mp4\n", SaoDongTest.drawn(player));
		// With full_screen_only set, the video is expected to play in R.id.videoView with the path
		// from video_url.
		ArEngine.present("cloudtarget03", "Silk Road",
				"{\"pic_id\":3,\"video_url\":\"http://v.example/3.mp4\",\"full_screen_only\":1}");
		VideoView video = (VideoView) player.findViewById(R.id.videoView);
		assertEquals(View.VISIBLE, video.getVisibility());
		assertEquals("http://v.example/3.mp4", shadowOf(video).getVideoPath());
	}

	@Test
	public void localModePlaysTheAlbumVideosLeftAndRightOrSaysThereIsNoAlbum() throws Exception {
		// No album has been written yet, so local mode is expected to toast the no-data hint.
		open(false);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_datafile_hint),
				ShadowToast.getTextOfLatestToast());

		File album = new File(Util.getAppRootPath(), "album_5");
		album.mkdirs();
		// One target, zoo_1, with two videos. The relative name is expected to be resolved against
		// the album folder, while the full URL is played as it stands.
		Files.write(new File(album, "album.json").toPath(), ("{\"album_id\":5,\"name\":\"Zoo\",\"targets\":"
				+ "[{\"pic_id\":\"zoo_1\",\"video_url\":[\"lion.mp4\",\"http://v.example/tiger.mp4\"]}]}")
				.getBytes("UTF-8"));
		VideoPlaybackCloud player = open(false);
		ArEngine.present("zoo_1", "zoo_1", null);
		assertEquals("\u25B6 " + new File(album, "lion.mp4").getPath() + "\n", SaoDongTest.drawn(player));
		assertEquals("1/2", ((TextView) player.findViewById(R.id.cur_video)).getText().toString());
		// The right arrow steps to the second video, and the counter moves from 1/2 to 2/2.
		player.findViewById(R.id.imageViewRight).performClick();
		assertEquals("\u25B6 http://v.example/tiger.mp4\n", SaoDongTest.drawn(player));
		assertEquals("2/2", ((TextView) player.findViewById(R.id.cur_video)).getText().toString());
	}

	/**
	 * Writes an album folder whose targets have pic_ids name1 to nameN, each with one video, and
	 * sets the folder's modified time. For example, album("older", 50, t) gives older1 to older50
	 * with time t.
	 */
	private static File album(String name, int targets, long used) throws Exception {
		StringBuilder json = new StringBuilder("{\"album_id\":1,\"name\":\"" + name + "\",\"targets\":[");
		for (int i = 1; i <= targets; i++) {
			json.append(i > 1 ? "," : "").append("{\"pic_id\":\"" + name + i + "\",\"video_url\":[\"v.mp4\"]}");
		}
		File dir = new File(Util.getAppRootPath(), name);
		dir.mkdirs();
		Files.write(new File(dir, "album.json").toPath(), json.append("]}").toString().getBytes("UTF-8"));
		dir.setLastModified(used);
		return dir;
	}

	@Test
	public void localModeTakesTheAlbumSettingElseRecentAlbumsUpTo99Pictures() throws Exception {
		// The two albums hold 60 + 50 = 110 pictures, more than 99. With no album setting, the
		// test expects recent60 to be accepted and older1, from the older album, to be refused.
		album("recent", 60, 2000000000000L);
		File older = album("older", 50, 1000000000000L);
		open(false);
		assertTrue(ArEngine.present("x", "recent60", null));
		assertFalse(ArEngine.present("x", "older1", null));

		// An album_path setting is expected to select that album alone, whatever its time, so
		// recent1 is refused.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("album_path", older.getPath()).commit();
		open(false);
		assertTrue(ArEngine.present("x", "older1", null));
		assertFalse(ArEngine.present("x", "recent1", null));
	}
}
