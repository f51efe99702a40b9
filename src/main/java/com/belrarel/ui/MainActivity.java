/*
 * Runs the home screen. It wires four buttons to settings, the QR scanner, album management and
 * the cloud recognition view. On creation it prepares folders, the MainAPI instance, analytics, an
 * update check with manual popup and a background album check. Scan results return through
 * onActivityResult, which sends a .zip link to download or open, a .zdp link to the album detail
 * screen, and any other text to an invalid-resource prompt. Downloads go through startDownload,
 * which first calls isOnline. One reusable mAlertDialog, built in initView, is shared by dialog(),
 * both isOnline variants and onBackPressed; dialog() stamps DialDelay, which isOnline(int) uses to
 * throttle repeats.
 */
package com.belrarel.ui;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.zalvanix.aralbum.R;
import com.belrarel.api.MainAPI;
import com.belrarel.cloudreg.VideoPlayback.app.VideoPlaybackCloud;
import com.belrarel.common.BaseActivity;
import com.belrarel.function.personal.activity.SettingsActivity;
import com.belrarel.util.Util;
import com.belrarel.util.WriteToSD;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.googlecode.librsakey.RsaSig;
import com.googlecode.tortazo.DownloadActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.umeng.update.UpdateStatus;

/**
 * 主界面
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
	ImageButton ib_qrcode;
	ImageButton ib_user;
	ImageButton ib_album;
	Button btn_scanner;
	ImageView iv_home_bg;

	/**
	 * Set to this activity in onCreate; inner callbacks use it where an outer Context is needed,
	 * and it is passed to WriteToSD.
	 */
	Activity mActivity;
	/**
	 * 存放数据信息的类
	 */
	MainAPI api = null;

	/**
	 * Appended to the external storage root to form the folder path that DownloadActivity
	 * receives.
	 */
	public final static String APP_DIR = "/ARalbum";
	/**
	 * onActivityResult only handles the scanner's request code, so results returned under this
	 * code are ignored there.
	 */
	public final static int SETTINGS_REQUEST_CODE = 1;
	public DisplayImageOptions options;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mActivity = this;
		Util.mkdirs();

		// initView builds mAlertDialog; dialog() does nothing until then because it checks for
		// null.
		initView();
		initData();
		try {
			MobclickAgent.onError(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateListener(null);
		// 不自动弹出更新提示框
		UmengUpdateAgent.setUpdateAutoPopup(false);
		// Auto popup is off, so this listener is the only place the update dialog appears, and
		// only for status YES.
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				switch (updateStatus) {
				case UpdateStatus.YES:
					UmengUpdateAgent.showUpdateDialog(context, updateInfo);
					break;
				default:
					break;
				}
			}
		});

		// The check starts only after the listener above is registered, so its result reaches that
		// listener.
		UmengUpdateAgent.update(this);
		// 后台检查相册
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// Runs on a worker thread so the album check does not block the UI; the task
				// returns nothing and has no onPostExecute.
				Util.checkAlbums();
				return null;
			}
		}.execute();
	}

	/** 初始化activity的数据 */
	void initData() {
		// Keeps an existing MainAPI if initData runs again, and creates one only the first time.
		if (api == null) {
			api = new MainAPI();
		}
	}

	@Override
	public void initView() {
		ib_qrcode = (ImageButton) findViewById(R.id.ib_qrcode);
		ib_user = (ImageButton) findViewById(R.id.ib_user);
		ib_album = (ImageButton) findViewById(R.id.ib_album);
		btn_scanner = (Button) findViewById(R.id.ib_scanner);
		iv_home_bg = (ImageView) findViewById(R.id.iv_home_bg);
		options = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.ARGB_8888).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(100)).build();
		ImageLoader.getInstance().displayImage("drawable://"+R.drawable.bg_home, iv_home_bg,options,null);

		ib_qrcode.setOnClickListener(this);
		ib_user.setOnClickListener(this);
		btn_scanner.setOnClickListener(this);
		ib_album.setOnClickListener(this);
		// 设置提示对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.hint);
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		// This single dialog is reused: dialog() only swaps its message and shows it, and
		// onBackPressed closes it before leaving the screen.
		mAlertDialog = builder.create();
		mAlertDialog
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {

					}
				});
	}

	@Override
	protected void onResume() {
		// When the stored first_start value is not the marker string, WriteToSD runs and the
		// marker is saved, so later resumes skip the write.
		if (!getDefaultPreference("first_start").equals("first_start")) {
			new WriteToSD(mActivity).write();
			putDefaultPreference("first_start", "first_start");
		}
		super.onResume();
		// Paired with MobclickAgent.onPause in onPause so analytics sees each visible session.
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 存储选中的相册路径，并重启进入增强现实界面
	 * 
	 * @param savePath
	 */
	private void saveSelectedAlbumAndExit(String savePath) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("album_path", savePath);
		// commit() writes synchronously, so the path is stored before System.exit below ends the
		// process.
		editor.commit();
		Log.e("存储选择的目录路径", savePath);
		Intent mStartActivity = new Intent(this, VideoPlaybackCloud.class);
		mStartActivity.putExtra("isCloudMode", false);
		// FLAG_CANCEL_CURRENT with this fixed id replaces any earlier pending restart, so only the
		// latest one fires.
		int mPendingIntentId = 123456;
		PendingIntent mPendingIntent = PendingIntent.getActivity(this,
				mPendingIntentId, mStartActivity,
				PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager mgr = (AlarmManager) this
				.getSystemService(Context.ALARM_SERVICE);
		// The alarm fires 100 ms from now, after the exit below, and relaunches VideoPlaybackCloud
		// in non-cloud mode in a fresh process.
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100,
				mPendingIntent);
		System.exit(0);

	}

	private void startDownload(String zipdpu, String puid) {
		// When offline, isOnline has already shown the network error dialog, and nothing starts.
		if (isOnline()) {
			Intent intent = new Intent(this, DownloadActivity.class);
			intent.putExtra("AppPathName", Environment
					.getExternalStorageDirectory() + APP_DIR);
			intent.putExtra("ResURL", zipdpu);
			// Both callers in this class pass null here.
			intent.putExtra("MSG", puid);
			startActivity(intent);
		}
	}

	/**
	 * 网络状态的获取方法
	 * 
	 * @return 网络状态true or false
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();

		// isConnectedOrConnecting also counts a network that is still connecting as online.
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		// Unlike isOnline(int), this shows the error on each failure unless the dialog is already
		// up.
		dialog(getString(R.string.network_error));
		return false;

	}

	/** 提示框 */
	private AlertDialog mAlertDialog;
	/** 上次显示提示框的时间 */
	public long DialDelay = 0;

	/** 对话框 */
	void dialog(String msg) {
		// Skips when the dialog is already showing, so a second call neither changes its text nor
		// moves DialDelay.
		if (mAlertDialog != null && !mAlertDialog.isShowing()) {
			mAlertDialog.setMessage(msg);
			mAlertDialog.show();
			DialDelay = System.currentTimeMillis();
		}
	}

	public boolean isOnline(int time) {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();

		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		} else {
			long delay = System.currentTimeMillis() - DialDelay;
			// Throttles the error. With time = 3000, a failure 2000 ms after the last dialog stays
			// silent, while one at 3500 ms shows it again; DialDelay 0 means the dialog was never
			// shown.
			if (DialDelay == 0 || delay > time) {
				dialog(getString(R.string.network_error));
			}
			return false;
		}
	}

	/**
	 * existingAlbum is the path already stored for this link; url is used only to download again.
	 */
	private void downloadOrOpen(final String url, final String existingAlbum) {
		new AlertDialog.Builder(this).setTitle(R.string.downloaded_before)
				.setMessage(R.string.downloaded_or_open)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setNeutralButton(R.string.download, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 只下载，不打开
						startDownload(url, null);
					}
				})
				.setPositiveButton(R.string.lib_open,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Opening saves the path and restarts the app into the AR view,
								// which ends this process.
								saveSelectedAlbumAndExit(existingAlbum);
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						}).show();
	}

	private void msgDownlaodResoure(final String msg) {
		new AlertDialog.Builder(this).setTitle(
				R.string.download_resource).setIcon(
				android.R.drawable.ic_dialog_info).setPositiveButton(
				R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Confirming downloads the scanned link, subject to the online check in
						// startDownload.
						startDownload(msg, null);
					}
				}).setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				}).show();
	}

	/**
	 * 提示资源无效，可重新扫描
	 * 
	 * @param msg
	 */
	private void msgNotValidResoure(final String msg) {
		new AlertDialog.Builder(this).setTitle(
				R.string.invalid_resource).setMessage(msg).setIcon(
				android.R.drawable.ic_dialog_info).setPositiveButton(
				R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// OK restarts the QR scan so the user can try another code.
						startZxing();
					}
				}).setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				}).show();
	}

	/**
	 * 开始二维码扫描
	 */
	private void startZxing() {
		IntentIntegrator.initiateScan(MainActivity.this, "QR_CODE");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// 二维码扫描的请求码
		if (requestCode == 49374) {
			// 49374 is the request code that IntentIntegrator starts its scan with.
			IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
			if (scanResult != null) {
				// Stays empty if getContents throws, and TextUtils.isEmpty below also catches a
				// null result, so either case ends the handling.
				String resultZxing = "";
				try {
					resultZxing = scanResult.getContents();
				} catch (Exception e) {
					e.printStackTrace();
				}
				Log.e("onActivityResult", "扫描返回结果：" + resultZxing);
				if (TextUtils.isEmpty(resultZxing))
					return;
				if (resultZxing.endsWith(".zip")) {
					SharedPreferences settings = PreferenceManager
							.getDefaultSharedPreferences(getBaseContext());
					// Earlier downloads are looked up by a hash of the scanned URL; a link with no
					// stored entry yields the empty string.
					String albumPath = settings.getString(RsaSig
									.getStringHash(resultZxing), "");
					// When RsaSig.checkSig accepts the stored path, the user can open it or
					// download again; otherwise only a download is offered.
					if (RsaSig.checkSig(albumPath)) {
						downloadOrOpen(resultZxing, albumPath);
					} else {
						msgDownlaodResoure(resultZxing);
					}
				} else if (resultZxing.endsWith(".zdp")) {
					int start = resultZxing.lastIndexOf("?") + 4;
					int end = resultZxing.length() - 4;
					// start < end rejects an empty id; end < length always holds, since end is
					// length minus 4.
					if ((start < end) && (end < resultZxing.length())) {
						String albumId = resultZxing.substring(start, end);
						try {
							Intent intentAlbum = new Intent(mActivity, AlbumDetailActivity.class);
							// A non-numeric id throws NumberFormatException and shows the
							// format-error toast instead of opening the album.
							intentAlbum.putExtra("album_id", Integer.valueOf(albumId).intValue());
							startActivity(intentAlbum);
						} catch (NumberFormatException e) {
							Util.toastInfo(mActivity, "格式错误！");
						}
					}else{
						Util.toastInfo(mActivity, "格式错误！");
					}
				} else {
					// Any text that ends in neither .zip nor .zdp is reported, with the option to
					// scan again.
					msgNotValidResoure(resultZxing);
				}
			}
		}
		
	}

	/**
	 * 监听系统的返回键，有提示框显示时先关闭提示框
	 */
	@Override
	public void onBackPressed() {
		if (mAlertDialog != null && mAlertDialog.isShowing()) {
			mAlertDialog.dismiss();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * 监听点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_user:// 设置
			Intent intent = new Intent(this, SettingsActivity.class);
			startActivityForResult(intent, SETTINGS_REQUEST_CODE);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.ib_qrcode:// 扫描二维码
			// Same call as startZxing; the result comes back through onActivityResult.
			IntentIntegrator.initiateScan(MainActivity.this, "QR_CODE");
			break;
		case R.id.ib_album:// 相册
			Intent albumsIntent = new Intent(this, AlbumsManageActivity.class);
			startActivity(albumsIntent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		// Opens the recognition view in cloud mode, while the restart in saveSelectedAlbumAndExit
		// uses non-cloud mode.
		case R.id.ib_scanner:
			Intent vuforiaIntent = new Intent(this, VideoPlaybackCloud.class);
			vuforiaIntent.putExtra("isCloudMode", true);
			startActivity(vuforiaIntent);
			break;
		default:
			break;
		}

	}
}
