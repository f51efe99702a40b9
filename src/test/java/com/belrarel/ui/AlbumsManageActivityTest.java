/*
 * Covers both album management screens against the test server and album folders written straight
 * to disk. album() writes a folder the way a download leaves it, with an album.json whose picture
 * count sets the "Np" label. The tests check the server list on page 1 and the downloading and
 * local lists on page 2. They also cover the edit mode with its running picture total, and what
 * the older form of the screen shows. DownloadTask is one shared instance; its listeners are what
 * the destroy tests watch. AsyncTask work is held in a list so that cancels can land before the
 * work runs.
 */
package com.belrarel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belrarel.TestSupport;
import com.belrarel.cloudreg.VideoPlayback.app.VideoPlaybackCloud;
import com.belrarel.entity.DownloadVO;
import com.belrarel.ui.drug.DrugImageListActivity;
import com.belrarel.util.Util;
import com.googlecode.tortazo.DownloadTask;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.zalvanix.aralbum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Managing albums: the server's albums on page 1, the downloading and downloaded ones on page 2. */
@RunWith(RobolectricTestRunner.class)
public class AlbumsManageActivityTest {

	/** A local album folder as a download leaves it. */
	private static File album(String folder, int id, int pictures) throws Exception {
		// The JSON holds the id, the folder name as the album name, and one target per picture.
		// For example, 3 pictures give targets [{"pic_id":"p0"},{"pic_id":"p1"},{"pic_id":"p2"}].
		File dir = new File(Util.getAppRootPath(), folder);
		dir.mkdirs();
		StringBuilder targets = new StringBuilder();
		for (int i = 0; i < pictures; i++) {
			// A comma goes before every entry except the first, so the array stays valid JSON,
			// even when it has no entries at all.
			targets.append(i == 0 ? "" : ",").append("{\"pic_id\":\"p").append(i).append("\"}");
		}
		FileOutputStream out = new FileOutputStream(new File(dir, "album.json"));
		out.write(("{\"album_id\":" + id + ",\"name\":\"" + folder + "\",\"targets\":[" + targets + "]}").getBytes("UTF-8"));
		out.close();
		return dir;
	}

