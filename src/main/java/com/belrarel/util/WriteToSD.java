/*
 * Copies the sample albums bundled under assets/albums into the app root folder, keeping the asset
 * folder layout. copyDir walks assets.list recursively, and copy writes each leaf entry. The first
 * IOException stops the whole copy and is only logged, so files copied before it stay on disk.
 */
package com.belrarel.util;

import android.app.Activity;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 首次启动时把assets/albums中自带的示例影集复制到影集根目录
 */
public class WriteToSD {
	private static final String ASSET_ALBUMS = "albums";
	private AssetManager assets;

	public WriteToSD(Activity activity) {
		assets = activity.getAssets();
	}

	public void write() {
		try {
			copyDir(ASSET_ALBUMS, new File(Util.getAppRootPath()));
		} catch (IOException e) {
			Log.e("WriteToSD", "复制示例影集失败", e);
		}
	}

	// 没有子项的是文件
	private void copyDir(String asset, File dest) throws IOException {
		for (String name : assets.list(asset)) {
			String child = asset + "/" + name;
			// An entry whose listing is empty is treated as a file and opened as one.
			if (assets.list(child).length > 0) {
				copyDir(child, new File(dest, name));
			} else {
				copy(child, new File(dest, name));
			}
		}
	}

	private void copy(String asset, File dest) throws IOException {
		// copyDir creates no folders itself, so each file copy creates its parent folders here.
		dest.getParentFile().mkdirs();
		InputStream in = assets.open(asset);
		OutputStream out = new FileOutputStream(dest);
		try {
			FileUtils.copy(in, out);
		} finally {
			in.close();
			out.close();
		}
	}
}
