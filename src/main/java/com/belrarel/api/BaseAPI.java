package com.belrarel.api;

import android.os.Looper;

import com.belrarel.common.BaseActivity;
import com.belrarel.common.BaseFragment;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.nio.charset.Charset;

import cz.msebera.android.httpclient.Header;

/**
 * Sends a request to the server and hands its answer to the listener's refresh(requestCode, body)
 * on the main thread; body is "" when the request fails. With keep, an activity listener keeps a
 * copy of each answer and gets it back when the same request later fails.
 */
public class BaseAPI {
	private static final AsyncHttpClient client = new AsyncHttpClient();

	/** The server's base address: the system property aralbum.server, else the default host. */
	public static String getServer() {
		return System.getProperty("aralbum.server", "http://www.photoshare.example:8088");
	}

	public void request(String path, RequestParams params, String method, final boolean keep,
			final BaseActivity listener, final int requestCode) {
		final String key = AsyncHttpClient.getUrlWithQueryString(true, getServer() + path, params);
		send(path, params, method, new Answer() {
			@Override
			void deliver(String body, boolean ok) {
				if (keep && ok) {
					listener.save(body, key);
				} else if (keep) {
					Object kept = listener.get(key);
					body = kept == null ? "" : kept.toString();
				}
				listener.refresh(requestCode, body);
			}
		});
	}

	public void request(String path, RequestParams params, String method, boolean keep,
			final BaseFragment listener, final int requestCode) {
		send(path, params, method, new Answer() {
			@Override
			void deliver(String body, boolean ok) {
				listener.refresh(requestCode, body);
			}
		});
	}

	private void send(String path, RequestParams params, String method, Answer answer) {
		String url = getServer() + path;
		if ("POST".equalsIgnoreCase(method)) {
			client.post(url, params, answer);
		} else {
			client.get(url, params, answer);
		}
	}

	private abstract static class Answer extends AsyncHttpResponseHandler {
		Answer() {
			super(Looper.getMainLooper());
		}

		abstract void deliver(String body, boolean ok);

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] body) {
			deliver(body == null ? "" : new String(body, Charset.forName("UTF-8")), true);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
			deliver("", false);
		}
	}
}
