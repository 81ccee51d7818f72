// Stand-in for the outside library class com.common.log.LogUploadTask (not in the tree; written from its call sites).
package com.common.log;

import android.content.Context;
import android.util.Log;

import com.common.codec.Base64Utils;
import com.common.report.UpdateTask;

/** POSTs "log=<base64 of the text>" to LogUploader's server URL and hands the reply to the listener. */
public final class LogUploadTask implements Runnable {

	private final String logText;
	private LogUploadListener listener;
	private volatile boolean cancelled;

	public LogUploadTask(Context context, String logText) {
		this.logText = logText;
	}

	public void setListener(LogUploadListener listener) {
		this.listener = listener;
	}

	public void cancel() {
		cancelled = true;
	}

	@Override
	public void run() {
		String reply = "";
		try {
			reply = UpdateTask.post(LogUploader.serverUrl, "log=" + Base64Utils.encode(logText.getBytes("UTF-8")));
		} catch (Exception e) {
			Log.e("LogUploadTask", "Exception", e);
		}
		if (!cancelled && listener != null) {
			listener.onLogUploaded(reply);
		}
	}
}
