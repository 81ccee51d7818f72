// Stand-in for the outside library class com.common.report.UpdateTask (not in the tree; written from its call sites).
package com.common.report;

import android.content.Context;
import android.util.Log;

import com.common.analytics.Analytics;
import com.common.app.AppVersionInfo;
import com.common.codec.Base64Utils;
import com.common.util.StringUtils;
import com.lib.info.DeviceInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Sends one report: the device info (alive false) to infoUrl, or the alive report (alive true) to
 * activeUrl, with the stored analytics events when withEvents is set. The listener receives the
 * server's reply (or "" on failure) and withEvents; a cancelled task tells nobody.
 */
public final class UpdateTask implements Runnable {

	/** Set through com.common.update.UpdateTask. While empty, nothing is sent and the reply is "". */
	public static String infoUrl = "";
	public static String activeUrl = "";

	private final Context context;
	private final boolean alive;
	private final boolean withEvents;
	private UpdateListener listener;
	private volatile boolean cancelled;

	public UpdateTask(Context context, boolean alive, boolean withEvents) {
		this.context = context;
		this.alive = alive;
		this.withEvents = withEvents;
	}

	public void setListener(UpdateListener listener) {
		this.listener = listener;
	}

	public void cancel() {
		cancelled = true;
	}

	/** POSTs the body as UTF-8 and returns the reply, each line ending in "\n"; whatever was read before a failure. */
	public static String post(String url, String body) {
		if (StringUtils.isEmpty(url)) {
			return "";
		}
		StringBuffer reply = new StringBuffer();
		BufferedReader reader = null;
		try {
			URLConnection connection = new URL(url).openConnection();
			connection.setRequestProperty("User-Agent", "Mozilla/4.0");
			connection.setConnectTimeout(60000);
			connection.setReadTimeout(60000);
			connection.setDoOutput(true);
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				reply.append(line).append("\n");
			}
		} catch (Exception e) {
			Log.e("UpdateTask", "Exception", e);
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (Exception e) {
			}
		}
		return reply.toString();
	}

	private static String b64(String text) throws Exception {
		return Base64Utils.encode(text.getBytes("UTF-8"));
	}

	@Override
	public void run() {
		String reply = "";
		try {
			StringBuilder body = new StringBuilder();
			body.append("id=").append(b64(new DeviceInfo(context).getId()));
			body.append("&version=").append(b64(AppVersionInfo.getVersionName(context)));
			if (alive) {
				if (withEvents) {
					body.append("&event=").append(b64(Analytics.takeReport()));
				}
				reply = post(activeUrl, body.toString());
			} else {
				body.append("&info=").append(b64(DeviceInfo.getInfo()));
				reply = post(infoUrl, body.toString());
			}
		} catch (Exception e) {
			Log.e("UpdateTask", "Exception", e);
		}
		if (!cancelled && listener != null) {
			listener.onReportResult(reply, withEvents);
		}
	}
}
