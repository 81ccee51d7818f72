package com.elravia.battery.gui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.elravia.battery.BatteryManagerActivity;
import com.elravia.host.DeviceRoot;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/** The phone for the screen tests: a device root and a home screen; the main screen opened as the launcher does. */
final class GuiRig {

	private GuiRig() {
	}

	static void phone() {
		DeviceRoot.useCopy();
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		ComponentName home = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
		pm.addActivityIfNotPresent(home);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_HOME);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		pm.addIntentFilterForActivity(home, filter);
		// ActivityGroup children are launched through ActivityThread, which asks its system
		// context (never made under Robolectric) about SDK-sandbox activities unless that flag is off.
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl();
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
	}

	static BatteryManagerActivity main(Intent intent) {
		return Robolectric.buildActivity(BatteryManagerActivity.class, intent).setup().get();
	}

	/** Clicks a tab button and gives the screen it shows. */
	static Activity tab(BatteryManagerActivity main, int buttonId) {
		main.findViewById(buttonId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main.getLocalActivityManager().getCurrentActivity();
	}

	/** Runs the main looper until the condition holds (work done on other threads), at most 10 s. */
	static void await(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			SystemClock.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
