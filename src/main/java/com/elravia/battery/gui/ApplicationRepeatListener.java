package com.elravia.battery.gui;

import android.view.animation.Animation;

final class ApplicationRepeatListener implements Animation.AnimationListener
{
	final ApplicationActivity activity;
	private final Animation animation;

	ApplicationRepeatListener(ApplicationActivity activity, Animation animation)
	{
		this.activity = activity;
		this.animation = animation;
	}

	public final void onAnimationEnd(Animation animation)
	{
		// Restarts the loading view with the stored animation whenever the observed one ends.
		this.activity.loadingView.startAnimation(this.animation);
	}

	public final void onAnimationRepeat(Animation animation)
	{
	}

	public final void onAnimationStart(Animation animation)
	{
	}
}
