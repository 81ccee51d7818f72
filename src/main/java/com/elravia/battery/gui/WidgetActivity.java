/*
 * Opens a system settings screen for a widget toggle and then returns the user to the home screen.
 * onCreate tries the intents in the static settingsIntents in order, stopping at the first that
 * starts. When that screen returns, in onResume, and also on back or when every intent fails, a
 * GPS or sync update broadcast matching targetMode is sent before home is launched and the
 * activity finishes. That broadcast lets PowerUsageReceiver refresh the matching control.
 */
package com.elravia.battery.gui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.elravia.base.ui.CustomizeToast;
import com.elravia.battery.R;
import com.elravia.battery.crash.CrashHandler;
import com.elravia.battery.list.ItemGroup;
import com.elravia.battery.modes2.SettingItemFactory;
import com.common.util.StringUtils;

public class WidgetActivity extends Activity {
	private Intent homeIntent;
	private ResolveInfo homeResolveInfo;
	/**
	 * The request code for startActivityForResult, checked again in onActivityResult.
	 */
	private final int requestCode = 100;
	private String launcherPackage = "";

	/**
	 * Static and shared by every instance: it must be set before the activity starts, and with
	 * null nothing is opened and the activity stays until back is pressed.
	 */
	public static ItemGroup settingsIntents;
	public static int targetMode = -1;
	/**
	 * Starts false, so the first onResume after onCreate does nothing and only a returning
	 * settings screen triggers the trip home.
	 */
	private boolean resultReceived = false;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Must match the code passed to startActivityForResult (100), or onResume never goes home.
		if (requestCode == this.requestCode) {
			resultReceived = true;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Replaces the default uncaught exception handler for every thread in the process.
		Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance());

		homeIntent = new Intent("android.intent.action.MAIN");
		homeIntent.addCategory("android.intent.category.HOME");
		homeResolveInfo = this.getPackageManager().resolveActivity(homeIntent,
				0);
		launcherPackage = homeResolveInfo.activityInfo.packageName;
		if (StringUtils.isEmpty(launcherPackage)) {
			// An empty package name from the resolved home activity is replaced with this fixed
			// launcher package.
			launcherPackage = "com.android.launcher";
		}
		
		if (settingsIntents != null) {
			int size = settingsIntents.getItems().size();
			// try each settings intent until one can be started
			for (int i = 0; i < size; i++) {
				try {
					Intent intent = (Intent) settingsIntents.getItems().get(i);
					startActivityForResult(intent, requestCode);
					// The break after the first successful start keeps later intents from opening
					// as well.
					break;
				} catch (Exception e) {
					// Only the failure of the last intent reaches the fallback; with two intents
					// that both throw, it runs at i = 1.
					if (i + 1 == size) {
						// The mobile data mode gets its own message, and all other modes share the
						// generic one.
						if (targetMode == SettingItemFactory.MOBILE_DATA_TYPE) {
							CustomizeToast.makeText(getBaseContext(),
									R.string.unable_to_open_the_mobile_data_interface, Toast.LENGTH_LONG,
									R.drawable.dialog_alert_icon).show();
						} else {
							CustomizeToast.makeText(getBaseContext(),
									R.string.unable_to_open_the_interface, Toast.LENGTH_LONG,
									R.drawable.dialog_alert_icon).show();
						}
						try {
							// An update is broadcast only for the GPS and autosync modes; any
							// other mode goes straight home.
							if (targetMode == SettingItemFactory.GPS_TYPE) {
								Intent updateIntent = new Intent(
										"android.intent.action.UPDATE_GPS");
								sendBroadcast(updateIntent);
							} else if (targetMode == SettingItemFactory.AUTOSYNC_TYPE) {
								Intent updateIntent = new Intent(
										"android.intent.action.UPDATE_SYNC");
								sendBroadcast(updateIntent);
							}
							Intent mStartActivity = new Intent(
									"android.intent.action.MAIN");
							mStartActivity
									.addCategory("android.intent.category.HOME");
							mStartActivity
									.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
											| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
							startActivity(mStartActivity);
							finish();
						} catch (Throwable e1) {
							// Even if a broadcast or the home launch throws, the activity still
							// finishes.
							finish();
						}
					}
				}
			}
		}
		
		// The still animation is applied whether or not any settings screen was opened.
		overridePendingTransition(R.anim.still, R.anim.still);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back sends the same mode update as the other exits, so the control refreshes even
			// when the user leaves without a result.
			if (targetMode == SettingItemFactory.GPS_TYPE) {
				Intent updateIntent = new Intent(
						"android.intent.action.UPDATE_GPS");
				sendBroadcast(updateIntent);
			} else if (targetMode == SettingItemFactory.AUTOSYNC_TYPE) {
				Intent updateIntent = new Intent(
						"android.intent.action.UPDATE_SYNC");
				sendBroadcast(updateIntent);
			}
			Intent mStartActivity = new Intent("android.intent.action.MAIN");
			mStartActivity.addCategory("android.intent.category.HOME");
			mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			startActivity(mStartActivity);
			finish();
			overridePendingTransition(R.anim.still, R.anim.still);
			// Returning true marks back as consumed so the default back handling does not also
			// run.
			handled = true;
		} else {
			// All other keys keep the default behaviour.
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The whole return path is inside the try, so any failure still finishes the activity with
		// the still animation.
		try {
			if (resultReceived) {
				// The GPS and autosync modes each send their own update action; any other
				// targetMode sends none.
				if (targetMode == SettingItemFactory.GPS_TYPE) {
					Intent updateIntent = new Intent(
							"android.intent.action.UPDATE_GPS");
					sendBroadcast(updateIntent);
				} else if (targetMode == SettingItemFactory.AUTOSYNC_TYPE) {
					Intent updateIntent = new Intent(
							"android.intent.action.UPDATE_SYNC");
					sendBroadcast(updateIntent);
				}
				Intent mStartActivity = new Intent("android.intent.action.MAIN");
				mStartActivity.addCategory("android.intent.category.HOME");
				mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				startActivity(mStartActivity);
				finish();
				overridePendingTransition(R.anim.still, R.anim.still);
			}
		} catch (Throwable e) {
			finish();
			overridePendingTransition(R.anim.still, R.anim.still);
		}
	}
}
