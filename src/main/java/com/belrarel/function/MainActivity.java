/*
 * Hosts a four-tab home screen whose content area swaps fragments, and routes QR scan results to a
 * download screen or an album page. onCreate builds shared image-loading options and wires the tab
 * bar. It then either restores the saved tab after clearing stale fragments or opens the discover
 * tab. Every tab switch goes through changeUI, which restyles the icons and labels and calls
 * updateContent to show or add the fragment. A QRCODE_MSG on mHandler starts a scan whose result
 * returns through onActivityResult, which acts on the suffix of the scanned text.
 */
package com.belrarel.function;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvanix.aralbum.R;
import com.belrarel.cloudreg.VideoPlayback.app.SaoDong;
import com.belrarel.common.BaseFragmentActivity;
import com.belrarel.function.action.ActionIndex;
import com.belrarel.function.discover.DiscoverIndex;
import com.belrarel.function.history.HistoryIndex;
import com.belrarel.function.personal.PersonalIndex;
import com.belrarel.ui.AlbumDetailActivity;
import com.belrarel.util.Util;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.googlecode.librsakey.RsaSig;
import com.googlecode.tortazo.DownloadActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.umeng.update.UpdateStatus;

public class MainActivity extends BaseFragmentActivity implements View.OnClickListener{
	/**
	 * Tab bar containers; initView makes this activity their click listener, so a tap reaches
	 * onClick with the container's id.
	 */
	private LinearLayout discoverindex, actionindex, personalindex, historyindex;
	private TextView text_discoverindex, text_actionindex, text_personalindex, text_historyindex;
	private ImageView img_discoverindex, img_actionindex, img_personalindex, img_historyindex;
	
	/**
	 * Bundle keys shared by onSaveInstanceState and onCreate; if they differ, getInt gives 0 on
	 * restore, changeUI matches no tab and no content is shown.
	 */
	private String SAVE_TAG = "save_tag";
	private String SAVE_ID = "save_id";
	/**
	 * Tag of the fragment now shown, which updateContent hides before showing the next one; null
	 * until the first switch.
	 */
	private String currentContentFragmentTag = null;
	/**
	 * Id of the selected tab container, set by updateContent only after its commit succeeds.
	 */
	private int currentId;
	
	private TextView newMessageNum;
	private Resources resources;
	private int unReadTotal;

