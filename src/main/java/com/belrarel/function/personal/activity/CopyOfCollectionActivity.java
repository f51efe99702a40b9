/*
 * A two-page favorites screen: a ViewPager holds a discover list page and an activity list page,
 * switched by swiping or by tapping the two tabs, with the tab highlight following the current
 * page. initData sends a discover-by-ids request using ids stored in preferences. refresh parses
 * each response by its request code into discoverList or actionList and notifies the matching
 * adapter. Tapping a row opens the matching detail screen with that item's id. initPager inflates
 * the list views that initDiscoverList later uses, so initView's call order matters.
 */
package com.belrarel.function.personal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvanix.aralbum.R;
import com.belrarel.common.BaseActivity;
import com.belrarel.entity.ActionSimpleVO;
import com.belrarel.entity.DiscoverSimpleVO;
import com.belrarel.function.action.activity.ActionDetailActivity;
import com.belrarel.function.action.adapter.ActionAdapter;
import com.belrarel.function.discover.activity.DiscoverDetailActivity;
import com.belrarel.function.discover.adapter.DiscoverAdapter;
import com.belrarel.function.personal.api.PersonalAPI;
import com.belrarel.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CopyOfCollectionActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request codes received back as param[0] in refresh to choose the parsing branch.
	 */
	public static final int ACTION_LIST_REQUEST = 1;
	public static final int DISCOVER_LIST_REQUEST = 2;
	LayoutInflater inflater;
	private ViewPager pager;
	private RelativeLayout rl_fromactivity;
	private View iv_fromaction;
	private TextView tv_fromaction;
	private RelativeLayout rl_fromdiscover;
	private View iv_fromdiscover;
	private TextView tv_fromdiscover;
	private View pagerFromAction;
	private ListView actionListView;
	private View pagerFromDiscover;
	private ListView discoverListView;
	
	/**
	 * Page views in pager order: index 0 is discover and index 1 is activity. changeBottomButtonUI
	 * and changeViewPager rely on this order.
	 */
	private ArrayList<View> pagerItems = new ArrayList<View>();
	public BaseActivity activity = null;
	PersonalAPI api = null;
	ArrayList<DiscoverSimpleVO> discoverList = new ArrayList<DiscoverSimpleVO>();
	ArrayList<ActionSimpleVO> actionList = new ArrayList<ActionSimpleVO>();
	DiscoverAdapter discoverAdapter;
	ActionAdapter actionAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.copy_activity_collection);
		getLayoutInflater();
		// The inflater must be assigned before initView, because initPager uses it to inflate both
		// pages.
		inflater = LayoutInflater.from(this);
		activity = this;
		initView();
		initData();
	}
	
	@Override
	public void initView() {
		super.initView();
		initTitleBar();
		initPager();
		initActionList();
		initDiscoverList();
	}
	
	public void initData() {
		if(api==null) {
			api = new PersonalAPI();
		}
		Map<String, String> input = new HashMap<String, String>();
		input.put("ids", this.getDefaultPreference("activity_batch_list"));
		Map<String, String> input1 = new HashMap<String, String>();
		// The stored "discover_batch_list" preference value is sent unchanged as the ids
		// parameter.
		input1.put("ids", this.getDefaultPreference("discover_batch_list"));
		api.getDiscoverByIds(input1, this, DISCOVER_LIST_REQUEST);
	}

	void initTitleBar() {
		setTitle("收藏");
		setLeftBg(R.drawable.top_left_relat_back);
		setLeftText("返回");
		displayLeftText();
		setRightImg(R.drawable.img_title_saodong); 
		displayRightImg();
		top_left_relat.setOnClickListener(this);
		top_right_relat.setOnClickListener(this);
	}
	
	void initActionList() {
	}
	
	void initDiscoverList() {
		discoverAdapter = new DiscoverAdapter(this, discoverList);
		int width = getDisplayWidthPixels();
		// Same 16:9 sizing; for example, width 720 gives 720 * 9 / 16 = 405.
		int height = width * 9 / 16;
		discoverAdapter.setImageSize(width, height);
		discoverListView.setAdapter(discoverAdapter);
	}
	
	void initPager() {
		rl_fromactivity = (RelativeLayout) this
				.findViewById(R.id.rl_fromactivity);
		rl_fromactivity.setOnClickListener(this);
		
		rl_fromdiscover = (RelativeLayout) this
				.findViewById(R.id.rl_fromdiscover);
		rl_fromdiscover.setOnClickListener(this);

		iv_fromdiscover = this.findViewById(R.id.iv_fromdiscover);
		iv_fromaction = this.findViewById(R.id.iv_fromaction);
		tv_fromdiscover = (TextView) this.findViewById(R.id.tv_fromdiscover);
		tv_fromaction = (TextView) this.findViewById(R.id.tv_fromaction);
		
		// Both page layouts are inflated without a parent; the pager adapter attaches them to the
		// container.
		pager = (ViewPager) findViewById(R.id.pager);

		// 发现
		pagerFromDiscover = inflater.inflate(R.layout.discover_list, null);
		discoverListView = (ListView) pagerFromDiscover.findViewById(R.id.xListView);
		discoverListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item id is used as the index into discoverList; an id of -1 is ignored.
				int index = (int) id;
				if (index != -1) {
					Intent intent = new Intent(activity, DiscoverDetailActivity.class);
					intent.putExtra("discover_id", discoverList.get(index).getId());
					startActivity(intent);
				}
			}
		});
		// 活动
		pagerFromAction = inflater.inflate(R.layout.action_list, null);
		actionListView = (ListView) pagerFromAction.findViewById(R.id.xListView);
		actionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.d("devlog", " postion = " + id);
				// Same id-as-index rule, applied to actionList.
				int index = (int) id;
				if (index != -1) {
					Intent intent = new Intent(activity, ActionDetailActivity.class);
					intent.putExtra("activity_id", actionList.get(index).getId());
					startActivity(intent);
				}
			}
		});
		
		// 注册数据适配器
		pagerItems.clear();
		// The order of these two adds fixes page indices 0 and 1.
		pagerItems.add(pagerFromDiscover);
		pagerItems.add(pagerFromAction);
		// The adapter reads pagerItems when it is queried, so pagerItems must be filled before
		// this call.
		pager.setAdapter(new AlbumsPagerAdapter());
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Fires for both swipes and setCurrentItem calls, so the tab highlight follows
				// either one.
				changeBottomButtonUI();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}
	/**
	 * Serves the prebuilt page views; each view is its own page key, so isViewFromObject compares
	 * identity.
	 */
	class AlbumsPagerAdapter extends PagerAdapter {

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return pagerItems.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The same view instance is removed here and re-added by instantiateItem, so a page's
			// list keeps its state while off-screen.
			container.removeView(pagerItems.get(position));
		}

		@Override
		public int getItemPosition(Object object) {
			// The PagerAdapter default reports POSITION_UNCHANGED, so pages keep their positions
			// when the data set changes.
			return super.getItemPosition(object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pagerItems.get(position));
			return pagerItems.get(position);
		}
	}
	
	/**
	 * 根据当前页切换标签的高亮状态
	 * 
	 * */
	public void changeBottomButtonUI() {
		// Defaults to page 0, so the discover tab is highlighted when the pager is null.
		int itemID = 0;
		if (pager != null) {
			itemID = pager.getCurrentItem();
		}
		switch (itemID) {
		// The selected tab gets the click color on its text and on its underline bar; the other
		// tab gets the unclick text color and a transparent bar.
		case 0:
			tv_fromdiscover.setTextColor(getResources().getColor(
					R.color.btn_albums_click));
			tv_fromaction.setTextColor(getResources().getColor(
					R.color.btn_albums_unclick));
			iv_fromdiscover.setBackgroundColor(getResources().getColor(
					R.color.btn_albums_click));
			iv_fromaction.setBackgroundColor(getResources().getColor(
					R.color.transparent));
			break;
		case 1:
			tv_fromdiscover.setTextColor(getResources().getColor(
					R.color.btn_albums_unclick));
			tv_fromaction.setTextColor(getResources().getColor(
					R.color.btn_albums_click));
			iv_fromdiscover.setBackgroundColor(getResources().getColor(
					R.color.transparent));
			iv_fromaction.setBackgroundColor(getResources().getColor(
					R.color.btn_albums_click));
			break;
		default:
			break;
		}
	}
	
	void changeViewPager(int id) {
		// Unknown ids leave page at 0, which shows the discover page.
		int page = 0;
		switch (id) {
		case R.id.rl_fromactivity:
			page = 1;
			break;
		case R.id.rl_fromdiscover:
			page = 0;
			break;
		default:
			break;
		}
		pager.setCurrentItem(page);
	}
	
	@Override
	public void refresh(Object... param) {
		super.refresh(param);
		int flag = (Integer)param[0];
		
		switch (flag) {
		case ACTION_LIST_REQUEST: {
			if (param.length > 0 && param[1]!=null && param[1] instanceof String) {
				String jsondata = param[1].toString();
				if (jsondata != null && !jsondata.trim().equals("")) {
					Log.d("devlog", " jsondata = " + jsondata);
					try {
						JSONObject object = new JSONObject(jsondata);
						int status = Integer.parseInt(object.getString("status"));
						if(status==0) {
							// Keys are read with getString, so a missing key throws JSONException.
							// The catch drops the rest of the array, while entries added before it
							// stay in the list.
							JSONArray array = object.getJSONArray("data");
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								ActionSimpleVO vo = new ActionSimpleVO();
								vo.setId(obj.getString("id"));
								vo.setTitle(obj.getString("title"));
								vo.setDesc(obj.getString("desc"));
								vo.setSponsor(obj.getString("sponsor"));
								vo.setTel(obj.getString("tel"));
								vo.setStarttime(obj.getString("starttime"));
								vo.setEndtime(obj.getString("endtime"));
								vo.setAddress(obj.getString("address"));
								vo.setBrowse(obj.getString("browse"));
								vo.setPictureurl(obj.getString("pictureurl"));
								vo.setScene_id(obj.getString("scene_id"));
								vo.setRedirect_url(obj.getString("redirect_url"));
								vo.setCreated(obj.getString("created"));
								actionList.add(vo);
							}
						} else {
							String errmsg = object.getString("errmsg");
							Util.toastInfo(this, errmsg);
						}
					} catch (JSONException e) {
					}
					// Runs after the try block whether or not parsing succeeded.
					actionAdapter.notifyDataSetChanged();
				}
			}
		}
			break;
		case DISCOVER_LIST_REQUEST: {
			if (param.length > 0 && param[1]!=null && param[1] instanceof String) {
				String jsondata = param[1].toString();
				if (jsondata != null && !jsondata.trim().equals("")) {
					Log.d("devlog", " jsondata = " + jsondata);
					try {
						JSONObject object = new JSONObject(jsondata);
						int status = Integer.parseInt(object.getString("status"));
						if(status==0) {
							// Same all-or-stop parsing as above; the "desc" and "sceneid" fields
							// are not read here.
							JSONArray array = object.getJSONArray("data");
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								DiscoverSimpleVO vo = new DiscoverSimpleVO();
								vo.setId(obj.getString("id"));
								vo.setImgUrl(obj.getString("url"));
								vo.setPraiseNum(obj.getString("like"));
								vo.setTitle(obj.getString("title"));
								vo.setCommentNum(obj.getString("comment_total"));
								discoverList.add(vo);
							}
						} else {
							String errmsg = object.getString("errmsg");
							Util.toastInfo(this, errmsg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Notified after every non-blank response, including failed or partially
					// parsed ones.
					discoverAdapter.notifyDataSetChanged();
				}
			}
		}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both tabs go through changeViewPager, which maps the view id to a page index.
		case R.id.rl_fromactivity:
		case R.id.rl_fromdiscover:
			changeViewPager(v.getId());
			break;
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
