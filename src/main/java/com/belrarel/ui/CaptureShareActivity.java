/*
 * Shows one captured picture from the app's picture directory in a pager. When the user taps
 * share, it uploads the picture with the typed message and the scene and picture ids, then opens
 * the common share screen with the URL the server returns. onCreate reads the extras, builds the
 * one-item captureList, then sets up the views, the pager and the API object in that order.
 * shareState controls the share button, after a login check: during an upload a tap only shows a
 * toast; after a finished upload it shares again without uploading; from idle or error it starts a
 * new upload.
 */
package com.belrarel.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.widget.EditText;

import com.zalvanix.aralbum.R;
import com.belrarel.api.BaseAPI;
import com.belrarel.api.MainAPI;
import com.belrarel.common.BaseFragmentActivity;
import com.belrarel.function.personal.activity.CommonShareActivity;
import com.belrarel.function.personal.activity.LoginActivity;
import com.belrarel.ui.view.HackyViewPager;
import com.belrarel.ui.view.ImageDetailFragment;
import com.belrarel.util.UploadUtil;
import com.belrarel.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CaptureShareActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	/**
	 * Local file paths shown in the pager; onCreate adds exactly one. The adapter keeps this same
	 * list object.
	 */
	private ArrayList<String> captureList = new ArrayList<String>();

	private HackyViewPager mPager;

	public static final String ALBUM_URL = "album_url";

	public static final String ALBUM_ID = "album_id";

	public static final String COVER_URL = "cover_url";

	public static final int ALBUMS_REQUEST_CODE = 2;

	public static final int NO_ALBUM_DETAIL = -1;

	public static DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
			.cacheOnDisc(false)
			.build();

	MainAPI api = null;

	private Activity mActivity;
	private Dialog mDialog = null;

	/**
	 * Stays empty until an upload response supplies "pic_url"; shareIntent passes it as targetUrl.
	 */
	private String pic_url = "";

	public String sceneid = null;

	public String picid = null;

	/**
	 * The numeric codes come from getShareState, but the code here compares the enum constants
	 * directly.
	 */
	public enum SHARE_STATE {

		UPLOADING(1), IDLE(0), UPLOAD_ERROR(3), COMPLETED(2), SHARE_OK(4);

		private int type;

		private SHARE_STATE(int shareType) {
			this.type = shareType;
		}

		public int getShareState() {
			return type;
		}

	}

	/**
	 * Volatile because doInBackground writes it on a worker thread while onClick reads it on the
	 * UI thread.
	 */
	public volatile SHARE_STATE shareState = SHARE_STATE.IDLE;

	public EditText et_message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.capture_share_acitivity);
		mActivity = this;

		String captureName = null;
		Intent intent = this.getIntent();
		// All three extras are required; CAPTURE_NAME is a file name relative to the picture
		// directory.
		if (intent.hasExtra("CAPTURE_NAME") && intent.hasExtra("sceneid")
				&& intent.hasExtra("picid")) {
			captureName = intent.getStringExtra("CAPTURE_NAME");
			sceneid = intent.getStringExtra("sceneid");
			picid = intent.getStringExtra("picid");
		} else {
			finish();
		}

		captureList.add(Util.getSaoDongPicDir() + "/" + captureName);

		initView();
		initViewPager();
		initData();
	}

	/**
	 * Gives one page per path in the list, each an ImageDetailFragment built from that path.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public ArrayList<String> captureList;

		public ImagePagerAdapter(FragmentManager fm,
				ArrayList<String> captureList) {
			super(fm);
			this.captureList = captureList;

		}

		@Override
		public int getCount() {
			return captureList.size();
		}

		@Override
		public Fragment getItem(int position) {
			String url = captureList.get(position);
			return ImageDetailFragment.newInstance(url);
		}

	}

	void initViewPager() {
		mPager = (HackyViewPager) findViewById(R.id.pager);

		ImagePagerAdapter mAdapter = new ImagePagerAdapter(
				getSupportFragmentManager(), captureList);
		mPager.setAdapter(mAdapter);
		// Formats the indicator as page 1 of the adapter's count; with the single capture both
		// arguments are 1.
		@SuppressWarnings("unused")
		String indicatorText = getString(R.string.viewpager_indicator,
				1,
				mPager.getAdapter().getCount());

	}

	public void initView() {
		et_message = (EditText) findViewById(R.id.et_message);
	}

	void initData() {
		// Creates the API object only once; later calls keep the existing instance.
		if (api == null) {
			api = new MainAPI();
		}

	}

	/**
	 * Sends the shown page's local path as imgUrl and the uploaded URL as targetUrl, so it only
	 * carries a server URL after a successful upload.
	 */
	void shareIntent() {
		Intent intent = new Intent(this, CommonShareActivity.class);
		intent.putExtra("imgUrl", captureList.get(mPager.getCurrentItem()));
		intent.putExtra("targetUrl", pic_url);
		intent.putExtra("isImage", true);
		this.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.rl_share:
			// Not logged in: opens the login screen and leaves shareState unchanged, so the user
			// must tap share again.
			if (!this.isLogined()) {
				intent = new Intent(this, LoginActivity.class);
				this.startActivity(intent);
			} else {
				if (shareState == SHARE_STATE.UPLOADING) {
					Util.toastInfoInBottom(mActivity, "上传中，请稍后！");
				} else if (shareState == SHARE_STATE.COMPLETED) {
					shareIntent();

				} else if (shareState == SHARE_STATE.IDLE
						|| shareState == SHARE_STATE.UPLOAD_ERROR) {
					new AsyncTask<Void, Void, Boolean>() {
						// The views are read here, on the UI thread, not in doInBackground.
						String message = et_message.getText().toString();
						String fileName = captureList.get(mPager.getCurrentItem());

						@Override
						protected void onPreExecute() {
							// Set before the upload starts, so a second tap can't start another one.
							shareState = SHARE_STATE.UPLOADING;
							// 加载进度条
							mDialog = new AlertDialog.Builder(mActivity).create();
							mDialog.show();
							mDialog.setContentView(R.layout.loading_process_dialog_anim);

						};

						@Override
						protected Boolean doInBackground(Void... params) {
							// Adds the message and both ids to the base parameter map and posts
							// the file as the multipart part "photo".
							Map<String, String> params_send = getBaseMap();

							params_send.put("message", message);
							params_send.put("sceneid", sceneid);
							params_send.put("picid", picid);

							Map<String, File> files = new HashMap<String, File>();
							files.put("photo", new File(fileName));
							String result = null;

							try {
								result = UploadUtil.post(
										BaseAPI.getServer() + "/sd/photo/upload",
										params_send, files);
							} catch (IOException e) {
								// result stays null here, so ret stays false and onPostExecute
								// sets the same error state and shows the failure toast.
								shareState = SHARE_STATE.UPLOAD_ERROR;
								e.printStackTrace();
							}
							boolean ret = false;
							// Success needs a non-blank JSON body with status 0 and a pic_url,
							// e.g. {"status":0,"pic_url":"…"} gives true; {"status":1} or a body
							// that isn't JSON gives false.
							if (result != null && !result.trim().equals("")) {
								try {
									JSONObject obj = new JSONObject(result);

									if (obj.has("status")) {
										int status = obj.getInt("status");
										if (status == 0) {
											if (obj.has("pic_url")) {
												pic_url = obj
														.getString("pic_url");
												ret = true;
											}
										}
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							return ret;

						}

						@Override
						protected void onPostExecute(Boolean result) {
							// Closes the progress dialog before either branch and clears the
							// field, so the next upload builds a new dialog.
							if (mDialog != null) {
								mDialog.cancel();
								mDialog = null;
							}

							if (!result) {
								shareState = SHARE_STATE.UPLOAD_ERROR;
								Util.toastInfoInBottom(mActivity, "上传失败！");
							} else {
								// COMPLETED makes later taps call shareIntent directly, reusing
								// pic_url without uploading again.
								shareState = SHARE_STATE.COMPLETED;
								shareIntent();
							}

						};
					}.execute();
				}
			}
			break;
		case R.id.rl_exit:
			// Finishes first, then sets the slide-right animation for the transition out.
			CaptureShareActivity.this.finish();
			CaptureShareActivity.this.overridePendingTransition(
					R.anim.push_right_in, R.anim.push_right_out);
			break;

		default:
			break;
		}

	}
}
