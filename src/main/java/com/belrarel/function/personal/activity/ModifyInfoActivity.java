/*
 * Lets a logged-in user edit nickname, gender and avatar. initView loads the saved profile from
 * the "userinfo" prefs into both the static LoginActivity.userInfo and the form. Changing the
 * avatar is a chain of activity results: SelectPicPopupWindow answers 1 (camera) or 2 (gallery),
 * then the image goes through the system crop, and the crop is saved as a JPEG and uploaded in an
 * AsyncTask. A successful upload puts the returned URL into userInfo. Pressing tv_next, which the
 * title's right button reveals, sends the profile through api.userModify, and refresh saves the
 * returned user and closes the screen on status 0.
 */
package com.belrarel.function.personal.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyInfoActivity extends BaseActivity implements View.OnClickListener 
{

	private EditText et_username;
	private TextView tv_next;
	private RelativeLayout rl_head;
	private ImageView iv_user_icon;
	private RadioButton radio_boy;
	private RadioButton radio_girl;
	private LinearLayout ll_boy;
	private LinearLayout ll_girl;
	Activity mActivity;
	private Dialog mDialog = null;
	
	public static final int QQ_GET_USERINFO_REQUEST = 1;
	public static final int WEIXIN_GET_USERINFO_REQUEST = 2;
	public static final int WEIBO_GET_USERINFO_REQUEST = 3;
	public static final int REGISTER_SECOND_REQUEST_CODE = 2;
	/**
	 * MODIFY_REQUEST_CODE tags api.userModify so refresh can route the reply.
	 * REGISTER_SECOND_REQUEST_CODE is matched in onActivityResult.
	 */
	public static final int MODIFY_REQUEST_CODE = 1;
	
	PersonalAPI api = null;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.activity_modify_info);
		initView();
		initData();
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void initView() {
		super.initView();
		setTitle("更新个人资料");
		setLeftBg(R.drawable.top_left_relat_back);
		setLeftText("返回");
		displayLeftText();
		top_left_relat.setOnClickListener(this);
		
		setRightText("修改");
		top_right_relat.setOnClickListener(this);
		displayRightText();
		
		rl_head = (RelativeLayout) findViewById(R.id.rl_head);
		rl_head.setOnClickListener(this);
		
		et_username = (EditText) findViewById(R.id.et_username);
		radio_boy = (RadioButton) findViewById(R.id.radio_boy);
		radio_girl = (RadioButton) findViewById(R.id.radio_girl);
		
		ll_boy = (LinearLayout) findViewById(R.id.ll_boy);
		ll_boy.setOnClickListener(this);
		ll_girl = (LinearLayout) findViewById(R.id.ll_girl);
		ll_girl.setOnClickListener(this);
		
		iv_user_icon = (ImageView) findViewById(R.id.iv_user_icon);
		
		tv_next = (TextView) findViewById(R.id.tv_next);
		tv_next.setOnClickListener(this);
		
		// The saved prefs fill the form. Gender "1" means male; any other value, including a
		// missing "", means female (0). These values overwrite the shared userInfo profile fields.
		SharedPreferences spf = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		String headimgurl = spf.getString("headimgurl", "");
		String nickname = spf.getString("nickname", "");
		String genderStr = spf.getString("gender", "");
		int gender = 0;
		if(genderStr.trim().equals("1")){
			gender = 1;
		}
		LoginActivity.userInfo.setHeadimgurl(headimgurl);
		LoginActivity.userInfo.setNickname(nickname);
		LoginActivity.userInfo.setGender(gender);
		if(gender == 1){
			setCheckBoy(true);
		}
		else{
			setCheckBoy(false);
		}
		
		if(LoginActivity.userInfo.getNickname() != null ){
			et_username.setText(LoginActivity.userInfo.getNickname());
		}

		// Loads the saved avatar URL using MainActivity's round display options.
		ImageLoader.getInstance().displayImage(LoginActivity.userInfo.getHeadimgurl(), iv_user_icon, MainActivity.optionsRound);
	}
	
	
	void initData(){
		if(api == null){
			api = new PersonalAPI();
		}
	}
	
	
	@Override
	public void refresh(Object... param) {
		super.refresh(param);
		// param[0] is the request code and param[1] the raw JSON reply. A nonzero status is
		// ignored, so the screen stays open without a message.
		int flag = (Integer)param[0];
		switch (flag) {
		case MODIFY_REQUEST_CODE:
			if(param.length > 1){
				if(param[1]!= null){
					if(param[1] instanceof String){
						String jsondata = param[1].toString();
						if(jsondata!= null && !jsondata.trim().equals("")){
							Log.d("kedge", " jsondata = " + jsondata);
							try {
								JSONObject object  = new JSONObject(jsondata);
								int status = Integer.parseInt(object.getString("status"));
								if(status == 0){
									String nickname = null;
									String gender = null;
									String headimgurl = null;
									if(object.has("user")){
										JSONObject userObj = object.getJSONObject("user");
										if(userObj.has("nickname")){
											nickname = userObj.getString("nickname");
										}
										
										if(userObj.has("gender")){
											gender = userObj.getString("gender");
										}
										if(userObj.has("headimgurl")){
											headimgurl = userObj.getString("headimgurl");
										}
										// A field missing from user is put as null, and putString
										// with null removes that key from the prefs.
										SharedPreferences spf = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
										SharedPreferences.Editor editor = spf.edit();
										editor.putString("headimgurl", headimgurl);
										editor.putString("nickname", nickname);
										editor.putString("gender", gender);
										editor.commit();
									}
									Util.toastInfo(ModifyInfoActivity.this, "修改成功！");
									finish();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Male unless the girl button is checked, so this returns true when neither button is checked.
	 */
	boolean getCheckBoy() {
		boolean male = false;
		if (radio_girl.isChecked()) {
			male = false;
		} else {
			male = true;
		}
		return male;
	}

	/**
	 * Sets both buttons explicitly so exactly one ends up checked.
	 */
	void setCheckBoy(boolean male) {
		if (male) {
			radio_girl.setChecked(false);
			radio_boy.setChecked(true);
		} else {
			radio_girl.setChecked(true);
			radio_boy.setChecked(false);
		}
	}
	
	
	
    //输出的图像大小
    private static final int PICTURE_WIDTH = 150;
    private static final int PICTURE_HEIGHT = 150;
    
    /**
     * Asks the system crop screen for a 1:1, 150x150 result. With return-data, the cropped bitmap
     * comes back in the extras under "data", which getImageToView reads for
     * UPLOAD_PHOTO_REQUEST_CODE.
     */
    public void startPhotoZoom(Uri uri){ 
        Intent intent = new Intent("com.android.camera.action.CROP"); 
        intent.setDataAndType(uri, "image/*"); 
        // crop为true是设置在开启的intent中设置显示的view可以剪裁 
        intent.putExtra("crop", "true"); 
        // 指定剪裁区的宽高比 
        intent.putExtra("aspectX", 1); 
        intent.putExtra("aspectY", 1); 
        // 指定图片输出的大小 
        intent.putExtra("outputX", PICTURE_WIDTH); 
        intent.putExtra("outputY", PICTURE_HEIGHT); 
        intent.putExtra("return-data", true); 
        startActivityForResult(intent, UPLOAD_PHOTO_REQUEST_CODE); 
    } 
    
    /**
     * 获取到图像，并且设置到ImageView里
     * @param picdata
     * */
    private void getImageToView(Intent picdata) {
    	
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            // File name is the current millisecond time followed by "1.jpg", e.g. time 1234 gives
            // "12341.jpg" in the picture directory.
            final String srcFile = Util.getSaoDongPicDir() + "/" + (new Date().getTime()) + "1.jpg";
            try {
                //将bitmap写入文件
                FileOutputStream fo = new FileOutputStream(srcFile);
                try {
                    //以60%质量保存
                    photo.compress(Bitmap.CompressFormat.JPEG, 60, fo);
                } finally {
                    fo.close();
                }
            } catch (Exception e) {
                // If writing the file fails, a failure toast is shown and no upload starts.
                e.printStackTrace();
                Util.toastInfoInBottom(mActivity, "上传失败！");
                return;
            }
            
            //上传成功后进行显示
            new AsyncTask<Void, Void, Boolean>(){

        		@Override
        		protected void onPreExecute() {
        			// The loading layout is set after show(), so the AlertDialog's own layout,
        			// installed on show, doesn't replace it.
        			mDialog = new AlertDialog.Builder(mActivity).create();
        			mDialog.show();
        			mDialog.setContentView(R.layout.loading_process_dialog_anim);
        		}

        		@Override
        		protected Boolean doInBackground(Void... params) {
        			boolean result = false;
        			// Runs off the main thread and posts the file as the "avatar" field. Success
        			// needs status 0 and a headimgurl in the reply. The new URL is written to the
        			// shared userInfo here, before onPostExecute displays it.
        			String request = UploadUtil.uploadFile(new File(srcFile), BaseAPI.getServer() + "/sd/user/uploadavatar", "avatar");
        			Log.d("kedge", "图片上传：" + "request = " + request);
        			if(request != null && ! request.trim().equals("")){
        				try {
							JSONObject obj = new JSONObject(request);
							if(obj.has("status")){
								int status = obj.getInt("status");
								//0-成功
								if(status == 0 ){
									if(obj.has("headimgurl") ){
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

        		@Override
        		protected void onPostExecute(Boolean result) {
        			// The dialog is closed whatever the result.
        			if(mDialog != null){
        				mDialog.cancel();
            			mDialog = null;
            		}
        			if(result){
        				//上传成功后，删除截图文件 和 临时文件
        				if(new File(srcFile).exists()){
        					new File(srcFile).delete();
        				}
        				if(new File(Util.getTempPicPath()).exists()){
        					new File(Util.getTempPicPath()).delete();
        				}
        				ImageLoader.getInstance().displayImage(LoginActivity.userInfo.getHeadimgurl(), iv_user_icon, MainActivity.optionsRound);
        			}else{
        				Util.toastInfoInBottom(mActivity, "上传失败！");
        			}
        		}
        		
            }.execute();
        }
    }
	
    public static final int MODIFY_HEAD_IMG_REQUEST_CODE = 10001;
    public static final int TAKE_PHOTO_REQUEST_CODE = 10002;
    public static final int PICK_PHOTO_REQUEST_CODE = 10003;
    public static final int UPLOAD_PHOTO_REQUEST_CODE = 10004;
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Avatar flow order: MODIFY_HEAD_IMG, then TAKE_PHOTO or PICK_PHOTO, then UPLOAD_PHOTO,
		// which crops and uploads.
		switch (requestCode) {
		case REGISTER_SECOND_REQUEST_CODE://完成
			if(resultCode == RESULT_OK){
				setResult(RESULT_OK);
				finish();
			}
			break;
		case MODIFY_HEAD_IMG_REQUEST_CODE:
			// The resultCode here is the picker's choice (1 or 2), not RESULT_OK; any other value
			// does nothing. The camera writes the full image to the temp path, which TAKE_PHOTO
			// then reads instead of the returned intent.
			if(resultCode == 1){//照相
				Intent picture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                picture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Util.getTempPicPath())));
                startActivityForResult(picture, TAKE_PHOTO_REQUEST_CODE);
			}
			else if(resultCode == 2){//从相册选择
				Intent intent = new Intent(Intent.ACTION_PICK, null);   
	            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            	startActivityForResult(intent, PICK_PHOTO_REQUEST_CODE); 
			}
			break;
		case TAKE_PHOTO_REQUEST_CODE:
			//照相结果
			if(resultCode == RESULT_OK){
				startPhotoZoom(Uri.fromFile(new File(Util.getTempPicPath()))); 
			}
			break;
		case PICK_PHOTO_REQUEST_CODE:
			//相册选择结果
			if(data != null)
			{
				// A gallery result goes to cropping whenever data is non-null, whatever the
				// resultCode.
				startPhotoZoom(data.getData()); 
			}
			break;
		case UPLOAD_PHOTO_REQUEST_CODE://图片上传
			if(data != null)
			{
				getImageToView(data);
			}
			
			break;
		default:
			break;
		}
		// The base class gets the result only after the cases above are handled.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left_relat:
			finish();
			break;
		case R.id.top_right_relat:
			// Only reveals the submit button; nothing is sent until tv_next is pressed.
			tv_next.setVisibility(View.VISIBLE);
			break;
		case R.id.tv_next:
			String username = et_username.getText().toString();
			// Nickname and gender go into the shared userInfo before validation, so they stay
			// there even if the checks below stop the submit.
			LoginActivity.userInfo.setNickname(username.trim());
			boolean male = getCheckBoy() ;
			if(male){
				LoginActivity.userInfo.setGender(1);
			}else {
				LoginActivity.userInfo.setGender(0);
			}
			
			// An avatar is required. headimgurl must be non-blank, coming either from the prefs or
			// from a successful upload.
			if(LoginActivity.userInfo.getHeadimgurl() == null || LoginActivity.userInfo.getHeadimgurl().trim().equals("")){
				Util.toastInfo(mActivity, "请上传头像！");
				break;
			}
			if(username.trim().equals("")){
				Util.toastInfo(mActivity, "请输入用户名");
				break;
			}
			Map<String, String> input = new HashMap<String, String>();
			SharedPreferences spf = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
			// The userid saved by LoginActivity at login; an empty string if none was saved.
			String userid = spf.getString("userid", "");
			input.put("id", userid);
			input.put("nickname", username.trim());
			input.put("gender", LoginActivity.userInfo.getGender()+"");
			input.put("headimgurl", LoginActivity.userInfo.getHeadimgurl());
			// The reply returns through refresh with MODIFY_REQUEST_CODE.
			api.userModify(input, this, MODIFY_REQUEST_CODE);
			break;
		case R.id.rl_head:
			Intent intent = new Intent(ModifyInfoActivity.this, SelectPicPopupWindow.class);
			startActivityForResult(intent, MODIFY_HEAD_IMG_REQUEST_CODE);
			break;
		case R.id.ll_boy:
			setCheckBoy(true);
			break;
		case R.id.ll_girl:
			setCheckBoy(false);
			break;
		default:
			break;
		}
	}


}
