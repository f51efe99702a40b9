/*
 * Shows a pull-to-refresh list of local albums followed by recently viewed scenes. initData reads
 * scene records from DownloadScene.queryTop20 and sends their picture ids to HistoryAPI. refresh
 * then parses the JSON reply and rebuilds listDiscoverVO as local albums (type 1) followed by
 * server records (type 2) before notifying the adapter. With no history, only local albums are
 * shown. updateUI swaps between the list and rl_hint depending on whether the list is empty.
 * Tapping a row opens VideoPlaybackCloud for an album or SaoDong for a scene stored on the device.
 */
package com.belrarel.function.history;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.zalvanix.aralbum.R;
import com.belrarel.UILApplication;
import com.belrarel.cloudreg.VideoPlayback.app.SaoDong;
import com.belrarel.cloudreg.VideoPlayback.app.VideoPlaybackCloud;
import com.belrarel.common.BaseFragment;
import com.belrarel.db.SceneRecord;
import com.belrarel.entity.AlbumVO;
import com.belrarel.entity.DiscoverSimpleVO;
import com.belrarel.function.MainActivity;
import com.belrarel.function.history.adapter.HistoryAdapter;
import com.belrarel.function.history.api.HistoryAPI;
import com.belrarel.ui.view.XListView;
import com.belrarel.util.Util;
import com.googlecode.tortazo.DownloadScene;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryIndex extends BaseFragment implements View.OnClickListener,
		XListView.IXListViewListener, AdapterView.OnItemClickListener {

	private Context context;

	XListView xListView;

	LayoutInflater inflater;
	HistoryAdapter historyAdapter;
	/**
	 * Shared by reference with historyAdapter, so the shown code only clears and refills it and
	 * never reassigns it.
	 */
	ArrayList<DiscoverSimpleVO> listDiscoverVO = new ArrayList<DiscoverSimpleVO>();
	public RelativeLayout rl_hint;
	public static final int REQUEST_CODE_HISTORY = 1;
	HistoryAPI api = null;

	ArrayList<AlbumVO> localAlbumList = null;
	/**
	 * Kept after the request is sent because refresh pairs the i-th server record with
	 * history.get(i) to copy its date.
	 */
	List<SceneRecord> history;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = UILApplication.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Stored before initView because initXListView uses this.inflater to build the footer
		// view.
		this.inflater = inflater;
		View view = inflater.inflate(R.layout.index_history, container, false);
		initView(view);
		// Must follow initView: initData calls notifyDataSetChanged and onLoad, which need the
		// historyAdapter and xListView set up there.
		initData();
		return view;
	}

	@Override
	public void initView(View view) {
		super.initView(view);
		setTitle("本地");
		setLeftImg(R.drawable.img_app_name);
		displayLeftImg();
		setRightImg(R.drawable.img_qrcode);
		displayRightImg();
		top_right_relat.setOnClickListener(this);
		rl_hint = (RelativeLayout) view.findViewById(R.id.rl_hint);
		initXListView(view);
	}

	void initData() {

		if (api == null) {
			api = new HistoryAPI();
		}
		history = DownloadScene.getInstance().queryTop20();
		if (history != null && history.size() > 0) {
			// Each id gets a comma in front of it, so pictures 5 and 7 give ",5,7".
			String ids = "";
			for (int i = 0; i < history.size(); i++) {
				ids = ids + "," + history.get(i).getPictureId();
			}
			Map<String, String> input = new HashMap<String, String>();
			input.put("ids", ids);
			Log.d("kedge", "history ids = " + ids);
			api.getHistoryList(input, this, REQUEST_CODE_HISTORY);
		} else {
			// With no history no request is made, so the list is rebuilt from local albums at
			// once.
			localAlbumList = Util.getAlbumJsonArray();
			fillDiscoverVo(localAlbumList, null);
			historyAdapter.notifyDataSetChanged();
			updateUI();
		}
		// Runs whether or not a request was sent; refresh calls onLoad again once a reply is
		// parsed.
		onLoad();
	}

	void updateUI() {
		if (listDiscoverVO.size() > 0) {
			rl_hint.setVisibility(View.GONE);
			xListView.setVisibility(View.VISIBLE);
		} else {
			rl_hint.setVisibility(View.VISIBLE);
			xListView.setVisibility(View.GONE);
		}
	}

	void initXListView(View view) {
		xListView = (XListView) view.findViewById(R.id.xListView);

		// The list is filled and updateUI is run before the adapter is built, so the first layout
		// already shows either albums or the hint.
		localAlbumList = Util.getAlbumJsonArray();
		fillDiscoverVo(localAlbumList, null);

		updateUI();

		historyAdapter = new HistoryAdapter(getActivity(), listDiscoverVO);
		xListView.setAdapter(historyAdapter);
		xListView.setXListViewListener(this);
		xListView.setPullRefreshEnable(true);
		// Load-more is off, and onLoadMore only resets the header and footer states.
		xListView.setPullLoadEnable(false);
		View footerView = inflater.inflate(R.layout.view, null);
		xListView.addFooterView(footerView);
		xListView.setOnItemClickListener(this);
	}

	void fillDiscoverVo(ArrayList<AlbumVO> localAlbumList,
			ArrayList<DiscoverSimpleVO> discoverVO) {
		// Local albums always come first, then any server records, so row indexes follow that
		// order.
		listDiscoverVO.clear();
		for (int i = 0; i < localAlbumList.size(); i++) {
			DiscoverSimpleVO vo = new DiscoverSimpleVO();

			AlbumVO alVo = localAlbumList.get(i);
			vo.setTitle(alVo.getName());
			vo.setModifyDate(alVo.getLastModifydate());
			vo.setLocalPath(alVo.getLocalPath());
			vo.setType(1);
			vo.setAlbum_id(alVo.getAlbum_id());

			listDiscoverVO.add(vo);
		}
		if (discoverVO != null)
			listDiscoverVO.addAll(discoverVO);
	}

	@Override
	public void onResume() {
		super.onResume();
		initData();
	}

	@Override
	public void refresh(Object... param) {
		super.refresh(param);

		// param[0] is the request code given to getHistoryList, and param[1] is read as the JSON
		// reply.
		int flag = (Integer) param[0];
		switch (flag) {
		case REQUEST_CODE_HISTORY:
			if (param.length > 1 && param[1] != null
					&& param[1] instanceof String) {
				String jsondata = param[1].toString();
				// An empty reply returns before updateUI, leaving the list as it was.
				if (jsondata == null || jsondata.trim().equals(""))
					return;
				try {
					JSONObject object = new JSONObject(jsondata);
					// Only status 0 rebuilds the list; any other status still reaches updateUI
					// below with the list unchanged.
					int status = Integer.parseInt(object.getString("status"));
					if (status == 0) {
						Log.d("kedge", "jsondata111 = " + jsondata);
						if (object.has("data")) {
							JSONArray data = object.getJSONArray("data");

							ArrayList<DiscoverSimpleVO> discoverVO = new ArrayList<DiscoverSimpleVO>();

							for (int i = 0; i < data.length(); i++) {
								JSONObject obj = data.getJSONObject(i);

								DiscoverSimpleVO vo = new DiscoverSimpleVO();
								vo.setType(2);

								if (obj.has("id")) {
									vo.setId(obj.getString("id"));
								}

								if (obj.has("url")) {
									vo.setImgUrl(obj.getString("url"));
								}
								if (obj.has("desc")) {
									vo.setDesc(obj.getString("desc"));
								}

								if (obj.has("title")) {
									vo.setTitle(obj.getString("title"));
								}
								if (obj.has("sceneid")) {
									vo.setSceneid(obj.getString("sceneid"));
								}
								// Relies on the reply listing records in the same order as the ids
								// sent, with no more entries than history holds.
								vo.setDate(history.get(i).getDate());

								discoverVO.add(vo);
							}
							localAlbumList = Util.getAlbumJsonArray();
							fillDiscoverVo(localAlbumList, discoverVO);
							historyAdapter.notifyDataSetChanged();
							onLoad();

						}

					}
					updateUI();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}

	@Override
	public Context getContext() {
		return super.getContext();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu:
			this.historyAdapter.notifyDataSetChanged();
			break;
		case R.id.top_right_relat:
			// The QR code button hands the work to the main activity's handler.
			MainActivity.guideActivity.mHandler.sendEmptyMessage(MainActivity.QRCODE_MSG);
			break;
		default:
			break;
		}
	}

	private void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
		xListView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		initData();
	}

	@Override
	public void onLoadMore() {
		onLoad();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row id is used instead of position, which also counts any header rows. The footer
		// added in initXListView reports a negative id, so this check skips it.
		int pos = (int) id;
		if (pos >= 0) {
			DiscoverSimpleVO discoverVo = listDiscoverVO.get(pos);
			if (discoverVo.getType() == 1) {
				
				// Updates the album's last-used time before launching playback in non-cloud mode.
				Util.modifyLastTime(discoverVo.getLocalPath());
				Intent intent = new Intent(getActivity(),
						VideoPlaybackCloud.class);
				intent.putExtra("isCloudMode", false);
				startActivity(intent);
				
			} else if (discoverVo.getType() == 2) {
				// Looks the scene up again by the record's id, so only a scene still stored
				// locally can be opened.
				SceneRecord vo = DownloadScene.getInstance().getLocalScene("",
						listDiscoverVO.get(pos).getId());
				// A scene deleted since the list was built has nothing left to open.
				if (vo == null) {
					return;
				}

				Intent intent = new Intent(getActivity(), SaoDong.class);
				intent.putExtra("load_xmldir_path", vo.getLocalScenePath());
				intent.putExtra("load_picture_id", vo.getPictureId());
				startActivity(intent);
			}
		}
	}
}
