/*
 * When the fade-in animation ends, starts the stored fade-out animation on the owning
 * LoadingDialog's background image. Paired with FadeOutEndListener, this keeps the two animations
 * alternating after LoadingDialog.show starts them.
 */
package com.elravia.battery.gui.dialog;

import android.view.animation.Animation;

final class FadeInEndListener implements Animation.AnimationListener {
	final LoadingDialog owner;
	private final Animation nextAnimation;

	FadeInEndListener(LoadingDialog dialog,
			Animation fadeOutAnimation) {
		owner = dialog;
		nextAnimation = fadeOutAnimation;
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
