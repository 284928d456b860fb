/*
 * Sends one multipart POST with Apache Commons HttpClient, made of a fixed text part and the file
 * at filepath under the part name filename. Failures are printed rather than thrown, and the
 * caller gets nothing back. The response body is read and logged only when the status is 200.
 */
package com.privelin.dzfp.help;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.httpclient.params.HttpMethodParams;

public class ClientUpLoadFiles {

	public static void test(String filepath, String url, String filename) {

		HttpClient client = new HttpClient();

		PostMethod m = new PostMethod(url);
		File file = new File(filepath);
		System.out.println(file.exists());

		Part[] part = new Part[2];
		part[0] = new StringPart("key", "value", "utf-8");

		try {
			// FilePart throws FileNotFoundException for a missing file, so the method returns
			// before any request is sent.
			part[1] = new FilePart(filename, file);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return;
		}

		RequestEntity re = new MultipartRequestEntity(part,
				new HttpMethodParams());
		m.setRequestEntity(re);
		try {
			// executeMethod blocks until the server answers or an IOException ends the call.
			int status = client.executeMethod(m);
			System.out.println(status);
			if (status == HttpStatus.SC_OK) {

				String responses = m.getResponseBodyAsString();
				Log.e("responses", responses);
			}
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on success and on failure alike, so the connection is handed back to the client
			// either way.
			m.releaseConnection();
		}
	}
}
