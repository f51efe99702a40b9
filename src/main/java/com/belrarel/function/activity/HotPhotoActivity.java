/*
 * Shows the photos of one group in a pull-to-refresh grid and opens a photo's detail screen on
 * tap. onCreate reads group_id, builds the grid and loads the first page with sinceid 0. Pulling
 * down repeats that load, and pulling up asks for photos after the last loaded one. Replies reach
 * refresh tagged with their request code and are parsed into PhotoInfoVO objects with optional
 * PhotoUser data. They fill photoList, which the adapter shows: a first-page reply replaces the
 * list and a next-page reply appends to it.
 */
package com.belrarel.function.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zalvanix.aralbum.R;
import com.belrarel.common.BaseActivity;
import com.belrarel.entity.PhotoInfoVO;
import com.belrarel.entity.PhotoUser;
import com.belrarel.function.action.activity.PhotoDetailActivity;
import com.belrarel.function.action.adapter.ActionAdapter;
import com.belrarel.function.action.api.ActionAPI;
import com.belrarel.util.Util;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotPhotoActivity extends BaseActivity implements View.OnClickListener {
	public static final int PHOTO_LIST_REQUEST = 1;
	public static final int CAROUSEL_REQUEST = 2;
	public static final int PHOTO_LIST_MORE_REQUEST = 3;


	private PullToRefreshGridView gv_albums;

	private ActionAdapter adapter;

	ActionAPI api = null;
	/**
	 * Holds this activity for the anonymous listeners below, which need it as the Intent context,
	 * the date-format context and the request listener.
	 */
	BaseActivity mActivity;
	LayoutInflater inflater;
	ArrayList<PhotoInfoVO> photoList = new ArrayList<PhotoInfoVO>();
	String groupId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hot_photo);
		inflater = LayoutInflater.from(this);
		Intent intent = getIntent();
		// Without the extra, groupId stays null and is still put into every request as groupid.
		if(intent.hasExtra("group_id")) {
			groupId = intent.getStringExtra("group_id");
		}
		mActivity = this;
		initView();
		initData();
	}

	@Override
	public void initView() {
		super.initView();
		this.setTitle("秀场");

		this.setLeftBg(R.drawable.top_left_relat_back);
		this.setLeftText("返回");
		displayLeftText();
		top_left_relat.setOnClickListener(this);

		initGridView();
	}

	/**
	 * Loads the first page; the api is created on first use and then kept. No pagesize is sent.
	 */
	void initData() {
		if(api == null) {
			api = new ActionAPI();
		}
		Map<String, String> input = new HashMap<String, String>();
		input.put("groupid", groupId);
		input.put("sinceid", "0");
		api.getPhotoGroupList(input, this, PHOTO_LIST_REQUEST);
	}
	
	public void initGridView() {
		gv_albums = (PullToRefreshGridView) findViewById(R.id.gv_albums);

		adapter = new ActionAdapter(this, photoList);
		gv_albums.setAdapter(adapter);
		gv_albums.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row id, not the position, indexes photoList, so this lookup holds only while
				// ActionAdapter's item ids match list indexes.
				int index=(int)id;
				String photo_id = photoList.get(index).getId();
				Intent intent = new Intent(mActivity, PhotoDetailActivity.class);
				intent.putExtra("photo_id", photo_id);
				startActivity(intent);
			}
		});

		gv_albums.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// The last-updated label is set to the current date and time, with abbreviated
				// names, before the reload starts.
				String label = DateUtils.formatDateTime(
						mActivity, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);


				initData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				Map<String,String> input = new HashMap<String, String>();
				
				// pos is the index of the last photo: for example, 20 photos give 19, and that
				// photo's id becomes sinceid. An empty list gives -1, so there is no id to page
				// from and the spinner is just stopped.
				int pos = photoList.size() - 1;
				if (pos==-1) {
					gv_albums.onRefreshComplete();
				} else {
					input.put("groupid", groupId);
					input.put("sinceid", photoList.get(pos).getId());
					api.getPhotoGroupList(input, mActivity, PHOTO_LIST_MORE_REQUEST);
				}
			}
		});
	}

	@Override
	public void refresh(Object... param) {
		super.refresh(param);

		int flag = (Integer) param[0];
		switch (flag) {
		case PHOTO_LIST_REQUEST:
		case PHOTO_LIST_MORE_REQUEST:
			if (param.length > 0 && param[1] != null
					&& param[1] instanceof String) {

				// The spinner is stopped before parsing, so it also stops for an empty body or a
				// failed parse.
				if (gv_albums != null) {
					gv_albums.onRefreshComplete();
				}
				String jsondata = param[1].toString();
				if (jsondata == null || jsondata.trim().equals("")) {
					return;
				}
				Log.d("kedge", " jsondata = " + jsondata);

				try {
					JSONObject object = new JSONObject(jsondata);
					int status = Integer.parseInt(object.getString("status"));
					if (status == 0) {
						// Pull-down reuses PHOTO_LIST_REQUEST, so a refresh replaces the list,
						// while PHOTO_LIST_MORE_REQUEST appends.
						if(PHOTO_LIST_REQUEST == flag) {
							this.photoList.clear();
						}

						// Each field is read only when its key exists, so a photo missing keys is
						// still added with those fields unset; a reply without data leaves the
						// list as it was, or emptied for a first page.
						if (object.has("data")) {
							JSONArray data = object.getJSONArray("data");
							for (int i = 0; i < data.length(); i++) {
								PhotoInfoVO photoVo = new PhotoInfoVO();
								JSONObject obj = data.getJSONObject(i);
								if (obj.has("id")) {
									photoVo.setId(obj.getString("id"));
								}
								if (obj.has("url")) {
									photoVo.setUrl(obj.getString("url"));
								}
								if (obj.has("message")) {
									photoVo.setMessage(obj.getString("message"));
								}
								if (obj.has("sceneid")) {
									// sceneid and like are read as ints; a value that is not a
									// number throws JSONException and ends the loop.
									photoVo.setSceneid(obj.getInt("sceneid"));
								}
								if (obj.has("created")) {
									photoVo.setCreated(obj.getString("created"));
								}
								if (obj.has("like")) {
									photoVo.setLike(obj.getInt("like"));
								}
								if (obj.has("picid")) {
									photoVo.setPicid(obj.getString("picid"));
								}

								// The user object is optional; when present, each of its fields is
								// copied only if its key exists.
								if (obj.has("user")) {
									JSONObject userObj = obj.getJSONObject("user");
									PhotoUser user = new PhotoUser();
									if (userObj.has("id")) {
										user.setId(userObj.getString("id"));
									}

									if (userObj.has("nickname")) {
										user.setNickname(userObj
												.getString("nickname"));
									}

									if (userObj.has("sex")) {
										user.setSex(userObj.getString("sex"));
									}
									if (userObj.has("city")) {
										user.setCity(userObj.getString("city"));
									}
									if (userObj.has("province")) {
										user.setProvince(userObj
												.getString("province"));
									}
									if (userObj.has("headimgurl")) {
										user.setHeadimgurl(userObj
												.getString("headimgurl"));
									}
									if (userObj.has("openid")) {
										user.setOpenid(userObj
												.getString("openid"));
									}
									if (userObj.has("token")) {
										user.setToken(userObj
												.getString("token"));
									}
									if (userObj.has("type")) {
										user.setType(userObj.getString("type"));
									}
									if (userObj.has("created")) {
										user.setCreated(userObj
												.getString("created"));
									}
									if (userObj.has("role")) {
										user.setRole(userObj.getString("role"));
									}
									photoVo.setUser(user);
								}
								photoList.add(photoVo);
							}
						}
						adapter.notifyDataSetChanged();
					} else {
						// A non-zero status toasts the server's errmsg; if errmsg is absent the
						// JSONException lands in the catch below.
						String errmsg = object.getString("errmsg");
						Util.toastInfo(this, errmsg);
					}
				} catch (JSONException e) {
					// a malformed response shows the rows read before the fault
					adapter.notifyDataSetChanged();
				}
			}
			break;


		default:
			break;
		}
	}

	/**
	 * Only the back area is handled here.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left_relat:
			finish();
			break;
		default:
			break;
		}
	}
}
