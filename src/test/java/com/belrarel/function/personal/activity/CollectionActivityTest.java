/*
 * Checks the favourites list and the CopyOfCollectionActivity variant. The first test registers a
 * fresh user, signs in and adds two favourites through the server. The second test puts the ids
 * straight into the default preferences. Both wait in loaded until the adapter has the expected
 * count and then build the row views before reading titles.
 */
package com.belrarel.function.personal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.belrarel.TestSupport;
import com.belrarel.function.discover.activity.DiscoverDetailActivity;
import com.zalvanix.aralbum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The favourites: the ids, then their pictures; a row opens the picture's detail. */
@RunWith(RobolectricTestRunner.class)
public class CollectionActivityTest {

	/**
	 * The adapter fills asynchronously, so the helper waits for exactly rows items. populateItems
	 * then creates child views; until that happens, getChildAt has no rows to return.
	 */
	private static ListView loaded(ListView list, int rows) throws Exception {
		TestSupport.await(() -> list.getAdapter().getCount() == rows);
		shadowOf(list).populateItems();
		return list;
	}

	@Test
	public void listsFavouritesAndOpensOne() throws Exception {
		// A fresh mobile gives a user with no favourites, so exactly the two added below are
		// listed.
		String id = Accounts.register(Accounts.freshMobile(), "123456", "mobile", null);
		Accounts.signIn(id, "新用户");
		Accounts.post("/sd/cloud_picture/add_favorite", "userid=" + id + "&picid=3");
		Accounts.post("/sd/cloud_picture/add_favorite", "userid=" + id + "&picid=7");
		CollectionActivity favourites = Robolectric.buildActivity(CollectionActivity.class).setup().get();
		ListView list = loaded((ListView) favourites.findViewById(R.id.xListView), 2);
		assertEquals("Ocean Reef", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());

		// Clicking position 1 must open picture 3, the first favourite added.
		shadowOf(list).performItemClick(1);
		Intent next = shadowOf(favourites).getNextStartedActivity();
		assertEquals(DiscoverDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("3", next.getStringExtra("discover_id"));
	}

	@Test
	public void copyScreenOpensAndListsWithCounts() throws Exception {
		TestSupport.server();
		// The stored list starts with a comma: ",3,7" holds an empty element before 3 and 7, and
		// the screen must still show exactly two rows.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("discover_batch_list", ",3,7").commit();
		CopyOfCollectionActivity favourites = Robolectric.buildActivity(CopyOfCollectionActivity.class).setup().get();
		ListView list = loaded((ListView) favourites.findViewById(R.id.xListView), 2);
		assertEquals("Panda Picnic", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
		// The counts are checked only for being all digits, not for particular values.
		assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.tv_praise_num)).getText().toString().matches("\\d+"));
		assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.tv_comment_num)).getText().toString().matches("\\d+"));
	}
}
