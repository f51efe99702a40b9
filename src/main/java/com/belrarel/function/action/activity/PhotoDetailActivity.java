/*
 * Shows one photo's detail screen: the photo, its author, its like state and the first page of
 * comments. onCreate needs a "photo_id" extra, binds the views, then initData sends a detail
 * request and a comment-list request through ActionAPI with this activity as the callback. Each
 * reply comes back to refresh tagged with the request code it was sent with, and fills the shared
 * photoVO, commentList and totalCommentNum. updateUI and fillCommentLinear draw from that state,
 * and onClick reads it for the photo's id, url and picid. A successful comment post calls initData
 * again, which reloads both the detail and the comments.
 */
package com.belrarel.function.action.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvanix.aralbum.R;
import com.belrarel.common.BaseActivity;
import com.belrarel.entity.CommentVO;
import com.belrarel.entity.PhotoInfoVO;
import com.belrarel.entity.PhotoUser;
import com.belrarel.function.MainActivity;
import com.belrarel.function.action.api.ActionAPI;
import com.belrarel.function.activity.PhotoCommentActivity;
import com.belrarel.function.discover.activity.DiscoverDetailActivity;
import com.belrarel.function.personal.activity.CommonShareActivity;
import com.belrarel.function.personal.activity.LoginActivity;
import com.belrarel.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own views, so onClick tells them apart by view id.
 */
