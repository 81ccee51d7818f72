/*
 * Sends the brightness animation message, then sends message 3 for each index from 1 up, sleeping
 * 40 ms between sends so the quick buttons wave in sequence. run blocks, so it needs a background
 * thread.
 */
package com.elravia.battery.gui;

import com.common.util.HandlerUtils;

final class SwitchAnimationRunnable implements Runnable {
	final SwitchActivity activity;

	SwitchAnimationRunnable(SwitchActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		HandlerUtils.sendMessage(activity.handler, 4);
		for (int i = 1; i < activity.quickImageIds.length; i++) {
			HandlerUtils.sendMessageWithArg(activity.handler, 3, i);
			try {
				Thread.sleep(40L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
