/*
 * Drives MainActivity's History tab, whose list shows downloaded albums first and then scanned
 * scenes. Albums are fetched through the DownloadTask singleton and scenes through DownloadScene;
 * both listeners bump one counter, scenes, and each test waits on that counter before opening the
 * tab. openHistory() switches to the tab, idles the looper and keeps the fragment's root view in
 * history for lookups. The tests cover the empty hint, an album added while paused showing on
 * resume, and each row's click, detail, menu and delete actions.
 */
package com.belrarel.function.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrarel.TestSupport;
import com.belrarel.cloudreg.VideoPlayback.app.SaoDong;
import com.belrarel.cloudreg.VideoPlayback.app.VideoPlaybackCloud;
import com.belrarel.db.SceneRecord;
import com.belrarel.function.MainActivity;
import com.belrarel.function.discover.activity.DiscoverDetailActivity;
import com.belrarel.ui.AlbumDetailActivity;
import com.belrarel.util.Util;
import com.googlecode.tortazo.DownloadScene;
import com.googlecode.tortazo.DownloadTask;
import com.belrarel.entity.DownloadVO;
import com.zalvanix.aralbum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;

/** The History tab: local albums, then the scenes scanned last, each with its menu. */
@RunWith(RobolectricTestRunner.class)
public class HistoryIndexTest {
	/**
	 * Counts finished downloads of both kinds; written from listener callbacks and read inside
	 * await lambdas.
	 */
	private int scenes;

	private final DownloadScene.DownloadListener sceneListener = new DownloadScene.DownloadListener() {
		public void onTaskAdded(SceneRecord vo) {
		}

		public void onTaskRefresh(SceneRecord vo) {
			// A scene counts once its progress reaches 100; onTaskCompleted is left empty for
			// scenes.
			if (vo.getProgress() == 100) {
				scenes++;
			}
		}

		public void onTaskCanceled(SceneRecord vo) {
		}

		public void onTaskCompleted(SceneRecord vo) {
		}

		public void onTaskList(ArrayList<SceneRecord> list, SceneRecord current) {
		}
	};

	private final DownloadTask.DownloadListener albumListener = new DownloadTask.DownloadListener() {
		public void onTaskAdded(DownloadVO vo) {
		}

		public void onTaskRefresh(DownloadVO vo) {
		}

		public void onTaskCanceled(DownloadVO vo) {
		}

		public void onTaskCompleted(DownloadVO vo) {
			scenes++;
		}

		public void onTaskList(ArrayList<DownloadVO> list, DownloadVO current) {
		}
	};

	private View history;

	/**
	 * Idling after the tab click lets the fragment be added, so findFragmentByTag finds it and its
	 * view exists.
	 */
	private ListView openHistory(MainActivity home) {
		home.findViewById(R.id.historyindex).performClick();
		shadowOf(home.getMainLooper()).idle();
		history = home.getSupportFragmentManager().findFragmentByTag("HistoryIndex").getView();
		return (ListView) history.findViewById(R.id.xListView);
	}

	/** The data row at index, clicked as the list view clicks it. */
	private static void clickRow(ListView list, int index) {
		// Turns a data index into a list position by skipping headers, e.g. with one header index
		// 0 is position 1, and passes the adapter's id as a real tap would.
		int position = list.getHeaderViewsCount() + index;
		list.performItemClick(null, position, list.getAdapter().getItemId(position));
	}

	@Test
	public void showsTheHintWhenThereIsNothing() {
		TestSupport.server();
		MainActivity home = Robolectric.setupActivity(MainActivity.class);
		ListView list = openHistory(home);
		// With nothing downloaded the list is hidden and only the hint shows.
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(View.VISIBLE, history.findViewById(R.id.rl_hint).getVisibility());
	}

