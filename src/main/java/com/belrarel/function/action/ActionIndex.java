/*
 * Shows a photo grid under a header image and fills both from server JSON. ActionAPI calls come
 * back through refresh, where the request code picks either the photo-list branch or the header
 * branch. The new/hot tabs and pull-down reload from the start with sinceid 0. Pull-up pages on
 * from the last photo's id. photoList is the list given to the adapter, so refresh edits it in
 * place and then calls notifyDataSetChanged. initView must run after the inflater is stored,
 * because building the header uses it.
 */
package com.belrarel.function.action;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvanix.aralbum.R;
import com.belrarel.UILApplication;
import com.belrarel.common.BaseFragment;
import com.belrarel.entity.PhotoInfoVO;
import com.belrarel.entity.PhotoUser;
import com.belrarel.function.MainActivity;
import com.belrarel.function.action.activity.PhotoDetailActivity;
import com.belrarel.function.action.adapter.ActionAdapter;
import com.belrarel.function.action.api.ActionAPI;
import com.belrarel.function.activity.HotPhotoActivity;
import com.belrarel.util.Util;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定格瞬间主页
 */
public class ActionIndex extends BaseFragment implements View.OnClickListener, PullToRefreshGridView.HeadViewListener{

	private TextView tv_title_new;

	private TextView tv_title_hot;
	
	private String head_url;
	
    /**
     * Set to this in onCreate so the anonymous pull-up listener can pass the fragment to ActionAPI
     * as its callback target.
     */
    ActionIndex currentFragment;

	private Context context;

	private ActionAdapter adapter;

	LayoutInflater inflater;

	private PullToRefreshGridView gv_albums;
	
	TextView tv_head_right;
	
	TextView tv_head_title;
	
	TextView tv_head_time;
	
	ImageView iv_head_img;
	
	/**
	 * Created lazily in initData; the pull-up handler uses it unchecked and so relies on initData
	 * having run from initView first.
	 */
	ActionAPI api = null;
	
	/**
	 * Request codes are handed to ActionAPI and come back as param[0] in refresh, where they pick
	 * the parsing branch.
	 */
	public static final int PHOTO_LIST_REQUEST = 1;
	
	public static final int CAROUSEL_REQUEST = 2;
	
	public static final int PHOTO_LIST_MORE_REQUEST = 3;

