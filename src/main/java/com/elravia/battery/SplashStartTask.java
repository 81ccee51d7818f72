/*
 * A Runnable that, when run, asks the splash activity to start its main activity.
 */
package com.elravia.battery;

final class SplashStartTask implements Runnable {

	final SplashActivity activity;
	
	SplashStartTask(SplashActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {

		activity.startMainActivity();
	}

}
