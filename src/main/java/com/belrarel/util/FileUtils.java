package com.belrarel.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps serialised objects in files under the app's data folder.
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
}
