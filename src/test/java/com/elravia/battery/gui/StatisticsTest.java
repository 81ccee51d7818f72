/*
 * Tests the statistics tab and the history chart under Robolectric, using battery statistics
 * registered through BatteryStatsStandIn before the tab opens. openStatisticsTab builds the main
 * screen, switches to the statistics tab and waits until the refresh icon is enabled again, which
 * marks the end of a load on the loader thread. Tests then read ApplicationActivity's appItems and
 * list rows, open detail screens from row clicks, and check the chart's computed points. With
 * nothing registered, the error page must show.
 */
package com.elravia.battery.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.os.PowerProfile;
import com.elravia.battery.BatteryApplication;
import com.elravia.battery.MainThread;
import com.elravia.battery.R;
import com.elravia.battery.list.BatteryConsumer;
import com.elravia.host.BatteryStatsStandIn;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** J9: the statistics tab lists the consumers from the phone's battery statistics; J12 the history chart. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

	@Before
	public void setUp() {
		GuiRig.phone();
	}

	/**
	 * Callers read tab.appItems only after this returns, once the load has finished.
	 */
	static ApplicationActivity openStatisticsTab() {
		ApplicationActivity tab = (ApplicationActivity) GuiRig.tab(GuiRig.main(new Intent()), R.id.statisticsTabButton);
		// the statistics are read on the loader thread
		MainThread.await(() -> tab.findViewById(R.id.refreshIcon).isEnabled());
		return tab;
	}

	@Test
	public void consumersAreListedWithTheirShare() {
		// The game's two times sum to 240000 against the mail's 80000, the 3:1 ratio checked
		// below; the first time, 3600000 ms, is the hour shown as 1:00:00.
		BatteryStatsStandIn stats = BatteryStatsStandIn.register().times(3600000, 1200000, 0, 1800000, 0)
				.app(10001, "com.example.mail", 60000, 20000, "com.example.mail", 4, 2)
				.app(10002, "com.example.game", 200000, 40000, "com.example.game", 0, 0);
		ApplicationActivity tab = openStatisticsTab();

		ListView list = (ListView) tab.findViewById(R.id.appListview);
		assertEquals(View.VISIBLE, list.getVisibility());
		List items = tab.appItems;
		double sum = 0;
		double game = 0, mail = 0;
		for (Object o : items) {
			BatteryConsumer c = (BatteryConsumer) o;
			sum += c.getPercent();
			if ("com.example.game".equals(c.getName())) game = c.getPercent();
			if ("com.example.mail".equals(c.getName())) mail = c.getPercent();
		}
		// The percentages of all consumers, hardware rows included, add up to 100.
		assertEquals(100, sum, 0.001);
		// the game used three times the CPU time of the mail app
		assertEquals(3 * mail, game, 0.001);
		// biggest consumer first
		for (int i = 1; i < items.size(); i++) {
			assertTrue(((BatteryConsumer) items.get(i - 1)).getUsage().getPercent()
					>= ((BatteryConsumer) items.get(i)).getUsage().getPercent());
		}
		assertEquals("1:00:00", ((TextView) tab.findViewById(R.id.statusText)).getText().toString());
		assertNotNull(findByName(items, tab.getString(R.string.brightness)));
		// Wi-Fi: 30 min at the profile's 0.1 mA
		assertEquals(0.1, new PowerProfile(tab).getAveragePower("wifi.on"), 0);
		View wifiRow = list.getAdapter().getView(row(list, items, tab.getString(R.string.wifi)), null, list);
		// Wi-Fi on for 1800000 ms at 0.1 mA is 0.5 h × 0.1 = 0.05 mAh; the hourly figure is the
		// profile rate itself, 0.10.
		assertEquals("Used: 0.05mAh", ((TextView) wifiRow.findViewById(R.id.summary)).getText().toString());
		assertTrue(((TextView) wifiRow.findViewById(R.id.percent)).getText().toString().endsWith("[ 0.10mAh/h ]"));

		// a row opens its detail
		int row = row(list, items, "com.example.game");
		// The header-adjusted position opens the detail and leaves the clicked consumer in the
		// static BatteryApplication.selectedConsumer.
		list.performItemClick(list, row, row);
		Intent started = shadowOf(tab).getNextStartedActivity();
		assertEquals(PowerUsageDetailActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("com.example.game", BatteryApplication.selectedConsumer.getName());

		// the refresh icon reads the statistics again
		stats.app(10003, "com.example.maps", 900000, 0, "com.example.maps", 0, 0);
		tab.findViewById(R.id.refreshIcon).performClick();
		MainThread.await(() -> tab.findViewById(R.id.refreshIcon).isEnabled());
		assertTrue(tab.appItems.indexOf(findByName(tab.appItems, "com.example.maps"))
				< tab.appItems.indexOf(findByName(tab.appItems, "com.example.game")));
		// A refresh must not add a second header view.
		assertEquals(1, list.getHeaderViewsCount());
	}

	/** An app row takes its icon and state from the row loader, also when a collection runs while its load waits. */
	@Test
	public void appRowGetsIconAndStateFromTheLoader() {
		BatteryStatsStandIn.register().times(3600000, 1200000, 0, 1800000, 0)
				.app(10001, "com.example.mail", 60000, 20000, "com.example.mail", 4, 2);
		ApplicationActivity tab = openStatisticsTab();
		ListView list = (ListView) tab.findViewById(R.id.appListview);
		// The adapter's drainIconLoader keeps row bindings in iconMap; holding that map's lock
		// makes the loader's workers wait while the row is bound.
		Map bindings = ReflectionHelpers.getField(ReflectionHelpers.getField(tab.adapter, "drainIconLoader"), "iconMap");
		View row;
		// the loader's workers wait for the bindings while the row is bound and a collection runs
		synchronized (bindings) {
			row = list.getAdapter().getView(row(list, tab.appItems, "com.example.mail"), null, list);
			// Up to five GC requests are made while the bindings are non-empty, so a collection
			// runs during the wait; the loop stops early once the map empties.
			for (int i = 0; i < 5 && !bindings.isEmpty(); i++) {
				System.gc();
			}
		}
		TextView state = (TextView) row.findViewById(R.id.runningstatus);
		// MainThread.await returns the condition's result, so the assertion fails if the state
		// text never fills.
		assertTrue(MainThread.await(() -> state.length() > 0));
		// no package has the uid, so the row shows a system process with the phone's default (adaptive) icon
		assertEquals(tab.getString(R.string.system), state.getText().toString());
		ImageView icon = (ImageView) row.findViewById(R.id.appIcon);
		// The icon must not come from R.drawable.ic_app, the layout's stock icon.
		assertTrue(shadowOf(icon.getDrawable()).getCreatedFromResId() != R.drawable.ic_app);
	}

	@Test
	public void wifiDetailRowSwitchesWifiAndFollowsItsBroadcast() {
		// Only times are registered, with no apps; Wi-Fi starts disabled so that the click has a
		// state to change.
		BatteryStatsStandIn.register().times(3600000, 0, 0, 1800000, 0);
		WifiManager wifi = RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
		wifi.setWifiEnabled(false);
		ApplicationActivity tab = openStatisticsTab();
		ListView list = (ListView) tab.findViewById(R.id.appListview);
		int row = row(list, tab.appItems, tab.getString(R.string.wifi));
		list.performItemClick(list, row, row);
		// Robolectric only records started intents, so the detail activity is built from the one
		// the row click recorded.
		PowerUsageDetailActivity detail = Robolectric.buildActivity(PowerUsageDetailActivity.class,
				shadowOf(tab).getNextStartedActivity()).setup().get();
		View setting = ((ViewGroup) detail.findViewById(R.id.settingsLinearLayout)).getChildAt(0);
		setting.performClick();
		assertTrue(wifi.isWifiEnabled());
		ImageView icon = (ImageView) setting.findViewById(R.id.icon_view);
		// ic_wifi_p is drawn while Wi-Fi is on, and ic_wifi_n once the broadcast below reports it
		// off.
		assertEquals(R.drawable.ic_wifi_p, shadowOf(icon.getDrawable()).getCreatedFromResId());
		// switched elsewhere: the state broadcast redraws the row
		wifi.setWifiEnabled(false);
		// Wi-Fi is turned off through the manager, not the row, so the redraw can only come from
		// the state broadcast.
		detail.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
		assertTrue(MainThread.await(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.ic_wifi_n));
	}

	/**
	 * Returns the list position of the named consumer, the header count plus its index; a name not
	 * found gives the header count minus one.
	 */
	private static int row(ListView list, List items, String name) {
		return list.getHeaderViewsCount() + items.indexOf(findByName(items, name));
	}

	/**
	 * Linear search by getName(); returns null when no consumer matches.
	 */
	private static Object findByName(List items, String name) {
		for (Object o : items) {
			if (name.equals(((BatteryConsumer) o).getName())) return o;
		}
		return null;
	}

	@Test
	public void historyChartDrawsTheLevelsAndMarksTheChosenStatus() {
		// Levels 80, 80, 70, 60, 75, 75 with status 3, 3, 3, 2, 2, 3; the repeats leave four
		// points: 80, 70, 60 and 75.
		BatteryStatsStandIn.register().level(0, 80, 3).level(600000, 80, 3).level(1200000, 70, 3)
				.level(1800000, 60, 2).level(2400000, 75, 2).level(3000000, 75, 3);
		// statusType 2 selects the records with status 2, the 4th and 5th, for the marked span.
		BatteryHistoryDetail detail = Robolectric.buildActivity(BatteryHistoryDetail.class,
				new Intent().putExtra("statusType", 2)).setup().visible().get();
		// 100 ms of looper time lets layout and the chart's computation run after visible().
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		BatteryHistoryChart chart = (BatteryHistoryChart) detail.findViewById(R.id.battery_history_chart);
		assertTrue(chart.getWidth() > 0);
		// a level repeated in the next record adds no point
		assertEquals(4, chart.points.count);
		// packedValues keeps y in the upper 16 bits and x in the lower 16; point 2, level 60, is
		// drawn lower than level 80, so its y is larger.
		int lowest = chart.points.packedValues[2] >> 16;
		assertTrue(lowest > (chart.points.packedValues[0] >> 16));
		// one charging span, from the 4th record to the 6th
		assertEquals(2, chart.points.xValues.length);
		// The span starts at the x of point 2, the level-60 record where status 2 begins, and runs
		// to the chart's last pixel column.
		assertEquals(chart.points.packedValues[2] & 0xffff, chart.points.xValues[0]);
		assertEquals(chart.getWidth() - 1, chart.points.xValues[1]);
	}

	@Test
	public void withoutStatisticsTheErrorPageShows() {
		// No statistics are registered in this test, so the load finds none.
		ApplicationActivity tab = openStatisticsTab();
		assertEquals(View.VISIBLE, tab.findViewById(R.id.errorTextLinearLayout).getVisibility());
		assertEquals(View.GONE, tab.findViewById(R.id.loadingLinearLayout).getVisibility());
		assertEquals(View.GONE, tab.findViewById(R.id.appListview).getVisibility());
	}
}
