/*
 * Lets the user set a battery percentage and one of three actions for automatic power off, and
 * switch the feature on or off. The values live in default shared preferences and are mirrored
 * into static fields of BatteryConstants. onResume refreshes those fields and the summary row. The
 * add and edit buttons and the level row open a dialog with a wheel from 0 to 90. onChanged keeps
 * the wheel value in batteryLevel, and the dialog's OK button writes it through saveProfile.
 * Turning the switch on posts an ongoing notification that opens the tab host; turning it off
 * cancels that notification.
 */
package com.elravia.battery.gui;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.elravia.base.ui.NumericWheelAdapter;
import com.elravia.base.ui.OnWheelChangedListener;
import com.elravia.base.ui.TextToggleButton;
import com.elravia.base.ui.WheelView;
import com.elravia.battery.BatteryConstants;
import com.elravia.battery.R;
import com.elravia.battery.gui.dialog.AnimatedDialog;

public class PoweroffSettingsActivity extends Activity implements
		View.OnClickListener, OnWheelChangedListener {

	private TextToggleButton saveToggle;

	/**
	 * One listener serves both the main screen and the rows and toggles inside the dialog, because
	 * showProfileDialog wires those views to this activity.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnBack) {
			if (getParent() != null) {
				getParent().finish();
				getParent().overridePendingTransition(R.anim.fade_in,
						R.anim.scale_fade_out);
			}

		} else if (v.getId() == R.id.editButton) {
			showProfileDialog();
		} else if (v.getId() == R.id.addButton) {
			showProfileDialog();
		} else if (v.getId() == R.id.poweroffSaveToggleButton) {
			if (saveToggle.isChecked()) {
				try {
					// The notification id is the auto_shutdown string resource id; the cancel
					// branch below uses the same id to remove it.
					NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

					CharSequence from = getText(R.string.auto_shutdown);

					Notification notif = new Notification(
							R.drawable.icon_status, from,
							System.currentTimeMillis());

					int layoutId = R.layout.notificationpowerofflayout;

					RemoteViews expandedView = new RemoteViews(getPackageName(),
							layoutId);

					int resId;
					// Looks up the platform's own notification background drawable by name.
					// getIdentifier returns 0 when the name is not found, and the check below then
					// leaves the background as it is.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
						resId = getResources().getIdentifier(
								"notification_row_legacy_bg", "drawable",
								"android");
					} else {
						resId = getResources().getIdentifier("notification_bg",
								"drawable", "android");
					}
					if (resId > 0) {
						expandedView.setInt(R.id.notificationBgLayout,
								"setBackgroundResource", resId);
					}

					// Shows the level last read from prefs into poweroffBatteryLevel.
					expandedView.setTextViewText(
							R.id.poweroffTipText,
							BatteryConstants.poweroffBatteryLevel + "% "
									+ getString(R.string.auto_shutdown));

					// FLAG_NO_CLEAR keeps the notification in place when the user clears all
					// notifications.
					notif.flags = Notification.FLAG_NO_CLEAR;
					notif.contentView = expandedView;

					Intent intent = new Intent(this,
							PoweroffActivity.class);
					// NEW_TASK lets the activity start from the notification, outside any task.
					// CLEAR_TOP removes activities above an existing instance of the tab host.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					PendingIntent contentIntent = PendingIntent.getActivity(
							this, 0, intent, 0);
					notif.contentIntent = contentIntent;

					nm.notify(R.string.auto_shutdown, notif);
				} catch (Throwable ex) {
					// Ignore
				}
			} else {
				try {
					NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

					nm.cancel(R.string.auto_shutdown);
				} catch (Throwable ex) {
					// Ignore
				}
			}
			// The preference is written even when posting or cancelling the notification failed,
			// because those errors are caught and ignored above.
			BatteryConstants.autoPoweroff = saveToggle.isChecked();
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(BatteryConstants.powerOffKey,
					BatteryConstants.autoPoweroff);
			editor.commit();
			// Sets the toggle from the value just saved, so the view and the stored flag agree.
			if(BatteryConstants.autoPoweroff){
				saveToggle.setChecked(true);
			}else{
				saveToggle.setChecked(false);
			}
		} else if (v.getId() == R.id.poweroffLinearLayout) {
			showProfileDialog();
		} else if (v.getId() == R.id.poweroffRelativeLayout) {
			// Row clicks and toggle clicks both go to checkToggle, so the three toggles act as a
			// single choice.
			checkToggle(R.id.poweroffToggleButton);
		} else if (v.getId() == R.id.shutdownRelativeLayout) {
			checkToggle(R.id.shutdownToggleButton);
		} else if (v.getId() == R.id.rebootRelativeLayout) {
			checkToggle(R.id.rebootToggleButton);
		} else if (v.getId() == R.id.poweroffToggleButton) {
			checkToggle(R.id.poweroffToggleButton);
		} else if (v.getId() == R.id.shutdownToggleButton) {
			checkToggle(R.id.shutdownToggleButton);
		} else if (v.getId() == R.id.rebootToggleButton) {
			checkToggle(R.id.rebootToggleButton);
		}
	}

	SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.poweroffsettingslayout);

		findViewById(R.id.btnBack).setOnClickListener(this);

		prefs = PreferenceManager.getDefaultSharedPreferences(this
				.getBaseContext());

		findViewById(R.id.addButton).setOnClickListener(this);
		findViewById(R.id.editButton).setOnClickListener(this);
		saveToggle = (TextToggleButton) findViewById(R.id.poweroffSaveToggleButton);
		saveToggle.setOnClickListener(this);
		findViewById(R.id.poweroffLinearLayout).setOnClickListener(this);

		// A single dialog instance is kept; showProfileDialog gives it new content each time it
		// opens.
		profileDialog = new AnimatedDialog(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// -1 is returned when no level has been saved, and it switches the screen to show only the
		// add button. levelText is also first looked up in this method, so saveProfile depends on
		// onResume having run.
		BatteryConstants.poweroffBatteryLevel = prefs.getInt(
				"PoweroffBatteryLevel", -1);
		BatteryConstants.autoPoweroff = prefs.getBoolean(
				BatteryConstants.powerOffKey, false);
		levelText = (TextView) findViewById(R.id.poweroffTextView);
		if(-1==BatteryConstants.poweroffBatteryLevel){
			levelText.setText(getString(R.string.auto_shutdown));
			findViewById(R.id.addButton).setVisibility(View.VISIBLE);
			findViewById(R.id.editButton).setVisibility(View.GONE);
			findViewById(R.id.poweroffLinearLayout).setVisibility(View.GONE);
		}else{
			levelText.setText(BatteryConstants.poweroffBatteryLevel + "% "
					+ getString(R.string.auto_shutdown));
			findViewById(R.id.addButton).setVisibility(View.GONE);
			findViewById(R.id.editButton).setVisibility(View.VISIBLE);
			findViewById(R.id.poweroffLinearLayout).setVisibility(View.VISIBLE);
		}
		if(BatteryConstants.autoPoweroff){
			saveToggle.setChecked(true);
		}else{
			saveToggle.setChecked(false);
		}
	}

	/**
	 * Percentage chosen in the dialog. showProfileDialog seeds it, onChanged updates it while the
	 * wheel turns, and saveProfile writes it.
	 */
	private int batteryLevel = 50;

	AnimatedDialog profileDialog;

	private void showProfileDialog() {
		// Read again from preferences each time the dialog opens, so the wheel starts at the saved
		// level.
		BatteryConstants.poweroffBatteryLevel = prefs.getInt(
				"PoweroffBatteryLevel", -1);
		LayoutInflater inflater = getLayoutInflater();
		// A new layout is inflated for each opening, which is why the listeners below are attached
		// again every time.
		View layout = inflater.inflate(R.layout.poweroffprofilelayout, null);

		WheelView level = (WheelView) layout.findViewById(R.id.levelWheelView);

		// 找到三个子配置项
		for (int i = 0; i < layoutIds.length; i++) {
			layout.findViewById(layoutIds[i]).setOnClickListener(this);
		}
		for (int i = 0; i < toggleIds.length; i++) {
			layout.findViewById(toggleIds[i]).setOnClickListener(this);
		}

		// 设置dialog的各项属性
		level.setAdapter(new NumericWheelAdapter(0, 90));
		level.addChangingListener(this);

		int index = BatteryConstants.poweroffBatteryLevel;
		if(-1==index){
			index = 50;
		}
		// Seeding batteryLevel here means pressing OK without turning the wheel saves the value
		// shown, which is 50 when no level was saved.
		batteryLevel = index;
		level.setCurrentItem(index);
		
		level.setLabel("%");

		final float scale = getResources().getDisplayMetrics().density;
		// Converts 16 dp to pixels; for example, a density of 2 gives 32.
		level.textSize = (int) (16 * scale);

		Button okButton = (Button) layout.findViewById(R.id.btn_datetime_ok);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveProfile();
				profileDialog.dismiss();

			}
		});

		Button cancelButton = (Button) layout
				.findViewById(R.id.btn_datetime_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				profileDialog.dismiss();
			}
		});

		// 显示dialog
		profileDialog.setContentView(layout);
		profileDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// Prevents showing a dialog that is already visible, or showing one while the activity is
		// finishing.
		if (profileDialog != null && !profileDialog.isShowing()
				&& !isFinishing()) {
			profileDialog.show();

		}
	}

	/**
	 * 保存所选的电量和关机方式，并刷新界面
	 */
	void saveProfile() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("PoweroffBatteryLevel", batteryLevel);
		// The first checked toggle in this order wins: power off gives 0, shutdown 1 and reboot 2.
		// If none is checked, the previous poweroffCommandType is kept and written again.
		if (profileDialog != null
				&& ((TextToggleButton) profileDialog
						.findViewById(R.id.poweroffToggleButton)).isChecked()) {
			BatteryConstants.poweroffCommandType = 0;
		} else if (profileDialog != null
				&& ((TextToggleButton) profileDialog
						.findViewById(R.id.shutdownToggleButton)).isChecked()) {
			BatteryConstants.poweroffCommandType = 1;
		} else if (profileDialog != null
				&& ((TextToggleButton) profileDialog
						.findViewById(R.id.rebootToggleButton)).isChecked()) {
			BatteryConstants.poweroffCommandType = 2;
		}
		editor.putInt("PoweroffBatteryCommandTypeKey",
				BatteryConstants.poweroffCommandType);
		// The assignment also updates the static level. The else branch runs only when
		// batteryLevel is negative, while the wheel only yields values from 0 to 90.
		if ((BatteryConstants.poweroffBatteryLevel = batteryLevel) >= 0) {
			levelText.setText(BatteryConstants.poweroffBatteryLevel + "% "
					+ getString(R.string.auto_shutdown));
			findViewById(R.id.addButton).setVisibility(View.GONE);
			findViewById(R.id.editButton).setVisibility(View.VISIBLE);
			findViewById(R.id.poweroffLinearLayout).setVisibility(View.VISIBLE);
		} else {
			levelText.setText(getString(R.string.auto_shutdown));
			findViewById(R.id.addButton).setVisibility(View.VISIBLE);
			findViewById(R.id.editButton).setVisibility(View.GONE);
			findViewById(R.id.poweroffLinearLayout).setVisibility(View.GONE);
		}
		// A single commit stores the level and the command type together.
		editor.commit();
	}

	TextView levelText;

	private int[] layoutIds = new int[]{R.id.poweroffRelativeLayout,
			R.id.shutdownRelativeLayout, R.id.rebootRelativeLayout}; // 配置项子布局id

	private void checkToggle(int which) {
		if (profileDialog != null) {
			// 切换前先清空全部
			for (int i = 0; i < toggleIds.length; i++) {
				// Checks exactly the chosen toggle and clears the other two. The toggles are found
				// in whatever content the dialog currently holds.
				if (which == toggleIds[i]) {
					((TextToggleButton) profileDialog
							.findViewById(toggleIds[i])).setChecked(true);

				} else {
					((TextToggleButton) profileDialog
							.findViewById(toggleIds[i])).setChecked(false);
				}
			}
		}
	}

	private int[] toggleIds = new int[]{R.id.poweroffToggleButton,
			R.id.shutdownToggleButton, R.id.rebootToggleButton}; // 功用子布局id

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// newValue is the wheel's item index, which equals the percentage because the adapter
		// starts at 0.
		batteryLevel = newValue;

	}

}
