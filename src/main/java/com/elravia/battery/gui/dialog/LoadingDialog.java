/*
 * A loading dialog whose background image pulses once shown. show() loads a fade-in and a fade-out
 * animation of 300 ms each and gives each a listener that starts the other when it ends. It then
 * starts the fade-in. dismiss() clears the image's animation. The background field is
 * package-private so the two listeners can reach it.
 */
package com.elravia.battery.gui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.common.listener.BackKeyListener;
import com.elravia.battery.R;

public final class LoadingDialog extends Dialog {

	ImageView background;
	private BackKeyListener backListener;

	public LoadingDialog(final Context context) {
		super(context, R.style.SampleDialog);

		setContentView(R.layout.engineloadinglayout);

		background = (ImageView) findViewById(R.id.batteryBgImage);
	}

	@Override
	public final void dismiss() {
		super.dismiss();
		// Runs after the window is dismissed and stops whichever fade animation is currently on
		// the image.
		background.clearAnimation();

	}

	@Override
	public final boolean onKeyDown(final int keyCode,
			final KeyEvent event) {
		boolean result = false;

		// Back presses go to the back listener when one is held and are consumed by returning
		// true; otherwise the dialog's default key handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (backListener != null) {
				backListener.onBack();
				result = true;
			} else {
				result = super.onKeyDown(keyCode, event);
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	@Override
	public final void show() {
		super.show();

		final Animation fadeInAnimation = AnimationUtils.loadAnimation(
				getContext(), R.anim.enginefadein);
		// Durations set here override any duration in the animation resources.
		fadeInAnimation.setDuration(300);

		final Animation fadeOutAnimation = AnimationUtils.loadAnimation(
				getContext(), R.anim.enginefadeout);
		fadeOutAnimation.setDuration(300);

		// fade in and out in a loop until dismissed
		fadeInAnimation.setAnimationListener(new FadeInEndListener(this,
				fadeOutAnimation));
		fadeOutAnimation.setAnimationListener(new FadeOutEndListener(this,
				fadeInAnimation));

		background.startAnimation(fadeInAnimation);
	}

}
