/*
 * Tests the singleton album download queue against the test server. The first test queues three
 * albums, adds one of them twice and removes another, then starts the queue. A listener added
 * after the start shows the newest task running and the older one still waiting. The albums
 * complete newest first, and the unzipped album joins the album list. The second test checks that
 * a download which fails is reported as canceled, shows a toast and leaves the album list empty.
 */
package com.googlecode.tortazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belrarel.TestSupport;
import com.belrarel.entity.AlbumVO;
import com.belrarel.entity.DownloadVO;
import com.belrarel.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The album download queue: one task per album, newest first, unzipped under the root. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {

	/**
	 * progress and completed are synchronized lists because await polls them while the download
	 * reports into them; the other two lists are read only after await returns.
	 */
	static class Recorder implements DownloadTask.DownloadListener {
		final List<Integer> progress = Collections.synchronizedList(new ArrayList<Integer>());
		final List<Integer> completed = Collections.synchronizedList(new ArrayList<Integer>());
		final List<Integer> canceled = new ArrayList<Integer>();
		final List<Integer> list = new ArrayList<Integer>();

		public void onTaskAdded(DownloadVO vo) {
		}

		public void onTaskRefresh(DownloadVO vo) {
			// Only album 71 is tracked, as it downloads last, so the final progress value asserted
			// below is its own.
			if (vo.getAlbum_id() == 71) {
				progress.add(vo.getProgress());
			}
		}

		public void onTaskCanceled(DownloadVO vo) {
			canceled.add(vo.getAlbum_id());
		}

		public void onTaskCompleted(DownloadVO vo) {
			completed.add(vo.getAlbum_id());
		}

		public void onTaskList(ArrayList<DownloadVO> queue, DownloadVO current) {
			// The running task comes first and the waiting ones follow in queue order.
			list.add(current.getAlbum_id());
			for (DownloadVO vo : queue) {
				list.add(vo.getAlbum_id());
			}
		}
	}

	private static DownloadVO vo(int albumId, String url, Recorder listener) {
		DownloadVO vo = new DownloadVO();
		vo.setAlbum_id(albumId);
		vo.setAlbum_url(url);
		vo.setListener(listener);
		return vo;
	}

	@Test
	public void downloadsOneAtATimeNewestFirst() throws Exception {
		String files = TestSupport.server().base() + "/files/album/";
		final Recorder rec = new Recorder();
		DownloadTask task = DownloadTask.getInstance();
		task.addListener(rec);
		task.addTask(vo(71, files + "album_1.zip", rec));
		task.addTask(vo(72, files + "album_3.zip", rec));
		// The same album queued twice still completes once.
		task.addTask(vo(72, files + "album_3.zip", rec));
		task.addTask(vo(73, files + "album_2.zip", rec));
		// Removing 73 before the start reports it canceled, and it never downloads.
		task.removeTask(73);
		task.startDownload();
		Recorder late = new Recorder();
		task.addListener(late);
		// rec is added a second time, yet completed holds 72 and 71 once each.
		task.addListener(rec);
		TestSupport.await(() -> rec.completed.size() == 2);

		assertEquals(Arrays.asList(73), rec.canceled);
		assertEquals(Arrays.asList(72, 71), late.list);
		assertEquals(Arrays.asList(72, 71), rec.completed);
		assertEquals(Integer.valueOf(100), rec.progress.get(rec.progress.size() - 1));
		// Every report before the last lies in 0 to 99.
		assertTrue(rec.progress.subList(0, rec.progress.size() - 1).stream().allMatch(p -> p >= 0 && p < 100));
		AlbumVO motorShow = null;
		for (AlbumVO album : Util.getAlbumJsonArray()) {
			if (album.getAlbum_id() == 72) {
				motorShow = album;
			}
		}
		// album_3.zip is unpacked into a folder named album_3 under the app root path.
		assertEquals(new File(Util.getAppRootPath(), "album_3").getPath(), motorShow.getLocalPath());
		assertEquals("Motor Show", motorShow.getName());
		assertEquals(4, motorShow.getSize());
	}

	@Test
	public void aFailedDownloadIsReportedAsCanceled() throws Exception {
		final Recorder rec = new Recorder();
		DownloadTask.getInstance().addListener(rec);
		DownloadTask.getInstance().addTask(vo(74, TestSupport.server().base() + "/files/album/album_99.zip", rec));
		DownloadTask.getInstance().startDownload();
		TestSupport.await(() -> !rec.canceled.isEmpty());
		assertEquals(Arrays.asList(74), rec.canceled);
		assertEquals("下载失败!", ShadowToast.getTextOfLatestToast());
		// A failed album is never added to the album list.
		assertTrue(Util.getAlbumJsonArray().isEmpty());
	}
}
