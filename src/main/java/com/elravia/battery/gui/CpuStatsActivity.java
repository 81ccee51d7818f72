/*
 * Shows how long the CPU spent at each frequency, from CpuTimeStats.getTimeInStates, as one
 * inflated row per state with a progress bar, duration, frequency label and percent. It also
 * collects the states that were never used. It shows the total time in state, or a missing-file
 * message when no states are returned.
 */
package com.elravia.battery.gui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.util.StringUtils;
import com.elravia.battery.R;
import com.elravia.battery.control.CpuTimeStats;
import com.elravia.battery.control.FrequencyTime;
import com.elravia.battery.crash.CrashHandler;
import com.elravia.battery.util.TimeFormat;

import java.util.List;

public class CpuStatsActivity extends Activity implements OnClickListener {

	private TextView uptimeText;
	private TextView unusedFreqText;
	/**
	 * Raw list of FrequencyTime, read once in onCreate.
	 */
	private List cpuStates;
	private View itemView;
	private ProgressBar timeProgress;
	private TextView percentText;
	private TextView freqText;
	private TextView timeText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.cpustatslayout);
		Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance());

		uptimeText = (TextView) findViewById(R.id.uptimeText);
		unusedFreqText = (TextView) findViewById(R.id.unusecpufreqText);
		cpuStates = CpuTimeStats.getTimeInStates();

		LinearLayout stateLayout = (LinearLayout) findViewById(R.id.stateLayout);
		stateLayout.removeAllViews();

		if (null != cpuStates && !cpuStates.isEmpty()) {
			String unusedFreq = "";
			boolean isDeepSleep = false;
			for (Object object : cpuStates) {
				FrequencyTime state = (FrequencyTime) object;
				itemView = this.getLayoutInflater().inflate(
						R.layout.cpustateitemlayout, null);
				timeProgress = (ProgressBar) itemView
						.findViewById(R.id.timeProgressBar);
				percentText = (TextView) itemView
						.findViewById(R.id.percent);
				freqText = (TextView) itemView.findViewById(R.id.freq);
				timeText = (TextView) itemView.findViewById(R.id.time);

				// The bar's maximum is the state's total, so the filled part is this state's
				// share; both values are cast to int.
				timeProgress.setMax((int) state.getTotal());
				timeProgress.setProgress((int)(state.time));
				timeText.setText(state.formatDuration(this));

				// A frequency of 0 or less is shown as deep sleep.
				if (state.frequency <= 0) {
					if (state.time <= 0) {
						unusedFreq = getString(R.string.deep_sleep) + " "
								+ unusedFreq;
					}
					freqText.setText(String.format("%s",
							getString(R.string.deep_sleep)));
					isDeepSleep = true;
				} else {
					// Unused states are prepended, so the unused list reads in reverse of the
					// state order.
					if (state.time <= 0) {
						unusedFreq = state.frequency / (1000) + "MHz "
								+ unusedFreq;
					}
					// The frequency is divided by 1000 for display, so for example 1200000 shows
					// as 1200MHz.
					freqText.setText(String.format("%sMHz",
							state.frequency / (1000)));
				}

				percentText.setText(state.getPercentText());
				stateLayout.addView(itemView);
			}

			// When there is no deep-sleep row, deep sleep counts as unused: states 300000 (time 0)
			// and 600000 (time 5) give "<deep sleep> 300MHz ".
			if (!isDeepSleep) {
				unusedFreq = getString(R.string.deep_sleep) + " " + unusedFreq;
			}

			// Empty only when a deep-sleep row exists and every state has a time above 0.
			if (StringUtils.isEmpty(unusedFreq)) {
				unusedFreqText
						.setText(R.string.using_all_the_CPU_frequency);
			} else {
				unusedFreqText.setText(unusedFreq);
			}

			// Uses the static total from CpuTimeStats, read after getTimeInStates has been called
			// above.
			uptimeText.setText(TimeFormat.formatDuration(getBaseContext(),
					CpuTimeStats.totalTimeInState));
		} else {
			uptimeText.setText(R.string.time_in_state_file_missing);
		}
	}

	@Override
	public void onClick(View view) {
		/* 按钮单击响应 */
		switch (view.getId()) {
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(R.anim.fade_in, R.anim.scale_fade_out);
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

}