	private static void confirm(AlbumsManageActivity activity) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the activity's main looper lets the work posted by the dialog click run before
		// the test goes on.
		shadowOf(activity.getMainLooper()).idle();
	}

	private static View cell(GridView grid, int position) {
		// Builds a fresh cell from the adapter, not one that is on screen. Its text and visibility
		// reflect the adapter's state at the time of the call.
		return grid.getAdapter().getView(position, null, grid);
	}

	@Test
	public void pageOneListsTheServersAlbumsMarkingThoseHere() throws Exception {
		TestSupport.server();
		album("album_1", 1, 3);
		final AlbumsManageActivity activity = Robolectric.setupActivity(AlbumsManageActivity.class);
		PullToRefreshGridView albums = (PullToRefreshGridView) activity.findViewById(R.id.gv_albums);
		final GridView grid = albums.getRefreshableView();
		// The server lists four albums. The local album_1 made above is the one at position 3, and
		// it is the only cell asserted to be marked.
		TestSupport.await(() -> grid.getAdapter().getCount() == 4);
		assertEquals(View.GONE, activity.findViewById(R.id.tv_loading).getVisibility());
		View street = cell(grid, 0), museum = cell(grid, 3);
		assertEquals("Street Food", ((TextView) street.findViewById(R.id.tv_file_name)).getText().toString());
		assertEquals(View.INVISIBLE, street.findViewById(R.id.iv_selected).getVisibility());
		assertEquals(View.VISIBLE, museum.findViewById(R.id.iv_selected).getVisibility());

		for (int i = 0; i < 3; i++) { // a pull-down, then pull-ups past the end (empty pages), add nothing
			// One pull-down refresh and then two pull-ups that reach past the server's last page.
			// The count must stay at 4, so a refresh neither duplicates nor drops entries.
			assertTrue(i == 0 ? albums.pullDown() : albums.pullUp());
			TestSupport.await(() -> !albums.isRefreshing());
			assertEquals(4, grid.getAdapter().getCount());
		}
		// Position 0 is the server's album 4. The detail intent carries its id, its title and the
		// URL of its zip.
		grid.performItemClick(street, 0, 0);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(AlbumDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(4, detail.getIntExtra("album_id", -1));
		assertEquals("Street Food", detail.getStringExtra("album_title"));
		assertTrue(detail.getStringExtra("album_url").endsWith("/files/album/album_4.zip"));

		albums.getHeadView().performClick();
		assertEquals(DrugImageListActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pageTwoShowsDownloadsAndEditsTheAlbumsHere() throws Exception {
		TestSupport.server();
		final List<Runnable> held = new ArrayList<Runnable>();
		// Background work is collected instead of run. The test later runs only the last held
		// task, after the cancel is confirmed, so the cancel is already in place when that work
		// starts.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		long now = System.currentTimeMillis();
		File big = album("big", 11, 90);
		// The folders' ages set the local list's order, newest first: small (just now), more (30 s
		// old), big (60 s old). So positions 0, 1 and 2 hold 5, 20 and 90 pictures.
		big.setLastModified(now - 60000);
		File more = album("more", 13, 20);
		more.setLastModified(now - 30000);
		File small = album("small", 12, 5);
		final AlbumsManageActivity activity = Robolectric.setupActivity(AlbumsManageActivity.class);
		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
		DownloadVO vo = new DownloadVO();
		vo.setAlbum_id(3);
		vo.setAlbum_url(TestSupport.server().base() + "/files/album/album_3.zip");
		// A download queued after the screen is up must show in the downloading grid, which proves
		// the screen is listening to DownloadTask.
		DownloadTask.getInstance().addTask(vo);
		DownloadTask.getInstance().startDownload();
		final GridView downloading = (GridView) activity.findViewById(R.id.gv_albums_downloading);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_downloading).getVisibility());
		assertEquals(1, downloading.getAdapter().getCount());
		downloading.performItemClick(cell(downloading, 0), 0, 0);
		confirm(activity);
		// Runs the download work from its own thread once the cancel is confirmed. The grid
		// empties when the task is removed.
		new Thread(held.get(held.size() - 1)).start();
		TestSupport.await(() -> downloading.getAdapter().getCount() == 0);

		GridView here = (GridView) activity.findViewById(R.id.gv_albums2);
		assertEquals("small", ((TextView) cell(here, 0).findViewById(R.id.tv_file_name)).getText().toString());
		assertEquals("90p", ((TextView) cell(here, 2).findViewById(R.id.tv_file_num)).getText().toString());
		ToggleButton edit = (ToggleButton) activity.findViewById(R.id.btn_edit);
		assertEquals(View.VISIBLE, edit.getVisibility());
		edit.performClick();
		TextView selected = (TextView) activity.findViewById(R.id.tv_selected_num);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_bottom_buttons).getVisibility());
		// Edit mode starts with small and more chosen, 5 + 20 = 25. Adding big would make 25 + 90
		// = 115, which is refused with the toast. Dropping more leaves 5, and big then fits at 5 +
		// 90 = 95.
		assertEquals("已选择25张图片", selected.getText().toString());
		here.performItemClick(cell(here, 2), 2, 2);
		assertEquals("已选影集的总图片数超过99个，请先取消部分已选择影集！", ShadowToast.getTextOfLatestToast());
		here.performItemClick(cell(here, 1), 1, 1);
		assertEquals("已选择5张图片", selected.getText().toString());
		here.performItemClick(cell(here, 2), 2, 2);
		assertEquals("已选择95张图片", selected.getText().toString());

		activity.findViewById(R.id.rl_bottom_delete).performClick();
		confirm(activity);
		assertFalse(big.exists() || small.exists());
		assertEquals(1, here.getAdapter().getCount());
		// Deleting the chosen big and small albums leaves only more, and the count shown becomes
		// its 20 pictures.
		assertEquals("已选择20张图片", selected.getText().toString());
		activity.findViewById(R.id.rl_bottom_saodong).performClick();
		Intent scan = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoPlaybackCloud.class.getName(), scan.getComponent().getClassName());
		assertFalse(scan.getBooleanExtra("isCloudMode", true));
	}

	/** A download of the album, queued with no listener of its own. */
	private static DownloadVO download(int id) {
		DownloadVO vo = new DownloadVO();
		vo.setAlbum_id(id);
		vo.setAlbum_url(TestSupport.server().base() + "/files/album/album_" + id + ".zip");
		return vo;
	}

	@Test
	public void closedScreensHearNoMoreOfTheDownloads() throws Exception {
		// Tasks never run, so the only events are those from addTask, startDownload and
		// removeTask.
		ShadowPausedAsyncTask.overrideExecutor(new ArrayList<Runnable>()::add);
		DownloadTask task = DownloadTask.getInstance();
		com.belrarel.function.personal.activity.AlbumsManageActivity second = Robolectric
				.buildActivity(com.belrarel.function.personal.activity.AlbumsManageActivity.class).setup().destroy().get();
		task.addTask(download(2));
		assertTrue(second.downloadingVO.isEmpty());
		ActivityController<AlbumsManageActivity> first = Robolectric
				.buildActivity(AlbumsManageActivity.class).setup();
		task.startDownload();
		first.destroy();
		task.addTask(download(3));
		// The first screen was alive at startDownload but destroyed before task 3 was added, and
		// its list is asserted empty.
		assertTrue(first.get().downloadingVO.isEmpty());
		task.removeTask(3);
		task.removeTask(2);
		// Idling runs whatever the two removals posted. The test only passes if none of it fails
		// on the destroyed screens.
		shadowOf(second.getMainLooper()).idle();
	}

	@Test
	public void theSecondFormListsTheAlbumsHereAndScansThem() throws Exception {
		File museum = album("album_1", 1, 3);
		com.belrarel.function.personal.activity.AlbumsManageActivity activity = Robolectric
				.setupActivity(com.belrarel.function.personal.activity.AlbumsManageActivity.class);
		assertEquals("离线扫动包", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
		GridView here = (GridView) activity.findViewById(R.id.gv_albums2);
		// "3p" comes from the three targets that album() wrote for album_1.
		assertEquals("3p", ((TextView) cell(here, 0).findViewById(R.id.tv_file_num)).getText().toString());
		here.performItemClick(cell(here, 0), 0, 0);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(1, detail.getIntExtra("album_id", -1));
		// This form passes the local folder's path as album_url, where the page 1 list passes the
		// server's zip URL.
		assertEquals(museum.getPath(), detail.getStringExtra("album_url"));
		activity.findViewById(R.id.rl_bottom_saodong).performClick();
		Intent scan = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoPlaybackCloud.class.getName(), scan.getComponent().getClassName());
		assertFalse(scan.getBooleanExtra("isCloudMode", true));
	}
}
