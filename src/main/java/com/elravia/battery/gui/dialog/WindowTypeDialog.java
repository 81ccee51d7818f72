/*
 * Lets the user pick a window type by tapping a row or its toggle. The constructor loads the saved
 * index into BatteryConstants.windowType, and initViews registers this dialog on all four rows and
 * toggles and checks the saved one. onClick maps either view of a pair to the toggle id.
 * selectWindowType checks that toggle, unchecks the others, commits the index, and logs it to
 * Analytics.
 */
package com.elravia.battery.gui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RelativeLayout;

import com.common.analytics.Analytics;
import com.elravia.base.ui.TextToggleButton;
import com.elravia.battery.BatteryConstants;
import com.elravia.battery.R;

/**
 * Picks one of four window types. The chosen index is stored under "WindowType" and kept in
 * BatteryConstants.windowType.
 */
public final class WindowTypeDialog extends Dialog implements View.OnClickListener {

	private SharedPreferences preferences;
	private int[] layoutIds = {
			R.id.desktopRelativeLayout,
			R.id.alwaysTopRelativeLayout,
			R.id.noneWindowRelativeLayout,
			R.id.transparentWindowRelativeLayout
	};
	/**
	 * A toggle's position in this array is the integer saved and copied to
	 * BatteryConstants.windowType (e.g. noneWindow is 2), so reordering it changes the meaning of
	 * saved values.
	 */
	private int[] toggleIds = {
			R.id.desktopToggleButton,
			R.id.alwaysTopToggleButton,
			R.id.noneWindowToggleButton,
			R.id.transparentWindowToggleButton
	};

	public WindowTypeDialog(Context context) {
		super(context, R.style.SampleDialog);

		setContentView(R.layout.flotationwindewsettinglayout);
		getWindow().getAttributes().windowAnimations = R.style.PopupwindowInStyle;
		preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
		// Overwrites the shared static with the stored value each time the dialog is built; with
		// nothing saved it becomes 0, the first toggle.
		BatteryConstants.windowType = preferences.getInt("WindowType", 0);
		initViews();
		setCanceledOnTouchOutside(true);

	}

	private void initViews() {
		int LayoutCount = layoutIds.length;

		for (int i = 0; i < LayoutCount; i++) {
			RelativeLayout relativeLayout = (RelativeLayout) findViewById(layoutIds[i]);
			relativeLayout.setOnClickListener(this);
		}

		int ToggleButtonCount = toggleIds.length;

		for (int i = 0; i < ToggleButtonCount; i++) {
			TextToggleButton toggleButton = (TextToggleButton) findViewById(toggleIds[i]);

			toggleButton.setOnClickListener(this);
			// A stored index outside 0 to 3 leaves every toggle unchecked.
			if (BatteryConstants.windowType == i) {
				toggleButton.setChecked(true);
			} else {
				toggleButton.setChecked(false);
			}
		}

	}

	/**
	 * Walks all four toggles so only the matching one stays checked. A row id or unknown id
	 * unchecks everything and saves nothing.
	 */
	private void selectWindowType(int viewId) {
		int ToggleButtonCount = toggleIds.length;
		TextToggleButton toggleButton;
		

		for (int i = 0; i < ToggleButtonCount; i++) {
			toggleButton = (TextToggleButton) findViewById(toggleIds[i]);

			if (viewId == toggleIds[i]) {
				toggleButton.setChecked(true);

				SharedPreferences.Editor edit = preferences.edit();
				edit.putInt("WindowType", i);
				// commit() writes synchronously on the calling thread; its result is ignored.
				edit.commit();

				BatteryConstants.windowType = i;
				// Logged on every selection, including re-selecting the type already chosen.
				Analytics.getInstance().logEvent("EventBatteryWinType", BatteryConstants.windowType);
			} else {
				toggleButton.setChecked(false);
			}
		}
	}

	@Override
	public void onClick(View view) {
		// A row and its toggle route to the same toggle id, so tapping either selects the same
		// window type.
		switch (view.getId()) {
		case R.id.desktopRelativeLayout:
		case R.id.desktopToggleButton:
			selectWindowType(R.id.desktopToggleButton);
			break;
		case R.id.alwaysTopRelativeLayout:
		case R.id.alwaysTopToggleButton:
			selectWindowType(R.id.alwaysTopToggleButton);
			break;
		case R.id.noneWindowRelativeLayout:
		case R.id.noneWindowToggleButton:
			selectWindowType(R.id.noneWindowToggleButton);
			break;
		case R.id.transparentWindowRelativeLayout:
		case R.id.transparentWindowToggleButton:
			selectWindowType(R.id.transparentWindowToggleButton);
			break;
		default:

			break;
		}
	}

}
