/*
 * Loads the recognisable pictures from the test server into a grid and checks that a tap opens the
 * picture's detail. The grid is found as the first child of the content view, so it must be the
 * root view the activity sets.
 */
package com.belrarel.ui.drug;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;

import com.belrarel.TestSupport;
import com.belrarel.entity.DiscoverSimpleVO;
import com.belrarel.function.discover.activity.DiscoverDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The pictures the scanner recognises, all pages of them; a tap opens the picture. */
@RunWith(RobolectricTestRunner.class)
public class DrugImageListActivityTest {

	@Test
	public void listsEveryCloudPictureAndOpensOne() throws Exception {
		TestSupport.server();
		DrugImageListActivity activity = Robolectric.setupActivity(DrugImageListActivity.class);
		final GridView pictures = (GridView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// The last item having id "1" is the test's sign that every page has been appended. A
		// count above zero alone could be met after the first page.
		TestSupport.await(() -> pictures.getAdapter().getCount() > 0 && "1".equals(((DiscoverSimpleVO) pictures
				.getAdapter().getItem(pictures.getAdapter().getCount() - 1)).getId()));
		pictures.performItemClick(null, 0, 0);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(DiscoverDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail receives the id of the item at position 0 as discover_id.
		assertEquals(((DiscoverSimpleVO) pictures.getAdapter().getItem(0)).getId(), detail.getStringExtra("discover_id"));
	}
}
