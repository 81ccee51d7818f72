/*
 * Checks the home-screen widget provider: the widget built through ShadowAppWidgetManager must
 * show the default slot labels and icons, and its switch image must open the main activity. Each
 * click on a toggle idles the main looper and then reads getViewFor(id) again, because the
 * provider pushes new views; clicks still go through the first view. At the end, a Wi-Fi state
 * broadcast alone must redraw the icon.
 */
package com.elravia.battery.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elravia.battery.R;
import com.elravia.battery.modes.MobileDataPhone;
import com.elravia.battery.modes.ModeSingletons;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** J21: the home-screen widget shows and switches the live settings. */
@RunWith(RobolectricTestRunner.class)
public class BatteryAppWidgetProviderTest {

	private Application app;
	private WifiManager wifi;

	@Before
	public void setUp() {
		// Wi-Fi starts off in every test, so the first toggle click must turn it on.
		ModeSingletons.reset();
		app = RuntimeEnvironment.getApplication();
		wifi = app.getSystemService(WifiManager.class);
		wifi.setWifiEnabled(false);
	}

	/**
	 * Compares icons by the resource id the drawable was created from. A view that is not an
	 * ImageView throws ClassCastException.
	 */
	private static int icon(View widget, int imageId) {
		return shadowOf(((ImageView) widget.findViewById(imageId)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void updateToggleAndStateBroadcast() {
		// The returned object's enabled field records what the mobile-data toggle set.
		MobileDataPhone mobileData = MobileDataPhone.install(app);
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int id = widgets.createWidget(BatteryAppWidgetProvider.class, R.layout.batteryappwidgetlayout);
		View view = widgets.getViewFor(id);
		// default order: Wi-Fi, mobile data, GPS, Bluetooth, ...
		assertEquals(app.getString(R.string.wifi), ((TextView) view.findViewById(R.id.quickText1)).getText().toString());
		assertEquals(app.getString(R.string.bluetooth), ((TextView) view.findViewById(R.id.quickText4)).getText().toString());
		// ic_wifi_n is the icon when Wi-Fi is off; ic_wifi_p, checked after the toggle, is the
		// icon when it is on.
		assertEquals(R.drawable.ic_wifi_n, icon(view, R.id.quickImage1));

		view.findViewById(R.id.swtichWidgetImage).performClick();
		Intent shortcut = shadowOf(app).getNextStartedActivity();
		assertEquals("com.elravia.battery.BatteryManagerActivity", shortcut.getComponent().getClassName());
		assertTrue(shortcut.getBooleanExtra("android.intent.extra.EXTRA_RUN_SWITCH", false));

		// Slot 1 holds Wi-Fi in the default order, so this click turns Wi-Fi on.
		view.findViewById(R.id.quickLinearLayout1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(wifi.isWifiEnabled());
		assertEquals(R.drawable.ic_wifi_p, icon(widgets.getViewFor(id), R.id.quickImage1));
		view.findViewById(R.id.quickLinearLayout2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(mobileData.enabled);
		assertEquals(R.drawable.ic_3g_p, icon(widgets.getViewFor(id), R.id.quickImage2));

		// a state change made elsewhere reaches the widget by broadcast (no order saved yet)
		wifi.setWifiEnabled(false);
		app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.ic_wifi_n, icon(widgets.getViewFor(id), R.id.quickImage1));
	}
}
