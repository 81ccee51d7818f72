/*
 * Opens the defense tab through GuiRig and checks that it reports the missing time-in-state file.
 * The uptime text must hold that message, and no state rows may be added.
 */
package com.elravia.battery.gui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elravia.battery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J10: the defense tab's CPU statistics. The time-in-state path is a hidden literal and the device
 * stand-in holds no such file, so the screen takes its missing-file path.
 */
@RunWith(RobolectricTestRunner.class)
public class CpuStatsTest {

	@Test
	public void withoutTimeInStateTheDefenseTabSaysTheFileIsMissing() {
		GuiRig.phone();
		// tab clicks the button, idles the main looper and returns the current activity, which
		// must be a CpuStatsActivity for the cast.
		CpuStatsActivity stats = (CpuStatsActivity) GuiRig.tab(GuiRig.main(new Intent()),
				R.id.defenseTabButton);

		assertEquals(stats.getString(R.string.time_in_state_file_missing),
				((TextView) stats.findViewById(R.id.uptimeText)).getText().toString());
		assertEquals(0, ((ViewGroup) stats.findViewById(R.id.stateLayout)).getChildCount());
	}
}
