/*
 * Runnable that sends one GET request naming an event type and this app's package name, meant to
 * be run on the shared single-thread executor.
 */
package com.elravia.battery.gui;

import android.content.Context;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Reports one cloud event of this app, such as "drain" or "free", to the cloud host. The shared
 * executor sends the reports one at a time; the answer is not used.
 */
public final class TaskRunner implements Runnable {

	/**
	 * Static and single-threaded, so all reports share one thread and queue behind each other.
	 */
	public static ExecutorService executor = Executors.newSingleThreadExecutor();

	private Context context;
	private String type;

	public TaskRunner(Context context, String type) {
		this.context = context;
		this.type = type;
	}

	@Override
	public final void run() {
		HttpURLConnection conn = null;
		try {
			URL url = new URL("https://www.battery-cloud.example/cloud/event.php?type=" + type
					+ "&packagename=" + context.getPackageName());
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("User-Agent", "Mozilla/4.0");
			// Connecting and reading each wait at most 30 s.
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			// Calling getResponseCode makes the request happen; the code itself is discarded.
			conn.getResponseCode();
		} catch (Exception e) {
		} finally {
			// Disconnect runs whether or not the request failed, and errors are dropped.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
