/*
 * Uploads eleven photos to group "105" with UploadUtil.post, then opens HotPhotoActivity for that
 * group. It checks the title, the first page of ten cells, a pull-up that loads the eleventh, a
 * pull-down that resets to ten and ends the refresh, and that clicking a cell starts
 * PhotoDetailActivity with that cell's photo id.
 */
package com.belrarel.function.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.belrarel.TestSupport;
import com.belrarel.api.BaseAPI;
import com.belrarel.entity.PhotoInfoVO;
import com.belrarel.function.action.activity.PhotoDetailActivity;
import com.belrarel.util.UploadUtil;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.zalvanix.aralbum.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A photo group: its photos ten at a time, refresh, and opening one. */
@RunWith(RobolectricTestRunner.class)
public class HotPhotoActivityTest {

	@Test
	public void browsesAGroup() throws Exception {
		TestSupport.server();
		File f = File.createTempFile("photo", ".jpg");
		// A zero-byte temp file is enough as the upload body; the same file is sent each time.
		new FileOutputStream(f).close();
		Map<String, String> p = new HashMap<String, String>();
		p.put("userid", "1");
		p.put("sceneid", "105");
		// Eleven is one full page of ten plus one, so a pull-up has exactly one more photo to
		// load.
		for (int i = 0; i < 11; i++) {
			UploadUtil.post(BaseAPI.getServer() + "/sd/photo/upload", p, Collections.singletonMap("photo", f));
		}

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotPhotoActivity.class).putExtra("group_id", "105");
		HotPhotoActivity group = Robolectric.buildActivity(HotPhotoActivity.class, intent).setup().get();
		assertEquals("秀场", group.tv_title.getText().toString());
		PullToRefreshGridView grid = (PullToRefreshGridView) group.findViewById(R.id.gv_albums);
		final GridView cells = grid.getRefreshableView();
		// The grid has no header rows, so counts are photos: 10, then 11 after pull-up, then 10
		// after pull-down reloads the first page.
		TestSupport.await(() -> cells.getCount() == 10);
		grid.pullUp();
		TestSupport.await(() -> cells.getCount() == 11);
		grid.pullDown();
		TestSupport.await(() -> cells.getCount() == 10);
		assertTrue(!grid.isRefreshing());

		shadowOf(cells).performItemClick(4);
		Intent photo = shadowOf(group).getNextStartedActivity();
		assertEquals(PhotoDetailActivity.class.getName(), photo.getComponent().getClassName());
		// The started intent must carry the id of the adapter item at the clicked position 4.
		assertEquals(((PhotoInfoVO) cells.getAdapter().getItem(4)).getId(), photo.getStringExtra("photo_id"));
	}
}
