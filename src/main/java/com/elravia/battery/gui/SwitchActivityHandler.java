/*
 * Handles SwitchActivity messages. Code 1 shares a screenshot of the visible pager page, and code
 * 2 rebuilds the settings and refreshes the rows. Code 3 plays a wave-scale animation on one quick
 * button. Code 4 animates the brightness seek bar from 0 to the current level. Only code 1
 * requires a live parent, and code 4 runs even while the activity is finishing.
 */
package com.elravia.battery.gui;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.elravia.base.ui.HorizontalPager;
import com.elravia.base.ui.SeekBarAnimation;
import com.elravia.battery.R;
import com.elravia.battery.modes.BrightnessMode;

final class SwitchActivityHandler extends Handler {
	final SwitchActivity activity;

	SwitchActivityHandler(SwitchActivity activity) {
		this.activity = activity;
	}

	public final void handleMessage(Message message) {
		switch (message.what) {
		case 1:
			if (!this.activity.isFinishing()
					&& this.activity.getParent() != null
					&& !this.activity.getParent().isFinishing()) {

				HorizontalPager pager = (HorizontalPager) activity
						.findViewById(R.id.switchHorizontalPager);
				// Page 0 captures the settings scroll view and any other page captures the mode
				// layout. The break skips the second share.
				if (pager.getCurrentScreen() == 0) {
					this.activity
							.shareScreenshot((ScrollView) activity
									.findViewById(R.id.settingsViewFlipperScrollView));
					break;
				}

				this.activity.shareScreenshot((LinearLayout) activity
						.findViewById(R.id.modeLayout));
			}

			break;
		case 2:
			if (!this.activity.isFinishing()) {
				activity.rebuildSettings();
				activity.refreshRows();
			}
			break;
		case 3:
			if (!this.activity.isFinishing()) {
				// arg1 indexes quickLayoutIds, so an arg1 past its end throws
				// ArrayIndexOutOfBoundsException.
				View quickButton = activity
						.findViewById(activity.quickLayoutIds[message.arg1]);
				// A missing or hidden button is skipped, so only visible quick buttons animate.
				if ((quickButton != null)
						&& (quickButton.getVisibility() == View.VISIBLE)) {
					quickButton.startAnimation(AnimationUtils.loadAnimation(
							activity.getBaseContext(), R.anim.wave_scale));
				}
			}
			break;
		case 4:
			int pos = BrightnessMode.getInstance().getBrightness();
			// brightnessToPercent converts the raw brightness into the seek bar's scale, which is
			// the target value the 400 ms animation moves to.
			int value = BrightnessMode.getInstance().brightnessToPercent(
					pos);
			SeekBarAnimation brightnessAnimation = new SeekBarAnimation(
					activity.brightnessSeekBar, 0.0f, value);

			brightnessAnimation.setDuration(400);
			activity.brightnessSeekBar
					.startAnimation(brightnessAnimation);

			break;
		}

	}
}