	// 主要Fragment
	private ActionIndex actionIndex;
	private DiscoverIndex discoverIndex;
	private HistoryIndex historyIndex;
	private PersonalIndex personalIndex;
	private boolean isLoad;
	/**
	 * Static handle to the live instance, set in onCreate; mHandler and the scan-result toasts use
	 * it as their context.
	 */
	public static MainActivity guideActivity;
	/**
	 * Tab id read back from saved state; stays -1 on a fresh start.
	 */
	private int DestoryId = -1;
	/**
	 * Static so other screens can reuse them; both are null until the first onCreate and are
	 * rebuilt on each one.
	 */
	public static DisplayImageOptions options;
	public static DisplayImageOptions optionsRound;
	public static final int QRCODE_MSG=2;//二维码识别
	private static final int RECEIVE_MSG=1;//未读消息
	/**
	 * Created while the activity is constructed, so it runs on the main thread and may touch
	 * views. RECEIVE_MSG expects an Integer in obj; QRCODE_MSG starts a QR-only scan whose result
	 * arrives in onActivityResult under IntentIntegrator.REQUEST_CODE.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RECEIVE_MSG:
				int receiveNum = (Integer) msg.obj;
				updateTotalUI(receiveNum);
				break;
			case QRCODE_MSG:
				// 打开二维码扫描界面
				IntentIntegrator.initiateScan(guideActivity, "QR_CODE");
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 注意该方法要再setContentView方法之前实现
		requestWindowFeature (Window.FEATURE_NO_TITLE );  
		setContentView(R.layout.activity_home);
		// One placeholder drawable covers loading, failure and empty URIs; RGB_565 stores 2 bytes
		// per pixel instead of 4 and has no alpha.
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.showImageOnLoading(R.drawable.img_title_saodong)
		.showImageOnFail(R.drawable.img_title_saodong)
		.showImageForEmptyUri(R.drawable.img_title_saodong)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		// Same caching and config but no placeholder; RoundedBitmapDisplayer(360) rounds the
		// corners with a radius of 360.
		optionsRound = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(360))
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		// Must run before changeUI below, which sets images and colors on the views looked up
		// here.
		initView();
		guideActivity = this;
		// On restart the fragment manager re-adds the old tab fragments. They are all removed
		// here, and the saved tab is built anew.
		if (savedInstanceState != null) {
			DestoryId = savedInstanceState.getInt(SAVE_ID);
			currentContentFragmentTag = savedInstanceState.getString(SAVE_TAG);
			removeAllFragment();
			// The old fragments are gone once the removal has run; then the saved tab is shown
			// again.
			getSupportFragmentManager().executePendingTransactions();
			changeUI(DestoryId);
		} else {
			// A fresh start opens the discover tab.
			currentId = R.id.discoverindex;
			changeUI(currentId);
		}
		
		// The directories are made on the main thread before the background album check begins.
		Util.mkdirs();
		new AsyncTask<Void, Void, Void>(){
			@Override
			protected Void doInBackground(Void... params) {
				Util.checkAlbums();
				return null;
			}
		}.execute();
		
		
	}
	
	/**
	 * Sends error reports and asks for an update check on any network, not only Wi-Fi.
	 */
	void initUmeng() {
		try {
			MobclickAgent.onError(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		/**umeng*/
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateListener(null);
		UmengUpdateAgent.setUpdateAutoPopup(false);
		// Auto popup is off and the listener is replaced, so the update dialog is shown only from
		// here, and only for UpdateStatus.YES.
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				switch (updateStatus) {
				case UpdateStatus.YES:
					UmengUpdateAgent.showUpdateDialog(app, updateInfo);
					break;
				}
			}
		});
		UmengUpdateAgent.update(this);
	}
	/**
	 * Caches resources for changeUI and makes this activity the click listener of the four tab
	 * containers.
	 */
	private void initView() {
		resources = getResources();
		actionindex = (LinearLayout) findViewById(R.id.actionindex);
		discoverindex = (LinearLayout) findViewById(R.id.discoverindex);
		historyindex = (LinearLayout) findViewById(R.id.historyindex);
		personalindex = (LinearLayout) findViewById(R.id.personalindex);
		actionindex.setOnClickListener(this);
		discoverindex.setOnClickListener(this);
		historyindex.setOnClickListener(this);
		personalindex.setOnClickListener(this);
		
		img_actionindex = (ImageView) findViewById(R.id.img_actionindex);
		img_discoverindex = (ImageView) findViewById(R.id.img_discoverindex);
		img_historyindex = (ImageView) findViewById(R.id.img_historyindex);
		img_personalindex = (ImageView) findViewById(R.id.img_personalindex);
		
		text_actionindex = (TextView) findViewById(R.id.text_actionindex);
		text_discoverindex = (TextView) findViewById(R.id.text_discoverindex);
		text_historyindex = (TextView) findViewById(R.id.text_historyindex);
		text_personalindex = (TextView) findViewById(R.id.text_personalindex);
	}

	/**
	 *更新Fragment
	 * @param id Fragment's ID
	 */
	public void updateContent(int id) {
		// Hides the current fragment, then shows the requested one if it is already added, or adds
		// it into R.id.fragment under its class simple name. That tag is how later calls and
		// removeAllFragment find it again. The state fields change only after the commit, so an
		// exception leaves the previous tab recorded.
		try {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction tr = fm.beginTransaction();

			if (currentContentFragmentTag != null) {
				Fragment currentFragment = fm.findFragmentByTag(currentContentFragmentTag);
				if (currentFragment != null) {
					tr.hide(currentFragment);
				}
			}

			String tag = null;
			Fragment fragment = null;
			// Each case reuses the fragment found by tag or makes a new one and stores it in the
			// matching field. Ids outside the four tabs fall back to ActionIndex, but changeUI
			// passes only the four tab ids.
			switch (id) {
			case R.id.discoverindex:
				tag = DiscoverIndex.class.getSimpleName();
				fragment = fm.findFragmentByTag(tag);
				if (fragment == null) {
					fragment = new DiscoverIndex();
				}
				discoverIndex = (DiscoverIndex) fragment;
				break;
			case R.id.actionindex:
				tag = ActionIndex.class.getSimpleName();
				fragment = fm.findFragmentByTag(tag);
				if (fragment == null) {
					fragment = new ActionIndex();
				}
				actionIndex = (ActionIndex) fragment;
				break;
			case R.id.historyindex:
				tag = HistoryIndex.class.getSimpleName();
				fragment = fm.findFragmentByTag(tag);
				if (fragment == null) {
					fragment = new HistoryIndex();
				}
				historyIndex = (HistoryIndex) fragment;
				break;
			case R.id.personalindex:
				tag = PersonalIndex.class.getSimpleName();
				fragment = fm.findFragmentByTag(tag);
				// A PersonalIndex shown again is told to refresh through its handler; a newly made
				// one gets no message.
				if (fragment != null) {
					personalIndex = (PersonalIndex) fragment;
					personalIndex.handler.sendEmptyMessage(PersonalIndex.HANDLER_UPDATE_UI);
				} else {
					fragment = new PersonalIndex();
				}
				personalIndex = (PersonalIndex) fragment;
				break;
			default:
				tag = ActionIndex.class.getSimpleName();
				fragment = fm.findFragmentByTag(tag);
				if (fragment == null) {
					fragment = new ActionIndex();
				}
				actionIndex = (ActionIndex) fragment;
				break;
			}

			// A hidden fragment only needs show; adding one already in the manager makes it throw
			// "Fragment already added".
			if (fragment != null && fragment.isAdded()) {
				tr.show(fragment);
			} else {
				tr.add(R.id.fragment, fragment, tag);
			}

			// Commits even after state was saved, at the cost of losing this change if the
			// activity is then recreated.
			tr.commitAllowingStateLoss();
			currentContentFragmentTag = tag;
			currentId = id;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置总的聊天消息数
	 */
	private void updateTotalUI(int total) {
		// A count of 0 or less hides the badge rather than showing zero.
		if (total > 0) {
			newMessageNum.setVisibility(View.VISIBLE);
			newMessageNum.setText(total + "");
			newMessageNum.invalidate();
		} else {
			newMessageNum.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Queues hide and remove for each tab fragment still attached, found by the same tags
	 * updateContent uses; onCreate then runs the queue at once with executePendingTransactions, so
	 * the restored tag finds nothing to hide.
	 */
	private void removeAllFragment() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction tr = fm.beginTransaction();
		Fragment actionFragment = fm.findFragmentByTag(ActionIndex.class.getSimpleName());
		if (actionFragment != null && actionFragment.isAdded()) {
			tr.hide(actionFragment);
			tr.remove(actionFragment);
		}
		
		Fragment discoverFragment = fm.findFragmentByTag(DiscoverIndex.class.getSimpleName());
		if (discoverFragment != null && discoverFragment.isAdded()) {
			tr.hide(discoverFragment);
			tr.remove(discoverFragment);
		}
		
		Fragment historyFragment = fm.findFragmentByTag(HistoryIndex.class.getSimpleName());
		if (historyFragment != null && historyFragment.isAdded()) {
			tr.hide(historyFragment);
			tr.remove(historyFragment);
		}
		
		Fragment personal = fm.findFragmentByTag(PersonalIndex.class.getSimpleName());
		if (personal != null && personal.isAdded()) {
			tr.hide(personal);
			tr.remove(personal);
		}
		tr.commitAllowingStateLoss();
	}

	/**
	 * Stores the tab id and fragment tag that onCreate reads back to rebuild the same tab.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt(SAVE_ID, currentId);
		outState.putString(SAVE_TAG, currentContentFragmentTag);
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Sets the chosen tab's icon to its _on drawable and its label to action_on, and the other
	 * three to _down, then swaps the content. An id matching no tab changes nothing, not even the
	 * content.
	 */
	private void changeUI(int checkid){
		switch (checkid) {
		case R.id.discoverindex:
			img_actionindex.setImageDrawable(resources.getDrawable(R.drawable.img_action_down));
			img_discoverindex.setImageDrawable(resources.getDrawable(R.drawable.img_discover_on));
			img_historyindex.setImageDrawable(resources.getDrawable(R.drawable.img_history_down));
			img_personalindex.setImageDrawable(resources.getDrawable(R.drawable.img_personal_down));
			text_actionindex.setTextColor(resources.getColor(R.color.action_down));
			text_discoverindex.setTextColor(resources.getColor(R.color.action_on));
			text_historyindex.setTextColor(resources.getColor(R.color.action_down));
			text_personalindex.setTextColor(resources.getColor(R.color.action_down));
			updateContent(checkid);
			
			break;
		case R.id.actionindex:
			img_actionindex.setImageDrawable(resources.getDrawable(R.drawable.img_action_on));
			img_discoverindex.setImageDrawable(resources.getDrawable(R.drawable.img_discover_down));
			img_historyindex.setImageDrawable(resources.getDrawable(R.drawable.img_history_down));
			img_personalindex.setImageDrawable(resources.getDrawable(R.drawable.img_personal_down));
			text_actionindex.setTextColor(resources.getColor(R.color.action_on));
			text_discoverindex.setTextColor(resources.getColor(R.color.action_down));
			text_historyindex.setTextColor(resources.getColor(R.color.action_down));
			text_personalindex.setTextColor(resources.getColor(R.color.action_down));
			updateContent(checkid);
			
			break;
		case R.id.historyindex:
			img_actionindex.setImageDrawable(resources.getDrawable(R.drawable.img_action_down));
			img_discoverindex.setImageDrawable(resources.getDrawable(R.drawable.img_discover_down));
			img_historyindex.setImageDrawable(resources.getDrawable(R.drawable.img_history_on));
			img_personalindex.setImageDrawable(resources.getDrawable(R.drawable.img_personal_down));
			text_actionindex.setTextColor(resources.getColor(R.color.action_down));
			text_discoverindex.setTextColor(resources.getColor(R.color.action_down));
			text_historyindex.setTextColor(resources.getColor(R.color.action_on));
			text_personalindex.setTextColor(resources.getColor(R.color.action_down));
			updateContent(checkid);
			
			break;
		case R.id.personalindex:
			img_actionindex.setImageDrawable(resources.getDrawable(R.drawable.img_action_down));
			img_discoverindex.setImageDrawable(resources.getDrawable(R.drawable.img_discover_down));
			img_historyindex.setImageDrawable(resources.getDrawable(R.drawable.img_history_down));
			img_personalindex.setImageDrawable(resources.getDrawable(R.drawable.img_personal_on));
			text_actionindex.setTextColor(resources.getColor(R.color.action_down));
			text_discoverindex.setTextColor(resources.getColor(R.color.action_down));
			text_historyindex.setTextColor(resources.getColor(R.color.action_down));
			text_personalindex.setTextColor(resources.getColor(R.color.action_on));
			updateContent(checkid);
			
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	
	
	/**
	 * Time of the last back press that showed the exit hint; it starts at 0, so the first press
	 * always shows the hint.
	 */
	private long exitTime = 0;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Two back presses within 2000 ms exit. Example: a press at t=10000 shows the hint and
		// stores 10000; a press at t=11500 gives 1500, not over 2000, so onBackPressed runs; a
		// press at t=12500 would give 2500 and show the hint again. The key is consumed either
		// way.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {

			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				onBackPressed();

			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	void startSaoDong(){
		
		Intent intent = new Intent(this, SaoDong.class);
		startActivity(intent);
	}
	
	
	@Override
	public void onClick(View v) {
		// A click on img_saodong opens SaoDong without changing tab; every other id goes to
		// changeUI, which ignores ids that are not tabs.
		int id = v.getId();
		if(id==R.id.img_saodong){
			startSaoDong();
			
			
			return;
		}
		changeUI(id);
	}
	
	
	/**
	 * Starts DownloadActivity only when Util.checkNet reports a network, passing the ARalbum
	 * folder under external storage, the URL and msg; the scan path passes null for msg.
	 */
	private void startDownload(String ARAlbumResURL,String msg) {
		
    		if(Util.checkNet(guideActivity)){
	    		Intent i = new Intent(this, DownloadActivity.class);
	    		i.putExtra("AppPathName", Environment.getExternalStorageDirectory() + "/ARalbum");
	    		i.putExtra("ResURL", ARAlbumResURL);
	    		i.putExtra("MSG", msg);
	    		startActivity(i);
    		}else{
    			Util.toastInfo(guideActivity, "网络不可用！");
    		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 通过判断返回的值，我们可以进行相应的操作及跳转
		switch (requestCode) {
			case IntentIntegrator.REQUEST_CODE:
				IntentResult result = IntentIntegrator.parseActivityResult(
						requestCode, resultCode, data);
				if (result != null) {
					String resultZxing = "";
					try {
						// If getContents throws, resultZxing stays empty and the empty check below
						// skips all handling.
						resultZxing = result.getContents();
					} catch (Exception e) {
						e.printStackTrace();
					}

					Log.e("onActivityResult", "扫描返回结果：" + resultZxing);

					if (!TextUtils.isEmpty(resultZxing)) {
						// 跳转到对应的页面
						if (resultZxing.endsWith(".zip")) {
					    	// The preferences key is RsaSig.getStringHash of the scanned text, and
					    	// a missing key gives an empty string. When RsaSig.checkSig accepts
					    	// the stored value, an "already downloaded" toast shows and no
					    	// download starts.
					    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
				    		String albumPath=settings.getString(RsaSig.getStringHash(resultZxing.toString()), "");
				    		if(RsaSig.checkSig(albumPath)){
			    				Util.toastInfo(guideActivity, "已下载！");
			    				return;
				    		}
							startDownload(resultZxing, null);
						} else if (resultZxing.endsWith(".zdp")) {
							// 取出"?"后第4个字符到".zdp"之间的影集ID
							int first_index = resultZxing.lastIndexOf("?");
							first_index+=4;
							int last_index = resultZxing.length() - 4;
							if (first_index < last_index
									&& last_index < resultZxing.length()) {
								String albumId = resultZxing.substring(first_index, last_index);
								// A non-numeric id gives the format-error toast and returns before
								// any activity starts.
								int albumIdValue;
								try {
									albumIdValue = Integer.valueOf(albumId).intValue();
								} catch (NumberFormatException e) {
									Util.toastInfo(guideActivity, "格式错误！");
									return;
								}
								Intent intent = new Intent(guideActivity, AlbumDetailActivity.class);
								intent.putExtra("album_id", albumIdValue);
								startActivity(intent);
							} else {
								Util.toastInfo(guideActivity, "格式错误！");
							}
						} else {
							Util.toastInfo(guideActivity, "没有发现影集！");
						}
					}
				}
			break;
		case RESULT_OK:
			
			break;
		default:
			break;
		}
	}
}
