/*
 * Downloads the album zip named by the ResURL extra, shows its percent progress in a cancellable
 * dialog, and unpacks it into AppPathName/<zip name>. DownloadZipTask does the work with
 * DownloadTask.download and unzipInto and reports progress through the Progress interface. On
 * success, the album folder is saved in the default preferences under RsaSig.getStringHash of the
 * URL. On failure a toast is shown. The activity finishes after success, failure or cancellation.
 */
package com.googlecode.tortazo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.zalvanix.aralbum.R;
import com.googlecode.librsakey.RsaSig;

import java.io.File;

/**
 * 下载二维码中的影集zip，解压到 AppPathName/zip名，并记住该地址对应的影集目录
 */
public class DownloadActivity extends Activity {

	private String mAppPathName;
	private String mUrl;
	private ProgressDialog mProgressDialogDownload;
	private DownloadZipTask mTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAppPathName = getIntent().getStringExtra("AppPathName");
		mUrl = getIntent().getStringExtra("ResURL");
		// Both extras are required; without either one, the screen closes before the dialog
		// appears.
		if (mAppPathName == null || mUrl == null) {
			finish();
			return;
		}
		mProgressDialogDownload = new ProgressDialog(this);
		mProgressDialogDownload.setTitle(R.string.tortazo_progress_title);
		mProgressDialogDownload.setMessage(getString(R.string.tortazo_progress_detail));
		mProgressDialogDownload.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialogDownload.setMax(100);
		mProgressDialogDownload.setCancelable(true);
		mProgressDialogDownload.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling interrupts the task. download stops at its next isCancelled check,
				// and onCancelled then runs instead of onPostExecute.
				mTask.cancel(true);
			}
		});
		mProgressDialogDownload.show();
		mTask = new DownloadZipTask();
		mTask.execute(mUrl);
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps a dialog that is still showing from outliving the finished
		// activity.
		if (mProgressDialogDownload != null && mProgressDialogDownload.isShowing()) {
			mProgressDialogDownload.dismiss();
		}
		super.onDestroy();
	}

	class DownloadZipTask extends AsyncTask<String, Integer, String> implements DownloadTask.Progress {

		@Override
		protected String doInBackground(String... params) {
			// The same temporary name is used on every run, and the finally block deletes the file
			// whatever the outcome.
			File zip = new File(ExternalStorage.getSDCacheDir(DownloadActivity.this, "tmp"),
					"download.zip");
			try {
				String name = DownloadTask.download(params[0], zip, this);
				// A cancelled download leaves a partial zip, and returning here skips unpacking
				// it.
				if (isCancelled()) {
					return null;
				}
				// A folder that already has the zip's name is emptied and refilled.
				return DownloadTask.unzipInto(zip, new File(mAppPathName), name).getAbsolutePath();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				zip.delete();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			mProgressDialogDownload.setProgress(values[0]);
		}

		@Override
		protected void onCancelled(String result) {
			Toast.makeText(DownloadActivity.this, R.string.tortazo_download_canceled,
					Toast.LENGTH_LONG).show();
			finish();
		}

		@Override
		protected void onPostExecute(String albumDir) {
			if (albumDir != null) {
				// 扫描同一地址时据此判断是否已下载
				PreferenceManager.getDefaultSharedPreferences(DownloadActivity.this).edit()
						.putString(RsaSig.getStringHash(mUrl), albumDir).commit();
				Log.e("onPostExecute", "存储选择的目录路径：" + albumDir);
			} else {
				Toast.makeText(DownloadActivity.this, R.string.tortazo_import_failed,
						Toast.LENGTH_LONG).show();
			}
			finish();
		}

		@Override
		public void onPercent(int percent) {
			// onPercent runs on the background thread, and publishProgress hands the value to the
			// UI thread for the dialog.
			publishProgress(percent);
		}
	}
}
