/*
 * Small Android network and display helpers. downloadText and isNetworkConnected are static;
 * getScreenWidth uses the Context given to the constructor and returns the default display width
 * in pixels.
 */
package com.share.shareapp.wallpaper;

import android.content.Context;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Display;
import android.view.WindowManager;

import com.share.shareapp.log.EventReporter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkHelper {

	private Context context;

	public NetworkHelper(Context context) {
		this.context = context;
	}

	/**
	 * Reads the body one byte at a time into memory and decodes it with the platform default
	 * charset. result is set only after the whole body is read, so an exception mid-read returns
	 * null; the finally block disconnects even on the early non-200 return.
	 */
	public static String downloadText(String URL) {
		InputStream in = null;
		String result = null;
		HttpURLConnection urlConnection = null;
		try {
			urlConnection = (HttpURLConnection) new URL(URL).openConnection();
			int httpStatusCode = urlConnection.getResponseCode();

			if (httpStatusCode != HttpURLConnection.HTTP_OK) {
				return null;
			}

			in = urlConnection.getInputStream();
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			int i = 0;
			while ((i = in.read()) != -1) {
				bo.write(i);	
			}
			byte[] data = bo.toByteArray();
			result = new String(data);

		} catch (Exception e) {
			EventReporter.reportError(e);
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return result;
	}

	/**
	 * True as soon as one reported network is CONNECTED; a missing service or null array gives
	 * false.
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager conn = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conn == null) {
			return false;
		}
		NetworkInfo[] info = conn.getAllNetworkInfo();
		if (info != null) {
			for (int i = 0; i < info.length; i++) {
				if (info[i].getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}
		return false;
	}

	public int getScreenWidth() {
		WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		size.x = display.getWidth();
		size.y = display.getHeight();

		return size.x;
	}
}
