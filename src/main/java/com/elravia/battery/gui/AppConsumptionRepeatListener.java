/*
 * Animation listener that starts its stored animation on the activity's loadingView each time any
 * animation ends, which keeps the loading indicator going. The stored animation may differ from
 * the ended one, and start and repeat events do nothing.
 */
package com.elravia.battery.gui;

import android.view.animation.Animation;

final class AppConsumptionRepeatListener implements Animation.AnimationListener {
	final AppConsumptionActivity activity;
	private final Animation animation;

	AppConsumptionRepeatListener(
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
