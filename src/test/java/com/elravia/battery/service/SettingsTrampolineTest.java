/*
 * Tests the two activities that open system settings and announce the return: WidgetActivity,
 * reached from the widget's sync toggle, and SystemSettingsActivity, reached from the panel's GPS
 * row. The package manager gets a Home launcher plus the sync and location screens, and
 * checkActivities(true) lets only intents that resolve start. bounce then takes each of these
 * activities through the lifecycle the platform gives when the user comes back from settings, and
 * checks that it finishes by starting Home. The test checks the broadcast each one sends on
 * return.
 */
package com.elravia.battery.service;

import static com.elravia.battery.service.ServiceRig.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elravia.battery.R;
import com.elravia.battery.gui.SystemSettingsActivity;
import com.elravia.battery.gui.WidgetActivity;
import com.elravia.battery.modes.ModeSingletons;
import com.elravia.battery.widget.BatteryAppWidgetProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowPackageManager;

/** J28: the panel's and the widget's settings trampolines. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTrampolineTest {

	/**
	 * Adds DEFAULT on top of the given category, because implicit startActivity matching requires
	 * it. The settings entries pass DEFAULT as their own category too, so it appears twice in
	 * those filters.
	 */
	private static void addActivity(ShadowPackageManager pm, String pkg, String cls, String action, String category) {
		ComponentName name = new ComponentName(pkg, cls);
		pm.addActivityIfNotPresent(name);
		IntentFilter filter = new IntentFilter(action);
		filter.addCategory(category);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		pm.addIntentFilterForActivity(name, filter);
	}

	/** Starts the trampoline the app asked for, returns from what it started and gives that. */
	private static Intent bounce(Class<? extends Activity> trampoline, String expectedClass) {
		// Idles the main looper so the click's posted start is recorded before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent request = shadowOf(app()).getNextStartedActivity();
		assertEquals(trampoline.getName(), request.getComponent().getClassName());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(trampoline, request).setup();
		ShadowActivity shadow = shadowOf(controller.get());
		ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
		shadow.getNextStartedActivity();
		// Resolving against the registered filters proves which screen the chosen intent reaches.
		// For sync, no explicit screen is registered, so only the SYNC_SETTINGS action can resolve
		// to SyncSettings.
		assertEquals(expectedClass, started.intent.resolveActivity(controller.get().getPackageManager()).getClassName());
		// Pausing and stopping here is what happens while the settings screen covers this
		// activity.
		controller.pause().stop();
		// as the platform returns: restart and start, the result, then resume
		controller.restart();
		// A cancelled result with no data is what arrives when the user backs out of the settings
		// screen.
		shadow.receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		controller.resume();
		assertTrue(controller.get().isFinishing());
		assertTrue(shadow.getNextStartedActivityForResult().intent.hasCategory(Intent.CATEGORY_HOME));
		shadow.getNextStartedActivity();
		return started.intent;
	}

	/** The clickable panel row or widget toggle that holds the given text. */
	private static View labelled(View root, String label) {
		// Searches depth first for a TextView whose text equals the label, then climbs to the
		// nearest ancestor with a click listener. Some ancestor must have a listener, because the
		// climb stops only there.
		if (root instanceof TextView && label.equals(((TextView) root).getText().toString())) {
			View view = root;
			while (!view.hasOnClickListeners()) {
				view = (View) view.getParent();
			}
			return view;
		}
		View found = null;
		// Stops at the first match. A view that is not a ViewGroup and carries no matching text
		// gives null.
		for (int i = 0; found == null && root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			found = labelled(((ViewGroup) root).getChildAt(i), label);
		}
		return found;
	}

	@Test
	public void firstIntentThatStartsIsUsedAndTheReturnIsAnnounced() {
		ModeSingletons.reset();
		ServiceRig rig = new ServiceRig();
		ShadowPackageManager pm = shadowOf(app().getPackageManager());
		addActivity(pm, "com.android.launcher", "com.android.launcher.Launcher", Intent.ACTION_MAIN, Intent.CATEGORY_HOME);
		addActivity(pm, "com.android.settings", "com.android.settings.SyncSettings", Settings.ACTION_SYNC_SETTINGS, Intent.CATEGORY_DEFAULT);
		addActivity(pm, "com.android.settings", "com.android.settings.Location", Settings.ACTION_LOCATION_SOURCE_SETTINGS, Intent.CATEGORY_DEFAULT);
		// With this flag set, starting an intent that nothing resolves throws, so each activity
		// must pick the first intent that resolves.
		shadowOf(app()).checkActivities(true);

		// widget, sync toggle: the explicit sync screen is missing, the SYNC_SETTINGS action is there
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app()));
		int id = widgets.createWidget(BatteryAppWidgetProvider.class, R.layout.batteryappwidgetlayout);
		// The sync toggle's click starts WidgetActivity, and bounce picks that start up.
		labelled(widgets.getViewFor(id), app().getString(R.string.auto_sync)).performClick();
		bounce(WidgetActivity.class, "com.android.settings.SyncSettings");
		assertTrue(shadowOf(app()).getBroadcastIntents().stream()
				.anyMatch(i -> "android.intent.action.UPDATE_SYNC".equals(i.getAction())));

		// floating panel, GPS row: the location settings, then the panel again
		BatteryService service = rig.start();
		service.showFloatation();
		View[] gps = new View[1];
		// The one-element array lets the lambda hand the found row back to the test. The rows
		// appear only after main-looper work, hence the wait.
		ServiceRig.waitFor("the panel rows", () -> (gps[0] = labelled(service.dialogView, app().getString(R.string.gps))) != null);
		gps[0].performClick();
		bounce(SystemSettingsActivity.class, "com.android.settings.Location");
		// START_SERVICE_DIALOG is the broadcast that brings the panel back after the location
		// screen.
		assertTrue(shadowOf(app()).getBroadcastIntents().stream()
				.anyMatch(i -> "android.intent.action.START_SERVICE_DIALOG".equals(i.getAction())));
	}
}
