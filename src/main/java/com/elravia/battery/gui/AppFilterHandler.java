package com.elravia.battery.gui;

import android.os.Handler;
import android.os.Message;

final class AppFilterHandler extends Handler
{
	final AppFilterActivity activity;

	AppFilterHandler(AppFilterActivity activity)
	{
		this.activity = activity;
	}

	public final void handleMessage(Message message)
	{
		// Only message 1 has an effect, and it calls showAppList on the activity.
		switch (message.what)
		{
		default:
			break;
		case 1:
			AppFilterActivity.showAppList(activity);
		}
	}
}
