/*
 * Follows a coupon from claim to detail page. A fresh signed-in user opens CouponsActivity with a
 * coupon_id extra, and the screen must then list one coupon. Clicking that row opens
 * DrugknowledgeActivity, whose WebView loads the server's detail page for the coupon.
 */
package com.belrarel.function.personal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrarel.TestSupport;
import com.belrarel.ui.drug.DrugknowledgeActivity;
import com.zalvanix.aralbum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Claiming a coupon, listing mine, and opening one. */
@RunWith(RobolectricTestRunner.class)
public class CouponsActivityTest {

	@Test
	public void claimsListsAndOpensACoupon() throws Exception {
		String id = Accounts.register(Accounts.freshMobile(), "123456", "mobile", null);
		Accounts.signIn(id, "新用户");
		// A fresh user owns no coupons, so the single listed row can only come from the coupon
		// named by this extra.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CouponsActivity.class).putExtra("coupon_id", "2");
		CouponsActivity coupons = Robolectric.buildActivity(CouponsActivity.class, intent).setup().get();
		ListView list = (ListView) coupons.findViewById(R.id.xListView);
		// The list loads asynchronously, so the test waits for the one row before building row
		// views.
		TestSupport.await(() -> list.getAdapter().getCount() == 1);
		shadowOf(list).populateItems();
		TextView title = (TextView) list.getChildAt(0).findViewById(R.id.tv_rmb);
		assertEquals("Free tea tasting", title.getText().toString());

		shadowOf(list).performItemClick(0);
		Intent next = shadowOf(coupons).getNextStartedActivity();
		assertEquals(DrugknowledgeActivity.class.getName(), next.getComponent().getClassName());
		DrugknowledgeActivity page = Robolectric.buildActivity(DrugknowledgeActivity.class, next).setup().get();
		assertEquals("优惠券", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
		// The detail id, 1002, is not the extra's 2, so the URL is built from the listed coupon's
		// data and not from the extra.
		String url = shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl();
		assertEquals(TestSupport.server().base() + "/sd/coupons/detail?id=1002", url);
		// Fetching the page confirms that the URL leads to the same coupon shown in the list.
		assertTrue(TestSupport.fetch(url).contains("Free tea tasting"));
	}
}
