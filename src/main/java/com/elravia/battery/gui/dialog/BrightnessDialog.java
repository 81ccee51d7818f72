/*
 * A system-alert dialog for screen brightness with a 0–100 seek bar, max and min buttons, and an
 * auto toggle backed by BrightnessMode. updateControls reads the current mode and level and
 * enables or disables the manual controls to match. Any manual change first turns auto mode off
 * and stores a percent in targetBrightness. It then cancels any pending run and posts run 45 ms
 * later, so a burst of changes ends in one write. run converts the percent to a brightness value,
 * applies it to this window, then stores it through BrightnessMode.
 */
package com.elravia.battery.gui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elravia.base.ui.TextToggleButton;
import com.elravia.battery.R;
import com.elravia.battery.modes.BrightnessMode;

public final class BrightnessDialog extends Dialog implements
		View.OnClickListener, SeekBar.OnSeekBarChangeListener, Runnable {

	/**
	 * Last requested level as a percent, 0 to 100; run reads it when it fires.
	 */
	private int targetBrightness;
	private Handler handler = new Handler();
	/**
	 * Delay before a requested level is applied; each new request restarts it.
	 */
	private int delayMillis = 45;
	private TextToggleButton autoToggle;
	private SeekBar seekBar;
	private TextView valueView;
	/**
	 * Window attributes cached by the first run and reused after that.
	 */
	private WindowManager.LayoutParams layoutParams;

	public BrightnessDialog(final Context context) {
		super(context, R.style.SampleDialog);
		// TYPE_SYSTEM_ALERT lets the dialog appear over other apps and requires the
		// SYSTEM_ALERT_WINDOW permission.
		getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

		final WindowManager.LayoutParams lpBrightness = getWindow()
				.getAttributes();

		lpBrightness.windowAnimations = R.style.DialogAnimation;

		setContentView(R.layout.brightnesslayout);
		seekBar = (SeekBar) findViewById(R.id.brightnessSeekBar);
		// A maximum of 100 makes progress a percent, the unit brightnessToPercent and
		// percentToBrightness use.
		seekBar.setMax(100);
		autoToggle = (TextToggleButton) findViewById(R.id.clicable_right);
		autoToggle.setOnClickListener(this);
		findViewById(R.id.max_button).setOnClickListener(this);
		findViewById(R.id.min_button).setOnClickListener(this);

		seekBar.setOnSeekBarChangeListener(this);
		findViewById(R.id.floatationCloseImage).setOnClickListener(this);

		valueView = (TextView) findViewById(R.id.brightnessView);

		updateControls();
		// Must follow updateControls, which sets targetBrightness from the current setting.
		showPercent(targetBrightness);

	}

	/**
	 * Disables the bar and both buttons while auto brightness is on, then syncs the bar to the
	 * stored level. The bar is re-read after each mode switch, so it shows the current setting.
	 */
	private void updateControls() {

		if (BrightnessMode.getInstance().isAutoBrightness()) {

			seekBar.setClickable(false);
			seekBar.setEnabled(false);
			findViewById(R.id.max_button).setEnabled(false);
			findViewById(R.id.min_button).setEnabled(false);

			autoToggle.setChecked(true);
		} else {

			seekBar.setClickable(true);
			seekBar.setEnabled(true);
			findViewById(R.id.max_button).setEnabled(true);
			findViewById(R.id.min_button).setEnabled(true);

			autoToggle.setChecked(false);
		}

		targetBrightness = BrightnessMode.getInstance().brightnessToPercent(
				(BrightnessMode.getInstance().getBrightness()));
		seekBar.setProgress(targetBrightness);
	}

	private void showPercent(final int progress) {

		if (valueView != null) {
			valueView.setText(new StringBuilder().append(progress).append(" %")
					.toString());
		}
	}

	/**
	 * Writes only when auto mode is on, so manual changes don't touch the setting needlessly.
	 */
	private static void turnOffAutoMode() {
		if (BrightnessMode.getInstance().isAutoBrightness()) {
			BrightnessMode.getInstance().setAutoBrightness(false);
		}
	}

	@Override
	public final void onClick(final View v) {

		if (v.getId() == R.id.floatationCloseImage) {
			dismiss();
		} else if (v.getId() == R.id.clicable_right) {
			final boolean brightnessAuto = BrightnessMode.getInstance()
					.isAutoBrightness();

			if (brightnessAuto) {
				BrightnessMode.getInstance().setAutoBrightness(false);
			} else {
				BrightnessMode.getInstance().setAutoBrightness(true);
			}
			updateControls();
		} else if (v.getId() == R.id.max_button) {

			turnOffAutoMode();
			seekBar.setProgress(100);

			targetBrightness = 100;
			// Removing the pending run before posting collapses rapid taps into a single write 45
			// ms after the last one.
			handler.removeCallbacks(this);
			handler.postAtTime(this,
					SystemClock.uptimeMillis() + delayMillis);
		} else if (v.getId() == R.id.min_button) {

			turnOffAutoMode();
			seekBar.setProgress(0);

			targetBrightness = 0;
			handler.removeCallbacks(this);
			handler.postAtTime(this,
					SystemClock.uptimeMillis() + delayMillis);
		}
	}

	@Override
	public final void onProgressChanged(final android.widget.SeekBar seekBar,
			final int progress, final boolean fromUser) {
		// Programmatic setProgress calls (max, min, auto) update the label too.
		showPercent(progress);
	}

	@Override
	public final void onStartTrackingTouch(final android.widget.SeekBar seekBar) {
		showPercent(seekBar.getProgress());
	}

	@Override
	public final void onStopTrackingTouch(final android.widget.SeekBar seekBar) {
		// Dragging only updates the label through onProgressChanged; the level is applied once,
		// when the finger lifts.
		turnOffAutoMode();

		targetBrightness = seekBar.getProgress();
		handler.removeCallbacks(this);
		handler.postAtTime(this, SystemClock.uptimeMillis() + delayMillis);
	}

	@Override
	public final boolean onTouchEvent(final MotionEvent event) {
		dismiss();
		return super.onTouchEvent(event);
	}

	@Override
	public final void run() {

		final int desiredBrightness = BrightnessMode.getInstance()
				.percentToBrightness(targetBrightness);

		// Example: if percentToBrightness returns half of PEAK_BRIGHTNESS, screenBrightness
		// becomes 0.5. The float cast prevents integer division, which would give 0 for any level
		// below the peak.
		WindowManager.LayoutParams params = layoutParams;
		final int maxBrightness = BrightnessMode.PEAK_BRIGHTNESS;

		if (params == null) {
			params = getWindow().getAttributes();
			layoutParams = params;
		}

		// apply to this window right away, then store the system setting
		params.screenBrightness = (float) desiredBrightness / maxBrightness;
		getWindow().setAttributes(params);

		// The window value changes this dialog's screen at once. This call stores the level for
		// the system as well.
		BrightnessMode.getInstance().setBrightness(desiredBrightness);
	}

}
