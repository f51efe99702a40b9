/*
 * Tests the photo wall tab inside MainActivity against the stub server. Three photos are first
 * uploaded through UploadUtil so the wall holds more than one page. The test then opens the
 * ActionIndex fragment and watches its PullToRefreshGridView: ten cells on the first page, more
 * after pulling up, and ten again after pulling down. It then switches to hot order to check that
 * likes descend and the two titles swap colours. Last, it checks which activity and extras a cell
 * click and a banner click start. photo reads a cell's PhotoInfoVO from the grid's adapter.
 */
package com.belrarel.function.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.belrarel.TestSupport;
import com.belrarel.api.BaseAPI;
import com.belrarel.entity.PhotoInfoVO;
import com.belrarel.function.MainActivity;
import com.belrarel.function.action.activity.PhotoDetailActivity;
import com.belrarel.function.activity.HotPhotoActivity;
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

/** The photo wall tab: banner, new and hot order, refresh and more, opening a photo and the banner's group. */
@RunWith(RobolectricTestRunner.class)
public class ActionIndexTest {

	@Test
	public void browsesTheWall() throws Exception {
		TestSupport.server();
		// more photos than one page of ten
		File f = File.createTempFile("photo", ".jpg");
		// The uploaded file is empty; the test relies only on the number of photos it adds.
		new FileOutputStream(f).close();
		Map<String, String> p = new HashMap<String, String>();
		p.put("userid", "1");
		p.put("sceneid", "101");
		for (int i = 0; i < 3; i++) {
			// Each post adds one photo for user 1 and scene 101.
			UploadUtil.post(BaseAPI.getServer() + "/sd/photo/upload", p, Collections.singletonMap("photo", f));
		}

		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.actionindex).performClick();
		// Runs the tab switch's fragment transaction now, so the fragment and its view can be
		// found by tag.
		home.getSupportFragmentManager().executePendingTransactions();
		ActionIndex wall = (ActionIndex) home.getSupportFragmentManager().findFragmentByTag("ActionIndex");
		final PullToRefreshGridView grid = (PullToRefreshGridView) wall.getView().findViewById(R.id.gv_albums);
		final GridView cells = grid.getRefreshableView();
		TestSupport.await(() -> cells.getCount() == 10);

		grid.pullUp();
		TestSupport.await(() -> cells.getCount() > 10);
		assertFalse(grid.isRefreshing());
		// Pages are expected newest first. So cell 10, the first of the second page, has a lower
		// id than cell 9, the last of the first page.
		assertTrue(Integer.parseInt(photo(cells, 10).getId()) < Integer.parseInt(photo(cells, 9).getId()));
		grid.pullDown();
		// Pulling down reloads from the top and is expected to drop back to a single page of ten.
		TestSupport.await(() -> cells.getCount() == 10);

		TextView hot = (TextView) wall.getView().findViewById(R.id.tv_title_hot);
		hot.performClick();
		// The first photo reaching 20 likes marks the hot list as loaded. The loop then checks
		// that likes never rise further down the page.
		TestSupport.await(() -> photo(cells, 0).getLike() >= 20);
		for (int i = 1; i < 10; i++) {
			assertTrue(photo(cells, i - 1).getLike() >= photo(cells, i).getLike());
		}
		// The selected hot title is expected to have a yellow background with white text, while
		// the new title keeps yellow text.
		assertEquals(home.getResources().getColor(R.color.title_yellow), ((ColorDrawable) hot.getBackground()).getColor());
		assertEquals(home.getResources().getColor(R.color.title_white), hot.getCurrentTextColor());
		TextView fresh = (TextView) wall.getView().findViewById(R.id.tv_title_new);
		assertEquals(home.getResources().getColor(R.color.title_yellow), fresh.getCurrentTextColor());

		// Clicking cell 2 is expected to open that photo's detail, passing its id as photo_id.
		shadowOf(cells).performItemClick(2);
		Intent photo = shadowOf(home).getNextStartedActivity();
		assertEquals(PhotoDetailActivity.class.getName(), photo.getComponent().getClassName());
		assertEquals(photo(cells, 2).getId(), photo.getStringExtra("photo_id"));

		// the hot banner shows the group with the most likes; a click opens it
		grid.getHeadView().performClick();
		Intent group = shadowOf(home).getNextStartedActivity();
		assertEquals(HotPhotoActivity.class.getName(), group.getComponent().getClassName());
		assertEquals("101", group.getStringExtra("group_id"));
	}

	private static PhotoInfoVO photo(GridView cells, int position) {
		ListAdapter adapter = cells.getAdapter();
		return (PhotoInfoVO) adapter.getItem(position);
	}
}
