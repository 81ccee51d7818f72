/*
 * Calls loadData on the running thread after Looper.prepare, so Handlers can be created there.
 * prepare throws if the thread already has a Looper.
 */
package com.elravia.battery.gui;

import android.os.Looper;

final class ApplicationLoaderRunnable implements Runnable
{
	final ApplicationActivity activity;
	private boolean forceRefresh;

	public ApplicationLoaderRunnable(ApplicationActivity activity, boolean forceRefresh)
	{
		this.activity = activity;
		this.forceRefresh = false;
		this.forceRefresh = forceRefresh;
	}

	public final void run()
	{
		Looper.prepare();
		this.activity.loadData();
	}
}