	@Test
	public void showsAnAlbumAddedWhileAway() throws Exception {
		String base = TestSupport.server().base();
		downloadAlbum(base, 2);
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		ListView list = openHistory(home.get());
		// Header and footer rows are subtracted, so this counts albums only.
		assertEquals(1, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		// The second album is fetched while paused; the resume must refresh the list so the new
		// album shows first.
		home.pause();
		downloadAlbum(base, 3);
		home.resume();
		shadowOf(home.get().getMainLooper()).idle();
		// getChildAt takes an on-screen index, so the first visible position is subtracted from
		// the first data position.
		View first = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
		assertEquals("Motor Show", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
	}

	private void downloadAlbum(String base, int id) throws Exception {
		// The target is fixed before starting, so the wait ends after exactly one more completion.
		final int done = scenes + 1;
		DownloadVO album = new DownloadVO();
		album.setAlbum_id(id);
		album.setAlbum_url(base + "/files/album/album_" + id + ".zip");
		album.setListener(albumListener);
		DownloadTask.getInstance().addTask(album);
		DownloadTask.getInstance().startDownload();
		TestSupport.await(() -> scenes == done);
	}

	@Test
	public void listsAlbumsThenScenesAndOpensThem() throws Exception {
		String base = TestSupport.server().base();
		DownloadVO album = new DownloadVO();
		album.setAlbum_id(2);
		album.setAlbum_url(base + "/files/album/album_2.zip");
		album.setListener(albumListener);
		DownloadTask.getInstance().addTask(album);
		DownloadTask.getInstance().startDownload();
		SceneRecord record = new SceneRecord("3");
		record.setCloudTargetId("cloudtarget03");
		record.setSceneId("101");
		record.setSceneUrl(base + "/files/scene/scene_101.zip");
		record.setListener(sceneListener);
		DownloadScene.getInstance().addTask(record);
		DownloadScene.getInstance().startDownload();
		// Two means both the album and the scene have finished, whichever came first.
		TestSupport.await(() -> scenes == 2);

		final MainActivity home = Robolectric.setupActivity(MainActivity.class);
		final ListView list = openHistory(home);
		TestSupport.await(() -> list.getAdapter().getCount() - list.getHeaderViewsCount()
				- list.getFooterViewsCount() == 2);
		// Albums come before scenes, so the album is the first data row and the scene the second.
		View albumRow = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("Fairy Tale Book", ((TextView) albumRow.findViewById(R.id.tv_title)).getText().toString());
		View sceneRow = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
		assertFalse(((TextView) sceneRow.findViewById(R.id.tv_title)).getText().toString().isEmpty());

		clickRow(list, 0);
		Intent scan = shadowOf(home).getNextStartedActivity();
		assertEquals(VideoPlaybackCloud.class.getName(), scan.getComponent().getClassName());
		// The default of true means this passes only if the extra is set to false.
		assertFalse(scan.getBooleanExtra("isCloudMode", true));
		clickRow(list, 1);
		Intent scene = shadowOf(home).getNextStartedActivity();
		assertEquals(SaoDong.class.getName(), scene.getComponent().getClassName());
		assertEquals("3", scene.getStringExtra("load_picture_id"));
		// The scene's extracted folder must hold scene.json.
		assertTrue(new File(scene.getStringExtra("load_xmldir_path"), "scene.json").isFile());

		// The menu click changes the row's state, so the row is rebuilt from the adapter to see
		// ll_menu shown.
		sceneRow.findViewById(R.id.menu).performClick();
		sceneRow = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
		assertEquals(View.VISIBLE, sceneRow.findViewById(R.id.ll_menu).getVisibility());
		sceneRow.findViewById(R.id.rl_detail).performClick();
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(DiscoverDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("3", detail.getStringExtra("discover_id"));
		// albumRow was built earlier by getView and keeps its click handlers.
		albumRow.findViewById(R.id.rl_detail).performClick();
		Intent albumDetail = shadowOf(home).getNextStartedActivity();
		assertEquals(AlbumDetailActivity.class.getName(), albumDetail.getComponent().getClassName());
		assertEquals(2, albumDetail.getIntExtra("album_id", -1));

		// Once the scene's local copy is deleted, clicking its row starts nothing.
		DownloadScene.getInstance().delete(DownloadScene.getInstance().getLocalScene("", "3"));
		clickRow(list, 1);
		assertNull(shadowOf(home).getNextStartedActivity());

		// Deleting both rows empties the list, the stored scene records and the album list read by
		// Util.getAlbumJsonArray().
		sceneRow.findViewById(R.id.rl_delete).performClick();
		albumRow.findViewById(R.id.rl_delete).performClick();
		assertEquals(0, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		assertTrue(DownloadScene.getInstance().queryTop20().isEmpty());
		assertTrue(Util.getAlbumJsonArray().isEmpty());
	}
}
