/*
 * Opens a system settings screen and then sends the user to the home screen. onCreate reads the
 * static settingsIntents and targetMode and tries each intent in order with
 * startActivityForResult; the first one that starts ends the loop. When that screen returns,
 * onResume broadcasts START_SERVICE_DIALOG, launches home and finishes, and the back key does the
 * same. If every intent throws, a toast is shown, a SWHO_FLOATATION_WINDOW broadcast is sent and
 * home is launched.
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

/**
 * 调整系统设置 界面
 * 
 */
public class SystemSettingsActivity extends Activity {
	private Intent homeIntent;
	private ResolveInfo homeResolveInfo;
	/**
	 * The request code passed to startActivityForResult; onActivityResult compares against it.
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
	 * Starts false and is set only by a matching result, so onResume goes home only after the
	 * settings screen has returned.
	 */
	private boolean resultReceived = false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Results for any other request code are passed on without setting the flag.
		if (requestCode == this.requestCode) {
			resultReceived = true;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Replaces the default uncaught exception handler for every thread in the process, not
		// just this activity.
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
					// Only the failure of the last intent leads to the fallback; with three
					// intents that all throw, it runs at i = 2.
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
							Intent dialogIntent = new Intent(
									"android.intent.action.SWHO_FLOATATION_WINDOW");
							sendBroadcast(dialogIntent);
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
							// Even if the broadcast or launch throws, the activity still finishes.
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
		// Back is consumed here: it broadcasts START_SERVICE_DIALOG, goes home and finishes, and
		// returning true stops the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent dialogIntent = new Intent(
					"android.intent.action.START_SERVICE_DIALOG");
			sendBroadcast(dialogIntent);
			Intent mStartActivity = new Intent("android.intent.action.MAIN");
			mStartActivity.addCategory("android.intent.category.HOME");
			mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			startActivity(mStartActivity);
			finish();
			overridePendingTransition(R.anim.still, R.anim.still);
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

		// The flag starts false, so the first resume does nothing. The result arrives after
		// onStart and before onResume. Errors still finish the activity.
		if (resultReceived) {
			try {
				Intent dialogIntent = new Intent(
						"android.intent.action.START_SERVICE_DIALOG");
				sendBroadcast(dialogIntent);
				Intent mStartActivity = new Intent("android.intent.action.MAIN");
				mStartActivity.addCategory("android.intent.category.HOME");
				mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				startActivity(mStartActivity);
				finish();
				overridePendingTransition(R.anim.still, R.anim.still);
			} catch (Throwable e) {
				finish();
				overridePendingTransition(R.anim.still, R.anim.still);
			}
		}
	}
}
