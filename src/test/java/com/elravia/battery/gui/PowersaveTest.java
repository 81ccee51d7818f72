/*
 * Tests the custom-mode editor and the share action of the powersave screen under Robolectric. The
 * editor helper builds CustomModeActivity from an intent with MODE_TYPE and SAVE_MODE_PROFILE
 * extras. Tests then set its wheels and spinners, click a button, and read what it wrote to the
 * default shared preferences, whose keys end in the mode number. The share test builds the main
 * activity and clicks the share control on its powersave child. It then waits for the chooser
 * intent, which carries the screenshot that was written.
 */
package com.elravia.battery.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.Spinner;

import com.elravia.base.ui.WheelView;
import com.elravia.battery.BatteryManagerActivity;
import com.elravia.battery.MainThread;
import com.elravia.battery.R;
import com.elravia.battery.service.BatteryService;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** J5 the custom mode editor; J6 sharing the powersave screen. */
@RunWith(RobolectricTestRunner.class)
public class PowersaveTest {

	/**
	 * Both are taken fresh in setUp; the editor writes per-mode keys such as "KillTime_3" into
	 * these preferences.
	 */
	private Application app;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		GuiRig.phone();
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
	}

	/**
	 * Builds and fully sets up the editor for one mode; saveProfile is true in the save test and
	 * false in the turn-on test.
	 */
	private static CustomModeActivity editor(int mode, boolean saveProfile) {
		return Robolectric.buildActivity(CustomModeActivity.class, new Intent()
				.putExtra("android.intent.extra.MODE_TYPE", mode)
				.putExtra("android.intent.extra.SAVE_MODE_PROFILE", saveProfile)).setup().get();
	}

	@Test
	public void editorSavesTheModeFromItsWheels() {
		CustomModeActivity editor = editor(3, true);
		WheelView max = (WheelView) editor.findViewById(R.id.cpumax);
		WheelView kill = (WheelView) editor.findViewById(R.id.safeKillWheelView);
		// Item 6 of the kill wheel is saved as the value 6, so "KillTime_3" stores the wheel index
		// itself.
		kill.setCurrentItem(6);
		int maxFreq = 0;
		// When the CPU wheel has no adapter, maxFreq stays 0, and the saved "MaxCPU_3" must then
		// be 0 as well.
		if (max.getAdapter() != null) {
			// The last item is selected and its label parsed as an int, so the saved maximum is
			// compared with the wheel's own text rather than a fixed frequency.
			max.setCurrentItem(max.getAdapter().getItemsCount() - 1);
			maxFreq = Integer.parseInt(max.getAdapter().getItem(max.getCurrentItem()));
		}
		// The governor is read before saving; a null selection must be stored as the empty string.
		Object governor = ((Spinner) editor.findViewById(R.id.governorsSpinner)).getSelectedItem();
		// the device's schedulers, from its /sys/block/mmcblk0/queue/scheduler
		Spinner schedulers = (Spinner) editor.findViewById(R.id.schedulerSpinner);
		assertEquals("[noop, cfq, deadline]", Arrays.toString(new Object[] { schedulers.getItemAtPosition(0),
				schedulers.getItemAtPosition(1), schedulers.getItemAtPosition(2) }));
		// a mode never saved starts at cfq
		assertEquals("cfq", schedulers.getSelectedItem().toString());
		// Position 2 is deadline in the order checked above.
		schedulers.setSelection(2);
		editor.findViewById(R.id.saveTurnOn).performClick();

		assertEquals(3, prefs.getInt("ModeId_3", -1));
		assertEquals(6, prefs.getInt("KillTime_3", -1));
		assertEquals(maxFreq, prefs.getInt("MaxCPU_3", -1));
		assertEquals(governor == null ? "" : governor.toString(), prefs.getString("CPUPolicy_3", null));
		// Only the presence of MinCPU_3 is checked, because its value comes from the wheel's
		// default.
		assertTrue(prefs.contains("MinCPU_3"));
		assertEquals("deadline", prefs.getString("IOScheduler_3", null));

		// Turn off stops the service
		editor.findViewById(R.id.optTurnOff).performClick();
		// getNextStoppedService pops the recorded stop, so this shows the click issued a
		// stopService naming BatteryService.
		assertEquals(BatteryService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void turnOnSelectsTheModeOnThePowersaveTab() {
		// The main screen is built first so that its powersave child exists when the editor turns
		// the mode on.
		BatteryManagerActivity main = GuiRig.main(new Intent());
		CustomModeActivity editor = editor(5, false);
		editor.findViewById(R.id.optTurnOn).performClick();
		assertEquals(5, prefs.getInt("ModeId_5", -1));
		// The global "ModeId" defaults to 1 here, so reading 5 proves turn-on wrote it, even
		// though saveProfile was false.
		assertEquals(5, prefs.getInt("ModeId", 1));
		// The selected standby row on the main screen's current child is what the test expects
		// after mode 5 is turned on.
		assertTrue(main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.standbyModeLayout).isSelected());
	}

	@Test
	public void shareWritesTheScreenshotAndOffersIt() {
		// Mounted storage is set first, because the screenshot is expected under the external
		// storage directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// visible() attaches the window so the views are laid out and have a size to draw into the
		// screenshot.
		BatteryManagerActivity main = Robolectric.buildActivity(BatteryManagerActivity.class).setup().visible().get();
		OptimizeActivity optimize = (OptimizeActivity) main.getLocalActivityManager().getCurrentActivity();
		optimize.findViewById(R.id.toggleMode).performClick();
		// A one-element array lets the lambda store the intent it polled, since a lambda cannot
		// assign a local variable.
		Intent[] chooser = new Intent[1];
		// The chooser is polled until it appears; getNextStartedActivity pops each intent it
		// returns, so the successful poll's intent is kept in the array.
		MainThread.await(() -> (chooser[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
		Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		// The stream URI's path is turned back into a file, to check both where it was written and
		// that it is not empty.
		File png = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "DCIM/battery/screenshot_opgscreen.png"), png);
		assertTrue(png.length() > 0);
	}
}
