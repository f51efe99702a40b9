/*
 * Shows the discover feed in a fragment as a pull-to-refresh XListView of DiscoverSimpleVO items,
 * each opening DiscoverDetailActivity when tapped. Pages are requested through DiscoverAPI with a
 * request code and a sinceid cursor, and replies come back to refresh(Object...), which parses the
 * JSON data array and appends its items to discoverList. Refresh empties the list before asking
 * again from sinceid 0, while load-more passes the last item's id; onLoad stops whichever spinner
 * is running.
 */
package com.belrarel.function.discover;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.zalvanix.aralbum.R;
import com.belrarel.UILApplication;
import com.belrarel.common.BaseFragment;
import com.belrarel.entity.DiscoverSimpleVO;
import com.belrarel.function.MainActivity;
import com.belrarel.function.discover.activity.DiscoverDetailActivity;
import com.belrarel.function.discover.adapter.DiscoverAdapter;
import com.belrarel.function.discover.api.DiscoverAPI;
import com.belrarel.ui.view.XListView;
import com.belrarel.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发现
 *
 */
public class DiscoverIndex extends BaseFragment implements
		View.OnClickListener, XListView.IXListViewListener, AdapterView.OnItemClickListener {
	public static final int DISCOVER_LIST_REQUEST = 1; //发现列表
	public static final int DISCOVER_LIST_REFRESH_REQUEST = 2;
	public static final int DISCOVER_LIST_MORE_REQUEST = 3;

	XListView xListView;
	LayoutInflater inflater;
	DiscoverAdapter discoverAdapter;
	private Context context;

	/**
	 * Never reassigned; replies only append, so onRefresh is the one place that empties it. Its
	 * indexes are looked up by the row id on click.
	 */
	ArrayList<DiscoverSimpleVO> discoverList = new ArrayList<DiscoverSimpleVO>();

	DiscoverAPI api = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application context is kept rather than the hosting activity.
		context = UILApplication.getInstance();
	};

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		this.inflater = inflater;
		View view = inflater.inflate(R.layout.index_discover, container, false);
		initView(view);
		initData();
		return view;
	}

	public void initView(View view) {
		super.initView(view);

		setTitle("发现");
		setLeftImg(R.drawable.img_app_name);
		displayLeftImg();

		initXListView(view);
	}

	void initData(){
		if(api==null)
			api = new DiscoverAPI();
		Map<String, String> input = new HashMap<String, String>();

		// sinceid 0 asks for the feed from its start, as onRefresh does.
		input.put("sinceid", "0");
		api.getDiscoverList(input, this, DISCOVER_LIST_REQUEST);
	}

	void initXListView(View view) {
		xListView = (XListView) view.findViewById(R.id.xListView);
		discoverAdapter = new DiscoverAdapter(getActivity(), discoverList);

		int width = getDisplayWidthPixels();
		// Images are sized 16:9 to the screen width, e.g. 1080 px wide gives 1080*9/16 = 607 px
		// high after integer division.
		int height = width * 9 / 16;
		discoverAdapter.setImageSize(width, height);

		xListView.setAdapter(discoverAdapter);

		xListView.setXListViewListener(this);
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(true);
		xListView.addFooterView();
		xListView.setOnItemClickListener(this);
	}

	@Override
	public void refresh(Object... param) {
		super.refresh(param);
		int flag = (Integer) param[0];
		switch (flag) {
		case DISCOVER_LIST_REQUEST :
		case DISCOVER_LIST_REFRESH_REQUEST :
		case DISCOVER_LIST_MORE_REQUEST :
			// An empty reply still stops the spinner for refresh and load-more before leaving the
			// switch.
			if (param.length > 0 && param[1] != null && param[1] instanceof String) {
			    String jsondata = param[1].toString();
				if (jsondata == null || jsondata.trim().equals("")) {
					if(DISCOVER_LIST_REFRESH_REQUEST==flag||DISCOVER_LIST_MORE_REQUEST==flag){
						onLoad();
					}
					break;
				}

				Log.d("kedge", " jsondata = " + jsondata);
				JSONObject object;
				try {
					object = new JSONObject(jsondata);
					int status = Integer.parseInt(object.getString("status"));
					if (status == 0) {
						// No branch clears the list here, so the first load, refresh and load-more
						// all append; a refresh relies on onRefresh having cleared the list before
						// its request.
						JSONArray array = object.getJSONArray("data");

						for(int i = 0;i<array.length();i++){
						    JSONObject obj = array.getJSONObject(i);
						    
						    DiscoverSimpleVO vo = new DiscoverSimpleVO();
						    
						    vo.setId(obj.getString("id"));
						    vo.setImgUrl(obj.getString("url"));
						    vo.setPraiseNum(obj.getString("like"));
						    vo.setTitle(obj.getString("title"));
						    vo.setSceneid(obj.getString("sceneid"));
						    vo.setCommentNum(obj.getString("comment_total"));
						    
						    discoverList.add(vo);
						}

					}else{
						// A non-zero status shows the server's errmsg as a toast and adds nothing.
						String errmsg = object.getString("errmsg");
						Util.toastInfo(getActivity(), errmsg);
					}

				} catch (JSONException e) {
				}

				// Runs after success, an error status or a parse failure, so items parsed before a
				// bad entry are still shown.
				discoverAdapter.notifyDataSetChanged();

				if(DISCOVER_LIST_REFRESH_REQUEST==flag||DISCOVER_LIST_MORE_REQUEST==flag){
					onLoad();
				}
			}
			break;
		}

	}

	public Context getContext() {
		return super.getContext();
	}

	// 按钮响应事件
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_right_relat:
			// Forwards the top-right tap to MainActivity's handler as QRCODE_MSG through its
			// static guideActivity reference.
			MainActivity.guideActivity.mHandler.sendEmptyMessage(MainActivity.QRCODE_MSG);
			break;
		}
	}

	private void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
		xListView.setRefreshTime(Util.getCurrentTime());
	}

	@Override
	public void onRefresh() {
		// Clearing before the request empties the screen at once; the reply then appends a fresh
		// first page.
		discoverList.clear();
		discoverAdapter.notifyDataSetChanged();
		Map<String, String> input = new HashMap<String, String>();
		input.put("sinceid", "0");
		api.getDiscoverList(input, this, DISCOVER_LIST_REFRESH_REQUEST);
	}

	/**
	 * 上拉加载
	 */
	@Override
	public void onLoadMore() {
		Map<String, String> input = new HashMap<String, String>();
		// pos is -1 when the list is empty; then there is no cursor, so the footer is stopped
		// without a request.
		int pos = discoverList.size() - 1;
		if(pos==-1){
			onLoad();//停止刷新
		}else{
			input.put("sinceid", discoverList.get(pos).getId());
			api.getDiscoverList(input, this, DISCOVER_LIST_MORE_REQUEST);
		}
	}

	/**
	 * ListView选项点击时触发方法
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row id is used rather than the position, which would also count the pull-down
		// header; ListView reports id -1 for header and footer rows, and those are ignored.
		int index = (int)id;  //获得被点击的poistion
		if(index!=-1){

			Intent intent = new Intent(getActivity(), DiscoverDetailActivity.class);
			intent.putExtra("discover_id", discoverList.get(index).getId());
			startActivity(intent);
		}
	}
}
