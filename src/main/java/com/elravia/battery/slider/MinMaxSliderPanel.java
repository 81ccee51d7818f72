package com.elravia.battery.slider;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.common.analytics.EventTracker;
import com.common.util.StringUtils;
import com.elravia.base.ui.TextToggleButton;
import com.elravia.battery.R;
import com.elravia.battery.control.ResultListener;
import com.elravia.battery.gui.SelectionCallback;
import com.elravia.battery.modes.BrightnessMode;
import com.elravia.battery.modes2.SettingItem;
import com.elravia.battery.modes2.SliderItem;

/**
 * Slider panel with min and max buttons for screen brightness and master volume.
 */
public final class MinMaxSliderPanel implements
		View.OnClickListener, SliderPanel, Runnable, SeekBar.OnSeekBarChangeListener {

	/** Item type of the screen brightness slider */
	private static final int TYPE_SCREEN_BRIGHTNESS = 4;

	/** Item type of the master volume slider */
	private static final int TYPE_MASTER_VOLUME = 12;

	/** The Slider UI Element */
	private SeekBar slider;

	/** Description text */
	private TextView descView;

	/** The Model of this Slider Panel */
	private SliderItem model;

	/** The internal change listener */
	private ResultListener changeListener;

	/** External UI listener */
	private SelectionCallback guiListener;

	/**
	 * Shown only for the brightness type, where it switches auto brightness.
	 */
	private TextToggleButton toggleButton;

	/** Used for screen brightness changes */
	private Window window;

	/** Audio manager used for volume mode handling */
	private AudioManager audioManager;

	/** Handler used to post the delayed brightness change */
	private Handler handler = new Handler();

	/** Task reference to show the popup */
	private Runnable popupTask = new PopupShowTask(this);

	/** Interactive flag passed in when the view is created */
	private boolean interactive;

	private ImageView minButton;

	private ImageView maxButton;

	private TextView popupText;

	/** Root view of this panel */
	View rootView;

	/**
	 * Percent readout shown while dragging. Package-visible so PopupShowTask can show it.
	 */
	PopupWindow popup;

	private float density;

	/**
	 * Read by PopupShowTask to skip showing the popup for a finishing activity.
	 */
	Context context;

	/**
	 * Rounds the given level. Values between 0.2 and 0.5 become 1.
	 */
	private static int roundLevel(float level) {
		// Levels above 0.2 and below 0.5 give 1 instead of 0, so a small nonzero slider level
		// never mutes a stream: 0.3 gives 1, 0.1 gives 0, 0.6 gives 1.
		if ((level > 0.2f) && (level < 0.5f)) {
			return 1;
		} else {
			return Math.round(level);
		}
	}

	/** Update some convenience user informations or notifier strings */
	private void showPercent(int level) {
		if (popupText != null) {
			int minValue = model.getCurrentValue();
			int maxValue = model.getMaxValue();
			if (maxValue != 100 || minValue != 0) {
				// Rescale the slider position to percent of the model's range, using integer
				// division. For example, 12 on a 0 to 15 range shows 1200 / 15 = 80 %.
				level = (level * 100) / (maxValue - minValue);
			}
			popupText.setText(String.valueOf(level) + " %");
			descView.setText(String.valueOf(level) + " %");
		}
	}

	/** Sets the volume of all channels from the given slider level (15-point scale) */
	private void applyVolume(int level) {
		// The audio manager is fetched on first use and then kept.
		if (audioManager == null) {
			audioManager = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
		}
		// Convert from the 15-point level scale to percent
		int percent = (int) (6.6666665f * level);
		int musicmax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int ringmax = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
		int notificationmax = audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
		int alarmmax = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
		// Set evenly volume for all channels
		int musiclevel = roundLevel(musicmax * percent / 100f);
		// Only play a sound on music volume change
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, musiclevel,
				AudioManager.FLAG_PLAY_SOUND);
		int ringlevel = roundLevel(ringmax * percent / 100f);
		audioManager.setStreamVolume(AudioManager.STREAM_RING, ringlevel, 0);
		int notificationlevel = roundLevel(notificationmax * percent / 100f);
		audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, notificationlevel, 0);
		int alarmlevel = roundLevel(percent * alarmmax / 100f);
		audioManager.setStreamVolume(AudioManager.STREAM_ALARM, alarmlevel, 0);
		// Switch between silent and normal ringer mode to follow the ring level
		if (ringlevel > 0
				& audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
			audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		} else if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT
				&& ringlevel == 0) {
			audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		}

		// Store the 15-point level so refreshDisplay and run() read back the same position.
		model.setExtraIcon(level);
		// Update description strings and function states
		model.setDescription(context.getString(R.string.master_volume_desc, ringlevel, notificationlevel, musiclevel, alarmlevel));
		slider.setProgress(level);

	}

	public MinMaxSliderPanel() {
	}

	/**
	 * UI Refresh routine. Please call this routine everytime a property changes
	 * that might affect the UI representation.
	 */
	private void refreshDisplay() {
		if (model.getType() == TYPE_SCREEN_BRIGHTNESS) {
			int rawBrightness = BrightnessMode.getInstance().getBrightness();
			int percent = BrightnessMode.getInstance().brightnessToPercent(rawBrightness);
			// Update view elements
			model.setExtraIcon(percent);
			// extraIcon holds the slider position: percent for brightness, the 15-point level for
			// volume.
			slider.setProgress(model.getExtraIcon());

			// Under auto brightness, manual controls are disabled and the toggle shows as checked.
			if (BrightnessMode.getInstance().isAutoBrightness()) {
				slider.setEnabled(false);
				maxButton.setEnabled(false);
				minButton.setEnabled(false);
				descView.setText(R.string.auto_brightness);
			} else {
				slider.setEnabled(true);
				maxButton.setEnabled(true);
				minButton.setEnabled(true);
				descView.setText(percent + "%");
			}

			toggleButton.setVisibility(View.VISIBLE);
			if (BrightnessMode.getInstance().isAutoBrightness()) {
				toggleButton.setChecked(true);
			} else {
				toggleButton.setChecked(false);
			}
		}

		else if (model.getType() == TYPE_MASTER_VOLUME) {
			if (audioManager == null) {
				audioManager = (AudioManager) context
						.getSystemService(Context.AUDIO_SERVICE);
			}
			// Get stream values
			int musiclevel = audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			int ringlevel = audioManager
					.getStreamVolume(AudioManager.STREAM_RING);
			int notificationlevel = audioManager
					.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
			int alarmlevel = audioManager
					.getStreamVolume(AudioManager.STREAM_ALARM);
			int musicmax = audioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			int ringermax = audioManager
					.getStreamMaxVolume(AudioManager.STREAM_RING);
			// Use the louder of ring and music, scaled to 15 points
			int percent = roundLevel(Math.max(
					Math.round((100f / ringermax) * ringlevel),
					Math.round((100f / musicmax) * musiclevel))
					* 0.15f);

			model.setExtraIcon(percent);
			model.setDescription(context.getString(R.string.master_volume_desc, ringlevel, notificationlevel, musiclevel, alarmlevel));
			slider.setProgress(model.getExtraIcon());
		}

		// A non-empty model description replaces the percent or auto text set above.
		if (!StringUtils.isEmpty(model.getDescription())) {

			descView.setVisibility(View.VISIBLE);
			descView.setText(model.getDescription());
		}

	}

	/** Turns the auto brightness off. */
	private static void turnOffAutoBrightness() {
		if (BrightnessMode.getInstance().isAutoBrightness()) {
			// turn off auto brightness
			BrightnessMode.getInstance().setAutoBrightness(false);
		}
	}

	// --- Callback implementations

	/** Implement the Performance Panel */
	@Override
	public View createView(Window window, LayoutInflater inflater, SettingItem model, Context ctx, boolean interactive, int textcolor) {
		// Every field used elsewhere is bound here. All other methods assume createView has
		// already run.
		this.context = ctx;
		this.window = window;
		this.interactive = interactive;
		this.model = (SliderItem) model; // Save model

		// Init views
		LinearLayout root = (LinearLayout) (inflater.inflate(R.layout.rowsettingminmaxsliderlayout, null));
		rootView = root;
		popupText = (TextView) inflater.inflate(R.layout.popuptextlayout, null);

		// Update convenience strings and ui elements
		density = ctx.getResources().getDisplayMetrics().density;

		toggleButton = (TextToggleButton) root.findViewById(R.id.clicable_right);
		toggleButton.setOnClickListener(this);

		slider = (SeekBar) root.findViewById(R.id.slider_view);
		slider.setMax(this.model.getMaxValue()); // Update slider range
		slider.setOnSeekBarChangeListener(this);

		descView = (TextView) root.findViewById(R.id.descr_view);
		minButton = (ImageView) root.findViewById(R.id.min_button);
		minButton.setOnClickListener(this);
		maxButton = (ImageView) root.findViewById(R.id.max_button);
		maxButton.setOnClickListener(this);
		minButton.setImageResource(this.model.getStatusOffIcon());
		maxButton.setImageResource(this.model.getStatusOnIcon());
		// Popup size is 80 by 56 dp. At density 2 that is 160 by 112 pixels.
		popup = new PopupWindow(popupText, (int) (80f * density),
				(int) (56f * density));
		popup.setBackgroundDrawable(ctx.getResources().getDrawable(
				android.R.drawable.alert_dark_frame));
		popup.setContentView(popupText);
		descView.setTextColor(textcolor);

		refreshDisplay();
		return root;
	}

	@Override
	public void refresh() {
		refreshDisplay();
	}

	@Override
	public void setChangeListener(ResultListener listener) {
		changeListener = listener;

	}

	@Override
	public void setGuiListener(SelectionCallback listener) {
		guiListener = listener;

	}

	@Override
	public SettingItem getModel() {
		return model;
	}

	/** On Click routine... for inter-view reactions */
	@Override
	public void onClick(View view) {
		// Handle maximum button click
		if (view.getId() == R.id.max_button) {
			// Set proper slider position
			if (model.getType() == TYPE_MASTER_VOLUME) {
				slider.setProgress(model.getMaxValue());
				applyVolume(model.getMaxValue());
				if (!StringUtils.isEmpty(model.getDescription())) {
					descView.setVisibility(View.VISIBLE);
					descView.setText(model.getDescription());
				}

				EventTracker.getInstance().trackEvent("EventBatteryVolumeMax");
			} else if (model.getType() == TYPE_SCREEN_BRIGHTNESS) {
				// Turn auto brightness off first so the manual level is not left under auto
				// control.
				turnOffAutoBrightness();
				slider.setProgress(model.getMaxValue());
				model.setExtraIcon(model.getMaxValue());
				// Post up brightness change after a while
				handler.removeCallbacks(this);
				handler.postAtTime(this,
						SystemClock.uptimeMillis() + MODIFY_WAIT);
				descView.setText(String.valueOf(model.getMaxValue()) + " %");

				EventTracker.getInstance().trackEvent("EventBatteryBrightnessMax");
			}

			if (changeListener != null) {
				changeListener.onResult(model);
			}
		}

		// Handle minimum button click
		if (view.getId() == R.id.min_button) {
			// Set proper slider position
			if (model.getType() == TYPE_MASTER_VOLUME) {
				// The min button uses the model's current value as the low end of the range, as
				// showPercent does.
				slider.setProgress(model.getCurrentValue());
				applyVolume(model.getCurrentValue());
				if (!StringUtils.isEmpty(model.getDescription())) {
					descView.setVisibility(View.VISIBLE);
					descView.setText(model.getDescription());
				}

				EventTracker.getInstance().trackEvent("EventBatteryVolumeMin");
			} else if (model.getType() == TYPE_SCREEN_BRIGHTNESS) {
				turnOffAutoBrightness();
				slider.setProgress(model.getCurrentValue());
				model.setExtraIcon(model.getCurrentValue());
				// Post up brightness change after a while
				handler.removeCallbacks(this);
				handler.postAtTime(this,
						SystemClock.uptimeMillis() + MODIFY_WAIT);
				descView.setText(String.valueOf(model.getCurrentValue()) + " %");

				EventTracker.getInstance().trackEvent("EventBatteryBrightnessMin");
			}

			if (changeListener != null) {
				changeListener.onResult(model);
			}
		}

		// For volume items the toggle only triggers a redraw and a change notice.
		if (view.getId() == R.id.clicable_right) {
			if (model.getType() == TYPE_SCREEN_BRIGHTNESS) {
				if (BrightnessMode.getInstance().isAutoBrightness()) {
					BrightnessMode.getInstance().setAutoBrightness(false);
				} else {
					// turn on auto brightness
					BrightnessMode.getInstance().setAutoBrightness(true);
				}
			}
			refreshDisplay();

			if (changeListener != null) {
				changeListener.onResult(model);
			}
		}
	}

	/** On Slider Change. */
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only user drags update the text. setProgress calls from refresh or applyVolume leave the
		// description alone.
		if (fromUser) {
			showPercent(progress);
		}
	}

	/** Initializes the information popup */
	public void onStartTrackingTouch(SeekBar seekBar) {
		if (model.getType() == TYPE_SCREEN_BRIGHTNESS) {
			// Shine animation when brightness is to be adjusted
			maxButton.startAnimation(AnimationUtils.loadAnimation(context,
					R.anim.roratebrightness));
			minButton.startAnimation(AnimationUtils.loadAnimation(context,
					R.anim.roratebrightness));

		}
		showPercent(seekBar.getProgress());
		// Posting on the root view makes the popup appear on a later pass of the UI thread, after
		// this touch event.
		rootView.post(popupTask);
	}

	/** Cleans up and applies settings */
	public void onStopTrackingTouch(SeekBar seekBar) {
		try {
			// Remove popup info
			seekBar.removeCallbacks(popupTask);
			try {
				if (context instanceof Activity) {
					// A popup is dismissed only while its activity is still alive. Any failure
					// here is ignored so the value below is still committed.
					if (popup != null && popup.isShowing()
							&& !((Activity) context).isFinishing()) {
						popup.dismiss();
					}
				} else {
					if (popup != null && popup.isShowing()) {
						popup.dismiss();
					}
				}
			} catch (Exception e) {

			}
			// Commit to volume or screen brightness changes
			if (model.getType() == TYPE_MASTER_VOLUME) {
				applyVolume(seekBar.getProgress());

				EventTracker.getInstance().trackEvent("EventBatteryVolume");
			} else if (model.getType() == TYPE_SCREEN_BRIGHTNESS) {
				maxButton.clearAnimation();
				minButton.clearAnimation();

				turnOffAutoBrightness();
				int percent = seekBar.getProgress();
				model.setExtraIcon(percent);
				// Post actual value change
				handler.removeCallbacks(this);
				handler.postAtTime(this, SystemClock.uptimeMillis() + MODIFY_WAIT);
				descView.setText(String.valueOf(percent) + " %");

				EventTracker.getInstance().trackEvent("EventBatteryBrightness");

			}

			if (!StringUtils.isEmpty(model.getDescription())) {
				descView.setVisibility(View.VISIBLE);
				descView.setText(model.getDescription());
			}
		} catch (Exception e) {

		}

	}
	/**
	 * Delay in uptime milliseconds before run() applies a brightness change. Each new change
	 * restarts it.
	 */
	private static final long MODIFY_WAIT = 45L;

	/** Internal brightness change task (executed after a small delay) */
	public void run() {
		// The value is read when the task runs, not when it is posted, so the last stored percent
		// wins.
		int brightness = BrightnessMode.getInstance().percentToBrightness(
				model.getExtraIcon());
		WindowManager.LayoutParams wlp = window.getAttributes();
		// Window brightness is a fraction of PEAK_BRIGHTNESS.
		wlp.screenBrightness = ((float) brightness)
				/ BrightnessMode.PEAK_BRIGHTNESS;
		// Apply looks and settings
		window.setAttributes(wlp);
		BrightnessMode.getInstance().setBrightness(brightness);

		if (changeListener != null) {
			changeListener.onResult(model);
		}

	}

}
