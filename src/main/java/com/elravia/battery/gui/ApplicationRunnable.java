/*
 * Posts message code 5, which ApplicationHandler handles by having the activity populate
 * appListview.
 */
package com.elravia.battery.gui;

import com.common.util.HandlerUtils;

final class ApplicationRunnable implements Runnable
{
	final ApplicationActivity activity;

	ApplicationRunnable(ApplicationActivity activity)
	{
		this.activity = activity;
	}

	public final void run()
	{
		HandlerUtils.sendMessage(this.activity.handler, 5);
	}
}
