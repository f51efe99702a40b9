package com.belrarel.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.Gravity;
import android.widget.Toast;

import com.belrarel.entity.AlbumVO;
import com.belrarel.entity.Target;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

/**
 * Static helpers: toasts, the app's folders on the device, local albums, dates and the logout.
 */
public final class Util {

	private static final String ALBUM_JSON = "album.json";
	private static final String SPLASH = "splash.jpg";
	private static final String[] NOT_ALBUMS = { "history", "pictures", "data" };

	/** album.json as written in an album folder. */
	private static class AlbumJson {
		int album_id;
		String name;
		JsonArray targets;
	}

	private Util() {
	}

	public static void toastInfo(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void toastInfoInBottom(Context context, String msg) {
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 100);
		toast.show();
	}

	public static String getAppRootPath() {
		return Environment.getExternalStorageDirectory() + "/ARalbum";
	}

	/** Downloaded scenes; no trailing "/". */
	public static String getSaoDongHistoryDir() {
		return getAppRootPath() + "/history";
	}

	/** Captures and avatars; no trailing "/". */
	public static String getSaoDongPicDir() {
		return getAppRootPath() + "/pictures";
	}

	public static String getTempPicPath() {
		return getSaoDongPicDir() + "/temp.jpg";
	}

	/** The folder a scene zip is unpacked into: the given path without doubled separators. */
	public static String getDestDir(String path) {
		return new File(path).getPath();
	}

	public static void mkdirs() {
		new File(getSaoDongHistoryDir()).mkdirs();
		new File(getSaoDongPicDir()).mkdirs();
		new File(FileUtils.getDataPath()).mkdirs();
	}

	public static String getSplashPath(String albumPath) {
		return new File(albumPath, SPLASH).getPath();
	}

	/** Marks the album as used now, so getAlbumJsonArray lists it first. */
	public static void modifyLastTime(String albumPath) {
		new File(albumPath).setLastModified(System.currentTimeMillis());
	}

	/** Deletes a file or a folder with all it holds. */
	public static void delDir(String path) {
		if (path == null) {
			return;
		}
		delete(new File(path));
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	/** Deletes the album folders whose album.json is missing or unreadable. */
	public static void checkAlbums() {
		for (File dir : albumDirs()) {
			if (readAlbum(dir) == null) {
				delete(dir);
			}
		}
	}

	/**
	 * The local albums, most recently used first; never null.
	 */
	public static ArrayList<AlbumVO> getAlbumJsonArray() {
		ArrayList<File> dirs = albumDirs();
		Collections.sort(dirs, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});
		ArrayList<AlbumVO> albums = new ArrayList<AlbumVO>();
		for (File dir : dirs) {
			AlbumJson json = readAlbum(dir);
			if (json == null) {
				continue;
			}
			AlbumVO vo = new AlbumVO();
			vo.setAlbum_id(json.album_id);
			vo.setName(json.name);
			vo.setLocalPath(dir.getPath());
			vo.setSize(json.targets == null ? 0 : json.targets.size());
			vo.setLastModifydate(formatDate(new Date(dir.lastModified())));
			albums.add(vo);
		}
		return albums;
	}

	/** The targets of the album in that folder; null when its album.json or targets can't be read. */
	public static ArrayList<Target> getAlbumTargets(String albumPath) {
		AlbumJson json = readAlbum(new File(albumPath));
		if (json == null || json.targets == null) {
			return null;
		}
		try {
			return new Gson().fromJson(json.targets, new TypeToken<ArrayList<Target>>() {
			}.getType());
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** The folders directly under the root other than history/, pictures/ and data/. */
	private static ArrayList<File> albumDirs() {
		ArrayList<File> dirs = new ArrayList<File>();
		File[] files = new File(getAppRootPath()).listFiles();
		if (files == null) {
			return dirs;
		}
		for (File file : files) {
			if (file.isDirectory() && !Arrays.asList(NOT_ALBUMS).contains(file.getName())) {
				dirs.add(file);
			}
		}
		return dirs;
	}

	private static AlbumJson readAlbum(File dir) {
		try {
			Reader reader = new InputStreamReader(new FileInputStream(new File(dir, ALBUM_JSON)), "UTF-8");
			try {
				return new Gson().fromJson(reader, AlbumJson.class);
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean checkNet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Logs out: the "userinfo" preferences lose the user and login_state turns false. */
	public static void clearUserInfo(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences("userinfo",
				Context.MODE_PRIVATE).edit();
		editor.putBoolean("login_state", false);
		editor.remove("userid");
		editor.remove("token");
		editor.remove("openid");
		editor.remove("isLogin");
		editor.remove("headimgurl");
		editor.remove("nickname");
		editor.remove("gender");
		editor.commit();
	}

	public static String getCurrentTime() {
		return formatDate(new Date());
	}

	public static String formatDate(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
	}

	/** Reads ids stored by setToString; the set may be added to. */
	public static Set<String> stringToSet(String s) {
		Set<String> set = new HashSet<String>();
		if (s != null) {
			for (String id : s.split(",")) {
				if (id.trim().length() > 0) {
					set.add(id.trim());
				}
			}
		}
		return set;
	}

	/** Joins ids as ",a,b", the form batch_list takes as ids. */
	public static String setToString(Set<String> set) {
		StringBuilder sb = new StringBuilder();
		for (String id : set) {
			sb.append(",").append(id);
		}
		return sb.toString();
	}
}
