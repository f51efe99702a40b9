/*
 * Checks the API layer against stub servers. A Listener activity records the arguments of every
 * refresh call, a MainAPI request is made with a request code, and TestSupport.await runs the main
 * looper until the expected number of answers has arrived. The first test also stops its own
 * server to see what a failed request hands on.
 */
package com.belrarel.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belrarel.TestSupport;
import com.belrarel.common.BaseActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BaseAPITest {

	public static class Listener extends BaseActivity {
		/**
		 * Each entry is the raw param array of one refresh call. Index 0 is the request code given
		 * to the API, and index 1 is the body string.
		 */
		final List<Object[]> answers = new ArrayList<Object[]>();

		@Override
		public void refresh(Object... param) {
			super.refresh(param);
			answers.add(param);
		}
	}

	@Test
	public void answerReachesRefreshAndAFailedRequestHandsOnTheKeptCopy() throws Exception {
		// A private server is used because this test stops it part way through.
		StubServer own = StubServer.start(0);
		System.setProperty("aralbum.server", own.base());
		try {
			final Listener listener = Robolectric.buildActivity(Listener.class).create().get();
			new MainAPI().getAlbumInfo("1", listener, 7);
			TestSupport.await(() -> listener.answers.size() == 1);
			assertEquals(7, listener.answers.get(0)[0]);
			String body = (String) listener.answers.get(0)[1];
			JSONObject album = new JSONObject(body);
			assertEquals("1", album.getString("status"));
			assertTrue(album.getJSONObject("data").getString("album_url").endsWith(".zip"));

			own.stop();
			new MainAPI().getAlbumInfo("1", listener, 7);
			new MainAPI().getAlbumInfo("2", listener, 8);
			TestSupport.await(() -> listener.answers.size() == 3);
			// After the stop, the repeat of request 7 is expected to deliver the body kept from
			// the first answer. Request 8 was never answered and delivers an empty string. Answers
			// may arrive in either order, so the expectation is picked by request code.
			for (Object[] answer : listener.answers.subList(1, 3)) {
				assertEquals((Integer) answer[0] == 7 ? body : "", answer[1]);
			}
		} finally {
			// Points aralbum.server back at the shared stub server, starting one if needed,
			// because the system property outlives this test.
			TestSupport.server();
		}
	}

	@Test
	public void getAlbumsAsksForTheAlbumList() throws Exception {
		TestSupport.server();
		final Listener listener = Robolectric.buildActivity(Listener.class).create().get();
		Map<String, String> input = new HashMap<String, String>();
		input.put("since_id", "0");
		input.put("count", "10");
		new MainAPI().getAlbums(input, listener, 2);
		TestSupport.await(() -> listener.answers.size() == 1);
		JSONObject albums = new JSONObject((String) listener.answers.get(0)[1]);
		assertEquals("1", albums.getString("status"));
		assertEquals("Street Food", albums.getJSONArray("data").getJSONObject(0).getString("name"));
	}
}
