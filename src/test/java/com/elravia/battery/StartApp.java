/*
 * Runs the whole app once under Robolectric and dumps what the main screen shows. The host comes
 * first (server, device root, battery statistics, home screen and a sticky battery broadcast),
 * because the activities read them when they are created. The launch intent goes to
 * SplashActivity, its next started intent opens BatteryManagerActivity, and the services the app
 * asked for are built by hand, since Robolectric only records startService calls. A timed loop
 * lets worker threads and main-looper tasks settle before the view tree is printed and drawn to a
 * PNG.
 */
package com.elravia.battery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elravia.battery.service.BatteryService;
import com.elravia.host.BatteryStatsStandIn;
import com.elravia.host.DeviceRoot;
import com.elravia.host.PhoneHost;
import com.elravia.host.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start example, not a test: Robolectric is the app's host here. It does the host's part (the
 * stand-in server, the device root, the battery statistics service, the battery broadcast),
 * starts SplashActivity as the launcher would, lets its 1 s timer run, lands in
 * BatteryManagerActivity, starts what the app asked to start, then prints the texts of the main
 * screen and writes target/startapp.png. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		StandInServer.start();
		DeviceRoot.useCopy();
		BatteryStatsStandIn.register();
		Application app = RuntimeEnvironment.getApplication();
		PhoneHost.prepare(app);
		// Sticky, so receivers registered later still get it: level 76 of 100, discharging, 3987
		// mV, and 312 tenths of a degree, which is 31.2 °C.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 76).putExtra(BatteryManager.EXTRA_SCALE, 100)
				.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING)
				.putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
				.putExtra(BatteryManager.EXTRA_PLUGGED, 0)
				.putExtra(BatteryManager.EXTRA_VOLTAGE, 3987).putExtra(BatteryManager.EXTRA_TEMPERATURE, 312));

		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(app, SplashActivity.class);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		// Moves the paused main looper on by one second so the splash timer fires and starts the
		// next activity.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		BatteryManagerActivity main = Robolectric.buildActivity(BatteryManagerActivity.class, next)
				.setup().visible().get();
		Intent service;
		// Drains every service start recorded so far; startCommand(0, 1) passes flags 0 and start
		// id 1.
		while ((service = shadowOf(app).getNextStartedService()) != null) {
			Robolectric.buildService(BatteryService.class, service).create().startCommand(0, 1);
		}
		// Twenty rounds of 100 ms of real sleep and 500 ms of looper time give about 2 s of wall
		// time for worker threads and 10 s of looper time for delayed posts.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		}

		View root = main.getWindow().getDecorView();
		System.out.println("Main screen:");
		printTexts(root);
		// Exact 480×800 measure and layout give the decor view bounds that match the bitmap before
		// it is drawn.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File png = new File("target/startapp.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}

	private static void printTexts(View view) {
		// A view that is not VISIBLE, whether INVISIBLE or GONE, is skipped with its whole
		// subtree. Non-empty TextView texts are printed depth first.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
