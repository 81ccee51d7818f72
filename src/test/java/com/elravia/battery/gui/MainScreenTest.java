/*
 * Drives the launch path and the main tabbed screen under Robolectric. A launcher intent builds
 * the splash activity, and the main looper's clock is advanced so its timer fires. The intent it
 * started is then handed to GuiRig.main to build the main activity. Tab clicks go through
 * GuiRig.tab and are checked against the child activity that the local activity manager holds, and
 * extras on the main intent are checked for the tab they select. The pro dialog and the menu popup
 * are read back through Robolectric's shadows, which keep the latest dialog and the latest popup
 * window.
 */
package com.elravia.battery.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.PopupWindow;

import com.elravia.base.ui.TabButton;
import com.elravia.battery.BatteryManagerActivity;
import com.elravia.battery.R;
import com.elravia.battery.SplashActivity;
import com.elravia.battery.gui.dialog.ProVersionDialog;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J1 launch through the splash screen; J2 the tabs, the extras that pick a tab, the menu and the pro dialog. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Before
	public void setUp() {
		// Runs before every test, so each test builds its screens on the same GuiRig setup.
		GuiRig.phone();
	}

	@Test
	public void splashOpensTheMainScreenOnThePowersaveTab() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
		// Right after setup nothing has been started: the move to the main screen waits on a
		// delayed main-looper task, which only the idleFor below runs.
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
		// Advancing the paused main looper by one second runs the splash timer, so the test needs
		// that delay to be one second or less.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(BatteryManagerActivity.class.getName(), next.getComponent().getClassName());
		// The splash finishes itself once it has started the main screen.
		assertTrue(splash.isFinishing());

		BatteryManagerActivity main = GuiRig.main(next);
		// With no tab extra, the main screen checks the powersave button and hosts
		// OptimizeActivity as its current child.
		assertTrue(((TabButton) main.findViewById(R.id.powersaveTabButton)).isChecked());
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof OptimizeActivity);

		// a tap (press, move, release) before the timer opens the main screen once
		SplashActivity tapped = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
		// All three events share the point (100, 100) and a zero event time, so the move never
		// leaves the press position.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
			tapped.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100, 100, 0));
		}
		// Idling past the timer after the tap shows whether the timer starts a second main screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(BatteryManagerActivity.class.getName(), shadowOf(tapped).getNextStartedActivity().getComponent().getClassName());
		// getNextStartedActivity pops the intent it returns, so null here proves the tap and the
		// timer together started the main screen exactly once.
		assertEquals(null, shadowOf(tapped).getNextStartedActivity());
	}

	@Test
	public void eachTabShowsItsScreenAndTheMenuKeyItsPopup() {
		// An empty intent has no tab extra, so the screen opens on powersave; powersave is listed
		// last, so every other tab is clicked before returning to it.
		BatteryManagerActivity main = GuiRig.main(new Intent());
		// tabs and screens are parallel arrays: index i pairs a tab button id with the child
		// activity class it must show.
		int[] tabs = { R.id.defenseTabButton, R.id.switchTabButton, R.id.statisticsTabButton,
				R.id.settingsTabButton, R.id.powersaveTabButton };
		Class<?>[] screens = { CpuStatsActivity.class, SwitchActivity.class, ApplicationActivity.class,
				AdvancedActivity.class, OptimizeActivity.class };
		for (int i = 0; i < tabs.length; i++) {
			Activity child = GuiRig.tab(main, tabs[i]);
			assertEquals(screens[i], child.getClass());
			assertTrue(((TabButton) main.findViewById(tabs[i])).isChecked());
			if (i == 0) {
				// the first tab click offers the pro version, later ones not within 5 days
				assertTrue(ShadowDialog.getLatestDialog() instanceof ProVersionDialog);
				// The dialog is dismissed so that the check after the loop sees it closed.
				ShadowDialog.getLatestDialog().dismiss();
			}
		}
		// ShadowDialog keeps only the latest dialog, so this fails if any later tab click had
		// shown a new one.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// The menu key goes straight to onKeyDown rather than through the window, and the popup it
		// opens is read from the application shadow's latest popup window.
		main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		// The help button in the content view marks this popup as the main menu.
		assertTrue(menu.getContentView().findViewById(R.id.helpMenuButton) != null);
	}

	@Test
	public void extrasPickTheTab() {
		// extras and screens are parallel arrays; the plain "RunSwitchActivity" key and the
		// namespaced switch extra both lead to SwitchActivity.
		String[] extras = { "android.intent.extra.EXTRA_RUN_SWITCH", "RunSwitchActivity",
				"android.intent.extra.EXTRA_RUN_STATISTICS", "android.intent.extra.EXTRA_RUN_DEFENSE",
				"android.intent.extra.EXTRA_RUN_SETTINGS" };
		Class<?>[] screens = { SwitchActivity.class, SwitchActivity.class, ApplicationActivity.class,
				CpuStatsActivity.class, AdvancedActivity.class };
		for (int i = 0; i < extras.length; i++) {
			// A fresh main activity and intent per extra keep tab state and other extras from
			// carrying over between cases.
			BatteryManagerActivity main = GuiRig.main(new Intent().putExtra(extras[i], true));
			// The extra name is the assertion message, so a failure names the extra that picked
			// the wrong tab.
			assertEquals(extras[i], screens[i], main.getLocalActivityManager().getCurrentActivity().getClass());
		}
		// a custom-mode request opens the powersave tab, which opens the editor for that mode
		BatteryManagerActivity main = GuiRig.main(new Intent().putExtra("RunCustomActivity", true)
				.putExtra("android.intent.extra.MODE_TYPE", 4));
		Activity optimize = main.getLocalActivityManager().getCurrentActivity();
		assertTrue(optimize instanceof OptimizeActivity);
		// The editor is started by the optimize child, not by the main activity, so its intent is
		// read from the child's shadow.
		Intent editor = shadowOf(optimize).getNextStartedActivity();
		assertEquals(CustomModeActivity.class.getName(), editor.getComponent().getClassName());
		// The default of 0 would show if the MODE_TYPE value 4 were not passed on from the main
		// intent to the editor intent.
		assertEquals(4, editor.getIntExtra("android.intent.extra.MODE_TYPE", 0));
	}
}
