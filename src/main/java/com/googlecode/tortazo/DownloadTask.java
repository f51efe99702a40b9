/*
 * Keeps one app-wide queue of album downloads and runs at most one of them at a time on an
 * AsyncTask. addTask only queues a download, so startDownload must be called to begin. When a task
 * succeeds, fails or is cancelled, startNextDownload clears the current state and starts the next
 * queued album. mLock guards the queue and the current-task fields. Each task can have its own
 * listener, and there is also one global albumListener; listenerOf drops the task listener when it
 * is the same object, so no listener hears an event twice. download and unzipInto are shared with
 * DownloadActivity.
 */
package com.googlecode.tortazo;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.zalvanix.aralbum.R;
import com.belrarel.UILApplication;
import com.belrarel.entity.DownloadVO;
import com.belrarel.util.FileUtils;
import com.belrarel.util.Util;

import org.json.JSONObject;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * 影集下载队列：一次下载一个影集（最后加入的先下载），解压到影集根目录下，进度通知监听器
 */
public class DownloadTask {

	// 缓冲的内存大小
	private static final int BUFFER_SIZE = 8192;

	// 下载完成的百分比
	private static final int DOWNLOAD_FINISHED_PROGRESS = 99;

	/**
	 * 下载任务
	 */
	private static DownloadTask downloadTask = null;
	/**
	 * 下载任务队列
	 */
	private ArrayList<DownloadVO> taskVo = new ArrayList<DownloadVO>();
	/**
	 * 下载同步锁
	 */
	private Object mLock = new Object();
	/**
	 * 当前下载的资源所属的vo
	 */
	private DownloadVO currentVO = null;

	/**
	 * This field holds the task running currentVO, and removeTask cancels through it. It is null
	 * whenever isDownloading is false.
	 */
	private AsyncInnerTask currentTask = null;

	/**
	 * The global listener hears the events of every task. addListener(listener) replaces it, and
	 * passing null clears it.
	 */
	private DownloadListener albumListener = null;

	/**
	 * 下载状态
	 */
	private boolean isDownloading = false;

	private DownloadTask() {
	}

	public static synchronized DownloadTask getInstance() {
		if (downloadTask == null) {
			downloadTask = new DownloadTask();
		}
		return downloadTask;
	}

	/**
	 * 新增一个下载任务，同一影集只排队一次
	 * 
	 * @param vo
	 */
	public void addTask(DownloadVO vo) {
		// Matching is by album id. A queued entry takes the new listener and URLs, while the
		// running entry takes only the listener, so an id never appears twice.
		synchronized (mLock) {
			boolean hasTask = false;
			for (int i = 0; i < taskVo.size(); i++) {
				if (vo.getAlbum_id() == taskVo.get(i).getAlbum_id()) {
					hasTask = true;
					taskVo.get(i).setListener(vo.getListener());
					taskVo.get(i).setAlbum_url(vo.getAlbum_url());
					taskVo.get(i).setCover_url(vo.getCover_url());
				}
			}
			// 正在下载的任务只更新监听器
			if (!hasTask && currentVO != null
					&& currentVO.getAlbum_id() == vo.getAlbum_id()) {
				currentVO.setListener(vo.getListener());
				hasTask = true;
			}
			if (!hasTask)
				taskVo.add(vo);
		}
		if (albumListener != null)
			albumListener.onTaskAdded(vo);
	}

	/**
	 * 删除一个任务：排队中的移出队列，正在下载的取消
	 * 
	 * @param albumId
	 */
	public void removeTask(int albumId) {
		// Listeners receive this new object carrying only the id and, for the running task, its
		// last progress, rather than the removed entries.
		DownloadVO tmpVo = new DownloadVO();
		tmpVo.setAlbum_id(albumId);
		ArrayList<DownloadListener> listeners = new ArrayList<DownloadListener>();
		synchronized (mLock) {
			// Iterating backwards keeps remove(i) from skipping the element that shifts into index
			// i.
			for (int i = taskVo.size() - 1; i >= 0; i--) {
				DownloadVO vo = taskVo.get(i);
				if (vo.getAlbum_id() == albumId) {
					taskVo.remove(i);
					listeners.add(listenerOf(vo));
				}
			}
			if (currentVO != null && currentVO.getAlbum_id() == albumId
					&& currentTask != null) {
				tmpVo.setProgress(currentVO.getProgress());
				// The cancel leads to onCancelled, which advances to the next queued album.
				currentTask.cancelDownload();
				listeners.add(listenerOf(currentVO));
			}
		}
		for (DownloadListener listener : listeners) {
			if (listener != null)
				listener.onTaskCanceled(tmpVo);
		}
		if (albumListener != null)
			albumListener.onTaskCanceled(tmpVo);
	}

