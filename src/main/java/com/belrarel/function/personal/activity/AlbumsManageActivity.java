/*
 * Manages offline albums in two grids: one for albums already on disk and one for downloads in
 * progress. onCreate loads localAlbumList through Util, creates both grids and their adapters, and
 * registers with the DownloadTask singleton; onResume then rebuilds the downloaded grid. Download
 * callbacks rebuild the downloading grid from downloadingVO, or post progress and cancel events to
 * handler, which updates or removes items and resizes the container. Item views are inflated ahead
 * of time into lists that the adapters return as they are, so after any data change the list must
 * be rebuilt and its adapter notified.
 */
package com.belrarel.function.personal.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvanix.aralbum.R;
import com.belrarel.api.MainAPI;
import com.belrarel.cloudreg.VideoPlayback.app.VideoPlaybackCloud;
import com.belrarel.common.BaseActivity;
import com.belrarel.entity.AlbumVO;
import com.belrarel.entity.DownloadVO;
import com.belrarel.function.MainActivity;
import com.belrarel.ui.AlbumDetailActivity;
import com.belrarel.ui.drug.DrugImageListActivity;
import com.belrarel.util.Util;
import com.googlecode.tortazo.DownloadTask;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class AlbumsManageActivity extends BaseActivity implements View.OnClickListener, DownloadTask.DownloadListener,PullToRefreshGridView.HeadViewListener {
	/**
	 * Same object as this, set in onCreate before initPager2; used as the Context for the adapters
	 * and the cancel dialog.
	 */
	public BaseActivity activity = null;
	private GridView gv_albums2,gv_downloading;
	private RelativeLayout rl_albums2,rl_downloading;
	private MainAPI api = null;
	/**
	 * Prebuilt item views: index i of lists2 matches index i of localAlbumList, and index i of
	 * downloadingViews matches the entry it was built from in downloadingVO.
	 */
	ArrayList<View> lists2,downloadingViews;
    LayoutInflater inflater;
    private ImageView iv_exit;
    /**
     * Download entries shown in the downloading grid; onTaskAdded and onTaskList change it inside
     * mLock.
     */
    public ArrayList<DownloadVO> downloadingVO = new ArrayList<DownloadVO>();
    private AlbumsAdapter adapter2,adapterDownloading;
    private DisplayImageOptions options;
    /**
     * Static, and reloaded from Util.getAlbumJsonArray on create, after a child activity returns,
     * after a delete, before starting playback and when a download reaches 100.
     */
    public static ArrayList<AlbumVO> localAlbumList = null;
    public final static int ALBUMS_DETAIL_REQUEST_CODE = 1;
	
    private Object mLock = new Object();
    
    /**
     * Slot indexes in the int[2] payload carried by handler messages.
     */
    private final int OBJ_ALBUM_ID = 0;
    private final int OBJ_PROGRESS = 1;
    
    /**
     * msg.what codes that handler switches on.
     */
    private final int MSG_PROGRESS_REFRESH = 1;
    private final int MSG_PROGRESS_CANCELED = 2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album);
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		getLayoutInflater();
	    inflater = LayoutInflater.from(this);
	    // Loaded before the grids are built, because onResume builds the downloaded grid from this
	    // list.
	    localAlbumList = Util.getAlbumJsonArray();
        activity = this;
        setscrollsize();
        initView();
		// Must run before onResume, which uses lists2 and adapter2 created here.
		initPager2();
		// From here on, DownloadTask callbacks reach this activity.
		DownloadTask.getInstance().addListener(this);
	}

	@Override
	public void onDestroy() {
		DownloadTask.getInstance().addListener(null);
		super.onDestroy();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		getGridView2(localAlbumList);
		adapter2.notifyDataSetChanged();
	}
	
	@Override
	public void initView() {
		super.initView();
		this.setTitle("离线扫动包");
		setLeftBg(R.drawable.top_left_relat_back);
		setLeftText("返回");
		displayLeftText();
		top_left_relat.setOnClickListener(this);
		setRightImg(R.drawable.img_qrcode);
		displayRightImg();
		top_right_relat.setOnClickListener(this);
	}
	
	/**
	* 刷新已下载影集的加载标识
	* @param showSelected 是否显示未加载影集的标识
	*/
	void refreshPager2Grids(boolean showSelected) {
		
		// Reads lists2 at each index of localAlbumList, so lists2 must have been built by
		// getGridView2 from the current list. A loaded album always shows the identification icon;
		// an unloaded one gets the unrecognized icon, visible only when showSelected is true.
		if (localAlbumList!=null) {
			
			for(int i=0; i<localAlbumList.size();i++){
				View v = lists2.get(i);
				ViewHolder holder=(ViewHolder)v.getTag();
				if (localAlbumList!=null) {
					boolean isLoaded = localAlbumList.get(i).isLoaded();
					if (isLoaded) {
						holder.iv_selected.setImageDrawable(getResources().getDrawable(R.drawable.identification_icon));
						holder.iv_selected.setVisibility(View.VISIBLE);
					} 
					else {
						holder.iv_selected.setImageDrawable(getResources().getDrawable(R.drawable.unrecognized_icon));
						if(showSelected){
							holder.iv_selected.setVisibility(View.VISIBLE);
						}
						else{
							holder.iv_selected.setVisibility(View.GONE);
						}
					}
				}
				
			}
		}

	}
	
	public void initPager2() {
		initDownloadingGrid();
		initDownloadedGrid();
	}
	public void initDownloadingGrid(){
		rl_downloading = (RelativeLayout)findViewById(R.id.rl_downloading);
		gv_downloading = (GridView) findViewById(R.id.gv_albums_downloading);
		// A transparent selector, so tapped cards show no highlight.
		gv_downloading.setSelector(new ColorDrawable(0));
		downloadingViews = new ArrayList<View>();
		adapterDownloading = new AlbumsAdapter(activity, downloadingViews);
		gv_downloading.setAdapter(adapterDownloading);
		gv_downloading.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The tag is the holder set in getGridDownloading, which carries the album id
				// needed to cancel.
				final DownloadViewHolder holder=(DownloadViewHolder)view.getTag();
				new AlertDialog.Builder(activity)
				.setTitle("是否取消下载？").setIcon(0)
				.setNegativeButton("否",null)
				.setPositiveButton("是", new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int id) {
						DownloadTask.getInstance().removeTask(holder.albumId);
					}
				}).show();
			}
		});
	}

	public void initDownloadedGrid(){
		rl_albums2 = (RelativeLayout)findViewById(R.id.rl_albums2);
		gv_albums2 = (GridView) findViewById(R.id.gv_albums2);
		gv_albums2.setSelector(new ColorDrawable(0));
		lists2 = new ArrayList<View>();
		adapter2 = new AlbumsAdapter(activity, lists2);
		gv_albums2.setAdapter(adapter2);
		gv_albums2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
					// position indexes localAlbumList. It matches the tapped card only while the
					// grid was built from the current list.
					int album_id = localAlbumList.get(position).getAlbum_id();
					Intent intent = new Intent(AlbumsManageActivity.this, AlbumDetailActivity.class);
					intent.putExtra("album_id", album_id);
					intent.putExtra("album_url", localAlbumList.get(position).getLocalPath());
					startActivityForResult(intent,ALBUMS_DETAIL_REQUEST_CODE);
			}
		});
	}
	/**
	 * Discards and re-inflates every downloading view, so each restarts at 0% until the next
	 * progress message. The container height counts two cards per row: rows = ceil(n/2), height =
	 * (imageHeight + 28·density)·rows + (rows−1)·density + 45·density. For n = 3, image height 200
	 * and density 2 that is 2 rows: 256·2 + 2 + 90 = 604. For n = 0 it is 44·density.
	 */
	ArrayList<View> getGridDownloading(ArrayList<DownloadVO> gridVo){
		downloadingViews.clear();
		final int[] imageSize = getImageSize();
		for (int i = 0; i < gridVo.size(); i++) {
			DownloadViewHolder holder=new DownloadViewHolder();
			View view = getLayoutInflater().inflate(R.layout.album_grid_item_downloading, null, false);
			assert view != null;
			holder.albumId = gridVo.get(i).getAlbum_id();
			holder.imageView=(ImageView)view.findViewById(R.id.iv_file);
			holder.imageView.setLayoutParams(new RelativeLayout.LayoutParams(imageSize[0], imageSize[1]));
			holder.iv_selected=(ImageView)view.findViewById(R.id.iv_selected);
			holder.tv_progress = (TextView) view.findViewById(R.id.tv_progress);
			holder.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.progressBar.setMax(100);
			holder.tv_progress.setText("0"+"%");
			view.setTag(holder);
			ImageLoader.getInstance().displayImage(gridVo.get(i).getCover_url(), holder.imageView,
					options, null, null);

			downloadingViews.add(view);
		}
		
		float density = getDisplayDensity();
		int row_value = 0;
		if (gridVo.size() % 2 == 0) {
			row_value = gridVo.size()/2;
		} else {
			row_value = gridVo.size()/2 + 1;
		}
		int height = (int)((imageSize[1]+28*density)*row_value+(row_value-1)*density+45*density);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, height);
		rl_downloading.setLayoutParams(params);
		
		return downloadingViews;
	}
	/**
	* 
	* getGridView2(设置已下载影集缩略图)
	* @param gridVo
	* @return ArrayList<View>
	*/
	ArrayList<View> getGridView2(ArrayList<AlbumVO> gridVo) {
		lists2.clear();
		int album_total_pages=0;
		final int[] imageSize = getImageSize();
		for (int i = 0; i < gridVo.size(); i++) {
			ViewHolder holder=new ViewHolder();
			View view = getLayoutInflater().inflate(R.layout.album_grid_item2, null, false);
			assert view != null;
			
			holder.imageView=(ImageView)view.findViewById(R.id.iv_file);
			holder.imageView.setLayoutParams(new RelativeLayout.LayoutParams(imageSize[0], imageSize[1]));
			holder.iv_selected=(ImageView)view.findViewById(R.id.iv_selected);
			holder.tv=(TextView)view.findViewById(R.id.tv_file_name);
			holder.tv.setText(gridVo.get(i).getName());
			holder.tv_file_num=(TextView)view.findViewById(R.id.tv_file_num);
			holder.tv_file_num.setText(gridVo.get(i).getSize()+"p");
			view.setTag(holder);
			String url = Util.getSplashPath(gridVo.get(i).getLocalPath());
			ImageLoader.getInstance().displayImage("file://"+url, holder.imageView,
					options, null, null);
			// Hidden by default; only refreshPager2Grids can make it visible.
			holder.iv_selected.setVisibility(View.GONE);
			if (localAlbumList!=null) {
				int pages = gridVo.get(i).getSize();
				album_total_pages=album_total_pages+pages;
				if (album_total_pages<=99) {
					gridVo.get(i).setLoaded(true);
				}else {
					gridVo.get(i).setLoaded(false);
					
				}
			}
			lists2.add(view);
		}
		
		float density = getDisplayDensity();
		int row_value = 0;
		if (gridVo.size() % 2 == 0) {
			row_value = gridVo.size()/2;
		} else {
			row_value = gridVo.size()/2 + 1;
		}
		int height = (int)((imageSize[1]+28*density)*row_value+(row_value-1)*density+45*density)+50;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, height);
		rl_albums2.setLayoutParams(params);
		return lists2;
	}
	/**
	* 
	* updateLoadingOrder(对所有已加载的影集更新最后加载时间)
	*/
	void updateLoadingOrder(){
		if (localAlbumList!=null) {
			for(int i=0;i<localAlbumList.size();i++){
				if (localAlbumList.get(i).isLoaded()) {
					Util.modifyLastTime(localAlbumList.get(i).getLocalPath());
				}
			}
		}
	}
	/**
	* 
	* deleteAlbums(删除所有已加载影集的文件夹)
	* @return 是否删除了影集
	*/
	boolean deleteAlbums(){
		boolean hasDelete = false;
		if (localAlbumList!=null) {
			for(int i=0;i<localAlbumList.size();i++){
				if (localAlbumList.get(i).isLoaded()) {
					Util.delDir(localAlbumList.get(i).getLocalPath());
					hasDelete = true;
				}
			}
		}
		return hasDelete;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads regardless of request or result code; Android calls this before onResume, which
		// rebuilds the grid from the fresh list.
		localAlbumList = Util.getAlbumJsonArray();
	}
	
	public class ViewHolder{
		ImageView imageView;
		ImageView iv_selected; 
		TextView tv;
		TextView tv_file_num;
	}
	public class DownloadViewHolder{
		int albumId;
		ImageView imageView;
		ImageView iv_selected; 
		TextView tv_progress;
		ProgressBar progressBar;
	}
	
	/**
	 * Holds the caller's list by reference and hands back the stored view for each position,
	 * ignoring convertView, so rebuilding the list and notifying the adapter is enough to refresh
	 * the grid.
	 */
	public class AlbumsAdapter extends BaseAdapter {
		ArrayList<View> gridView;  
	  
		public AlbumsAdapter(Context c, ArrayList<View> m) {
	        gridView = m;
		}
	  
		public int getCount() {
			return gridView.size();
		}
	  
		public Object getItem(int position) {
			return position;
		}
	  
		public long getItemId(int position) {
			return position;
		}
	  
		public View getView(int position, View convertView, ViewGroup parent) {
			return gridView.get(position);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left_relat://退出图标
			finish();
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			break;
		case R.id.top_right_relat:
			// Sends the QR code message to MainActivity's handler through its static guideActivity
			// field; this screen stays open.
			MainActivity.guideActivity.mHandler.sendEmptyMessage(MainActivity.QRCODE_MSG);
			break;
		case R.id.rl_bottom_saodong:
			// Loaded albums are stamped first, then the list is reloaded before playback opens in
			// non-cloud mode.
			updateLoadingOrder();
			localAlbumList = Util.getAlbumJsonArray();
			Intent intent = new Intent(this, VideoPlaybackCloud.class);
			intent.putExtra("isCloudMode", false);
			startActivity(intent);
			break;
		case R.id.rl_bottom_delete:
			new AlertDialog.Builder(this)
			.setTitle("是否删除所有选中影集？").setIcon(0)
			.setNegativeButton("否",null)
			.setPositiveButton("是", new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int id) {
					// The list and grid are rebuilt only when at least one folder was removed.
					if (deleteAlbums()) {
						//重新加载已下载的影集列表
						localAlbumList = Util.getAlbumJsonArray();
						getGridView2(localAlbumList);
						adapter2.notifyDataSetChanged();
					}
				}
			}).show();
			
			break;
		default:
			break;
		}
	}
	@Override
	public void onTaskAdded(DownloadVO vo) {
		// An entry whose album id is already listed is not added again, but the grid is still
		// rebuilt and the container shown or hidden by count.
		if(vo != null){
			synchronized (mLock) {
				boolean needAdding = true;
				for (int i = 0; i < downloadingVO.size(); i++) {
					if(vo.getAlbum_id() == downloadingVO.get(i).getAlbum_id()){
						needAdding = false;
					}
				}
				if(needAdding){
					downloadingVO.add(vo);
				}
			}
			getGridDownloading(downloadingVO);
			if(downloadingViews.size()>0){
				rl_downloading.setVisibility(View.VISIBLE);
			}
			else{
				rl_downloading.setVisibility(View.GONE);
			}
			adapterDownloading.notifyDataSetChanged();
		}
	}

	@Override
	public void onTaskCompleted(DownloadVO vo) {
	}

	@Override
	public void onTaskCanceled(DownloadVO vo) {
		// Views are not touched here; album id and progress go to handler, which runs on the
		// activity's looper thread.
		Message msg = new Message();
		msg.what = MSG_PROGRESS_CANCELED;
	    int[] obj = new int[2];
	    obj[OBJ_ALBUM_ID] = vo.getAlbum_id();
	    obj[OBJ_PROGRESS] = vo.getProgress();
	    msg.obj = obj;
		handler.sendMessage(msg);
	}

	@Override
	public void onTaskRefresh(DownloadVO vo) {
		// A message is posted only when a card for that album exists, one per matching card.
		for(int i=0; i<downloadingViews.size();i++){
			View v = downloadingViews.get(i);
			DownloadViewHolder holder=(DownloadViewHolder)v.getTag();
			
			if(vo.getAlbum_id() == holder.albumId){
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

	@Override
	public void onTaskList(ArrayList<DownloadVO> downloadList, DownloadVO currentVO) {
		// Replaces the whole list: currentVO goes first, then the queued entries in their given
		// order.
		synchronized (mLock) {
			downloadingVO.clear();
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
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the activity, so
	 * handleMessage updates views on that thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
		    int[] obj = (int[]) msg.obj;
			switch(msg.what){
			case MSG_PROGRESS_REFRESH:
				for(int i=0; i<downloadingViews.size();i++){
					View v = downloadingViews.get(i);
					DownloadViewHolder holder=(DownloadViewHolder)v.getTag();
					
					if(obj[OBJ_ALBUM_ID] == holder.albumId){
						// Progress 100 counts as completion: the card and its entry are removed,
						// the container is resized with the same two-per-row formula, and the
						// downloaded grid is reloaded so the finished album appears there.
						if(obj[OBJ_PROGRESS] == 100){//download complete
							//remove from downloadingViews and downloadingVO
							downloadingViews.remove(v);
							for (int j = 0; j < downloadingVO.size(); j++) {
								if (downloadingVO.get(j).getAlbum_id() == obj[OBJ_ALBUM_ID]) {
									downloadingVO.remove(j);
								}
							}
							
							if(downloadingViews.size()>0)
								rl_downloading.setVisibility(View.VISIBLE);
							else
								rl_downloading.setVisibility(View.GONE);
							
							int[] imageSize = getImageSize();
							float density = getDisplayDensity();
							int row_value = 0;
							if (downloadingViews.size() % 2 == 0) {
								row_value = downloadingViews.size()/2;
							} else {
								row_value = downloadingViews.size()/2 + 1;
							}
							int height = (int)((imageSize[1]+28*density)*row_value+(row_value-1)*density+45*density);
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, height);
							rl_downloading.setLayoutParams(params);
							
							adapterDownloading.notifyDataSetChanged();
							
							localAlbumList = Util.getAlbumJsonArray();
							getGridView2(localAlbumList);
							adapter2.notifyDataSetChanged();
						}
						else{
							// Below 100, only the matching card's text and bar change, with no
							// rebuild.
							holder.tv_progress.setText(obj[OBJ_PROGRESS]+"%");
							holder.tv_progress.invalidate();
							holder.progressBar.setProgress(obj[OBJ_PROGRESS]);
						}
					}
				}
				break;
				
			case MSG_PROGRESS_CANCELED:
				for(int i=0; i<downloadingViews.size();i++){
					View v = downloadingViews.get(i);
					DownloadViewHolder holder=(DownloadViewHolder)v.getTag();
					
					// A cancelled card and its entry are removed; the height is recomputed only
					// while cards remain, otherwise the container is hidden.
					if(obj[OBJ_ALBUM_ID] == holder.albumId){
						//remove from downloadingViews and downloadingVO
						downloadingViews.remove(v);
						for (int j = 0; j < downloadingVO.size(); j++) {
							if (downloadingVO.get(j).getAlbum_id() == obj[OBJ_ALBUM_ID]) {
								downloadingVO.remove(j);
							}
						}
						
						if(downloadingViews.size()>0){
							rl_downloading.setVisibility(View.VISIBLE);
							int[] imageSize = getImageSize();
							float density = getDisplayDensity();
							int row_value = 0;
							if (downloadingViews.size() % 2 == 0) {
								row_value = downloadingViews.size()/2;
							} else {
								row_value = downloadingViews.size()/2 + 1;
							}
							int height = (int)((imageSize[1]+28*density)*row_value+(row_value-1)*density+45*density);
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, height);
							rl_downloading.setLayoutParams(params);
						}
						else{
							rl_downloading.setVisibility(View.GONE);
						}
						
						adapterDownloading.notifyDataSetChanged();
					}
				}
				break;
			}
			
		}
	};
	@Override
	public void onHeadViewClick(View view) {
		Intent intent = new Intent(activity,
				DrugImageListActivity.class);
		startActivity(intent);
		
	}
}