	/**
	 * Stays -1 until a header response carries a sceneid; onHeadViewClick sends it on as a string,
	 * e.g. "-1".
	 */
	private int sceneid = -1;

	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application context is used later only for date formatting in the pull-down label.
		context = UILApplication.getInstance();
		currentFragment = this;
	};
	
	/**
	 * The same list instance is given to ActionAdapter; refresh clears or appends to it and then
	 * notifies the adapter instead of replacing it.
	 */
	ArrayList<PhotoInfoVO> photoList = new ArrayList<PhotoInfoVO>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Kept because initHeadView, reached through initView, inflates the header with this
		// inflater.
		this.inflater = inflater;
		View view = inflater.inflate(R.layout.index_action, container, false);
		initView(view);
		return view;
	}

	@Override
	public void initView(View view) {

		tv_title_new = (TextView) view.findViewById(R.id.tv_title_new);
		tv_title_hot = (TextView) view.findViewById(R.id.tv_title_hot);

		tv_title_new.setOnClickListener(this);
		tv_title_hot.setOnClickListener(this);
		// The grid and adapter are built before initData so that responses can reach gv_albums and
		// the adapter.
		initGridView(view);
		initData();
	}

	/**
	 * When true, every list and header request adds order=hot; only onClick changes it.
	 */
	boolean isHot = false;
	
	/**
	 * Both requests start from sinceid 0; the PHOTO_LIST_REQUEST reply then replaces the whole
	 * list rather than appending.
	 */
	void initData(){
		if(api==null){
			api = new ActionAPI();
		}
		Map<String,String> input = new HashMap<String,String>();
		input.put("sinceid", "0");
		if(isHot){
			input.put("order", "hot");
		}
		api.getPhotoCarousel(input, ActionIndex.this, CAROUSEL_REQUEST);
		api.getPhotoList(input, ActionIndex.this, PHOTO_LIST_REQUEST);
	}
	
	/**
	 * Highlights the active tab with a yellow background and white text, and gives the other tab
	 * the reverse colours.
	 */
	void updateTitle(boolean isHot) {
		if (isHot) {
			tv_title_new.setBackgroundColor(getResources().getColor(
					R.color.title_white));
			tv_title_new.setTextColor(getResources().getColor(
					R.color.title_yellow));
			tv_title_hot.setBackgroundColor(getResources().getColor(
					R.color.title_yellow));
			tv_title_hot.setTextColor(getResources().getColor(
					R.color.title_white));
		} else {
			tv_title_new.setBackgroundColor(getResources().getColor(
					R.color.title_yellow));
			tv_title_new.setTextColor(getResources().getColor(
					R.color.title_white));
			tv_title_hot.setBackgroundColor(getResources().getColor(
					R.color.title_white));
			tv_title_hot.setTextColor(getResources().getColor(
					R.color.title_yellow));
		}
	}
	
	public void initGridView(View mainLayout) {
		gv_albums = (PullToRefreshGridView) mainLayout
				.findViewById(R.id.gv_albums);

		initHeadView();
		
		adapter = new ActionAdapter(getActivity(), photoList);

		gv_albums.setAdapter(adapter);

		gv_albums.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The grid's row id is used directly as an index into photoList to find the tapped
				// photo's id.
				int index = (int) id;
				String photo_id = photoList.get(index).getId();
				
				
				Intent intent = new Intent(getActivity(), PhotoDetailActivity.class);
				intent.putExtra("photo_id", photo_id);
				startActivity(intent);
			}

		});

		// OnRefreshListener2 gives separate callbacks for pulling down (reload) and pulling up
		// (next page).
		gv_albums.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// The label shows the current date and time, abbreviated, as the last update time.
				String label = DateUtils.formatDateTime(context,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				initData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				Map<String,String> input = new HashMap<String,String>();
				// pos is the last index, e.g. 20 photos give pos 19 and sinceid is the 20th
				// photo's id; an empty list gives -1, leaving nothing to page from, so the
				// indicator is stopped at once.
				int pos = photoList.size()-1;
				if(pos == -1){
					gv_albums.onRefreshComplete();
				}else{
					input.put("sinceid", photoList.get(pos).getId());
					if(isHot){
						input.put("order", "hot");
					}
					// currentFragment is passed because this here is the anonymous listener, not
					// the fragment.
					api.getPhotoList(input, currentFragment, PHOTO_LIST_MORE_REQUEST);
				}
			}

		});
	}
	
	/**
	 * Sizes the header to the screen width by half of it, e.g. 1080 px wide gives 1080×540. It
	 * registers the fragment as HeadViewListener, so header taps reach onHeadViewClick.
	 */
	void initHeadView(){
		View view = inflater.inflate(R.layout.gridview_head, null);
		
		RelativeLayout rl_head = (RelativeLayout) view.findViewById(R.id.rl_head);
		
		iv_head_img = (ImageView) view.findViewById(R.id.iv_head_img);
		
		
		tv_head_time = (TextView) view.findViewById(R.id.tv_head_time);
		
		tv_head_title = (TextView) view.findViewById(R.id.tv_head_title);
		
		tv_head_right = (TextView) view.findViewById(R.id.tv_head_right);
		
		DisplayMetrics dm = new DisplayMetrics();

		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

		int width = dm.widthPixels;
		
		iv_head_img.setLayoutParams(new RelativeLayout.LayoutParams(width, width/2));
		
		rl_head.setLayoutParams(new LinearLayout.LayoutParams(width, width/2));
		
		view.setId(1987);
		
		gv_albums.addHeadView(this, view);
	}
  
	/**
	 * param[0] is the request code and param[1] the response body; anything that is not a String
	 * is ignored.
	 */
	public void refresh(Object... param) {
		super.refresh(param);
		int flag = (Integer) param[0];
		switch (flag) {
		case PHOTO_LIST_REQUEST:
		case PHOTO_LIST_MORE_REQUEST:
			if (param.length > 0 && param[1] != null
					&& param[1] instanceof String) {
				try {
					if(gv_albums!=null){
						// The pull indicator is stopped before parsing, so it stops even when the
						// body is empty or malformed.
						gv_albums.onRefreshComplete();
					}
					String jsondata = param[1].toString();
					if (jsondata == null || jsondata.trim().equals("")) {
						return;
					}
					// the response carries user tokens, so only its size is logged
					Log.d("kedge", " jsondata length = " + jsondata.length());
					JSONObject object = new JSONObject(jsondata);
					// status arrives as a string and is parsed to int. Any non-zero value shows
					// errmsg as a toast and leaves the list as it was.
					int status = Integer.parseInt(object.getString("status"));
					if (status == 0) {

						// Only a first-page reply clears the list; a paging reply appends, e.g. 20
						// rows plus a page of 20 gives 40.
						if (flag == PHOTO_LIST_REQUEST) {
							photoList.clear();
						}

						if (object.has("data")) {
							JSONArray data = object.getJSONArray("data");

							// Each field is copied only if its key is present, so absent keys
							// leave the PhotoInfoVO or PhotoUser defaults.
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
									photoVo.setMessage(obj
											.getString("message"));
								}
								if (obj.has("sceneid")) {
									photoVo.setSceneid(obj.getInt("sceneid"));
								}
								if (obj.has("created")) {
									photoVo.setCreated(obj
											.getString("created"));
								}
								if (obj.has("like")) {
									photoVo.setLike(obj.getInt("like"));
								}
								if (obj.has("picid")) {
									photoVo.setPicid(obj
											.getString("picid"));
								}
								if (obj.has("user")) {
									JSONObject userObj = obj
											.getJSONObject("user");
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
										user.setType(userObj
												.getString("type"));
									}
									if (userObj.has("created")) {
										user.setCreated(userObj
												.getString("created"));
									}
									if (userObj.has("role")) {
										user.setRole(userObj
												.getString("role"));
									}
									photoVo.setUser(user);
								}
								
								photoList.add(photoVo);
							}
						}
						// The adapter is notified once, after the whole batch has been added.
						adapter.notifyDataSetChanged();
					} else {
						String errmsg = object.getString("errmsg");
						Util.toastInfo(getContext(), errmsg);
					}
				} catch (JSONException e) {
					// The rows read before the fault are shown.
					adapter.notifyDataSetChanged();
				}
			}
			break;
		case CAROUSEL_REQUEST:
			if (param.length > 0 && param[1] != null
					&& param[1] instanceof String) {
				try {
					String jsondata = param[1].toString();
					if (jsondata == null || jsondata.trim().equals("")) {
						return;
					}
					Log.d("kedge", " jsondata = " + jsondata);
					JSONObject object = new JSONObject(jsondata);
					int status = Integer.parseInt(object.getString("status"));
					if (status == 0) {
						// If pic is absent, head_url keeps its previous value and that image is
						// shown again.
						if (object.has("pic")) {
							head_url = object.getString("pic");
						}
						
						if(object.has("sceneid")){
							sceneid = object.getInt("sceneid");
						}
						
						// Loads the header image with the shared display options from MainActivity
						// and no size or listener arguments.
						ImageLoader.getInstance().displayImage(head_url, iv_head_img, MainActivity.options, null, null);
					} else {
						String errmsg = object.getString("errmsg");
						Util.toastInfo(getContext(), errmsg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public Context getContext() {
		return getActivity();
	}

	@Override
	public void onClick(View v) {
		// Each tab sets isHot, recolours the tabs and reloads from the start, even when the tab
		// tapped is already active.
		switch (v.getId()) {
		case R.id.tv_title_new:
			isHot = false;
			updateTitle(isHot);
			initData();
			break;
		case R.id.tv_title_hot:
			isHot = true;
			updateTitle(isHot);
			initData();
			break;

		default:
			break;
		}

	}

	@Override
	public void onHeadViewClick(View view) {
		// Opens HotPhotoActivity with the sceneid from the last header response as group_id.
		Intent intent = new Intent(getActivity(),HotPhotoActivity.class);
		intent.putExtra("group_id", sceneid+"");
		startActivity(intent);
	}
	
}
