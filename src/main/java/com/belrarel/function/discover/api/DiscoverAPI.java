/*
 * Wraps the discover, picture and user endpoints for the inherited request call. Each method turns
 * the caller's key-value map into RequestParams and passes it with a fixed path, HTTP method and
 * flag. The listener and requestCode are passed through unchanged. Reads use GET and changes use
 * POST.
 */
package com.belrarel.function.discover.api;

import com.belrarel.api.BaseAPI;
import com.belrarel.common.BaseActivity;
import com.belrarel.common.BaseFragment;
import com.loopj.android.http.RequestParams;

import java.util.Map;

public class DiscoverAPI extends BaseAPI {
	
	/**
	 * Login is the only call here that passes true as the fourth argument to request.
	 */
	public void login(Map<String, String> input, final BaseActivity listener, final int requestCode){
		final RequestParams params = new RequestParams(input);
		request("/sd/user/login", params, "POST", true, listener, requestCode);
	}
	
	/**
	 * Unlike the other methods, this takes a BaseFragment as listener rather than a BaseActivity.
	 */
	public void getDiscoverList(Map<String, String> input, final BaseFragment listener, final int requestCode){
		final RequestParams params = new RequestParams(input);
		request("/sd/cloud_picture/picture_list", params, "GET", false, listener, requestCode);
	}

	public void getDiscoverDetail(Map<String, String> input, final BaseActivity listener, final int requestCode){
		final RequestParams params = new RequestParams(input);
		request("/sd/cloud_picture/detail", params, "GET", false, listener, requestCode);
	}
	
	public void postUserLike(Map<String, String> input, final BaseActivity listener, final int requestCode){
		final RequestParams params = new RequestParams(input);
		request("/sd/user/like", params, "POST", false, listener, requestCode);
	}

	public void postFavorite(Map<String, String> input, final BaseActivity listener, final int requestCode){
		final RequestParams params = new RequestParams(input);
		request("/sd/cloud_picture/add_favorite", params, "POST", false, listener, requestCode);
	}
	
	public void postCancelFavorite(Map<String, String> input, final BaseActivity listener, final int requestCode){
		final RequestParams params = new RequestParams(input);
		request("/sd/cloud_picture/cancel_favorite", params, "POST", false, listener, requestCode);
	}
	
	/**
	 * Comments are read from an /sd/activity path, but postDiscoverComments sends them to an
	 * /sd/cloud_picture path.
	 */
	public void getDiscoverComments(Map<String, String> input, final BaseActivity listener, final int requestCode){
		final RequestParams params = new RequestParams(input);
		request("/sd/activity/comment_list", params, "GET", false, listener, requestCode);
	}

	public void postDiscoverComments(Map<String, String> input, final BaseActivity listener, final int requestCode){
		final RequestParams params = new RequestParams(input);
		request("/sd/cloud_picture/comment_post", params, "POST", false, listener, requestCode);
	}
}
