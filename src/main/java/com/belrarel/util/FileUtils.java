package com.belrarel.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * Keeps serialised objects in files under the app's data folder, and copies streams.
 */
public class FileUtils {

	public static String getDataPath() {
		return Util.getAppRootPath() + "/data/";
	}

	/**
	 * Writes obj (Serializable) to dir/name; a failure is printed, not thrown.
	 */
	public static void write2cache(Object obj, String name, String dir) {
		File folder = new File(dir);
		folder.mkdirs();
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(new File(folder, name)));
			out.writeObject(obj);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public static Object readFromCache(String name, String dir) throws IOException,
			ClassNotFoundException {
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(dir, name)));
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}

	/** Copies what is left of in to out; neither is closed. */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
	}
}
