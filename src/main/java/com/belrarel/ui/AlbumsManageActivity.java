/*
 * Manages albums on two swipeable pages: the first lists online albums fetched ten at a time with
 * pull-to-refresh and marks those already in the local album list, and the second shows downloads
 * in progress above the locally stored albums. Server replies arrive through refresh, keyed by
 * request code, and rebuild the online grid. Download callbacks update downloadingVO and post
 * progress or cancellation messages to handler, which updates progress bars and, at 100 percent,
 * rereads the local albums and rebuilds both pages. Each grid is backed by a prebuilt list of item
 * views that the activity clears, refills and then notifies the shared adapter about. In edit mode
 * the second page lets the user select albums, capped at 99 pictures in total, to delete them or
 * to start a scan.
 */
package com.belrarel.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zalvanix.aralbum.R;
import com.belrarel.api.MainAPI;
import com.belrarel.cloudreg.VideoPlayback.app.VideoPlaybackCloud;
import com.belrarel.common.BaseActivity;
import com.belrarel.entity.AlbumVO;
import com.belrarel.entity.DownloadVO;
import com.belrarel.ui.drug.DrugImageListActivity;
import com.belrarel.util.Util;
import com.googlecode.tortazo.DownloadTask;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片管理
 */
public class AlbumsManageActivity extends BaseActivity implements View.OnClickListener,
		DownloadTask.DownloadListener, PullToRefreshGridView.HeadViewListener{

	// 本地图片列表， 用来刷新图片管理主界面
	public static ArrayList<AlbumVO> localAlbumList = null;
	
	/**
	 * Request code for both detail screens; onActivityResult ignores it and rereads the local
	 * albums for any result.
	 */
	public static final int ALBUMS_DETAIL_REQUEST_CODE = 0x01;

	/**
	 * Request code for the first page of online albums; its reply replaces onlineAlbumList instead
	 * of appending to it.
	 */
	public static final int ALBUMS_REQUEST_CODE = 0x02;

	/**
	 * Request code for the next online page; its reply appends to onlineAlbumList and advances
	 * lastId.
	 */
	public static final int GET_MORE_ALBUMS_REQUEST_CODE = 0x03;

	/**
	 * Holds this activity; it is passed to the API call and to dialogs, so it must be set before
	 * initData and initDownloadingGrid run.
	 */
	public BaseActivity activity = null;

	private TextView tv_title, tv_title_choose;

	private TextView tv_selected_num;

	private TextView tv_loading;

	/**
	 * Online album grid with pull-down reload and pull-up paging; its adapter reads from lists.
	 */
	private PullToRefreshGridView gv_albums;

	// 下载中的图片列表
	private GridView gv_downloading;

	// 已加载的图片
	private GridView gv_albums2;
	
	private ImageView iv_exit;

	private RelativeLayout rl_bottom1, rl_bottom2;

	private ImageView iv_1, iv_2;

	private TextView tv_1, tv_2;

	private ToggleButton btn_edit;

	LayoutInflater inflater;

	/**
	 * adapter backs lists, adapter2 backs lists2 and adapterDownloading backs downloadingViews;
	 * each keeps the same list object, so the builders clear and refill that list in place and
	 * then notify the adapter.
	 */
	private AlbumsAdapter adapter, adapter2, adapterDownloading;

	private ViewPager pager;

	private LinearLayout ll_bottom_buttons, ll_bottom_pager;

	private RelativeLayout rl_downloading, rl_albums2;

	private RelativeLayout rl_bottom_saodong, rl_bottom_delete;

	private DisplayImageOptions options;

	private View albums_pager, albums_pager2;

	private MainAPI api = null;

	/**
	 * Holds the two page views in order: index 0 is the online page and index 1 the local page,
	 * matching the cases in changeBottomButtonUI and changeViewPager.
	 */
	private ArrayList<View> pagerItems = new ArrayList<View>();

	/**
	 * Albums returned by the server in display order; its indices line up with the views in lists
	 * because getGridView builds one view per entry.
	 */
	private ArrayList<AlbumVO> onlineAlbumList = new ArrayList<AlbumVO>();

	// 第一个batch id为0
	private int lastId = 0;

	// GridView对象集合,用来设置GridView中的LayoutParams，以及设置事件
	ArrayList<View> lists, lists2, downloadingViews;

	/**
	 * Queue of downloads shown on page 2; download callbacks write it under mLock, and handler
	 * removes finished or canceled entries by album id.
	 */
	public ArrayList<DownloadVO> downloadingVO = new ArrayList<DownloadVO>();

	// 下载进度监听队列锁, 用于downloadingVO队列
	private Object mLock = new Object();

	// 对应 Message 中的 obj
	private final int OBJ_ALBUM_ID = 0;
	/**
	 * OBJ_ALBUM_ID and OBJ_PROGRESS index the two-element int array sent as Message.obj.
	 */
	private final int OBJ_PROGRESS = 1;

	// 对应Message 的 what
	private final int MSG_PROGRESS_REFRESH = 1;
	/**
	 * Message.what values handled by handler: a progress update or a cancellation.
	 */
	private final int MSG_PROGRESS_CANCELED = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_albums);

		// 初始化 ImageLoader 显示参数
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		getLayoutInflater();

		inflater = LayoutInflater.from(this);

		// 获取本地图集列表
		localAlbumList = Util.getAlbumJsonArray();

		// Set before initData, which hands activity to the API call.
		activity = this;

		setscrollsize();

		// The order matters: initView inflates albums_pager and albums_pager2, which initPager1
		// and initPager2 look up views in, and initPager2 creates lists2 and adapter2, which
		// onResume uses right after.
		initView();

		initPager1();
		
		// Requests the first page of online albums; the grid stays empty with the loading text
		// showing until refresh handles the reply.
		initData();

		initPager2();
		
		// 添加下载进度监听
		DownloadTask.getInstance().addListener(AlbumsManageActivity.this);
	}

	@Override
	public void onDestroy() {
		// 移除下载进度监听
		DownloadTask.getInstance().addListener(null);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Runs after onActivityResult, so both pages pick up the list reread there; getGridView2
		// also resets the page 2 selection to its default, so selections do not survive leaving
		// the screen.
		super.onResume();
		//刷新在线影集的已下载状态
		refreshPager1Grids();
		//刷新已加载的页面
		getGridView2(localAlbumList);
		adapter2.notifyDataSetChanged();
	}
	
	@Override
	public void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title_choose = (TextView) findViewById(R.id.tv_title_choose);
		tv_selected_num = (TextView) findViewById(R.id.tv_selected_num);
		iv_exit = (ImageView) findViewById(R.id.iv_exit);
		iv_exit.setOnClickListener(this);
		rl_bottom1 = (RelativeLayout) findViewById(R.id.rl_bottom1);
		rl_bottom1.setOnClickListener(this);
		rl_bottom2 = (RelativeLayout) findViewById(R.id.rl_bottom2);
		rl_bottom2.setOnClickListener(this);
		iv_1 = (ImageView) findViewById(R.id.iv_1);
		iv_2 = (ImageView) findViewById(R.id.iv_2);
		tv_1 = (TextView) findViewById(R.id.tv_1);
		tv_2 = (TextView) findViewById(R.id.tv_2);
		btn_edit = (ToggleButton) findViewById(R.id.btn_edit);
		// Checking shows selection icons on page 2 for the current selection; unchecking rebuilds
		// the grid, which restores the default selection of the first albums up to 99 pictures;
		// both then swap the title and bottom bars.
		btn_edit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					refreshPager2Grids(true);
				} else {
					getGridView2(localAlbumList);
					adapter2.notifyDataSetChanged();
				}
				updateBottomTitleUI();
			}
		});

		pager = (ViewPager) findViewById(R.id.pager);

		albums_pager = inflater.inflate(R.layout.activity_albums_pager, null);
		albums_pager2 = inflater.inflate(R.layout.activity_albums_pager2, null);

		pagerItems.clear();
		pagerItems.add(albums_pager);
		pagerItems.add(albums_pager2);
		
		// Pages come from pagerItems, and the pager adapter adds and removes those same two views.
		pager.setAdapter(new AlbumsPagerAdapter());

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// On a page change the tab colors follow the new page, the edit button shows only
				// on page 1, and edit mode is turned off; unchecking fires the edit listener only
				// if the button was checked.
				changeBottomButtonUI();
				updateEditButton();
				btn_edit.setChecked(false);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

	}

	// 切换viewpager的UI元素
	public void changeBottomButtonUI() {
		// Defaults to page 0 if the pager has not been created yet.
		int itemID = 0;
		if (pager != null) {
			itemID = pager.getCurrentItem();
		}
		switch (itemID) {
		case 0:
			tv_1.setTextColor(getResources().getColor(R.color.btn_albums_click));
			tv_2.setTextColor(getResources()
					.getColor(R.color.btn_albums_unclick));
			iv_1.setImageDrawable(getResources().getDrawable(
					R.drawable.btn_jp_focus));
			iv_2.setImageDrawable(getResources().getDrawable(
					R.drawable.btn_self_normal));
			break;
		case 1:
			tv_1.setTextColor(getResources()
					.getColor(R.color.btn_albums_unclick));
			tv_2.setTextColor(getResources().getColor(R.color.btn_albums_click));
			iv_1.setImageDrawable(getResources().getDrawable(
					R.drawable.btn_jp_normal));
			iv_2.setImageDrawable(getResources().getDrawable(
					R.drawable.btn_self_focus));
			break;
		default:
			break;
		}
	}

	// 点击按钮切换 ViewPager
	void changeViewPager(int id) {
		// Any other id falls back to page 0.
		int page = 0;
		switch (id) {
		case R.id.rl_bottom1:
			page = 0;
			break;
		case R.id.rl_bottom2:
			page = 1;
			break;
		}
		pager.setCurrentItem(page);
	}

	// 初始化第一个page
	public void initPager1() {
		gv_albums = (PullToRefreshGridView) albums_pager
				.findViewById(R.id.gv_albums);
		
		//添加GridView的HeadView
		View view = inflater.inflate(R.layout.gridview_head, null);
		ImageView iv = (ImageView) view.findViewById(R.id.iv_head_img);
		int width = getTopImageWidth();
		// Header image height keeps a 588 to 1020 ratio to its width; for example a width of 1020
		// gives 588, and a width of 510 gives 294 after integer division.
		RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(width, width * 588 / 1020);
		iv.setLayoutParams(para);
		view.setId(1987);
		//添加HeadView的监听事件
		gv_albums.addHeadView(this, view);
		
		tv_loading = (TextView) albums_pager.findViewById(R.id.tv_loading);

		lists = new ArrayList<View>();
		adapter = new AlbumsAdapter(AlbumsManageActivity.this, lists);
		gv_albums.setAdapter(adapter);
		
		gv_albums.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The id comes from AlbumsAdapter.getItemId, which returns the adapter position,
				// so it indexes onlineAlbumList in the same order getGridView built the views.
				int index = (int) id;
				int album_id = onlineAlbumList.get(index).getAlbum_id();
				String album_title = onlineAlbumList.get(index).getName();
				Intent intent = new Intent(AlbumsManageActivity.this,
						AlbumDetailActivity.class);
				intent.putExtra("album_id", album_id);
				intent.putExtra("album_title", album_title);
				intent.putExtra("cover_url", onlineAlbumList.get(index)
						.getCover_url());
				intent.putExtra("album_url", onlineAlbumList.get(index)
						.getAlbum_url());
				// Opens the detail screen with the online URLs; the local page passes the local
				// path as album_url instead.
				startActivityForResult(intent, ALBUMS_DETAIL_REQUEST_CODE);
			}
		});

		gv_albums
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// Do work to refresh the list here.
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						// Pull-down starts over from since_id 0 with the first-page code, so the
						// reply replaces the whole online list.
						Map<String, String> input = new HashMap<String, String>();
						input.put("since_id", "0");
						input.put("count", "10");
						api.getMoreAlbum(input, activity,
								AlbumsManageActivity.ALBUMS_REQUEST_CODE);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// Do work to refresh the list here.
						Map<String, String> input = new HashMap<String, String>();
						// Pull-up asks for ten albums after lastId, the album_id of the last entry
						// received so far, and the reply is appended.
						input.put("since_id", lastId + "");
						input.put("count", "10");
						api.getMoreAlbum(input, activity,
								AlbumsManageActivity.GET_MORE_ALBUMS_REQUEST_CODE);
					}
				});

		initIndicator();
	}

	private void initIndicator() {

		// getLoadingLayoutProxy(true, false) targets the pull-down header and (false, true) the
		// pull-up footer, so each gets its own refreshing text.
		ILoadingLayout startLabels = gv_albums
				.getLoadingLayoutProxy(true, false);
		startLabels.setRefreshingLabel("正在刷新");// 刷新时
		startLabels.setReleaseLabel("松开立即刷新");// 下来达到一定距离时，显示的提示

		ILoadingLayout endLabels = gv_albums
				.getLoadingLayoutProxy(false, true);
		endLabels.setRefreshingLabel("正在加载");// 刷新时
		endLabels.setReleaseLabel("松开立即刷新");// 下来达到一定距离时，显示的提示
	}

	// 第一个page中的grid事件处理
	ArrayList<View> getGridView(ArrayList<AlbumVO> gridVo) {
		// 刷新主界面时，隐藏"正在查询文件列表"文本提示
		tv_loading.setVisibility(View.GONE);
		// Rebuilds every item view from scratch on each call instead of reusing them; lists is the
		// same object the adapter reads.
		lists.clear();
		for (int i = 0; i < gridVo.size(); i++) {
			ViewHolder holder = new ViewHolder();
			View view = getLayoutInflater().inflate(R.layout.album_grid_item,
					null, false);
			assert view != null;
			holder.imageView = (ImageView) view.findViewById(R.id.iv_file);
			// getImageSize gives the cover width at index 0 and height at index 1.
			int[] imageSize = getImageSize();
			RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(imageSize[0], imageSize[1]);
			holder.imageView.setLayoutParams(para);
			holder.iv_selected = (ImageView) view.findViewById(R.id.iv_selected);
			holder.tv = (TextView) view.findViewById(R.id.tv_file_name);
			holder.tv.setText(gridVo.get(i).getName());
			view.setTag(holder);
			String url = gridVo.get(i).getCover_url();
			ImageLoader.getInstance().displayImage(url, holder.imageView,
					options, null, null);
			// 比较online列表和local列表，设置已下载状态
			if (localAlbumList != null) {
				// The downloaded badge shows when an entry in the local list has the same
				// album_id, found by a linear scan; if localAlbumList is null the badge keeps its
				// layout default.
				int album_id = gridVo.get(i).getAlbum_id();
				boolean hasAlbum = false;
				for (int j = 0; j < localAlbumList.size(); j++) {
					if (localAlbumList.get(j).getAlbum_id() == album_id) {
						hasAlbum = true;
						break;
					}
				}
				if (hasAlbum) {
					holder.iv_selected.setVisibility(View.VISIBLE);
				} else {
					holder.iv_selected.setVisibility(View.INVISIBLE);
				}
			}
			lists.add(view);
		}
		return lists;
	}

	// 刷新第一个Page中的图片已下载状态
	void refreshPager1Grids() {
		// Only toggles badge visibility on existing views; it expects lists to hold one view per
		// onlineAlbumList entry, as getGridView leaves it.
		if (onlineAlbumList != null) {
			for (int i = 0; i < onlineAlbumList.size(); i++) {
				View view = lists.get(i);
				ViewHolder holder = (ViewHolder) view.getTag();
				// 比较online列表和local列表，设置已下载状态
				if (localAlbumList != null) {
					int album_id = onlineAlbumList.get(i).getAlbum_id();
					boolean hasAlbum = false;
					for (int j = 0; j < localAlbumList.size(); j++) {
						if (localAlbumList.get(j).getAlbum_id() == album_id) {
							hasAlbum = true;
							break;
						}
					}
					if (hasAlbum) {
						holder.iv_selected.setVisibility(View.VISIBLE);
					} else {
						holder.iv_selected.setVisibility(View.INVISIBLE);
					}
				}
			}
		}

	}

	// 刷新第2个page中的图片选择状态
	void refreshPager2Grids(boolean isDisplay) {
		if (localAlbumList != null) {
			for (int i = 0; i < localAlbumList.size(); i++) {
				View view = lists2.get(i);
				ViewHolder holder = (ViewHolder) view.getTag();
				if (localAlbumList != null) {
					// A selected album always shows the identification icon; an unselected one
					// shows the unrecognized icon only when isDisplay is true and is hidden
					// otherwise.
					boolean isLoaded = localAlbumList.get(i).isLoaded();
					if (isLoaded) {
						holder.iv_selected.setImageDrawable(getResources()
								.getDrawable(R.drawable.identification_icon));
						holder.iv_selected.setVisibility(View.VISIBLE);
					}else{
						holder.iv_selected.setImageDrawable(getResources()
								.getDrawable(R.drawable.unrecognized_icon));
						if (isDisplay) {
							// 设置图标的显示
							holder.iv_selected.setVisibility(View.VISIBLE);
						} else {
							holder.iv_selected.setVisibility(View.GONE);
						}
					}
				}

			}
		}
	}

	// 初始化底部Button
	void initBottomButtons() {
		ll_bottom_buttons = (LinearLayout) findViewById(R.id.ll_bottom_buttons);
		rl_bottom_saodong = (RelativeLayout) ll_bottom_buttons
				.findViewById(R.id.rl_bottom_saodong);
		rl_bottom_saodong.setOnClickListener(this);
		rl_bottom_delete = (RelativeLayout) ll_bottom_buttons
				.findViewById(R.id.rl_bottom_delete);
		rl_bottom_delete.setOnClickListener(this);

		ll_bottom_pager = (LinearLayout) findViewById(R.id.ll_bottom_pager);

	}

	//初始化第二个 Page
	public void initPager2() {
		// initDownloadingGrid has to run before any download callback, since those read
		// downloadingViews, rl_downloading and adapterDownloading; onCreate registers the listener
		// only after this.
		initBottomButtons();
		initDownloadingGrid();
		initDownloadedGrid();
	}

	/**
	 * 初始化已下载图片GridView
	 */
	public void initDownloadedGrid() {
		rl_albums2 = (RelativeLayout) albums_pager2
				.findViewById(R.id.rl_albums2);

		gv_albums2 = (GridView) albums_pager2.findViewById(R.id.gv_albums2);
		gv_albums2.setSelector(new ColorDrawable(0));
		lists2 = new ArrayList<View>();
		adapter2 = new AlbumsAdapter(AlbumsManageActivity.this, lists2);
		gv_albums2.setAdapter(adapter2);

		gv_albums2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Outside edit mode a tap opens the local album; position indexes localAlbumList
				// because getGridView2 builds one view per entry in order.
				if (!btn_edit.isChecked()) {
					// 隐藏已选图片数量
					tv_selected_num.setVisibility(View.GONE);
					
					int album_id = localAlbumList.get(position).getAlbum_id();
					Intent intent = new Intent(AlbumsManageActivity.this,
							AlbumDetailActivity.class);
					intent.putExtra("album_id", album_id);
					intent.putExtra("album_url", localAlbumList.get(position)
							.getLocalPath());
					startActivityForResult(intent, ALBUMS_DETAIL_REQUEST_CODE);
				} else {
					// 显示已选图片数量
					tv_selected_num.setVisibility(View.VISIBLE);
					// 刷新选中图标的显示、图片数量的显示
					if (localAlbumList != null) {
						// count is the picture total of the albums selected before this tap, and
						// num is the tapped album's size; for example with count 90, tapping an
						// unselected album of 12 gives 102, which exceeds 99, so it stays
						// unselected and a warning is shown.
						int num = localAlbumList.get(position).getSize();
						int count = 0;
						for (int i = 0; i < localAlbumList.size(); i++) {
							if (localAlbumList.get(i).isLoaded()) {
								count += localAlbumList.get(i).getSize();
							}
						}
						// Deselecting always succeeds and shows count minus num.
						if (localAlbumList.get(position).isLoaded()) {
							// 取消选择
							localAlbumList.get(position).setLoaded(false);
							tv_selected_num.setText("已选择" + (count - num)
									+ "张图片");
						} else {
							// 添加，超过99张则提示
							if ((count + num) > 99) {
								Util.toastInfo(activity,
										"已选影集的总图片数超过99个，请先取消部分已选择影集！");
							} else {
								// 勾选
								localAlbumList.get(position).setLoaded(true);
								tv_selected_num.setText("已选择" + (count + num)
										+ "张图片");
							}
						}
						// Redraws all icons with unselected ones visible, since edit mode is on in
						// this branch.
						refreshPager2Grids(true);
					}
				}
			}
		});
	}

	// 下载中的下载Task的监听
	@Override
	public void onTaskAdded(DownloadVO vo) {
		if (vo != null) {
			// Adds the task only if no queued entry has the same album_id, so repeated
			// notifications for one album do not duplicate it.
			synchronized (mLock) {
				boolean needAdding = true;
				for (int i = 0; i < downloadingVO.size(); i++) {
					if (vo.getAlbum_id() == downloadingVO.get(i).getAlbum_id()) {
						needAdding = false;
					}
				}
				if (needAdding) {
					downloadingVO.add(vo);
				}
			}
			// Rebuilds every downloading view from the queue, so existing items show 0% again
			// until their next progress message.
			getGridDownloading(downloadingVO);
			if (downloadingViews.size() > 0) {
				rl_downloading.setVisibility(View.VISIBLE);
			} else {
				rl_downloading.setVisibility(View.GONE);
			}
			adapterDownloading.notifyDataSetChanged();
		}
	}

	// 下载完成
	@Override
	public void onTaskCompleted(DownloadVO vo) {
	}

	// 下载取消
	@Override
	public void onTaskCanceled(DownloadVO vo) {
		// 使用 message 返回UI线程刷新
		Message msg = new Message();
		// Cancellation changes views, so it is passed to handler as a message holding the album id
		// and last progress.
		msg.what = MSG_PROGRESS_CANCELED;
		int[] obj = new int[2];
		obj[OBJ_ALBUM_ID] = vo.getAlbum_id();
		obj[OBJ_PROGRESS] = vo.getProgress();
		msg.obj = obj;
		handler.sendMessage(msg);
	}

	// 刷新下载进度
	@Override
	public void onTaskRefresh(DownloadVO vo) {
		// Posts a progress message only when a downloading view exists for this album, one message
		// per matching view.
		for (int i = 0; i < downloadingViews.size(); i++) {
			View view = downloadingViews.get(i);
			DownloadViewHolder holder = (DownloadViewHolder) view.getTag();
			if (vo.getAlbum_id() == holder.albumId) {
				// 使用 message 返回UI线程刷新
				Message msg = new Message();
				msg.what = MSG_PROGRESS_REFRESH;
				int[] obj = new int[2];
				obj[OBJ_ALBUM_ID] = vo.getAlbum_id();
				obj[OBJ_PROGRESS] = vo.getProgress();
				msg.obj = obj;
				handler.sendMessage(msg);
			}
		}
	}

	// 第一次传入下载列表
	@Override
	public void onTaskList(ArrayList<DownloadVO> downloadList, DownloadVO currentVO) {
		// 获取下载列表
		synchronized (mLock) {
			// Replaces the whole queue: currentVO goes first, then the pending list in its given
			// order.
			downloadingVO.clear();
			// 0为currentVO，后面为downloadList列表
			downloadingVO.add(currentVO);			
			if (downloadList.size() != 0) {
				downloadingVO.addAll(downloadList);
			}
			
		}
		getGridDownloading(downloadingVO);
		if (downloadingViews.size() > 0) {
			rl_downloading.setVisibility(View.VISIBLE);
		} else {
			rl_downloading.setVisibility(View.GONE);
		}
		adapterDownloading.notifyDataSetChanged();
	}

	// 刷新UI元素
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) 
		{ // 此方法在ui线程运行
				// obj is the int array built by onTaskRefresh or onTaskCanceled.
				int[] obj = (int[]) msg.obj;
				switch (msg.what) {
				case MSG_PROGRESS_REFRESH:
					for (int i = 0; i < downloadingViews.size(); i++) {
						View view = downloadingViews.get(i);
						DownloadViewHolder holder = (DownloadViewHolder) view.getTag();
						if (obj[OBJ_ALBUM_ID] == holder.albumId) {
							// Progress 100 is handled as completion: the item and its queue
							// entries leave the downloading grid, and the local list is reread so
							// the finished album appears on page 2 and gets its badge on page 1.
							if (obj[OBJ_PROGRESS] == 100) {
								downloadingViews.remove(view);
								for (int j = 0; j < downloadingVO.size(); j ++) {
									if (downloadingVO.get(j).getAlbum_id() == obj[OBJ_ALBUM_ID]) {
										downloadingVO.remove(j);
									}
								}
								if (downloadingViews.size() > 0) {
									rl_downloading.setVisibility(View.VISIBLE);
								} else {
									rl_downloading.setVisibility(View.GONE);
								}
								int[] imageSize = getImageSize();
								// 根据屏幕尺寸与密度动态设置GridView的高度
								float mDensity = getDisplayDensity();
								// Two columns are assumed: rows is the item count divided by two,
								// rounded up, so 5 items give 3 rows.
								int rows = 0;
								if (downloadingViews.size() % 2 == 0) {
									rows = downloadingViews.size() / 2;
								} else {
									rows = downloadingViews.size() / 2 + 1;
								}
								// Height is each row's cover height plus 28 density units, one
								// unit between rows, plus 45 units; for example covers 300 px tall
								// at density 2 with 3 rows give (300+56)*3 + 2*2 + 90 = 1162 px.
								int height = (int) ((imageSize[1] + 28 * mDensity) * rows + (rows - 1) * mDensity + 15 * 3 * mDensity);
								LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
								rl_downloading.setLayoutParams(layoutParams);
								
								// The view was dropped from downloadingViews before this notify,
								// so the grid shrinks by one item.
								adapterDownloading.notifyDataSetChanged();
								
								// 将已下载完成的图片添加到已加载图集列表
								localAlbumList = Util.getAlbumJsonArray();
								getGridView2(localAlbumList);
								adapter2.notifyDataSetChanged();
								
								// 刷新第一个Page中的已下载状态
								refreshPager1Grids();
							}else{
								// Any other progress value updates the text and the bar, whose max
								// is 100.
								holder.tv_progress.setText(obj[OBJ_PROGRESS] + "%");
								holder.tv_progress.invalidate();
								holder.progressBar.setProgress(obj[OBJ_PROGRESS]);
							}
						}
					}
					break;
				
				case MSG_PROGRESS_CANCELED:
					for (int i = 0; i < downloadingViews.size(); i++) {
						View view = downloadingViews.get(i);
						DownloadViewHolder holder = (DownloadViewHolder) view.getTag();
						if (obj[OBJ_ALBUM_ID] == holder.albumId) {
							// A canceled item is removed whatever its progress was; the height is
							// recomputed only while items remain, otherwise the section is hidden.
							downloadingViews.remove(view);
							for (int j = 0; j < downloadingVO.size(); j ++) {
								if (downloadingVO.get(j).getAlbum_id() == obj[OBJ_ALBUM_ID]) {
									downloadingVO.remove(j);
								}
							}
							if (downloadingViews.size() > 0) {
								rl_downloading.setVisibility(View.VISIBLE);
								int[] imageSize = getImageSize();
								// 根据屏幕尺寸与密度动态设置GridView的高度
								float mDensity = getDisplayDensity();
								int rows = 0;
								if (downloadingViews.size() % 2 == 0) {
									rows = downloadingViews.size() / 2;
								} else {
									rows = downloadingViews.size() / 2 + 1;
								}
								int height = (int) ((imageSize[1] + 28 * mDensity) * rows + (rows - 1) * mDensity + 15 * 3 * mDensity);
								LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
								rl_downloading.setLayoutParams(layoutParams);
							} else {
								rl_downloading.setVisibility(View.GONE);
							}
							adapterDownloading.notifyDataSetChanged();
						}
					}
					break;

				}
		}

	};


	//第2个page中的正在下载的GridView
	public void initDownloadingGrid() {
		rl_downloading = (RelativeLayout) albums_pager2
				.findViewById(R.id.rl_downloading);

		gv_downloading = (GridView) albums_pager2
				.findViewById(R.id.gv_albums_downloading);
		// A transparent selector removes the default press highlight.
		gv_downloading.setSelector(new ColorDrawable(0));
		downloadingViews = new ArrayList<View>();
		// 初始化图片下载列表
		adapterDownloading = new AlbumsAdapter(activity, downloadingViews);
		gv_downloading.setAdapter(adapterDownloading);

		gv_downloading
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The holder carries the album id captured when the view was built, which
						// the confirm button passes to removeTask.
						final DownloadViewHolder holder = (DownloadViewHolder) view.getTag();
						// 点击下载中的影集，取消下载
						new AlertDialog.Builder(activity)
								.setTitle("是否取消下载？")
								.setIcon(0)
								.setNegativeButton("否", null)
								.setPositiveButton("是",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int id) {
												DownloadTask.getInstance().removeTask(holder.albumId);
											}
										}).show();
					}
				});
	}

	// 下载中的grid
	ArrayList<View> getGridDownloading(ArrayList<DownloadVO> gridVo) {
		// Builds one view per queued download in queue order, each starting at 0% with a visible
		// bar of max 100.
		downloadingViews.clear();
		int[] imageSize = getImageSize();
		for (int i = 0; i < gridVo.size(); i++) {
			DownloadViewHolder holder = new DownloadViewHolder();
			View view = getLayoutInflater().inflate(R.layout.album_grid_item_downloading, null, false);
			assert view != null;
			holder.albumId = gridVo.get(i).getAlbum_id();
			holder.imageView = (ImageView) view.findViewById(R.id.iv_file);
			RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(imageSize[0], imageSize[1]);
			holder.imageView.setLayoutParams(para);
			holder.iv_selected = (ImageView) view.findViewById(R.id.iv_selected);
			// 设置下载进度
			holder.tv_progress = (TextView) view.findViewById(R.id.tv_progress);
			holder.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.progressBar.setMax(100);
			holder.tv_progress.setText(0 + "%");
			view.setTag(holder);
			String url = gridVo.get(i).getCover_url();
			ImageLoader.getInstance().displayImage(url, holder.imageView, options, null, null);
			downloadingViews.add(view);
		}
		// 根据屏幕尺寸与密度动态设置GridView的高度
		float mDensity = getDisplayDensity();
		// Same two-column height formula as in handler; with an empty queue rows is 0 and the
		// formula gives 44 times the density, while the callers hide the section in that case.
		int rows = 0;
		if (gridVo.size() % 2 == 0) {
			rows = gridVo.size() / 2;
		} else {
			rows = gridVo.size() / 2 + 1;
		}
		int height = (int) ((imageSize[1] + 28 * mDensity) * rows + (rows - 1) * mDensity + 15 * 3 * mDensity);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
		rl_downloading.setLayoutParams(layoutParams);
		return downloadingViews;
	}

	// 第2个page中的已下载影集
	ArrayList<View> getGridView2(ArrayList<AlbumVO> gridVo) {
		// Also sets the default selection: albums are selected in list order while the running
		// picture total stays at most 99, and once it passes 99 every later album is unselected,
		// even a small one; sizes 50, 60 and 10 give totals 50, 110 and 120, so only the first is
		// selected.
		lists2.clear();
		// 数量正确性判断,最多默认选中99张图
		int count = 0;
		int[] imageSize = getImageSize();
		for (int i = 0; i < gridVo.size(); i++) {
			ViewHolder holder = new ViewHolder();
			View view = getLayoutInflater().inflate(R.layout.album_grid_item2,
					null, false);
			assert view != null;
			holder.imageView = (ImageView) view.findViewById(R.id.iv_file);
			RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(imageSize[0], imageSize[1]);
			holder.imageView.setLayoutParams(para);
			holder.iv_selected = (ImageView) view.findViewById(R.id.iv_selected);
			holder.tv = (TextView) view.findViewById(R.id.tv_file_name);
			holder.tv.setText(gridVo.get(i).getName());

			holder.tv_file_num = (TextView) view.findViewById(R.id.tv_file_num);
			holder.tv_file_num.setText(gridVo.get(i).getSize() + "p");

			view.setTag(holder);
			String url = Util.getSplashPath(gridVo.get(i).getLocalPath());
			ImageLoader.getInstance().displayImage("file://" + url,
					holder.imageView, options, null, null);
			// 设置选择图标
			holder.iv_selected.setVisibility(View.GONE);
			// The icon starts hidden and is shown only for selected albums while edit mode is on.
			if (localAlbumList != null) {
				int size = gridVo.get(i).getSize();
				count += size;
				if (count <= 99) {
					gridVo.get(i).setLoaded(true);
					if (btn_edit.isChecked()) {
						holder.iv_selected.setImageDrawable(getResources()
								.getDrawable(R.drawable.identification_icon));
						holder.iv_selected.setVisibility(View.VISIBLE);
					}
					// The label ends with the last running total that stayed within 99.
					tv_selected_num.setText("已选择" + count + "张图片");
				} else {
					gridVo.get(i).setLoaded(false);
				}
			}
			lists2.add(view);
		}

		// 根据屏幕尺寸与密度动态设置GridView的高度
		float mDensity = getDisplayDensity();
		int rows = 0;
		if (gridVo.size() % 2 == 0) {
			rows = gridVo.size() / 2;
		} else {
			rows = gridVo.size() / 2 + 1;
		}
		// Same row formula as the downloading grid, plus 50 extra pixels.
		int height = (int) ((imageSize[1] + 28 * mDensity) * rows + (rows - 1)
				* mDensity + 15 * 3 * mDensity) + 50;
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				height);
		rl_albums2.setLayoutParams(layoutParams);
		return lists2;
	}

	/**
	 * @desc 请求第一页影集列表
	 */
	public void initData() {
		// The API object is created once and reused by the pull-to-refresh handlers, which rely on
		// initData having run first.
		if (api == null) {
			api = new MainAPI();
		}
		Map<String, String> input = new HashMap<String, String>();
		input.put("since_id", "0");
		input.put("count", "10");
		api.getMoreAlbum(input, activity, AlbumsManageActivity.ALBUMS_REQUEST_CODE);
	}

	/**
	 * @desc 刷新加载影集列表
	 */
	@Override
	public void refresh(Object... param) {
		super.refresh(param);
		// param[0] is the request code and param[1] the response text; replies without a String
		// body are ignored and leave the refresh indicator running.
		switch ((Integer) param[0]) {
		case ALBUMS_REQUEST_CODE:
			if (param.length > 1 && param[1] != null && param[1] instanceof String) {
				if (gv_albums != null) {
					gv_albums.onRefreshComplete();
				}
				String jsondata = param[1].toString();
				// A blank reply also returns early, after the indicator has been stopped.
				if (jsondata == null || jsondata.trim().equals("")) {
					return;
				}
				try {
					JSONObject object = new JSONObject(jsondata);
					// Only status 1 counts as success; any other value shows the failure toast and
					// keeps the current list.
					int status = Integer.parseInt(object.getString("status"));
					if (1 == status) {
						// The first page replaces the online list, and lastId ends as the album_id
						// of its last entry; fields missing from an entry are left unset.
						onlineAlbumList.clear();
						JSONArray data = object.getJSONArray("data");
						for (int i = 0; i < data.length(); i++) {
							JSONObject obj = data.getJSONObject(i);
							AlbumVO albumVO = new AlbumVO();
							if (obj.has("album_id")) {
								albumVO.setAlbum_id(obj.getInt("album_id"));
							}
							if (obj.has("name")) {
								albumVO.setName(obj.getString("name"));
							}
							if (obj.has("cover_url")) {
								albumVO.setCover_url(obj.getString("cover_url"));
							}
							if (obj.has("album_url")) {
								albumVO.setAlbum_url(obj.getString("album_url"));
							}

							lastId = albumVO.getAlbum_id();
							onlineAlbumList.add(albumVO);
						}
						getGridView(onlineAlbumList);
						adapter.notifyDataSetInvalidated();
					} else {
						Util.toastInfo(AlbumsManageActivity.this, "影集列表获取失败！");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		case AlbumsManageActivity.GET_MORE_ALBUMS_REQUEST_CODE:
			if (param.length > 1 && param[1] != null && param[1] instanceof String) {
				if (gv_albums != null) {
					gv_albums.onRefreshComplete();
				}
				String jsondata = param[1].toString();
				if (jsondata == null || jsondata.trim().equals("")) {
					return;
				}
				try {
					JSONObject object = new JSONObject(jsondata);
					int status = Integer.parseInt(object.getString("status"));
					if (1 == status) {
						// An empty data field ends handling without changes, so lastId stays where
						// it was.
						String dataStr = object.getString("data");
						if (dataStr == null || dataStr.trim().equals("")) {
							return;
						}
						JSONArray data = object.getJSONArray("data");
						int endId = lastId;
						for (int i = 0; i < data.length(); i++) {
							JSONObject obj = data.getJSONObject(i);
							AlbumVO albumVO = new AlbumVO();
							if (obj.has("album_id")) {
								albumVO.setAlbum_id(obj.getInt("album_id"));
							}
							if (obj.has("name")) {
								albumVO.setName(obj.getString("name"));
							}
							if (obj.has("cover_url")) {
								albumVO.setCover_url(obj.getString("cover_url"));
							}
							if (obj.has("album_url")) {
								albumVO.setAlbum_url(obj.getString("album_url"));
							}
							endId = albumVO.getAlbum_id();
							onlineAlbumList.add(albumVO);
						}
						// As on the first page, an empty page leaves lastId unchanged, because
						// endId starts at it.
						lastId = endId;
						// All views are rebuilt for the combined list, not just for the new page.
						getGridView(onlineAlbumList);
						adapter.notifyDataSetChanged();
						
					} else {
						Util.toastInfo(AlbumsManageActivity.this, "影集列表获取失败！");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}

	// 切换按钮时，更改编辑按钮（第二个page中出现）
	void updateEditButton() {
		// The edit button exists only on page 1, the local page.
		if (pager != null && pager.getCurrentItem() == 1) {
			btn_edit.setVisibility(View.VISIBLE);
		} else {
			btn_edit.setVisibility(View.GONE);
		}

	}

	// 开始扫描， 更新影集前后顺序
	void updateLoadingOrder() {
		if (localAlbumList != null) {
			for (int i = 0; i < localAlbumList.size(); i++) {
				// Only selected albums are passed to Util.modifyLastTime, keyed by their local
				// path.
				if(localAlbumList.get(i).isLoaded()){
					Util.modifyLastTime(localAlbumList.get(i).getLocalPath());
				}
			}
		}
	}

	
	// 删除已加载影集
	boolean deleteAlbums() {
		// Returns true if at least one selected album path went to Util.delDir; the delete dialog
		// rereads the local list only then.
		boolean hasDelete = false;
		if (localAlbumList != null) {
			for (int i = 0; i < localAlbumList.size(); i++) {
				if (localAlbumList.get(i).isLoaded()) {
					Util.delDir(localAlbumList.get(i).getLocalPath());
					hasDelete = true;
				}
			}
		}
		return hasDelete;
	}

	// 从AlbumDetailActivity销毁后，更新本地影集列表
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only rereads the list; onResume, which follows, rebuilds the grids from it.
		localAlbumList = Util.getAlbumJsonArray();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) { 
		case R.id.iv_exit:
			finish();
			// Applies the right-slide animations to the finish transition.
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.rl_bottom1:
		case R.id.rl_bottom2:
			changeViewPager(v.getId());
			break;
		// Rereads the local list after updateLoadingOrder, then starts the playback screen with
		// isCloudMode false; unchecking edit mode afterwards rebuilds page 2 and restores the
		// normal bars.
		case R.id.rl_bottom_saodong:
			// 更新加载顺序
			updateLoadingOrder();
			//开始扫描
			localAlbumList = Util.getAlbumJsonArray();
			Intent intent = new Intent(AlbumsManageActivity.this,
					VideoPlaybackCloud.class);
			intent.putExtra("isCloudMode", false);
			startActivity(intent);
			// 切换按钮的编辑状态
			btn_edit.setChecked(false);
			
			break;
		case R.id.rl_bottom_delete:
			// Deletion runs only after confirmation, and both pages are refreshed from a reread
			// list when something was deleted.
			new AlertDialog.Builder(AlbumsManageActivity.this)
					.setTitle("是否删除所有选中影集？").setIcon(0)
					.setNegativeButton("否", null)
					.setPositiveButton("是",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									// 删除文件
									if (deleteAlbums()) {
										// 刷新pager1视图
										localAlbumList = Util
												.getAlbumJsonArray();
										refreshPager1Grids();
										// 重新加载pager2视图
										getGridView2(localAlbumList);
										adapter2.notifyDataSetChanged();
									}
								}
							}).show();
			break;
		}

	}

	void updateBottomTitleUI() {
		// Edit mode swaps the tab bar for the scan and delete buttons, shows the selection count,
		// and replaces the exit button and title with the choose title.
		if (btn_edit.isChecked()) {
			// 底部title
			ll_bottom_buttons.setVisibility(View.VISIBLE);
			ll_bottom_pager.setVisibility(View.GONE);
			tv_selected_num.setVisibility(View.VISIBLE);

			iv_exit.setVisibility(View.GONE);
			tv_title.setVisibility(View.GONE);
			tv_title_choose.setVisibility(View.VISIBLE);
		} else {
			// 底部title
			ll_bottom_buttons.setVisibility(View.GONE);
			ll_bottom_pager.setVisibility(View.VISIBLE);
			tv_selected_num.setVisibility(View.GONE);

			tv_title_choose.setVisibility(View.GONE);
			iv_exit.setVisibility(View.VISIBLE);
			tv_title.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Holds the child views of one album item and is stored as that item view's tag.
	 */
	public class ViewHolder {
		ImageView imageView; // 图片封面
		ImageView iv_selected; // 已选择图标标示
		TextView tv; // 图片名字
		TextView tv_file_num;//图片数量
	}

	/**
	 * Like ViewHolder but for a downloading item, plus the album id used to match progress
	 * messages to this view.
	 */
	public class DownloadViewHolder {
		int albumId;
		ImageView imageView; // 图片封面
		ImageView iv_selected; // 已选择图标标示
		TextView tv_progress; // 下载进度
		ProgressBar progressBar;
	}

	/**
	 * Serves prebuilt views from the given list; getView ignores convertView, and getItem and
	 * getItemId both return the position.
	 */
	public class AlbumsAdapter extends BaseAdapter {
		ArrayList<View> gridView;

		public AlbumsAdapter(Context context, ArrayList<View> gridView) {
			this.gridView = gridView;
		}

		@Override
		public int getCount() {
			return gridView.size();
		}

		@Override
		public Object getItem(int position) {

			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			return gridView.get(position);
		}

	}

	/**
	 * Fixed two-page adapter whose key object for each page is the page view itself, so
	 * isViewFromObject compares by identity.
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
			container.removeView(pagerItems.get(position));
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pagerItems.get(position));
			return pagerItems.get(position);
		}
	}

	/**
	 * Called when the grid's header image, registered through addHeadView, is tapped; opens
	 * DrugImageListActivity.
	 */
	@Override
	public void onHeadViewClick(View view) {
		//添加图像识别界面
		Intent intent = new Intent(activity,DrugImageListActivity.class);
		startActivity(intent);
	}
}
