/*
 * Shows the quick-settings list built from the application's settings. The user leaves with either
 * the back button or the back key. Both paths persist the settings, broadcast a widget update
 * action and finish with a fade animation. onResume refreshes the list and makes the window
 * visible, and onPause hides it.
 */
package com.elravia.battery.gui;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.elravia.battery.BatteryApplication;
import com.elravia.battery.R;
import com.elravia.battery.crash.CrashHandler;
import com.elravia.battery.list.QuickSettingsAdapter;

public class QuickCustomizeActivity extends ListActivity implements
		View.OnClickListener {

	private QuickSettingsAdapter adapter;

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.btnBack :
				// The settings are stored before the update broadcast is sent.
				BatteryApplication.app.persistSettings();
				sendBroadcast(new Intent(
						"android.intent.action.BATTERY_WIDGET_UPDATE_ACTION"));

				finish();

				overridePendingTransition(R.anim.fade_in, R.anim.scale_fade_out);
				break;

			default :
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quickcustomizelayout);
		
		// Sets the crash handler as the default for every thread in the process that has no
		// handler of its own, not only for this screen.
		Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance());

		findViewById(R.id.btnBack).setOnClickListener(this);

		adapter = new QuickSettingsAdapter(
				this.getBaseContext(),
				BatteryApplication.app.getSettings());

		setListAdapter(adapter);

		overridePendingTransition(R.anim.scale_fade_in, R.anim.fade_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			BatteryApplication.app.persistSettings();
			
			sendBroadcast(new Intent(
					"android.intent.action.BATTERY_WIDGET_UPDATE_ACTION"));
			
			finish();

			overridePendingTransition(R.anim.fade_in, R.anim.scale_fade_out);
		}
		// After finish, the back key is still passed on to the default key handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		setVisible(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebinds the rows so they reflect any change to the settings list while the screen was
		// paused.
		adapter.notifyDataSetChanged();
		setVisible(true);
	}

}
