package com.privelin.dzfp.help;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpDownloader {

	/**
	 * Writes the response body into the file. Returns false when the request or the write fails.
	 */
	public static boolean DownloadFile(String url, File file) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			OutputStream out = new FileOutputStream(file);
			copy(conn.getInputStream(), out);
			out.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** Copies the stream to its end, then closes it. */
	static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
	}
}
