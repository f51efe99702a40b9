/*
 * Shows the user's favorited discover items in a list, loaded through two chained requests: first
 * the favorite ids, then the items for those ids. onCreate builds the views and adapter, then
 * initData sends the id request. Each response comes back through refresh, tagged with its request
 * code. The id response is forwarded as the "ids" input of the second request, whose entries are
 * appended to discoverList, the list the adapter shows. Tapping a row opens the detail screen for
 * that item's id, and the back button closes the screen with a slide animation.
 */
package com.belrarel.function.personal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalvanix.aralbum.R;
import com.belrarel.common.BaseActivity;
import com.belrarel.entity.DiscoverSimpleVO;
import com.belrarel.function.discover.activity.DiscoverDetailActivity;
import com.belrarel.function.discover.adapter.DiscoverAdapter;
import com.belrarel.function.personal.api.PersonalAPI;
import com.belrarel.util.Util;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectionActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request codes passed to PersonalAPI and received back as param[0] in refresh, which uses
	 * them to tell the two responses apart.
	 */
	public static final int DISCOVER_IDS_REQUEST = 1;
	public static final int DISCOVER_LIST_REQUEST = 2;
	private ListView xListView;
	public BaseActivity activity = null;
	PersonalAPI api = null;
	/**
	 * Backing list shared by reference with discoverAdapter; refresh appends to it and the row
	 * click handler indexes into it.
	 */
	ArrayList<DiscoverSimpleVO> discoverList = new ArrayList<DiscoverSimpleVO>();
	DiscoverAdapter discoverAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection);
		activity = this;
		// initView must come first because refresh calls discoverAdapter.notifyDataSetChanged, and
		// that adapter is built inside initView.
		initView();
		initData();
	}
	
	@Override
	public void initView() {
		super.initView();
		initTitleBar();
		// initListView assigns xListView, which initDiscoverList then needs for setAdapter, so
		// this order is required.
		initListView();
		initDiscoverList();
	}
	
	public void initData() {
		// The API object is created once here and reused by refresh for the follow-up request.
		if(api==null) {
			api = new PersonalAPI();
		}
		Map<String, String> input = getBaseMap();
		api.getFavoriteIds(input, this, DISCOVER_IDS_REQUEST);
	}

	void initTitleBar() {
		setTitle("收藏");
		setLeftBg(R.drawable.top_left_relat_back);
		setLeftText("返回");
		displayLeftText();
		top_left_relat.setOnClickListener(this);
	}
	
	void initDiscoverList() {
		discoverAdapter = new DiscoverAdapter(this, discoverList);
		int width = getDisplayWidthPixels();
		// Keeps images at 16:9; for example, width 1080 gives 1080 * 9 / 16 = 607, because integer
		// division drops the .5.
		int height = width * 9 / 16;
		discoverAdapter.setImageSize(width, height);
		xListView.setAdapter(discoverAdapter);
	}
	
	void initListView() {
		xListView = (ListView) findViewById(R.id.xListView);
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter's item id, not the row position, is used as the index into
				// discoverList; an id of -1 opens nothing.
				int index = (int) id;
				if (index != -1) {
					Intent intent = new Intent(activity, DiscoverDetailActivity.class);
					intent.putExtra("discover_id", discoverList.get(index).getId());
					startActivity(intent);
				}
			}
		});
	}
	
	@Override
	public void refresh(Object... param) {
		super.refresh(param);
		// param[0] always carries the request code; param[1] holds the response text.
		int flag = (Integer)param[0];
		
		switch (flag) {
		case DISCOVER_IDS_REQUEST: {
			if (param.length > 0 && param[1]!=null && param[1] instanceof String) {
				String jsondata = param[1].toString();
				if (jsondata != null && !jsondata.trim().equals("")) {
					Log.d("devlog", " jsondata = " + jsondata);
					try {
						JSONObject object = new JSONObject(jsondata);
						int status = Integer.parseInt(object.getString("status"));
						// A status of 0 means success; any other value shows the server's errmsg
						// as a toast and adds nothing.
						if(status==0) {
							if(object.has("data")) {
								String data = object.getString("data");
								Map<String, String> input = getBaseMap();
								// The "data" value is forwarded as a raw string, unparsed, as the
								// ids parameter of the second request.
								input.put("ids", data); 
								api.getDiscoverByIds(input, this, DISCOVER_LIST_REQUEST);
							}
						} else {
							Util.toastInfo(this, object.getString("errmsg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}	break;
		case DISCOVER_LIST_REQUEST: {
			if (param.length > 0 && param[1]!=null && param[1] instanceof String) {
				String jsondata = param[1].toString();
				if (jsondata != null && !jsondata.trim().equals("")) {
					Log.d("devlog", " jsondata = " + jsondata);
					try {
						JSONObject object = new JSONObject(jsondata);
						int status = Integer.parseInt(object.getString("status"));
						if(status==0) {
							if(object.has("data")) {
								JSONArray array = object.getJSONArray("data");
								// Each array entry becomes one DiscoverSimpleVO; a missing key
								// leaves that field unset instead of throwing, so partial entries
								// still appear.
								for (int i = 0; i < array.length(); i++) {
									JSONObject obj = array.getJSONObject(i);
									DiscoverSimpleVO vo = new DiscoverSimpleVO();
									if(obj.has("id")) {
										vo.setId(obj.getString("id"));
									}
									if(obj.has("url")) {
										vo.setImgUrl(obj.getString("url"));
									}
									if(obj.has("desc")) {
										vo.setDesc(obj.getString("desc"));
									}
									if(obj.has("title")) {
										vo.setTitle(obj.getString("title"));
									}
									if(obj.has("sceneid")) {
										vo.setSceneid(obj.getString("sceneid"));
									}
									if(obj.has("comment_total")) {
										vo.setCommentNum(obj.getString("comment_total"));
									}
									if(obj.has("like")) {
										vo.setPraiseNum(obj.getString("like"));
									}
									// Entries are appended, not replaced, so every successful
									// response adds to what is already listed.
									discoverList.add(vo);
								}
							}
							// The adapter is notified on any status-0 response, including one
							// without "data", where the list is unchanged.
							discoverAdapter.notifyDataSetChanged();
						} else {
							Util.toastInfo(this, object.getString("errmsg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}	break;
		default:
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Closes the screen and plays the slide-right transition.
		case R.id.top_left_relat:
			this.finish();
			this.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;

		default:
			break;
		}
	}
}
