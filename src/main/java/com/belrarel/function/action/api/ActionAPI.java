/*
 * Wraps the app's photo and event endpoints. Every method turns the caller's key/value map into
 * RequestParams and passes BaseAPI.request five things: the path, the HTTP verb, a boolean flag,
 * the listener and the request code. The callers shown sort replies by that request code in their
 * refresh method, so the code passed here decides which branch handles the reply. The photo
 * comment, like, comment-list and detail calls pass true for the flag; every other call passes
 * false.
 */
package com.belrarel.function.action.api;

import com.belrarel.api.BaseAPI;
import com.belrarel.common.BaseActivity;
import com.belrarel.common.BaseFragment;
import com.loopj.android.http.RequestParams;

import java.util.Map;

public class ActionAPI extends BaseAPI {
	
	/**
	 * The map's entries become the request parameters as they are; no parameters of its own are
	 * added here.
	 */
	public void postPhotoCommentPost(Map<String, String> input, BaseActivity listener, int requestCode) {
		RequestParams params = new RequestParams(input);
		super.request("/sd/photo/comment_post", params, "POST", true, listener, requestCode);
	}
	
	public void postUserLike(Map<String, String> input, BaseActivity listener, int requestCode) {
		RequestParams params = new RequestParams(input);
		super.request("/sd/photo/like", params, "POST", true, listener, requestCode);
	}
	
	public void getPhotoCommentList(Map<String, String> input, BaseActivity listener, int requestCode) {
		RequestParams params = new RequestParams(input);
		super.request("/sd/photo/comment_list", params, "GET", true, listener, requestCode);
	}
	
	public void getPhotoDetail(Map<String, String> input, BaseActivity listener, int requestCode) {
		RequestParams params = new RequestParams(input);
		super.request("/sd/photo/detail", params, "GET", true, listener, requestCode);
	}
	
	public void getPhotoGroupList(Map<String, String> input, BaseActivity listener, int requestCode) {
		RequestParams params = new RequestParams(input);
		super.request("/sd/photo/group_list", params, "GET", false, listener, requestCode);
	}
	
	/**
	 * Unlike the other paths here, the carousel path has no /sd prefix.
	 */
	public void getPhotoCarousel(Map<String, String> input, BaseActivity listener, int requestCode) {
		RequestParams params = new RequestParams(input);
		super.request("/photo/carousel", params, "GET", false, listener, requestCode);
	}
	
	public void getPhotoList(Map<String, String> input, BaseActivity listener, int requestCode) {
		RequestParams params = new RequestParams(input);
		super.request("/sd/photo/photo_list", params, "GET", false, listener, requestCode);
	}
	/**
	 * These two overloads build the same carousel and photo-list requests as the versions above,
	 * but take a BaseFragment as the listener instead of a BaseActivity.
	 */
	public void getPhotoCarousel(Map<String, String> input, BaseFragment listener, int requestCode) {
		RequestParams params = new RequestParams(input);
		super.request("/photo/carousel", params, "GET", false, listener, requestCode);
	}
	
	public void getPhotoList(Map<String, String> input, BaseFragment listener, int requestCode) {
		RequestParams params = new RequestParams(input);
		super.request("/sd/photo/photo_list", params, "GET", false, listener, requestCode);
	}
	
	public void getActivityDetail(Map<String, String> input, BaseActivity listener, int requestCode) {
		RequestParams params = new RequestParams(input);
		super.request("/sd/activity/detail", params, "GET", false, listener, requestCode);
	}
	
	public void getActivityComments(Map<String, String> input, BaseActivity listener, int requestCode) {
		RequestParams params = new RequestParams(input);
		super.request("/sd/activity/comment_list", params, "GET", false, listener, requestCode);
	}
	
	/**
	 * Posting an event comment passes false for the flag, while posting a photo comment passes
	 * true.
	 */
	public void postActivityComments(Map<String, String> input, BaseActivity listener, int requestCode) {
		RequestParams params = new RequestParams(input);
		super.request("/sd/activity/comment_post", params, "POST", false, listener, requestCode);
	}
	
}
