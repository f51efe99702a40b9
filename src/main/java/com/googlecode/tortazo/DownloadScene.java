/*
 * Keeps one shared queue of scene downloads, fetches each zip over HTTP on an AsyncTask, unpacks
 * it into a directory named after the file, and saves finished scenes as rows in a greenDAO SQLite
 * table. init must run before any query, insert or delete, because those use the DAO it creates.
 * addTask queues a task or merges it by picture id, startDownload takes one task, and when that
 * task ends or is cancelled startNextDownload clears the running state and starts the next.
 * Progress goes through notifyDownloadListener to each task's listener and to the single album
 * listener. The queue and the running task are guarded by mLock.
 */
package com.googlecode.tortazo;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.zalvanix.aralbum.R;
import com.belrarel.UILApplication;
import com.belrarel.db.DaoMaster;
import com.belrarel.db.DaoSession;
import com.belrarel.db.SceneRecord;
import com.belrarel.db.SceneRecordDao;
import com.belrarel.util.Util;

import de.greenrobot.dao.query.QueryBuilder;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DownloadScene {
	
	/**
	 * The application path name to store the downloaded zip
	 */
	public static final String App_Path_Name = "AppPathName";
	/**
	 * The dest path to decompress zip path name to store the decompress file
	 */
	public static final String DEST_PATH = "destPath";
	/**
	 * The name of current downloaded zip
	 */
	public static final String Lan_Download_Hash = "hash";
	/**
	 * Resource URL
	 */
	public static final String Res_URL = "ResURL";
	/**
	 * Download Message
	 */
	public static final String MSG = "MSG";

	public static final String Magazine = "magazine";
	public static final int HANDER_PROGRESS = 1;

	// 缓冲的内存大小
	private static final int BUFFER_SIZE = 8192;

	// 下载完成的百分比
	private static final int DOWNLOAD_FINISHED_PROGRESS = 99;

	/**
	 * 下载任务
	 */
	private static DownloadScene downloadScene = null;
	/**
	 * 存放文件的路径
	 */
	private String mAppPathName = Util.getSaoDongHistoryDir();
	/**
	 * 下载任务队列
	 */
	private ArrayList<SceneRecord> taskVo = new ArrayList<SceneRecord>();
	/**
	 * 下载同步锁
	 */
	private Object mLock = new Object();
	/**
	 * 当前下载的资源所属的vo
	 */
	private SceneRecord currentVO = null;

	/**
	 * The running AsyncInnerTask, replaced on each startDownload; removeTask cancels the download
	 * through it.
	 */
	private AsyncInnerTask currentTask = null;

	/**
	 * Single listener that receives every add, refresh and cancel event whatever the picture id;
	 * set by addListener(listener).
	 */
	private DownloadListener albumListener = null;

	/**
	 * 下载状态
	 */
	private boolean isDownloading = false;

	/**
	 * 下载资源的地址
	 */
	private String mUrl;

	/**
	 * 下载的资源解压后的路径
	 */
	private String mAlbumDir;

	/**
	 * Database handles are null until init runs; calling init again replaces them.
	 */
	private SQLiteDatabase db;
	private DaoMaster daoMaster;
	private DaoSession daoSession;
	private SceneRecordDao sceneRecordDao;  
	/**
	 * Result of the last getLocalScene or queryTop20 call, overwritten by each one and returned by
	 * getSceneRecord.
	 */
	List<SceneRecord> sceneRecords = null;

	private DownloadScene() {
	}

	/**
	 * Creates the instance lazily; synchronized so two threads cannot each create one.
	 */
	public static synchronized DownloadScene getInstance() {
		if (downloadScene == null) {
			downloadScene = new DownloadScene();
		}
		return downloadScene;
	}

	/**
	 * Opens or creates "SceneRecord-db" and builds the DAO; until this runs every DAO method
	 * throws NullPointerException on sceneRecordDao. Returns the singleton so calls can be
	 * chained.
	 */
	public DownloadScene init(Context context){
		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "SceneRecord-db", null);  	  
		db = helper.getWritableDatabase();
		daoMaster = new DaoMaster(db);   
		daoSession = daoMaster.newSession();  
		sceneRecordDao = daoSession.getSceneRecordDao();
		return downloadScene;
	}
	
	public List<SceneRecord> getSceneRecord(){
		return sceneRecords;
	}
	
	/**
	 * Matches rows whose cloud target id equals ctid or whose picture id equals pid, and returns
	 * the first match or null; also stores the whole match list in sceneRecords.
	 */
	public SceneRecord getLocalScene(String ctid, String pid){
		QueryBuilder<SceneRecord> qb = sceneRecordDao.queryBuilder();
		sceneRecords = qb.where(qb.or(SceneRecordDao.Properties.CloudTargetId.eq(ctid),
				SceneRecordDao.Properties.PictureId.eq(pid))).list();
		if(sceneRecords != null && sceneRecords.size() > 0){
			return sceneRecords.get(0);
		}
		return null;
	}

	/**
	 * Newest twenty rows by Date, which insert stamps at download time, so the most recent
	 * downloads come first.
	 */
	public List<SceneRecord> queryTop20(){
		QueryBuilder<SceneRecord> qb = sceneRecordDao.queryBuilder();
		sceneRecords = qb.orderDesc(SceneRecordDao.Properties.Date).limit(20).list();
		return sceneRecords;
	}
	
	/**
	 * insertOrReplace overwrites a row with the same key rather than adding a second one.
	 */
	private void insert(SceneRecord vo){
		vo.setDate(new Date());
		sceneRecordDao.insertOrReplace(vo);
	}
	
	/**
	 * Removes the unpacked directory first and then the row; a null path skips the directory step.
	 */
	public void delete(SceneRecord vo){
		if(vo.getLocalScenePath() != null)
			Util.delDir(vo.getLocalScenePath());
		sceneRecordDao.delete(vo);
	}
	
	/**
	 * Deletes the whole app root directory, not only scene folders, and then every row.
	 */
	public void deleteAll(){
		Util.delDir(Util.getAppRootPath());
		sceneRecordDao.deleteAll();
	}
	
	/**
	 * 新增一个下载任务
	 * 
	 * @param vo
	 */
	public void addTask(SceneRecord vo) {
		// Tasks are unique by picture id: a queued task with the same id takes the new listener,
		// URL and path instead of a second entry, and a match with the running task only swaps its
		// listener.
		synchronized (mLock) {
			boolean hasTask = false;
			for (int i = 0; i < taskVo.size(); i++) {
				if (TextUtils.equals(vo.getPictureId(), taskVo.get(i).getPictureId())) {
					hasTask = true;
					taskVo.get(i).setListener(vo.getListener());
					taskVo.get(i).setSceneUrl(vo.getSceneUrl());
					taskVo.get(i).setLocalScenePath(vo.getLocalScenePath());
				}
			}
			if (!hasTask && currentVO != null
					&& TextUtils.equals(currentVO.getPictureId(), vo.getPictureId())) {
				Log.d("kedge", " vo.getAlbum_id() = "+vo.getPictureId());
				currentVO.setListener(vo.getListener());
				hasTask = true;
			}
			if (!hasTask)
				taskVo.add(vo);
		}
		// Called outside the lock and even when the task was merged into an existing one.
		if (albumListener != null)
			albumListener.onTaskAdded(vo);
	}

	/**
	 * 删除一个任务
	 * 
	 * @param pid
	 */
	public void removeTask(String pid) {
		// Built before the lock; it carries currentVO's fields only when pid names the running task.
		SceneRecord tmpVo = new SceneRecord();
		tmpVo.setPictureId(pid);
		// Only a match with the running task copies its listener, path, URL and progress into the
		// record sent to cancel listeners.
		if (currentVO != null && TextUtils.equals(currentVO.getPictureId(), pid)) {
			tmpVo.setListener(currentVO.getListener());
			tmpVo.setLocalScenePath(currentVO.getLocalScenePath());
			tmpVo.setSceneUrl(currentVO.getSceneUrl());
			tmpVo.setProgress(currentVO.getProgress());
		}

		synchronized (mLock) {
			for (int i = 0; i < taskVo.size(); i++) {
				SceneRecord vo = taskVo.get(i);
				if (TextUtils.equals(pid, vo.getPictureId())) {
					taskVo.remove(vo);
					if (vo.getListener() != null)
						vo.getListener().onTaskCanceled(tmpVo);
				}
			}
			// cancel(true) makes onCancelled run instead of onPostExecute, and onCancelled moves
			// on to the next queued task.
			if (currentVO != null && TextUtils.equals(currentVO.getPictureId(), pid)
					&& currentTask != null) {
				currentTask.cancelDownload();
				if (currentVO.getListener() != null)
					currentVO.getListener().onTaskCanceled(tmpVo);
			}
		}
		// The album listener is told even when no queued or running task matched pid.
		if (albumListener != null)
			albumListener.onTaskCanceled(tmpVo);

	}

	/**
	 * 添加监听器
	 * 
	 * @param listener
	 *            监听器
	 * @param album_id
	 *            需要监听的id
	 */
	public void addListener(DownloadListener listener, String album_id) {
		synchronized (mLock) {
			boolean hasTask = false;
			for (int i = 0; i < taskVo.size(); i++) {
				// album_id is dereferenced here, so a null id throws; a queued match takes
				// priority over the running task.
				if (album_id.equals(taskVo.get(i).getPictureId())) {
					hasTask = true;
					taskVo.get(i).setListener(listener);
				}
			}
			if (!hasTask && currentVO != null
					&& TextUtils.equals(currentVO.getPictureId(), album_id)) {
				currentVO.setListener(listener);
			}
		}
	}

	/**
	 * 添加监听器
	 * 
	 * @param listener
	 *            监听器
	 */
	public void addListener(DownloadListener listener) {
		// Replaces the album listener and replays the queue and running task to it, but only while
		// a task is running.
		albumListener = listener;
		if (currentVO != null && taskVo != null)
			albumListener.onTaskList(taskVo, currentVO);
	}

	/**
	 * Runs on the background thread and on the UI thread. Every listener receives currentVO, so
	 * listeners of other queued tasks also get records for a different picture id.
	 */
	void notifyDownloadListener(int progress) {
		if (currentVO != null) {
			currentVO.setProgress(progress);

			synchronized (mLock) {
				for (int i = 0; i < taskVo.size(); i++) {
					SceneRecord vo = taskVo.get(i);
					if (vo.getListener() != null)
						vo.getListener().onTaskRefresh(currentVO);
				}
			}

			if (currentVO != null && currentVO.getListener() != null) {
				currentVO.getListener().onTaskRefresh(currentVO);
			}

			if (albumListener != null)
				albumListener.onTaskRefresh(currentVO);
		}
	}

	/**
	 * 开始下载任务
	 */
	public void startDownload() {
		synchronized (mLock) {
			// Allows one download at a time: the call does nothing while one runs or when the
			// queue is empty.
			if (taskVo.size() == 0 || isDownloading) {
				return;
			} else {
				// 取队列中最后加入的任务
				currentVO = taskVo.get(taskVo.size() - 1);
				taskVo.remove(currentVO);
				mUrl = currentVO.getSceneUrl();
				isDownloading = true;
				currentTask = new AsyncInnerTask();
				currentTask.execute(mUrl);
			}
		}
	}

	/**
	 * 下载完成以后，通知当前Vo和相应的Listener，并下载下一个任务
	 */
	class AsyncInnerTask extends AsyncTask<String, String, Boolean> {
		protected ProgressDialog mProgressDialogDownload;

		
		public void cancelDownload() {
			// Marks the task cancelled and interrupts it; the read loop in download checks
			// isCancelled and stops.
			cancel(true);
		}

		@Override
		protected void onPreExecute() {
			notifyDownloadListener(0);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Any exception from the download or unzip becomes a false result for onPostExecute.
			String url = params[0];
			notifyDownloadListener(0);
			try {
				downloadAllAssets(url);
			} catch (Exception e) {
				return false;
			}
			return true;
		}

		/**
		 * 通知下载进度
		 */
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			Log.e("onProgressUpdate", "实际下载进度: " + values[1]);
			// values[1] must be a decimal percent; values of 100 and above are dropped so that
			// only onPostExecute reports 100, after the row is saved.
			int percentComplete = Integer.parseInt(values[1]);
			if(percentComplete <= DOWNLOAD_FINISHED_PROGRESS){
				notifyDownloadListener(percentComplete);
			}
		}

		@Override
		protected void onCancelled(Boolean result) {
			Log.e("kedge","onCancelled = "+result);
			Toast.makeText(
					UILApplication.context,
					UILApplication.context
							.getString(R.string.tortazo_download_canceled),
					Toast.LENGTH_LONG).show();
			startNextDownload();
		}

		/**
		 * Success needs both a true result and a non-null mAlbumDir. On failure only the task's
		 * own listener gets onTaskCanceled, not the album listener.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			// 成功下载资源
			if (result && mAlbumDir != null) {
				currentVO.setLocalScenePath(mAlbumDir);
				// 保存到数据库
				Log.d("kedge", "insert cloudtargetId = "+currentVO.getCloudTargetId()+"; pid = "+currentVO.getPictureId());
				insert(currentVO);
				notifyDownloadListener(100);
				Log.e("onPostExecute", "存储选择的目录路径：" + mAlbumDir);
			} else {
				msgInvalidResource();
				if (currentVO.getListener() != null)
					currentVO.getListener().onTaskCanceled(currentVO);
			}
			startNextDownload();
		}

		/**
		 * isDownloading must be cleared before startDownload, or that call would return at once
		 * and the queue would stall.
		 */
		void startNextDownload() {
			isDownloading = false;
			currentVO = null;
			startDownload();
		}

		private void msgInvalidResource() {
			Util.toastInfo(UILApplication.context, "下载失败!");
		}

		
		/**
		 * Downloads to tmp/temp.zip, checks for cancellation, empties the target directory, unzips
		 * into it and stores the path in mAlbumDir. temp.zip is deleted in finally, and any error
		 * is rethrown as a RuntimeException.
		 */
		private void downloadAllAssets(String url) {
			File zipDir = ExternalStorage.getSDCacheDir(
					UILApplication.context, "tmp");
			Log.d("kedge", "url = "+url);
			File fn = new File(zipDir.getPath() + "/temp.zip");
			try {
				String name = download(url, fn,
						zipDir.getAbsolutePath());
				File files;
				// Falls back to the "albums" cache directory when mAppPathName is empty or
				// missing; this directory is only logged.
				if (TextUtils.isEmpty(mAppPathName)) {
					files = ExternalStorage.getSDCacheDir(
							UILApplication.context, "albums");
				} else {
					files = new File(mAppPathName);
					if (files == null || !files.exists()) {
						files = ExternalStorage.getSDCacheDir(
								UILApplication.context, "albums");
					}
				}
				if (isCancelled()) {
					throw new RuntimeException("下载任务被取消，不再解压!");
				} else {
					Log.e("downloadAllAssets", "解压到目录: "
							+ files.getAbsolutePath());
					String dest = Util.getDestDir(Util
							.getSaoDongHistoryDir() + "/." + name);
					File filedest = new File(dest);
					// An existing directory is emptied and a plain file at that path is removed,
					// so the unzip always starts in an empty directory.
					if (filedest != null && filedest.isDirectory()) {
						Util.delDir(filedest.getAbsolutePath());
						filedest.mkdirs();
					} else {
						if (filedest.exists())
							filedest.delete();
						filedest.mkdirs();
					}
					if (filedest == null || !filedest.exists()) {
						throw new RuntimeException("解压目录无法创建!");
					}
					DecompressZip decomp = new DecompressZip(fn.getPath(),
							filedest.getPath() + File.separator);
					decomp.unzip();
					mAlbumDir = dest;
					if (mAlbumDir == null)
						notifyDownloadListener(-1);
				}

			} catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException("下载或解压数据时出错!");
			} finally {
				fn.delete();
			}
		}

		/**
		 * Returns the last segment of the final URL without its extension; for example
		 * ".../scenes/abc.zip" gives "abc". Bytes go to a temp file in directoryForZip/abc, which
		 * is renamed to output only when the read loop ends without cancellation.
		 */
		private String download(String url, File output,
				String directoryForZip) {
			InputStream input = null;
			OutputStream out = null;
			HttpURLConnection connection = null;
			File tmpFile = null;
			try {
				connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setAllowUserInteraction(false);
				connection.setInstanceFollowRedirects(true);
				connection.setRequestMethod("GET");
				connection.connect();
				// Read after connect, so with redirects followed this is the path of the final
				// URL.
				String file = connection.getURL().getPath();
				int status = connection.getResponseCode();
				if (status != HttpURLConnection.HTTP_OK) {
					Log.e("download", "Did not get HTTP_OK response.");
					Log.e("download",
							"Response code: " + connection.getResponseCode());
					Log.e("download",
							"Response message: "
									+ connection.getResponseMessage()
											.toString());
					connection.disconnect();
					throw new RuntimeException("网络连接有问题,或者资源不存在!");
				}
				// getContentLength is -1 when the length is unknown; then each percent is
				// negative, never exceeds the last one, and no progress is reported.
				long fileLength = connection.getContentLength();
				notifyDownloadListener(0);
				if (isCancelled()) {
					throw new RuntimeException("下载任务被取消!");
				}
				long total = 0;
				int percentComplete = 0;
				int percentCompleteLast = 0;
				int len;
				String fileName = file.substring(file.lastIndexOf("/") + 1);
				if (fileName.lastIndexOf(".") != -1) {
					fileName = fileName.substring(0, fileName.lastIndexOf("."));
				}
				File downloadDir = new File(directoryForZip + "/"
						+ fileName);
				if (downloadDir != null && downloadDir.exists()) {
					// File.delete only removes an empty directory, so leftover files stay and
					// mkdirs keeps the existing directory.
					downloadDir.delete();
				}
				downloadDir.mkdirs();

				tmpFile = File.createTempFile("download", ".tmp",
						downloadDir);
				input = connection.getInputStream();
				out = new BufferedOutputStream(new FileOutputStream(
						tmpFile));
				byte data[] = new byte[BUFFER_SIZE];
				while ((len = input.read(data, 0, BUFFER_SIZE)) != -1) {
					out.write(data, 0, len);
					total += len;
					// For example, 8192 bytes of 200000 gives 4 percent; progress is sent only
					// when the percent rises and stays below 100.
					percentComplete = (int) ((total / (float) fileLength) * 100);
					if (percentComplete > percentCompleteLast) {
						if(percentComplete < 100)
							notifyDownloadListener(percentComplete);
						percentCompleteLast = percentComplete;
					}
					if (isCancelled()) {
						break;
					}
				}
				// A cancelled download is never renamed to the output file. tmpFile stays set, so
				// the finally block deletes the partial file.
				if (!isCancelled()) {
					tmpFile.renameTo(output);
					tmpFile = null;
				}
				return fileName;
			} catch (IOException e) {
				throw new RuntimeException(e);
			} finally {
				if (tmpFile != null) {
					try {
						tmpFile.delete();
					} catch (Exception e) {
					}
				}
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
				if (connection != null) {
					try {
						connection.disconnect();
					} catch (Exception e) {
					}
				}
			}

		}
	}

	/**
	 * 下载监听
	 * 
	 */
	public interface DownloadListener {
		public void onTaskAdded(SceneRecord taskVo);

		public void onTaskRefresh(SceneRecord taskVo);

		public void onTaskCanceled(SceneRecord taskVo);

		public void onTaskCompleted(SceneRecord taskVo);

		public void onTaskList(ArrayList<SceneRecord> taskVo, SceneRecord currentVO);
	}

	/**
	 * 格式化文件大小
	 * 
	 * @param size
	 * @return
	 */
	private String readableFileSize(long size) {
		if (size <= 0)
			return "0";
		final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
		// The unit index is log base 1024 of size; for example, 1536 gives index 1 and prints "1.5
		// KB".
		int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
		return new DecimalFormat("#,##0.#").format(size
				/ Math.pow(1024, digitGroups)) + " " + units[digitGroups];
	}

	
}
