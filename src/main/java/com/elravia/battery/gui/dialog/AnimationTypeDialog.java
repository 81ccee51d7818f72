/*
 * Lets the user pick an animation type by tapping a row or its toggle. The constructor loads the
 * saved index into BatteryConstants.animationType. initViews then registers this dialog as click
 * listener on all six rows and all six toggles, and checks the toggle at that index. onClick maps
 * either view of a pair to the toggle id. selectAnimation checks that one toggle, unchecks the
 * rest, and commits the new index.
 */
package com.elravia.battery.gui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RelativeLayout;

import com.elravia.base.ui.TextToggleButton;
import com.elravia.battery.BatteryConstants;
import com.elravia.battery.R;

/**
 * Picks one of six animation types. The chosen index is stored under "AnimationType" and kept in
 * BatteryConstants.animationType.
 */
public final class AnimationTypeDialog extends Dialog implements View.OnClickListener {

	private SharedPreferences preferences;
	private int[] layoutIds = {
			R.id.scaleRelativeLayout,
			R.id.slideLeftRelativeLayout,
			R.id.slideRightRelativeLayout,
			R.id.slideTopRelativeLayout,
			R.id.fadeCenterRelativeLayout,
			R.id.noneRelativeLayout
	};
	/**
	 * A toggle's position in this array is the integer that gets saved and copied to
	 * BatteryConstants.animationType (e.g. slideRight is 2), so reordering it changes the meaning
	 * of values already saved.
	 */
	private int[] toggleIds = {
			R.id.scaleToggleButton,
			R.id.slideLeftToggleButton,
			R.id.slideRightToggleButton,
			R.id.slideTopToggleButton,
			R.id.fadeCenterToggleButton,
			R.id.noneToggleButton
	};
	
	public AnimationTypeDialog(Context context) {
		super(context, R.style.SampleDialog);

		setContentView(R.layout.floatationanimationlayout);
		getWindow().getAttributes().windowAnimations = R.style.PopupwindowInStyle;
		preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
		// Reading here overwrites the shared static with the stored value each time the dialog is
		// built; with nothing saved it becomes 0, the first toggle.
		BatteryConstants.animationType = preferences.getInt(
				"AnimationType", 0);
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
			// A stored index outside 0 to 5 leaves every toggle unchecked.
			if (BatteryConstants.animationType == i) {
				toggleButton.setChecked(true);
			} else {
				toggleButton.setChecked(false);
			}
		}

	}

	/**
	 * Walks all toggles so only the matching one stays checked. viewId must be a toggle id, not a
	 * row id; any other id unchecks everything and saves nothing.
	 */
	private void selectAnimation(int viewId) {
		int ToggleButtonCount = toggleIds.length;

		TextToggleButton toggleButton;
		for (int i = 0; i < ToggleButtonCount; i++) {
			toggleButton = (TextToggleButton) findViewById(toggleIds[i]);

			if (viewId == toggleIds[i]) {
				toggleButton.setChecked(true);

				SharedPreferences.Editor edit = preferences
						.edit();
				edit.putInt("AnimationType", i);
				// commit() writes synchronously on the calling thread; its boolean result is
				// ignored.
				edit.commit();
				BatteryConstants.animationType = i;

			} else {
				toggleButton.setChecked(false);
			}
		}
	}

	@Override
	public void onClick(View view) {
		// A row and its toggle route to the same toggle id, so tapping either selects the same
		// choice.
		switch (view.getId()) {
		case R.id.scaleRelativeLayout:
		case R.id.scaleToggleButton:
			selectAnimation(R.id.scaleToggleButton);
			break;
		case R.id.slideLeftRelativeLayout:
		case R.id.slideLeftToggleButton:
			selectAnimation(R.id.slideLeftToggleButton);
			break;
		case R.id.slideRightRelativeLayout:
		case R.id.slideRightToggleButton:
			selectAnimation(R.id.slideRightToggleButton);
			break;
		case R.id.slideTopRelativeLayout:
		case R.id.slideTopToggleButton:
			selectAnimation(R.id.slideTopToggleButton);
			break;
		case R.id.fadeCenterRelativeLayout:
		case R.id.fadeCenterToggleButton:
			selectAnimation(R.id.fadeCenterToggleButton);
			break;
		case R.id.noneRelativeLayout:
		case R.id.noneToggleButton:
			selectAnimation(R.id.noneToggleButton);
			break;
		default:

			break;
		}
	}

}
