package com.googlecode.tortazo;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where downloads are cached: a sub-folder of the app's external cache, or of its internal cache
 * when no external storage is mounted.
 */
public class ExternalStorage {

	/** Returns the cache sub-folder of that name, made when it does not exist yet. */
	public static File getSDCacheDir(Context context, String dirName) {
		File base = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			base = context.getExternalCacheDir();
		}
		if (base == null) {
			base = context.getCacheDir();
		}
		File dir = new File(base, dirName);
		dir.mkdirs();
		return dir;
	}
}
