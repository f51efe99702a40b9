/*
 * First registration step: collects a nickname, a gender and an avatar into the shared
 * LoginActivity.userInfo object, which the later steps read. Tapping the head area opens
 * SelectPicPopupWindow. Its result leads to the camera or the gallery, then to a crop screen. The
 * cropped bitmap is saved as a JPEG and uploaded in a background task, and the server's avatar URL
 * replaces userInfo's headimgurl. refresh can prefill the fields from QQ profile JSON. Next moves
 * on only with an avatar URL and a non-blank name, and a RESULT_OK from step two is passed back
 * up.
 */
package com.belrarel.function.personal.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvanix.aralbum.R;
import com.belrarel.api.BaseAPI;
import com.belrarel.common.BaseActivity;
import com.belrarel.function.MainActivity;
import com.belrarel.function.personal.api.PersonalAPI;
import com.belrarel.util.UploadUtil;
import com.belrarel.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册第一步
 */
public class RegisterInfoActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * The first six constants are activity request codes, each matched in onActivityResult; the
	 * *_GET_USERINFO_REQUEST values are flags read from refresh's param[0], so sharing the value 1
	 * with LOGIN_REQUEST_CODE does not clash.
	 */
	public static final int LOGIN_REQUEST_CODE = 1;
	public static final int REGISTER_SECOND_REQUEST_CODE = 2;
	public static final int MODIFY_HEAD_IMG_REQUEST_CODE = 10001;
	public static final int TAKE_PHOTO_REQUEST_CODE = 10002;
	public static final int PICK_PHOTO_REQUEST_CODE = 10003;
	public static final int UPLOAD_PHOTO_REQUEST_CODE = 10004;
	public static final int QQ_GET_USERINFO_REQUEST = 1;
	public static final int WEIXIN_GET_USERINFO_REQUEST = 2;
	public static final int WEIBO_GET_USERINFO_REQUEST = 3;
	
	private RelativeLayout rl_head = null;
	private EditText et_username = null;
	private RadioButton radio_boy = null;
	private RadioButton radio_girl = null;
	private ImageView iv_user_icon = null;
	private TextView tv_next = null;
	private LinearLayout ll_boy = null;
	private LinearLayout ll_girl = null;
	/**
	 * Kept as a plain reference so the anonymous AsyncTask can use it as a Context for dialogs and
	 * toasts.
	 */
	Activity mActivity = null;
	PersonalAPI api = null;
	
	/**
	 * Loading dialog for the upload; created in onPreExecute, then cancelled and nulled in
	 * onPostExecute.
	 */
	private Dialog mDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.activity_register_info);
		
		initView();
		initData();
	}
	
	public void initView() {
		super.initView();
		
		setTitle("创建个人资料");
		setLeftBg(R.drawable.top_left_relat_back);
		setLeftText("返回");
		displayLeftText();
		top_left_relat.setOnClickListener(this);
		
		setRightText("1/3");
		displayRightText();
		
		
		rl_head = (RelativeLayout) findViewById(R.id.rl_head);
		rl_head.setOnClickListener(this);
		et_username = (EditText) findViewById(R.id.et_username);
		radio_boy =(RadioButton) findViewById(R.id.radio_boy);
		radio_girl = (RadioButton) findViewById(R.id.radio_girl);
		ll_boy = (LinearLayout) findViewById(R.id.ll_boy);
		ll_boy.setOnClickListener(this);
		ll_girl = (LinearLayout) findViewById(R.id.ll_girl);
		ll_girl.setOnClickListener(this);
		iv_user_icon = (ImageView) findViewById(R.id.iv_user_icon);
		tv_next = (TextView) findViewById(R.id.tv_next);
		tv_next.setOnClickListener(this);
		
		//默认显示
		if(LoginActivity.userInfo.getGender() == 1) {
			setCheckBoy(true);
		}else {
			setCheckBoy(false);
		}
		if(LoginActivity.userInfo.getNickname() !=null) {
			et_username.setText(LoginActivity.userInfo.getNickname());
		}
		
		ImageLoader.getInstance().displayImage(LoginActivity.userInfo.getHeadimgurl(),
				iv_user_icon, MainActivity.optionsRound);
	}
	
	void initData() {
		
		if(api == null) {
			api = new PersonalAPI();
		}
	}
	
	@Override
	public void refresh(Object... param) {
		super.refresh(param);
	
		int flag = (Integer) param[0];
		switch (flag) {
		case QQ_GET_USERINFO_REQUEST:
			
			if(param.length > 1 && param[1] != null && param[1] instanceof String) {
				
				String jsondata = param[1].toString();
				if(jsondata == null || jsondata.trim().equals("")) {
					return ;
				}
				 Log.d("kedge", " jsondata = " + jsondata);
				try {
					JSONObject object = new JSONObject(jsondata);
					if(object.has("ret")) {
						// ret is read as a string and parsed, so a non-numeric value throws
						// NumberFormatException, which the JSONException catch below does not
						// handle.
						int ret = Integer.parseInt(object.getString("ret"));
						if(ret == 0)  {
							if(object.has("nickname")) {
								LoginActivity.userInfo.setNickname(object.getString("nickname"));
								et_username.setText(LoginActivity.userInfo.getNickname());
							}
							if(object.has("figureurl_qq_2")) {
								LoginActivity.userInfo.setHeadimgurl(object.getString("figureurl_qq_2"));
								ImageLoader.getInstance().displayImage(LoginActivity.userInfo.getHeadimgurl(),
										iv_user_icon, MainActivity.optionsRound);
								
							}
							if(object.has("gender")) {
								String genderStr = object.getString("gender");
								if(genderStr != null) {
									if(genderStr.trim().equals("男")) {
										LoginActivity.userInfo.setGender(1);
										setCheckBoy(true);
									}else {
										LoginActivity.userInfo.setGender(2);
										setCheckBoy(false);
									}
									
								}
							}
							
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}
	/**
	 * Decided by the girl button alone, so if neither button is checked the result is boy.
	 */
	boolean getCheckBoy() {
		boolean boy = true;
		
		if(radio_girl.isChecked()) {
			boy = false;
		}else {
			boy = true;
		}
		
		return boy;
	}
	
	/**
	 * Sets both buttons explicitly so exactly one is checked after each call.
	 */
	void setCheckBoy(boolean boy) {
		if(boy) {
			radio_girl.setChecked(false);
			radio_boy.setChecked(true);
		}else {
			radio_girl.setChecked(true);
			radio_boy.setChecked(false);
		}
	}
	
	/**
	 * Asks a crop screen for a square 150x150 image returned inline as the "data" extra; the
	 * result arrives under UPLOAD_PHOTO_REQUEST_CODE and goes to getImageToView.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");

		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
	
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);

		intent.putExtra("return-data", true);
		startActivityForResult(intent, UPLOAD_PHOTO_REQUEST_CODE);
	}
	/**
	 * Without extras nothing happens. The bitmap is written to a file named by the millisecond
	 * timestamp plus "1.jpg" at JPEG quality 60. If writing fails, a toast is shown and no upload
	 * starts.
	 */
	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			final String srcFile = Util.getSaoDongPicDir() + "/"
					+ new Date().getTime() + "1.jpg";
			
			try {
				FileOutputStream out = new FileOutputStream(srcFile);
				// The finally closes the stream even if compress throws.
				try {
					photo.compress(Bitmap.CompressFormat.JPEG, 60, out);
				} finally {
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Util.toastInfoInBottom(mActivity, "上传失败！");
				return;
			}
			// The upload runs in doInBackground off the UI thread, while onPreExecute and
			// onPostExecute run on the UI thread and may touch views.
			new AsyncTask<Void, Void, Boolean>() {

				protected void onPreExecute() {
					mDialog = new AlertDialog.Builder(mActivity)
							.create();
					mDialog.show();
					mDialog.setContentView(R.layout.loading_process_dialog_anim);
				}

				@Override
				protected Boolean doInBackground(Void... params) {
					String request = UploadUtil.uploadFile(new File(srcFile),
							BaseAPI.getServer() + "/sd/user/uploadavatar", "avatar");
					Log.d("kedge", "图片上传：request = " + request);
					boolean result = false;
					// Success needs status 0 and a headimgurl field; that URL then replaces
					// userInfo's avatar, which is the value the Next button checks.
					if (request != null && !request.trim().equals("")) {
						try {
							JSONObject obj = new JSONObject(request);
							if (obj.has("status")) {
								int status = obj.getInt("status");
								if (status == 0) {
									if(obj.has("headimgurl")) {
										LoginActivity.userInfo.setHeadimgurl(obj.getString("headimgurl"));
										result = true;
									}
								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				
					return result;
				}

				protected void onPostExecute(Boolean result) {
					if(mDialog != null){
						mDialog.cancel();
						mDialog = null;
					}
					
					// On success the saved JPEG and the camera temp file are deleted; on failure
					// both stay on disk.
					if(result) {
						if(new File(srcFile).exists()) {
							new File(srcFile).delete();
						}
						if(new File(Util.getTempPicPath()).exists()) {
							new File(Util.getTempPicPath()).delete();
						}
						
						ImageLoader.getInstance().displayImage(LoginActivity.userInfo.getHeadimgurl(),
								iv_user_icon, MainActivity.optionsRound);
					}else {
						Util.toastInfoInBottom(mActivity, "上传失败！");
					}
					
				};

			}.execute();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Each case starts the next step of the avatar chain: chooser, camera or gallery, crop,
		// then upload.
		switch (requestCode) {
		case REGISTER_SECOND_REQUEST_CODE:
			if(resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
			break;
		case MODIFY_HEAD_IMG_REQUEST_CODE:
			// 1: take a photo, 2: pick from the gallery
			if (resultCode == 1) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes to the temp path, so the TAKE_PHOTO case reads that file
				// rather than the returned Intent.
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(Util.getTempPicPath())));
				startActivityForResult(intent, TAKE_PHOTO_REQUEST_CODE);

			} else if (resultCode == 2) {
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(intent, PICK_PHOTO_REQUEST_CODE);
			}
			break;
		case TAKE_PHOTO_REQUEST_CODE:
			if (resultCode == RESULT_OK)
				startPhotoZoom(Uri.fromFile(new File(Util.getTempPicPath())));

			break;
		case PICK_PHOTO_REQUEST_CODE:
			// The gallery returns the picked image's Uri in the Intent's data.
			if (data != null)
				startPhotoZoom(data.getData());
			break;
		case UPLOAD_PHOTO_REQUEST_CODE:
			if (data != null) {
				getImageToView(data);
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.top_left_relat:
			finish();
			break;
		case R.id.top_right_relat:
			
			Log.d("kedge","top_right_relat");
			break;
			
		// Nickname and gender are written to userInfo before validation, so a rejected tap still
		// updates them; girl is stored as 0 here.
		case R.id.tv_next:
			
			String username = et_username.getText().toString();
			LoginActivity.userInfo.setNickname(username.trim());
			if(getCheckBoy()) {
				LoginActivity.userInfo.setGender(1);
			}else {
				LoginActivity.userInfo.setGender(0);
			}
			
			// The avatar check runs before the name check, so with both missing only the avatar
			// toast appears.
			if(LoginActivity.userInfo.getHeadimgurl() == null || LoginActivity.userInfo.getHeadimgurl().trim().equals("")) {
				Util.toastInfo(mActivity, "请上传头像！");
				return;
			}
			
			if(username.trim().equals("")) {
				Util.toastInfo(mActivity, "请输入用户名");
				return ;
			}
			
			Intent intent = new Intent(this, RegisterSecondActivity.class);
			// If step two returns RESULT_OK, onActivityResult finishes this screen with RESULT_OK
			// too.
			startActivityForResult(intent, REGISTER_SECOND_REQUEST_CODE);
			break;
		case R.id.rl_head:
			Intent intentRlHead = new Intent(this, SelectPicPopupWindow.class);
			startActivityForResult(intentRlHead, MODIFY_HEAD_IMG_REQUEST_CODE);
			break;
			
		case R.id.ll_boy:
			setCheckBoy(true);
			break;
		case R.id.ll_girl:
			setCheckBoy(false);
			break;
		}
		
	}




}
