/*
 * Posts message code 6 to the activity's handler. AppConsumptionHandler handles that code by
 * calling setupLayout on the main layout.
 */
package com.elravia.battery.gui;

import com.common.util.HandlerUtils;

final class AppConsumptionRunnable implements Runnable
{
	final AppConsumptionActivity activity;

	AppConsumptionRunnable(AppConsumptionActivity activity)
	{
		this.activity = activity;
	}

	public final void run()
	{
		HandlerUtils.sendMessage(this.activity.handler, 6);
	}
}
