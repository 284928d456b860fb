package com.privelin.dzfp.help;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Requests to the server. Each returns the response body, or null when the request fails.
 */
public class MineUtil {
	/** The session cookie the server set on the last form post that set one. */
	private static String cookie;

	public static String postHttp(String url, String json) {
		return request(url, "application/json;charset=UTF-8", json, false);
	}

	public static String getHttp(String url) {
		return request(url, null, null, false);
	}

	/**
	 * Posts the pairs as a UTF-8 form, sending back the session cookie the server set before.
	 */
	public static String postHaveCookieData(String url, List<NameValuePair> params) {
		StringBuilder form = new StringBuilder();
		try {
			for (NameValuePair pair : params) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
			}
		} catch (Exception e) {
			return null;
		}
		return request(url, "application/x-www-form-urlencoded;charset=UTF-8", form.toString(), true);
	}

	private static String request(String url, String contentType, String body, boolean withCookie) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (withCookie && cookie != null) {
				conn.setRequestProperty("Cookie", cookie);
			}
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", contentType);
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			String setCookie = conn.getHeaderField("Set-Cookie");
			if (withCookie && setCookie != null) {
				cookie = setCookie.split(";")[0];
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			HttpDownloader.copy(conn.getInputStream(), bytes);
			return bytes.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
