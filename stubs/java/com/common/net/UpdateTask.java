// Stand-in for the outside library class com.common.net.UpdateTask (not in the tree; written from its call sites).
package com.common.net;

import android.content.Context;

/** The same report as com.common.report.UpdateTask, told to an UpdateResultListener. */
public final class UpdateTask implements Runnable {

	private final com.common.report.UpdateTask task;

	public UpdateTask(Context context, boolean alive, boolean withEvents) {
		task = new com.common.report.UpdateTask(context, alive, withEvents);
	}

	public void setListener(final UpdateResultListener listener) {
		task.setListener(listener == null ? null : new com.common.report.UpdateListener() {
			@Override
			public void onReportResult(String response, boolean isEvent) {
				listener.onUpdateResult(response, isEvent);
			}
		});
	}

	@Override
	public void run() {
		task.run();
	}
}
