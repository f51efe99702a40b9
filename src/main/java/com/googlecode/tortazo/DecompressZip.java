/*
 * Extracts a zip archive with ZipInputStream, reading the entries in stream order. Each entry is
 * written under location at its entry path, and the needed folders are created along the way. One
 * 8 KB buffer is reused for every file.
 */
package com.googlecode.tortazo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a zip file into a folder, keeping the entries' paths below it.
 */
public class DecompressZip {
	private final String zipFile;
	private final String location;

	public DecompressZip(String zipFile, String location) {
		this.zipFile = zipFile;
		this.location = location;
	}

	/** Extracts every entry below the folder. */
	public void unzip() throws IOException {
		File dest = new File(location);
		ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile));
		try {
			byte[] buffer = new byte[8192];
			ZipEntry entry;
			while ((entry = zin.getNextEntry()) != null) {
				// The entry name is joined to the destination as a relative path, so "img/a.jpg"
				// lands in location/img/a.jpg.
				File out = new File(dest, entry.getName());
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				// Parent folders are created here, since a file can come before its folder entry
				// or the folder entry can be missing.
				out.getParentFile().mkdirs();
				OutputStream os = new FileOutputStream(out);
				try {
					int n;
					// read returns the current entry's bytes only and signals that entry's end.
					while ((n = zin.read(buffer)) > 0) {
						os.write(buffer, 0, n);
					}
				} finally {
					os.close();
				}
			}
		} finally {
			zin.close();
		}
	}
}
