/*
 * Animation listener that starts the stored animation on the activity's loadingView whenever an
 * animation ends, which keeps the loading indicator cycling. The stored animation may differ from
 * the one passed in, and start and repeat events are ignored.
 */
package com.elravia.battery.gui;

import android.view.animation.Animation;

final class AppConsumptionAnimationListener implements Animation.AnimationListener {
	private final Animation animation;
	final AppConsumptionActivity activity;

	AppConsumptionAnimationListener(
			AppConsumptionActivity activity, Animation animation) {
		this.activity = activity;
		this.animation = animation;
	}

	public final void onAnimationEnd(Animation animation) {
		this.activity.loadingView.startAnimation(this.animation);
	}

	public final void onAnimationRepeat(Animation animation) {
	}

	public final void onAnimationStart(Animation animation) {
	}
}
