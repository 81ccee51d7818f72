/*
 * When the fade-out animation ends, starts the stored fade-in animation on the owning
 * LoadingDialog's background image. Paired with FadeInEndListener, this keeps the two animations
 * alternating after LoadingDialog.show starts them.
 */
package com.elravia.battery.gui.dialog;

import android.view.animation.Animation;

final class FadeOutEndListener implements Animation.AnimationListener {
	final LoadingDialog owner;
	private final Animation nextAnimation;

	FadeOutEndListener(LoadingDialog dialog,
			Animation fadeInAnimation) {
		owner = dialog;
		nextAnimation = fadeInAnimation;
	}

	@Override
	public final void onAnimationEnd(
			final android.view.animation.Animation animation) {
		owner.background.startAnimation(nextAnimation);
	}

	@Override
	public final void onAnimationRepeat(
			final android.view.animation.Animation animation) {

	}

	@Override
	public final void onAnimationStart(
			final android.view.animation.Animation animation) {

	}
}
