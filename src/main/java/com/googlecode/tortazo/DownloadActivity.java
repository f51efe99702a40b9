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
import com.belrarel.util.Util;
import com.googlecode.librsakey.RsaSig;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载二维码中的影集zip，解压到 AppPathName/zip名，并记住该地址对应的影集目录
 */
public class DownloadActivity extends Activity {

	private static final int BUFFER_SIZE = 8192;

	private String mAppPathName;
	private String mUrl;
	private ProgressDialog mProgressDialogDownload;
	private DownloadZipTask mTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAppPathName = getIntent().getStringExtra("AppPathName");
		mUrl = getIntent().getStringExtra("ResURL");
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
				mTask.cancel(true);
			}
		});
		mProgressDialogDownload.show();
		mTask = new DownloadZipTask();
		mTask.execute(mUrl);
	}

	@Override
	protected void onDestroy() {
		if (mProgressDialogDownload != null && mProgressDialogDownload.isShowing()) {
			mProgressDialogDownload.dismiss();
		}
		super.onDestroy();
	}

	class DownloadZipTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			File zip = new File(ExternalStorage.getSDCacheDir(DownloadActivity.this, "tmp"),
					"download.zip");
			try {
				String name = download(params[0], zip);
				if (isCancelled()) {
					return null;
				}
				File dest = new File(mAppPathName, name);
				if (dest.exists()) {
					Util.delDir(dest.getAbsolutePath());
				}
				dest.mkdirs();
				new DecompressZip2(zip.getPath(), dest.getPath() + File.separator).unZipOrg();
				return dest.getAbsolutePath();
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

		/**
		 * 下载到output，返回不带扩展名的文件名，例如 ".../album3.zip" 得到 "album3"
		 */
		private String download(String url, File output) throws Exception {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			InputStream input = null;
			OutputStream out = null;
			try {
				connection.setInstanceFollowRedirects(true);
				connection.connect();
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new Exception("网络连接有问题,或者资源不存在!");
				}
				String file = connection.getURL().getPath();
				String fileName = file.substring(file.lastIndexOf("/") + 1);
				if (fileName.lastIndexOf(".") != -1) {
					fileName = fileName.substring(0, fileName.lastIndexOf("."));
				}
				long fileLength = connection.getContentLength();
				input = connection.getInputStream();
				out = new BufferedOutputStream(new FileOutputStream(output));
				byte data[] = new byte[BUFFER_SIZE];
				long total = 0;
				int len;
				while ((len = input.read(data, 0, BUFFER_SIZE)) != -1 && !isCancelled()) {
					out.write(data, 0, len);
					total += len;
					if (fileLength > 0) {
						publishProgress((int) (total * 100 / fileLength));
					}
				}
				return fileName;
			} finally {
				if (input != null) {
					input.close();
				}
				if (out != null) {
					out.close();
				}
				connection.disconnect();
			}
		}
	}
}