public class PhotoDetailActivity extends BaseActivity implements
		View.OnClickListener {
	LayoutInflater inflater;
	int screenWidth;
	ImageView iv_cover, iv_share, iv_zan, iv_collect, iv_user_head;
	private Resources resources;
	TextView tv_user_name, tv_user_time, tv_conent, tv_url, tv_addr,
			tv_company, tv_postcode, tv_action_phone, tv_action_author;
	ActionAPI api;
	String photo_id;
	// 分享按钮
	RelativeLayout rl_share_buttons, rl_share_weixin, rl_share_pengyouq,
			rl_share_qq_friend, rl_share_qq_room, rl_zan, rl_share;
	RelativeLayout rl_discover_detail;
	EditText et_comment_text;
	TextView btn_comment_post;
	LinearLayout ll_comment;
	TextView tv_zan, tv_comment;
	// view id of the "more comments" item
	final int COMMENT_MORE = 19870110;
	/**
	 * Starts empty and is filled in place by the detail reply; onClick reads its fields even when
	 * that reply has not arrived yet.
	 */
	PhotoInfoVO photoVO = new PhotoInfoVO();
	/**
	 * Refilled by each comment-list reply, so it holds at most one page (five comments, as
	 * initData asks).
	 */
	ArrayList<CommentVO> commentList = new ArrayList<CommentVO>();
	/**
	 * The server's total count, not the size of commentList; it decides the "more" row and goes to
	 * PhotoCommentActivity.
	 */
	int totalCommentNum;
	private Context context;
	/**
	 * Request codes are handed to ActionAPI and come back as param[0] in refresh; LOGIN_REQUEST is
	 * only used with startActivityForResult.
	 */
	public static final int PHOTO_DETAIL_REQUEST = 1;
	public static final int PHOTO_COMMENT_LIST_REQUEST =2;
	
	public static final int POST_COMMENT_REQUEST = 3;
	public static final int LOGIN_REQUEST = 6;
	public static final int POST_ZAN_REQUEST = 7;
	public static final int DISCOVER_COMMENT_REQUEST = 12;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xiuchang_detail);
		context = this;
		inflater = LayoutInflater.from(this);
		// Without the extra the screen closes at once, and the return skips initView and initData,
		// so no request goes out with a null id.
		if (!getIntent().hasExtra("photo_id")) {
			Util.toastInfo(this, "无图片ID");
			finish();
			return;
		}
		photo_id = getIntent().getStringExtra("photo_id");
		initView();
		initData();
	}

	@Override
	public void initView() {
		super.initView();
		resources = this.getResources();
		setTitle("秀场");
		this.setLeftBg(R.drawable.top_left_relat_back);
		this.setLeftText("返回");
		this.displayLeftText();
		top_left_relat.setOnClickListener(this);

		// Kept for the cover image, which is scaled to this width once its bitmap has loaded.
		screenWidth = getDisplayWidthPixels();

		iv_user_head = (ImageView) findViewById(R.id.iv_user_head);
		tv_user_name = (TextView) findViewById(R.id.tv_user_name);
		tv_user_time = (TextView) findViewById(R.id.tv_user_time);

		ll_comment = (LinearLayout) findViewById(R.id.ll_comment);
		rl_share_buttons = (RelativeLayout) findViewById(R.id.rl_share_buttons);
		iv_zan = (ImageView) findViewById(R.id.iv_zan);
		iv_share = (ImageView) findViewById(R.id.iv_share);
		iv_collect = (ImageView) findViewById(R.id.iv_collect);
		rl_zan = (RelativeLayout) findViewById(R.id.rl_zan);
		rl_share = (RelativeLayout) findViewById(R.id.rl_share);
		rl_discover_detail = (RelativeLayout) findViewById(R.id.rl_discover_detail);
		rl_share_weixin = (RelativeLayout) findViewById(R.id.rl_share_weixin);
		rl_share_pengyouq = (RelativeLayout) findViewById(R.id.rl_share_pengyouq);
		rl_share_qq_friend = (RelativeLayout) findViewById(R.id.rl_share_qq_friend);
		rl_share_qq_room = (RelativeLayout) findViewById(R.id.rl_share_qq_room);

		rl_share_weixin.setOnClickListener(this);
		rl_share_pengyouq.setOnClickListener(this);
		rl_share_qq_friend.setOnClickListener(this);
		rl_share_qq_room.setOnClickListener(this);
		rl_zan.setOnClickListener(this);
		rl_share.setOnClickListener(this);
		rl_discover_detail.setOnClickListener(this);
		iv_cover = (ImageView) findViewById(R.id.iv_cover);
		et_comment_text = (EditText) findViewById(R.id.et_comment_text);
		btn_comment_post = (TextView) findViewById(R.id.btn_comment_post);
		btn_comment_post.setOnClickListener(this);

		tv_zan = (TextView) findViewById(R.id.tv_zan);
		tv_comment = (TextView) findViewById(R.id.tv_comment);

	}

	void initData() {
		// Created only once, so later initData calls after a comment post reuse the same
		// ActionAPI.
		if (api == null) {
			api = new ActionAPI();
		}
		Map<String, String> input = getBaseMap();
		input.put("id", photo_id);
		api.getPhotoDetail(input, this, PHOTO_DETAIL_REQUEST);
		
		// The comment request is built by adding keys to the same map, so it also carries the "id"
		// put in for the detail request.
		input.put("photoid", photo_id);
		input.put("sinceid", "0");
		// sinceid "0" with pagesize "5" asks for the first five comments; fillCommentLinear's
		// totalCommentNum > 5 test matches this page size.
		input.put("pagesize", "5");
		api.getPhotoCommentList(input, this, PHOTO_COMMENT_LIST_REQUEST);
	}

	@Override
	public void refresh(Object... param) {
		super.refresh(param);
		int flag = (Integer) param[0];

		switch (flag) {
		case PHOTO_DETAIL_REQUEST:
			if (param.length < 1 || param[1] == null
					|| !(param[1] instanceof String)) {

			} else {
				String jsondata = param[1].toString();
				if (jsondata == null || jsondata.trim().equals("")) {

				} else {
					Log.d("kedge", " jsondata = " + jsondata);

					try {
						JSONObject object = new JSONObject(jsondata);
						// Status arrives as a string and is parsed; only 0 is handled, and any
						// other status leaves the screen unchanged.
						int status = Integer.parseInt(object.getString("status"));
						if (status == 0) {
							JSONObject obj = object.getJSONObject("data");
							
							// Each field is copied only when its key is present. A missing key
							// leaves the value already held by photoVO.
							if (obj.has("id")) {
								photoVO.setId(obj.getString("id"));
							}
							if (obj.has("url")) {
								photoVO.setUrl(obj.getString("url"));
							}
							if (obj.has("sceneid")) {
								photoVO.setSceneid(Integer.valueOf(obj.getString("sceneid")));
							}
							if (obj.has("picid")) {
								photoVO.setPicid(obj.getString("picid"));
							}
							
							if (obj.has("like")) {
								photoVO.setLike(obj.getInt("like"));
							}
							if (obj.has("created")) {
								photoVO.setCreated(obj.getString("created"));
							}
							if (obj.has("liked")) {
								photoVO.setLiked(obj.getInt("liked"));
							}
							// A new PhotoUser replaces any earlier one, and only the keys present
							// in the reply are set on it.
							if (obj.has("user")) {
								JSONObject userObj = obj.getJSONObject("user");
								PhotoUser user = new PhotoUser();
								if (userObj.has("id")) {
									user.setId(userObj.getString("id"));
								}
								if (userObj.has("nickname")) {
									user.setNickname(userObj.getString("nickname"));
								}
								if (userObj.has("sex")) {
									user.setSex(userObj.getString("sex"));
								}
								if (userObj.has("city")) {
									user.setCity(userObj.getString("city"));
								}
								if (userObj.has("province")) {
									user.setProvince(userObj.getString("province"));
								}
								if (userObj.has("headimgurl")) {
									user.setHeadimgurl(userObj.getString("headimgurl"));
								}
								if (userObj.has("openid")) {
									user.setOpenid(userObj.getString("openid"));
								}
								if (userObj.has("token")) {
									user.setToken(userObj.getString("token"));
								}
								if (userObj.has("type")) {
									user.setType(userObj.getString("type"));
								}
								if (userObj.has("created")) {
									user.setCreated(userObj.getString("created"));
								}
								if (userObj.has("role")) {
									user.setRole(userObj.getString("role"));
								}
								photoVO.setUser(user);
							}
						

							// Draws the like icon from the liked flag just parsed.
							updateUI();
							
							tv_zan.setText("赞 " + photoVO.getLike());
							
							ImageLoader.getInstance().displayImage(photoVO.getUser().getHeadimgurl(),
									iv_user_head, MainActivity.optionsRound);

							tv_user_name.setText(photoVO.getUser().getNickname());
							tv_user_time.setText(photoVO.getCreated());

							// The bitmap is loaded first to learn its size, then the cover and the
							// share panel are both sized to full width and a scaled height. For
							// example, an 800x600 image on a 1080-pixel screen gives 600 * 1080 /
							// 800 = 810. Multiplying before dividing keeps the integer result from
							// losing precision early.
							ImageLoader.getInstance().loadImage(photoVO.getUrl(),
									new SimpleImageLoadingListener() {
										@Override
										public void onLoadingComplete(String imageUri, View view,
												Bitmap loadedImage) {
											super.onLoadingComplete(imageUri, view, loadedImage);
											int height = loadedImage.getHeight() * screenWidth
													/ loadedImage.getWidth();
											android.widget.RelativeLayout.LayoutParams param = new android.widget.RelativeLayout.LayoutParams(
													screenWidth, height);
											iv_cover.setLayoutParams(param);

											// The share panel gets the same height as the cover,
											// so it covers exactly the image area.
											android.widget.RelativeLayout.LayoutParams param_share_buttons = new android.widget.RelativeLayout.LayoutParams(
													ViewGroup.LayoutParams.MATCH_PARENT, height);
											rl_share_buttons.setLayoutParams(param_share_buttons);
											// The image is then shown in the resized iv_cover.
											ImageLoader.getInstance().displayImage(
													photoVO.getUrl(), iv_cover, MainActivity.options);

										}
									});

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			break;
		case PHOTO_COMMENT_LIST_REQUEST:
			if (param.length < 1 || param[1] == null
					|| !(param[1] instanceof String)) {

			} else {
				String jsondata = param[1].toString();
				if (jsondata == null || jsondata.trim().equals("")) {

				} else {
					Log.d("kedge", " jsondata = " + jsondata);
					try {
						JSONObject object = new JSONObject(jsondata);
						if (Integer.parseInt(object.getString("status")) == 0) {
							JSONArray comment = object.getJSONArray("comment");
							// The "total" field is the full count, and it can be larger than the
							// page in "comment".
							totalCommentNum = object.getInt("total");
							tv_comment.setText("评论 " + totalCommentNum);

							// Cleared so that a reload after posting replaces the rows instead of
							// adding to them.
							commentList.clear();
							for (int i = 0; i < comment.length(); i++) {
								CommentVO vo = new CommentVO();
								JSONObject obj = comment.getJSONObject(i);
								vo.setCommentId(obj.getString("id"));
								vo.setComment(obj.getString("content"));
								vo.setCreatedDate(obj.getString("created"));
								vo.setHeadimgurl(obj.getJSONObject("user").getString(
										"headimgurl"));
								vo.setNickname(obj.getJSONObject("user")
										.getString("nickname"));
								commentList.add(vo);
							}
							// With zero comments fillCommentLinear is not called, so rows already
							// in ll_comment stay on screen.
							if (commentList.size() != 0)
								fillCommentLinear();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			break;
		// the reply to postPhotoCommentPost
		case POST_COMMENT_REQUEST:
			if (param.length < 1 || param[1] == null
					|| !(param[1] instanceof String)) {

			} else {
				String jsondata = param[1].toString();
				Log.d("kedge", "jsondata = " + jsondata);
					if (jsondata == null || jsondata.trim().equals("")) {

					} else {
						try {
							JSONObject object = new JSONObject(jsondata);
							if (Integer.parseInt(object.getString("status")) == 0) {
								// Reloads both the detail and the first comment page, so the new
								// comment and the new count appear; the text field keeps its text.
								initData();
								Util.toastInfo(this, "评论成功！");
							} else {
								Util.toastInfo(this, "失败！");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
			}
			break;
		case POST_ZAN_REQUEST:
			if (param.length < 1 || param[1] == null
					|| !(param[1] instanceof String)) {

			} else {
				String jsondata = param[1].toString();
				if (jsondata == null || jsondata.trim().equals("")) {

				} else {
					Log.d("kedge", " jsondata = " + jsondata);
					try {
						JSONObject object = new JSONObject(jsondata);
						if (Integer.parseInt(object.getString("status")) == 0) {
							// The liked flag is set locally without a new detail request, so the
							// count in tv_zan keeps its earlier value.
							photoVO.setLiked(1);
							updateUI();
						} else {
							String errmsg = object.getString("errmsg");
							Util.toastInfo(this, errmsg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Picks the not-liked drawable only when liked is 0; any other value shows the liked drawable.
	 */
	void updateUI() {
		if (photoVO != null) {
			Log.d("kedge", "photoVO.getLiked() = "
					+ photoVO.getLiked());
			if (photoVO.getLiked() == 0) {
				iv_zan.setImageDrawable(resources
						.getDrawable(R.drawable.img_praise));
			} else {
				iv_zan.setImageDrawable(resources
						.getDrawable(R.drawable.img_zan_on));
			}
		}
	}

	/**
	 * Flips the share panel between shown and gone, and swaps the share icon to match.
	 */
	void updateShareButton() {
		if (rl_share_buttons.getVisibility() == View.VISIBLE) {
			rl_share_buttons.setVisibility(View.GONE);
			iv_share.setImageDrawable(resources
					.getDrawable(R.drawable.img_share_on));
		} else {
			rl_share_buttons.setVisibility(View.VISIBLE);
			iv_share.setImageDrawable(resources
					.getDrawable(R.drawable.img_share_down));
		}
	}

	/**
	 * Rebuilds the comment area from commentList: each comment row is followed by a divider, and a
	 * clickable "more" row is added when the total exceeds one page. For example, a total of 12
	 * with 5 loaded gives 5 rows, 5 dividers and the "more" row.
	 */
	void fillCommentLinear() {

		// Clearing first keeps a refill after a reload from showing rows twice.
		ll_comment.removeAllViews();
		for (int i = 0; i < commentList.size(); i++) {
			CommentVO vo = commentList.get(i);
			// Inflated with no parent, so each row takes default layout params when addView
			// attaches it.
			View view = inflater.inflate(R.layout.comment_item, null);
			View line_vertical = inflater.inflate(R.layout.line_vertical, null);
			ImageView iv_head_img = (ImageView) view
					.findViewById(R.id.iv_head_img);
			TextView tv_comment_content = (TextView) view
					.findViewById(R.id.tv_comment_content);
			TextView tv_comment_time = (TextView) view
					.findViewById(R.id.tv_comment_time);
			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);

			tv_comment_content.setText(vo.getComment());
			tv_comment_time.setText(vo.getCreatedDate());
			tv_name.setText(vo.getNickname());
			ImageLoader.getInstance().displayImage(vo.getHeadimgurl(),
					iv_head_img, MainActivity.options);
			ll_comment.addView(view);
			ll_comment.addView(line_vertical);
		}
		// The threshold 5 is the page size from initData.
		if (totalCommentNum > 5) {
			View view = inflater.inflate(R.layout.comment_more, null);
			view.setId(COMMENT_MORE);
			view.setOnClickListener(this);
			ll_comment.addView(view);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case COMMENT_MORE:
			Intent intent= new Intent(this, PhotoCommentActivity.class);
			// The total is passed as a String extra.
			intent.putExtra("total", totalCommentNum+"");
			intent.putExtra("photoid", photoVO.getId());
			startActivity(intent);
			
			break;
		case R.id.btn_comment_post:
			// A user who is not logged in is sent to the login screen for a result, and nothing is
			// posted.
			if (!isLogined()) {
				Intent intent1 = new Intent(this, LoginActivity.class);
				startActivityForResult(intent1, LOGIN_REQUEST);
			} else {
				String comment = et_comment_text.getText().toString();
				// Only an exactly empty string is rejected; text made only of spaces is still
				// posted.
				if ("".equals(comment)) {
					Util.toastInfo(this, "请输入评论");
				} else {
					Map<String, String> input = getBaseMap();
					input.put("photoid", photoVO.getId());
					input.put("content", comment);
					// The reply arrives in refresh under POST_COMMENT_REQUEST.
					api.postPhotoCommentPost(input, this, POST_COMMENT_REQUEST);
				}
			}
			break;
		case R.id.rl_zan:

			if (!isLogined()) {
				Intent intent1 = new Intent(this, LoginActivity.class);
				startActivityForResult(intent1, LOGIN_REQUEST);
			} else {
				// A request is sent only while liked is 0, so tapping an already-liked photo does
				// nothing.
				if (photoVO.getLiked() == 0) {
					Map<String, String> input = getBaseMap();
					input.put("id", photoVO.getId());
					api.postUserLike(input, this, POST_ZAN_REQUEST);
				}
			}

			break;
		case R.id.rl_share:
			 Intent intent2 = new Intent(this, CommonShareActivity.class);
			 intent2.putExtra("title", "秀照片");
			 intent2.putExtra("imgUrl", photoVO.getUrl());
			 // The share link is built from the photo id, which is empty if the detail reply has
			 // not been parsed yet.
			 intent2.putExtra("targetUrl", "http://www.photoshare.example:8088/sd/photo/share?id=" + photoVO.getId());
			 startActivity(intent2);
			break;
		case R.id.rl_discover_detail:
			Intent intent3 = new Intent(this, DiscoverDetailActivity.class);
			// The photo's picid is what DiscoverDetailActivity receives as its discover id.
			intent3.putExtra("discover_id", photoVO.getPicid());
			startActivity(intent3);
			break;
			
		case R.id.top_left_relat:
			finish();
			break;
		default:
			break;
		}
	}
}