	/**
	 * 添加监听器
	 * 
	 * @param listener
	 *            监听器
	 * @param albumId
	 *            需要监听的影集id
	 */
	public void addListener(DownloadListener listener, int albumId) {
		synchronized (mLock) {
			for (int i = 0; i < taskVo.size(); i++) {
				if (taskVo.get(i).getAlbum_id() == albumId) {
					taskVo.get(i).setListener(listener);
				}
			}
			if (currentVO != null && currentVO.getAlbum_id() == albumId) {
				currentVO.setListener(listener);
			}
		}
	}

	/**
	 * 添加监听器，正在下载时立即传入下载列表；传入null即移除监听器
	 * 
	 * @param listener
	 *            监听器
	 */
	public void addListener(DownloadListener listener) {
		albumListener = listener;
		// A listener set during a download gets the queue and current task at once. Otherwise it
		// waits for the next event.
		if (currentVO != null && listener != null)
			albumListener.onTaskList(taskVo, currentVO);
	}

	/**
	 * 任务自己的监听器，与全局监听器相同时返回null（避免重复通知）
	 */
	private DownloadListener listenerOf(DownloadVO vo) {
		DownloadListener listener = vo.getListener();
		// This is a reference comparison, so an equal but distinct listener still gets its own
		// call.
		return listener == albumListener ? null : listener;
	}

	/**
	 * 通知任务的进度，在UI线程或下载线程中调用
	 */
	void notifyDownloadListener(DownloadVO vo, int progress) {
		// The progress is stored on vo, so removeTask can report the last value.
		vo.setProgress(progress);
		if (listenerOf(vo) != null)
			listenerOf(vo).onTaskRefresh(vo);
		if (albumListener != null)
			albumListener.onTaskRefresh(vo);
	}

	/**
	 * 开始下载任务
	 */
	public void startDownload() {
		synchronized (mLock) {
			// The isDownloading check stops a second call from starting a parallel task, and an
			// empty queue does nothing.
			if (taskVo.size() == 0 || isDownloading) {
				return;
			}
			// 取队列中最后加入的任务
			currentVO = taskVo.get(taskVo.size() - 1);
			taskVo.remove(currentVO);
			isDownloading = true;
			currentTask = new AsyncInnerTask(currentVO);
			// AsyncTask requires execute on the main thread, and onPreExecute runs synchronously
			// here while mLock is held.
			currentTask.execute(currentVO.getAlbum_url());
		}
	}

	/**
	 * 下载完成以后，通知当前Vo和相应的Listener，并下载下一个任务
	 */
	class AsyncInnerTask extends AsyncTask<String, Integer, String> implements Progress {
		private final DownloadVO vo;

		AsyncInnerTask(DownloadVO vo) {
			this.vo = vo;
		}

		public void cancelDownload() {
			cancel(true);
		}

