/*
 * Runs scene downloads through the shared DownloadScene against the test server's scene zips.
 * download() queues one record with a listener that collects records reaching 100 percent
 * progress. It then waits for the collected list to grow before the next download is queued. The
 * first test checks the stored records: newest first, lookup by either cloud target id or picture
 * id, and deletion that removes the scene's folder. The second test checks that records with no
 * listener still download, and that a queued record can be removed.
 */
package com.googlecode.tortazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belrarel.TestSupport;
import com.belrarel.db.SceneRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadSceneTest {
	/**
	 * Filled by the listener's refresh callback when progress reaches 100. download() compares its
	 * size to know that its own record completed.
	 */
	private final List<SceneRecord> completed = new ArrayList<SceneRecord>();

	private final DownloadScene.DownloadListener listener = new DownloadScene.DownloadListener() {
		public void onTaskAdded(SceneRecord vo) {
		}

		public void onTaskRefresh(SceneRecord vo) {
			// Only the callback at full progress counts. Earlier refreshes of the same record are
			// ignored, so each download adds one entry here.
			if (vo.getProgress() == 100) {
				completed.add(vo);
			}
		}

		public void onTaskCanceled(SceneRecord vo) {
		}

		public void onTaskCompleted(SceneRecord vo) {
		}

		public void onTaskList(ArrayList<SceneRecord> list, SceneRecord current) {
		}
	};

	private void download(String picture, int scene) throws Exception {
		SceneRecord record = new SceneRecord(picture);
		// The cloud target id is built from the picture id, so picture "2" gets "cloudtarget02",
		// the key the lookups below use.
		record.setCloudTargetId("cloudtarget0" + picture);
		record.setSceneId(String.valueOf(scene));
		record.setVersion(1);
		record.setSceneUrl(TestSupport.server().base() + "/files/scene/scene_" + scene + ".zip");
		record.setListener(listener);
		final int before = completed.size();
		DownloadScene.getInstance().addTask(record);
		DownloadScene.getInstance().startDownload();
		TestSupport.await(() -> completed.size() > before);
		// The short pause keeps the next download from finishing at the same instant as this one,
		// so the newest-first order checked later is determined.
		Thread.sleep(5);
	}

	@Test
	public void downloadedScenesAreRecordedNewestFirstAndDeletedWithTheirFolder() throws Exception {
		download("1", 101);
		download("2", 102);
		List<SceneRecord> top = DownloadScene.getInstance().queryTop20();
		assertEquals(2, top.size());
		assertEquals("2", top.get(0).getPictureId());
		// "none" matches no picture, so this lookup can only succeed through the cloud target id.
		SceneRecord second = DownloadScene.getInstance().getLocalScene("cloudtarget02", "none");
		File folder = new File(second.getLocalScenePath());
		assertTrue(new File(folder, "scene.json").isFile());

		DownloadScene.getInstance().delete(second);
		assertFalse(folder.exists());
		assertNull(DownloadScene.getInstance().getLocalScene("cloudtarget02", "2"));
		// Here "x" matches no cloud target, and record 1 is found by its picture id.
		assertEquals("1", DownloadScene.getInstance().getLocalScene("x", "1").getPictureId());
	}

	@Test
	public void scenesWithoutAListenerDownloadAndCancel() throws Exception {
		SceneRecord record = new SceneRecord("3");
		record.setCloudTargetId("cloudtarget03");
		record.setSceneId("103");
		record.setSceneUrl(TestSupport.server().base() + "/files/scene/scene_103.zip");
		DownloadScene.getInstance().addTask(record);
		DownloadScene.getInstance().startDownload();
		// Record 4 is queued behind record 3 and then removed by picture id, while 3 goes on to
		// download without any listener.
		DownloadScene.getInstance().addTask(new SceneRecord("4"));
		DownloadScene.getInstance().removeTask("4");
		// With no listener to report progress, the stored record appearing under its lookup is the
		// only sign that the download completed.
		TestSupport.await(() -> DownloadScene.getInstance().getLocalScene("cloudtarget03", "3") != null);
	}
}
