package com.elravia.battery.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;

import com.elravia.battery.modes.MobileDataMode;
import com.elravia.battery.modes.ModeSingletons;
import com.elravia.battery.modes.SyncController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

/** J28: the panel's and the widget's settings trampolines. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTrampolineTest {

	private static void addActivity(ShadowPackageManager pm, String pkg, String cls, String action, String category) {
		ComponentName name = new ComponentName(pkg, cls);
		pm.addActivityIfNotPresent(name);
		IntentFilter filter = new IntentFilter(action);
		filter.addCategory(category);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		pm.addIntentFilterForActivity(name, filter);
	}

	/** Starts the trampoline, returns from what it started and gives the broadcasts it then sent. */
	private static Intent bounce(Class<? extends Activity> trampoline, String expectedClass) {
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(trampoline).setup();
		ShadowActivity shadow = shadowOf(controller.get());
		ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
		shadow.getNextStartedActivity();
		assertEquals(expectedClass, started.intent.resolveActivity(controller.get().getPackageManager()).getClassName());
		controller.pause().stop();
		shadow.receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		controller.restart();
		assertTrue(controller.get().isFinishing());
		assertTrue(shadow.getNextStartedActivityForResult().intent.hasCategory(Intent.CATEGORY_HOME));
		shadow.getNextStartedActivity();
		return started.intent;
	}

	@Test
	public void firstIntentThatStartsIsUsedAndTheReturnIsAnnounced() {
		ModeSingletons.reset();
		Application app = RuntimeEnvironment.getApplication();
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		addActivity(pm, "com.android.launcher", "com.android.launcher.Launcher", Intent.ACTION_MAIN, Intent.CATEGORY_HOME);
		addActivity(pm, "com.android.settings", "com.android.settings.SyncSettings", Settings.ACTION_SYNC_SETTINGS, Intent.CATEGORY_DEFAULT);
		addActivity(pm, "com.android.phone", "com.android.phone.MobileNetworkSettings", Intent.ACTION_VIEW, Intent.CATEGORY_DEFAULT);
		shadowOf(app).checkActivities(true);

		// widget, sync toggle: the explicit sync screen is missing, the SYNC_SETTINGS action is there
		WidgetActivity.settingsIntents = SyncController.getInstance().getSyncIntents(false);
		WidgetActivity.targetMode = 9;
		bounce(WidgetActivity.class, "com.android.settings.SyncSettings");
		assertTrue(shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> "android.intent.action.UPDATE_SYNC".equals(i.getAction())));

		// floating panel, mobile data: only the third of its screens exists
		SystemSettingsActivity.settingsIntents = MobileDataMode.getInstance().buildSettingsEntry(false);
		SystemSettingsActivity.targetMode = 14;
		bounce(SystemSettingsActivity.class, "com.android.phone.MobileNetworkSettings");
		assertTrue(shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> "android.intent.action.START_SERVICE_DIALOG".equals(i.getAction())));
	}
}
