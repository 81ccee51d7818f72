// Stand-in for the outside library class com.common.update.DownloadTask (not in the tree; written from its call sites).
package com.common.update;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the file at url into the app's external downloads folder, reporting the size, the
 * bytes read so far and the finished file; any failure ends in onNoNetwork(). A cancelled task
 * deletes the partial file and tells nobody.
 */
public final class DownloadTask implements Runnable {

	private final Context context;
	private final String url;
	private final DownloadListener listener;
	private volatile boolean cancelled;

	public DownloadTask(Context context, String url, DownloadListener listener) {
		this.context = context;
		this.url = url;
		this.listener = listener;
	}

	public void cancel() {
		cancelled = true;
	}

	@Override
	public void run() {
		HttpURLConnection connection = null;
		File file = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestProperty("User-Agent", "Mozilla/4.0");
			connection.setConnectTimeout(60000);
			connection.setReadTimeout(60000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new java.io.IOException("HTTP " + connection.getResponseCode());
			}
			int total = connection.getContentLength();
			listener.onDownloadFileSize(total);
			String name = new URL(url).getPath();
			name = name.substring(name.lastIndexOf('/') + 1);
			if (name.length() == 0) {
				name = "update.apk";
			}
			File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
			dir.mkdirs();
			file = new File(dir, name);
			InputStream in = connection.getInputStream();
			FileOutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int downloaded = 0;
				int read;
				while ((read = in.read(buffer)) != -1) {
					if (cancelled) {
						break;
					}
					out.write(buffer, 0, read);
					downloaded += read;
					listener.onDownloadProgress(downloaded);
				}
			} finally {
				out.close();
				in.close();
			}
			if (cancelled) {
				file.delete();
				return;
			}
			file.setReadable(true, false);
			listener.onDownloadComplete(file);
		} catch (Exception e) {
			Log.e("DownloadTask", "Exception", e);
			if (file != null) {
				file.delete();
			}
			if (!cancelled) {
				listener.onNoNetwork();
			}
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
