/*
 * Settings screen that stores two toggles in default preferences, switches its login label by
 * login state, opens feedback and about screens, and clears cached downloads in the background.
 * The startup toggle saves the simple class name of SaoDong or MainActivity under
 * "first_startup_activity". The shake toggle saves "1" or "0". Cache clearing shows the loading
 * dialog before the background work and hides it afterwards.
 */
package com.belrarel.function.personal.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalvanix.aralbum.R;
import com.belrarel.cloudreg.SampleApplication.utils.LoadingDialogHandler;
import com.belrarel.cloudreg.VideoPlayback.app.SaoDong;
import com.belrarel.common.BaseActivity;
import com.belrarel.function.MainActivity;
import com.belrarel.ui.view.SlipButton;
import com.belrarel.util.Util;
import com.googlecode.tortazo.DownloadScene;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

	SlipButton btn_shake;
	private Context context;
	/**
	 * The handler only gets its dialog container in startLoadingAnimation, which onCreate calls
	 * after initView.
	 */
	public LoadingDialogHandler loadingDialogHandler = new LoadingDialogHandler(this);
	SlipButton tb_startup;
	TextView tv_login;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_new);
		context = this;
		initView();
		startLoadingAnimation();

	}

	@Override
	public void initView() {
		super.initView();
		setTitle("设置");
		
		// 标题栏左侧图标
		setLeftBg(R.drawable.top_left_relat_back);
		setLeftText("返回");
		displayLeftText();
		top_left_relat.setOnClickListener(this);

		tv_login = (TextView) findViewById(R.id.tv_login);

		tb_startup = (SlipButton) findViewById(R.id.tb_startup);
		tb_startup.SetOnChangedListener(new SlipButton.OnChangedListener() {

			@Override
			public void OnChanged(boolean CheckState) {
				// Checked means SaoDong opens first; unchecked stores MainActivity's name.
				if (CheckState) {
					putDefaultPreference("first_startup_activity",
							SaoDong.class.getSimpleName());
				} else {
					putDefaultPreference("first_startup_activity",
							MainActivity.class.getSimpleName());
				}
			}
		});

		String firstActivity = getDefaultPreference("first_startup_activity");

		// The stored value is trimmed and compared to SaoDong's simple name; any other value
		// leaves the switch off.
		if (firstActivity.trim().equals(SaoDong.class.getSimpleName())) {
			tb_startup.setCheck(true);
		} else {
			tb_startup.setCheck(false);
		}

		btn_shake = (SlipButton) findViewById(R.id.btn_shake);
		// Only an exact "0" shows shake as off; any other stored value shows it on.
		if (getDefaultPreference("SAODONG_SHAKE").equals("0")) {
			btn_shake.setCheck(false);
		} else {
			btn_shake.setCheck(true);
		}

		btn_shake.SetOnChangedListener(new SlipButton.OnChangedListener() {

			@Override
			public void OnChanged(boolean CheckState) {
				if (CheckState) {
					putDefaultPreference("SAODONG_SHAKE", "1");
				} else {
					putDefaultPreference("SAODONG_SHAKE", "0");
				}
			}
		});

	}

	@Override
	protected void onResume() {
		// Refreshed on every resume, so the label updates after returning from LoginActivity.
		super.onResume();
		if (isLogined()) {
			tv_login.setText("退出登录");
		} else {
			tv_login.setText("登   录");
		}
	}

	private void startLoadingAnimation() {
		loadingDialogHandler.mLoadingDialogContainer = findViewById(R.id.loading_indicator);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left_relat:
			finish();
			break;
		case R.id.rl_feedback:
			startActivity(FeedbackActivity.class);
			break;

		case R.id.rl_about:
			startActivity(AboutActivity.class);
			break;

		case R.id.rl_clear:

			// The dialog is shown before the task starts; onPostExecute runs on the main thread
			// and hides it.
			loadingDialogHandler.sendEmptyMessage(LoadingDialogHandler.SHOW_LOADING_DIALOG);

			// 清除缓存
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					// Deletes all downloaded scenes off the main thread, then calls Util.mkdirs.
					DownloadScene.getInstance().deleteAll();
					Util.mkdirs();
					return null;
				}

				protected void onPostExecute(Void result) {
					loadingDialogHandler.sendEmptyMessage(LoadingDialogHandler.HIDE_LOADING_DIALOG);
				};
			}.execute();
			break;

		case R.id.rl_loginout:
			if (isLogined()) {
				// When logged in, this clears the stored user info and closes settings; otherwise
				// it opens LoginActivity.
				Util.clearUserInfo(this);
				finish();
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}

			break;

		default:
			break;
		}
	}
}
