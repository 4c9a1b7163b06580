package com.cytatec.helloword.util;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUtils {
	private static final String DEBUG_TAG = "NetworkUtil";
	public static final String CONTENT_ENCODING = "utf-8";
	public static final int NETWORK_BUFFER_SIZE = 4096;

	public static String downloadUrl(String myurl) throws IOException {
		InputStream is = null;
		try {
			System.out.println("Url: "+myurl);
			URL url = new URL(myurl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			// Starts the query
			conn.connect();
			// The code is only logged. For error statuses getInputStream throws IOException
			// instead of returning the body.
			int response = conn.getResponseCode();
			Log.d(DEBUG_TAG, "The response is: " + response);
			is = conn.getInputStream();

			// Convert the InputStream into a string
			String contentAsString = readInputStreamAsString(is, null);
			return contentAsString;

			// Makes sure that the InputStream is closed after the app is
			// finished using it.
		} finally {
			// Closed here even if reading fails. readInputStreamAsByteArray never closes the
			// stream itself.
			if (is != null) {
				is.close();
			}
		}
	}
	public static String readInputStreamAsString(InputStream inputStream,
			AsyncTask task) throws IOException {
		// Bytes are decoded as UTF-8.
		byte[] data = readInputStreamAsByteArray(inputStream, task);
		// A cancelled task gives no data and so no string.
		String result = null;
		if (data != null)
			result = new String(data, CONTENT_ENCODING);
		return result;
	}

	/**
	 * Reads the stream byte by byte; returns null if the task gets cancelled.
	 */
	public static byte[] readInputStreamAsByteArray(InputStream inputStream,
			AsyncTask task) throws IOException {
		// A null task disables the cancellation check, which otherwise runs once per byte read.
		ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
		int buf = 0;
		while ((buf = inputStream.read()) != -1) {
			if (task != null && task.isCancelled())
				return null;
			byteBuffer.write(buf);
		}
		
		return byteBuffer.toByteArray();
	}
	
}
