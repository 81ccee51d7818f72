// Stand-in for the outside library class com.common.update.VersionCheckTask (not in the tree; written from its call sites).
package com.common.update;

import android.util.Log;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

/**
 * Fetches the version record (GET) and tells the listener set last. The record is "key=value"
 * lines: versionCode, version, fileSize, downloadUrl, updateInfo (versionCode and downloadUrl are
 * required).
 */
public final class VersionCheckTask implements Runnable {

	private final String url;
	private VersionCheckListener listener;
	private VersionCheckCallback callback;
	private volatile boolean cancelled;

	public VersionCheckTask(String url) {
		this.url = url;
	}

	public void setListener(VersionCheckListener listener) {
		this.listener = listener;
		this.callback = null;
	}

	public void setListener(VersionCheckCallback callback) {
		this.callback = callback;
		this.listener = null;
	}

	public void cancel() {
		cancelled = true;
	}

	@Override
	public void run() {
		VersionInfo info = null;
		int code = -1;
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestProperty("User-Agent", "Mozilla/4.0");
			connection.setConnectTimeout(60000);
			connection.setReadTimeout(60000);
			code = connection.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				Properties record = new Properties();
				InputStream in = connection.getInputStream();
				record.load(new InputStreamReader(in, "UTF-8"));
				in.close();
				String versionCode = record.getProperty("versionCode");
				String downloadUrl = record.getProperty("downloadUrl");
				if (versionCode != null && downloadUrl != null) {
					info = new VersionInfo(versionCode.trim(), downloadUrl.trim(), record.getProperty("version", ""),
							record.getProperty("fileSize", ""), record.getProperty("updateInfo", ""));
				} else {
					code = -1;
				}
			}
		} catch (Exception e) {
			Log.e("VersionCheckTask", "Exception", e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		if (cancelled) {
			return;
		}
		if (info != null) {
			if (listener != null) {
				listener.onUpdateInfo(info);
			} else if (callback != null) {
				callback.onUpdateAvailable(info);
			}
		} else if (listener != null) {
			listener.onUpdateState(code);
		}
	}
}