		@Override
		protected void onPreExecute() {
			notifyDownloadListener(vo, 0);
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				return downloadAllAssets(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onCancelled(String result) {
			Toast.makeText(UILApplication.context,
					UILApplication.context.getString(R.string.tortazo_download_canceled),
					Toast.LENGTH_LONG).show();
			// Cancelled tasks still advance the queue.
			startNextDownload();
		}

		@Override
		protected void onPostExecute(String albumDir) {
			if (albumDir != null) {
				// 成功下载资源
				vo.setLocalPath(albumDir);
				// Progress 100 is sent only here, after the unzip and the album.json write,
				// because onPercent stops at 99.
				notifyDownloadListener(vo, 100);
				if (listenerOf(vo) != null)
					listenerOf(vo).onTaskCompleted(vo);
				if (albumListener != null)
					albumListener.onTaskCompleted(vo);
			} else {
				Util.toastInfo(UILApplication.context, "下载失败!");
				// A failure is reported to listeners as a cancel, so they leave the downloading
				// state.
				removeFailed();
			}
			startNextDownload();
		}

		/**
		 * 下载失败时通知监听器任务已取消，避免界面停留在下载中
		 */
		private void removeFailed() {
			if (listenerOf(vo) != null)
				listenerOf(vo).onTaskCanceled(vo);
			if (albumListener != null)
				albumListener.onTaskCanceled(vo);
		}

		void startNextDownload() {
			synchronized (mLock) {
				// These fields are cleared first, because startDownload returns at once while
				// isDownloading is true.
				isDownloading = false;
				currentVO = null;
				currentTask = null;
			}
			startDownload();
		}

		/**
		 * 下载zip并解压到 影集根目录/zip名，写入影集id，返回影集目录
		 */
		private String downloadAllAssets(String url) throws Exception {
			File zipDir = ExternalStorage.getSDCacheDir(UILApplication.context, "tmp");
			// The temporary name depends on the album id, for example album7.zip for id 7.
			File fn = new File(zipDir, "album" + vo.getAlbum_id() + ".zip");
			try {
				String name = download(url, fn, this);
				if (isCancelled()) {
					return null;
				}
				// The folder is named after the URL's file, not the album id, so ".../scene.zip"
				// becomes root/scene.
				File dest = unzipInto(fn, new File(Util.getAppRootPath()), name);
				// Util.readAlbum reads album_id back from this file. If the zip has no album.json,
				// a file holding only album_id is created.
				writeAlbumId(new File(dest, "album.json"), vo.getAlbum_id());
				return dest.getAbsolutePath();
			} finally {
				fn.delete();
			}
		}

		private void writeAlbumId(File json, int albumId) throws Exception {
			JSONObject album = new JSONObject();
			// The other keys in an existing file are kept, and only album_id is overwritten.
			if (json.exists()) {
				InputStream in = new FileInputStream(json);
				try {
					ByteArrayOutputStream data = new ByteArrayOutputStream();
					FileUtils.copy(in, data);
					album = new JSONObject(data.toString("UTF-8"));
				} finally {
					in.close();
				}
			}
			album.put("album_id", albumId);
			OutputStream out = new FileOutputStream(json);
			try {
				out.write(album.toString().getBytes("UTF-8"));
			} finally {
				out.close();
			}
		}

		@Override
		public void onPercent(int percent) {
			if (percent <= DOWNLOAD_FINISHED_PROGRESS)
				notifyDownloadListener(vo, percent);
		}
	}

	/**
	 * 下载时的取消状态与进度，影集队列与二维码下载共用
	 */
	interface Progress {
		boolean isCancelled();

		void onPercent(int percent);
	}

	/**
	 * 下载到output，进度增加时通知，返回不带扩展名的文件名，例如 ".../album3.zip" 得到 "album3"
	 */
	static String download(String url, File output, Progress progress) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		InputStream input = null;
		OutputStream out = null;
		try {
			// Once connected, getURL returns the address after redirects, so the name is taken
			// from the final address.
			connection.setInstanceFollowRedirects(true);
			connection.setRequestMethod("GET");
			connection.connect();
			// Any status other than 200 throws, and the callers turn the exception into a null
			// result.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e("download", "Response code: " + connection.getResponseCode());
				throw new IOException("网络连接有问题,或者资源不存在!");
			}
			String file = connection.getURL().getPath();
			// The text after the last "/" and before the last "." is kept, for example
			// "/f/scene.v2.zip" gives "scene.v2" and "/f/scene" stays "scene".
			String fileName = file.substring(file.lastIndexOf("/") + 1);
			if (fileName.lastIndexOf(".") != -1) {
				fileName = fileName.substring(0, fileName.lastIndexOf("."));
			}
			long fileLength = connection.getContentLength();
			input = connection.getInputStream();
			out = new BufferedOutputStream(new FileOutputStream(output));
			byte data[] = new byte[BUFFER_SIZE];
			long total = 0;
			int percentCompleteLast = 0;
			int len;
			while ((len = input.read(data, 0, BUFFER_SIZE)) != -1) {
				// On cancel, the loop stops and the name is still returned, so the caller must
				// check isCancelled itself.
				if (progress.isCancelled()) {
					break;
				}
				out.write(data, 0, len);
				total += len;
				// Float division gives the percent, for example 8192 of 40960 bytes is 20. Only
				// increases are reported, so each percent is sent at most once.
				int percentComplete = (int) ((total / (float) fileLength) * 100);
				if (percentComplete > percentCompleteLast) {
					progress.onPercent(percentComplete);
					percentCompleteLast = percentComplete;
				}
			}
			return fileName;
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (Exception e) {
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
			connection.disconnect();
		}
	}

	/**
	 * 解压zip到 parent/name（已有的目录先清空），返回该目录
	 */
	static File unzipInto(File zip, File parent, String name) throws IOException {
		File dest = new File(parent, name);
		// An earlier copy of the album is removed, so files that are no longer in the zip do not
		// remain.
		if (dest.exists()) {
			Util.delDir(dest.getAbsolutePath());
		}
		dest.mkdirs();
		new DecompressZip(zip.getPath(), dest.getPath() + File.separator).unzip();
		return dest;
	}

	/**
	 * 下载监听
	 * 
	 */
	public interface DownloadListener {
		public void onTaskAdded(DownloadVO taskVo);

		public void onTaskRefresh(DownloadVO taskVo);

		public void onTaskCanceled(DownloadVO taskVo);

		public void onTaskCompleted(DownloadVO taskVo);

		public void onTaskList(ArrayList<DownloadVO> taskVo, DownloadVO currentVO);
	}
}
