/*
 * Wraps the user account, SMS code, feedback, cloud picture and coupon endpoints in one method
 * each, all inherited from BaseAPI. Every method turns the caller's map into loopj RequestParams
 * and passes it to the inherited request with an endpoint path, the HTTP method, a boolean flag,
 * the calling screen and a ticket. The screen and ticket go through unchanged, so the caller
 * matches replies by the ticket it chose. The register, login and password methods first replace
 * the plain password in the caller's own map with its MD5 digest.
 */
package com.belrarel.function.personal.api;

import com.belrarel.api.BaseAPI;
import com.belrarel.common.BaseActivity;
import com.belrarel.common.BaseFragment;
import com.belrarel.util.MD5Util;
import com.loopj.android.http.RequestParams;

import java.util.Map;

/**
 * Endpoint methods hold no state of their own, so each call stands alone.
 */
public class PersonalAPI extends BaseAPI{
	
	
	/**
	 * 用户修改
	 */
	public void userModify(Map<String,String> params,
			BaseActivity controller, int ticket) {
		RequestParams rp = new RequestParams(params);
		request("/sd/user/userModify", rp, "POST", false, controller, ticket);
	}
	/**
	 * 修改密码
	 */
	public void modifyPassword(Map<String,String> params,
			BaseActivity controller, int ticket) {
		// The put writes into the caller's map, so afterwards the caller holds the digest rather
		// than the typed password; passing the same map twice would hash the digest again.
		params.put("password", MD5Util.MD5(params.get("password")));
		RequestParams rp = new RequestParams(params);
		request("/sd/user/modifyPassword", rp, "POST", false, controller, ticket);
	}
	/**
	 * 用户注册
	 */
	public void register(Map<String,String> params,
			BaseActivity controller, int ticket) {
		params.put("password", MD5Util.MD5(params.get("password")));
		RequestParams rp = new RequestParams(params);
		request("/sd/user/register", rp, "POST", false, controller, ticket);
	}
	/**
	 * 校验短信验证码
	 */
	public void checkVerifyCode(Map<String,String> params,
			BaseActivity controller, int ticket) {
		RequestParams rp = new RequestParams(params);
		request("/sd/sms/checkVerifyCode", rp, "POST", false, controller, ticket);
	}
	/**
	 * 获取短信验证码
	 */
	public void getVerifyCode(Map<String,String> params,
			BaseActivity controller, int ticket) {
		RequestParams rp = new RequestParams(params);
		request("/sd/sms/getVerifyCode", rp, "POST", false, controller, ticket);
	}
	/**
	 * 查询用户信息
	 */
	public void getLoginUserInfo(Map<String,String> params,
			BaseFragment controller, int ticket) {
		RequestParams rp = new RequestParams(params);
		// This is the only method that takes a fragment as the controller; it sends its params as
		// a GET query.
		request("/sd/user/user_info", rp, "GET", false,controller, ticket);
	}
	/**
	 * 登录
	 */
	public void login(Map<String,String> params,
			BaseActivity controller, int ticket) {
		params.put("password", MD5Util.MD5(params.get("password")));
		RequestParams rp = new RequestParams(params);
		// Login and feedback pass true as the fourth argument to request, while every other method
		// here passes false.
		request("/sd/user/login", rp, "POST", true, controller, ticket);
	}
	/**
	 * 用户反馈信息
	 */
	public void sendFeedback(Map<String,String> params,
			BaseActivity controller, int ticket){
		RequestParams rp = new RequestParams(params);
		request("/sd/user/feedback",rp,"POST",true, controller, ticket);
	}
	
	/**
	 * 按ID批量查询云图片
	 */
	public void getDiscoverByIds(Map<String,String> params,
			BaseActivity controller, int ticket) {
		RequestParams rp = new RequestParams(params);
		// The ids to look up travel in the map the caller builds; this method adds no keys of its
		// own.
		request("/sd/cloud_picture/batch_list", rp, "GET", false, controller, ticket);
	}
	
	/**
	 * 查询收藏
	 */
	public void getFavoriteIds(Map<String,String> params,
			BaseActivity controller, int ticket) {
		RequestParams rp = new RequestParams(params);
		request("/sd/cloud_picture/get_favorite", rp, "GET", false, controller, ticket);
	}
	
	/**
	 * 领取优惠卷
	 */
	public void getCoupon(Map<String,String> params,
			BaseActivity controller, int ticket) {
		RequestParams rp = new RequestParams(params);
		request("/sd/coupons/get_coupon", rp, "GET", false, controller, ticket);
	}
	
	/**
	 * 查询优惠卷列表
	 */
	public void getCouponList(Map<String,String> params,
			BaseActivity controller, int ticket) {
		RequestParams rp = new RequestParams(params);
		request("/sd/coupons/coupon_list", rp, "GET", false, controller, ticket);
	}
}
