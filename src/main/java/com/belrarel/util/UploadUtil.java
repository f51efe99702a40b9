/*
 * Builds a multipart/form-data body by hand and writes it straight to an HttpURLConnection. Each
 * non-null text field becomes a part, then each file becomes a part with its bytes copied in, and
 * a closing boundary ends the body. The reply is read back as UTF-8. uploadFile wraps post for a
 * single file and turns an IOException into null.
 */
package com.belrarel.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;

/**
 * Sends fields and files to the server as one multipart/form-data POST.
 */
public class UploadUtil {

	/**
	 * Multipart header and delimiter lines end in CRLF.
	 */
	private static final String LINE_END = "\r\n";

	/**
	 * Returns the reply body; null values of params are left out.
	 */
	public static String post(String url, Map<String, String> params,
			Map<String, File> files) throws IOException {
		// A random UUID is unlikely to occur in the field values or file bytes. The same string
		// must appear in the header and in every delimiter.
		String boundary = UUID.randomUUID().toString();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Charset", "UTF-8");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		try {
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					if (entry.getValue() == null) {
						continue;
					}
					// For example, the field uid=7 is written as "--B", CRLF, the
					// Content-Disposition line with name="uid", the Content-Type line, an empty
					// line, "7", CRLF.
					out.write(("--" + boundary + LINE_END
							+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END
							+ "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END
							+ entry.getValue() + LINE_END).getBytes("UTF-8"));
				}
			}
			if (files != null) {
				for (Map.Entry<String, File> entry : files.entrySet()) {
					File file = entry.getValue();
					out.write(("--" + boundary + LINE_END
							+ "Content-Disposition: form-data; name=\"" + entry.getKey()
							+ "\"; filename=\"" + file.getName() + "\"" + LINE_END
							+ "Content-Type: application/octet-stream" + LINE_END + LINE_END).getBytes("UTF-8"));
					InputStream in = new FileInputStream(file);
					try {
						FileUtils.copy(in, out);
					} finally {
						in.close();
					}
					// This CRLF ends the file's bytes before the next delimiter starts.
					out.write(LINE_END.getBytes("UTF-8"));
				}
			}
			// The final delimiter carries a trailing "--" that marks the end of the body.
			out.write(("--" + boundary + "--" + LINE_END).getBytes("UTF-8"));
			out.flush();
			out.close();

			// getInputStream throws for HTTP error statuses, and post passes that IOException to
			// its caller.
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				FileUtils.copy(in, body);
				return body.toString("UTF-8");
			} finally {
				in.close();
			}
		} finally {
			// disconnect also runs when writing or reading throws.
			conn.disconnect();
		}
	}

	/**
	 * Uploads one file under the given field; returns the reply body, or null when it fails.
	 */
	public static String uploadFile(File file, String url, String field) {
		try {
			// params is null, so the body holds only this one file part.
			return post(url, null, Collections.singletonMap(field, file));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
