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
			String[] albums = assets.list(ASSET_ALBUMS);
			for (String album : albums) {
				File dir = new File(Util.getAppRootPath(), album);
				dir.mkdirs();
				for (String name : assets.list(ASSET_ALBUMS + "/" + album)) {
					copy(ASSET_ALBUMS + "/" + album + "/" + name, new File(dir, name));
				}
			}
		} catch (IOException e) {
			Log.e("WriteToSD", "复制示例影集失败", e);
		}
	}

	private void copy(String asset, File dest) throws IOException {
		InputStream in = assets.open(asset);
		OutputStream out = new FileOutputStream(dest);
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
