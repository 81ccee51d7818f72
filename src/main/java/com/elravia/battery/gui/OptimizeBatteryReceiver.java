/*
 * Broadcast receiver that fills OptimizeActivity's battery panel from each ACTION_BATTERY_CHANGED
 * intent. It reads the CPU frequency from BatteryExec, then the level, voltage, temperature,
 * status and health extras in turn, writing the activity's views and several of its fields. It
 * also sets the static BatteryConstants.chargingState and OptimizeActivity.batteryMaxLevel, which
 * outlive this receiver. The activity's views must already exist when the receiver is registered,
 * since each one is used directly.
 */
package com.elravia.battery.gui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;

import com.elravia.battery.BatteryExec;
import com.elravia.battery.BatteryConstants;
import com.elravia.battery.R;
import com.elravia.battery.util.BatteryHelper;

/**
 * Updates OptimizeActivity's CPU, level, voltage, temperature, status and health views. Any action
 * other than ACTION_BATTERY_CHANGED is ignored.
 */
final class OptimizeBatteryReceiver extends BroadcastReceiver {

	/**
	 * Holds the action of the most recent intent received, whatever it was.
	 */
	private String lastAction;
	
	/**
	 * The activity whose views and fields are written; set once at construction.
	 */
	final OptimizeActivity activity;
	
	OptimizeBatteryReceiver(final OptimizeActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		this.lastAction = intent.getAction();

		if (Intent.ACTION_BATTERY_CHANGED.equals(this.lastAction)) {
			// scalingCurFreq is called before getLastScalingCurFreq, so the read below follows a
			// fresh call.
			BatteryExec.getInstance().scalingCurFreq();
			int currFreq = BatteryExec.getInstance().getLastScalingCurFreq();

			// A frequency of 0 hides the CPU row. Nothing here makes it visible again.
			if (currFreq == 0) {
				activity.cpuLabelLayout.setVisibility(View.GONE);
			} else {
				activity.cpuText.setText(OptimizeActivity
						.formatFrequency(currFreq));
			}

			// 0 means no power source, which later leaves the charging label without a source.
			int plugType = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
			// Stored statically with a default of 100. Level is scaled to a percentage with
			// integer division, e.g. level 150 and scale 200 give 75.
			OptimizeActivity.batteryMaxLevel = intent.getIntExtra(
					BatteryManager.EXTRA_SCALE, 100);
			int currLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL,
					0) * 100 / OptimizeActivity.batteryMaxLevel;
			// With onePercent set, a non-negative readSysValue replaces the level, capped at
			// 100, so 105 shows as 100.
			if (BatteryConstants.onePercent) {
				int percent = BatteryHelper.readSysValue();
				// a negative value keeps the level from the broadcast
				if (percent >= 0) {
					currLevel = percent > 100 ? 100 : percent;
				}
			}
			// displayedLevel keeps the last level shown, including a level taken from
			// readSysValue.
			if (activity.displayedLevel != currLevel) {
				activity.displayedLevel = currLevel;
			}
			// The widget is set on every broadcast, even when the level is unchanged.
			activity.progressWidget.setCurrentValue(currLevel);
			// Shown as the raw extra followed by the unit string; a missing extra shows 0.
			int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
			activity.voltageText.setText(voltage + " "
					+ activity.getString(R.string.battery_voltage_units));
			// The raw EXTRA_TEMPERATURE value goes to the formatter. The Fahrenheit path appends
			// no unit string.
			int temperature = intent.getIntExtra(
					BatteryManager.EXTRA_TEMPERATURE, 0);
			if (BatteryConstants.fahrenheitTemp) {
				activity.temperatureValue = BatteryHelper
						.formatFahrenheit(activity.getBaseContext(), temperature);
				activity.temperatureText.setText(activity.temperatureValue);
			} else {
				activity.temperatureValue = OptimizeActivity
						.formatTemperature(temperature);
				activity.temperatureText.setText(activity.temperatureValue
						+ activity
								.getString(R.string.battery_temperature_units));
			}
			// A missing extra defaults to unknown and so takes the final branch.
			int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS,
					BatteryManager.BATTERY_STATUS_UNKNOWN);
			// chargingState becomes 1 while charging and 2 while discharging or not charging.
			// Full and unknown leave it unchanged.
			if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
				BatteryConstants.chargingState = 1;
				activity.batteryStatusText = activity
						.getString(R.string.battery_status_charging);
				// A plugType of 0 adds no source. AC gets the AC label, and every other nonzero
				// type gets the USB label.
				if (plugType > 0) {
					// Example: charging on AC gives the charging label, a space, then the AC
					// label.
					activity.batteryStatusText += " "
							+ activity
									.getString(plugType == BatteryManager.BATTERY_PLUGGED_AC ? R.string.battery_status_charging_ac
											: R.string.battery_status_charging_usb);
				}
			} else if (status == BatteryManager.BATTERY_STATUS_DISCHARGING) {
				BatteryConstants.chargingState = 2;
				activity.batteryStatusText = activity
						.getString(R.string.battery_status_discharging);
			} else if (status == BatteryManager.BATTERY_STATUS_NOT_CHARGING) {
				BatteryConstants.chargingState = 2;
				activity.batteryStatusText = activity
						.getString(R.string.battery_status_not_charging);
			} else if (status == BatteryManager.BATTERY_STATUS_FULL) {
				activity.batteryStatusText = activity
						.getString(R.string.battery_status_full);
			} else {
				activity.batteryStatusText = activity
						.getString(R.string.battery_status_unknown);
			}
			// Every branch sets batteryStatusText, so the text is always replaced.
			activity.statusText.setText(activity.batteryStatusText);

			// A missing extra defaults to unknown, shown grey with the unknown label.
			int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH,
					BatteryManager.BATTERY_HEALTH_UNKNOWN);
			// Only good health is shown in green (0xFF439E2F). Every other state is grey
			// (0xFF888888).
			if (health == BatteryManager.BATTERY_HEALTH_GOOD) {
				activity.batteryHealthText = activity
						.getString(R.string.battery_health_good);
				activity.healthText.setTextColor(0xFF439E2F);
			} else if (health == BatteryManager.BATTERY_HEALTH_OVERHEAT) {
				activity.batteryHealthText = activity
						.getString(R.string.battery_health_overheat);
				activity.healthText.setTextColor(0xFF888888);
			} else if (health == BatteryManager.BATTERY_HEALTH_DEAD) {
				activity.batteryHealthText = activity
						.getString(R.string.battery_health_dead);
				activity.healthText.setTextColor(0xFF888888);
			} else if (health == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE) {
				activity.batteryHealthText = activity
						.getString(R.string.battery_health_over_voltage);
				activity.healthText.setTextColor(0xFF888888);
			} else if (health == BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE) {
				activity.batteryHealthText = activity
						.getString(R.string.battery_health_unspecified_failure);
				activity.healthText.setTextColor(0xFF888888);
			} else {
				activity.batteryHealthText = activity
						.getString(R.string.battery_health_unknown);
				activity.healthText.setTextColor(0xFF888888);
			}
			activity.healthText.setText(activity.batteryHealthText);
		}
	}
}
