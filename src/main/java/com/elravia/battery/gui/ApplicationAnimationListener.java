/*
 * Animation listener that starts its stored animation on ApplicationActivity's loadingView
 * whenever an animation ends, so the spinner runs until cleared. The stored animation need not be
 * the ended one, and start and repeat are ignored.
 */
package com.elravia.battery.gui;

import android.view.animation.Animation;

final class ApplicationAnimationListener implements Animation.AnimationListener
{
	private final Animation animation;
	final ApplicationActivity activity;

	ApplicationAnimationListener(ApplicationActivity activity, Animation animation)
	{
		this.activity = activity;
		this.animation = animation;
	}

	public final void onAnimationEnd(Animation animation)
	{
		this.activity.loadingView.startAnimation(this.animation);
	}

	public final void onAnimationRepeat(Animation animation)
	{
	}

	public final void onAnimationStart(Animation animation)
	{
	}
}
