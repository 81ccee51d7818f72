/*
 * Covers several secondary screens under Robolectric: the log graphs fed by battery broadcasts and
 * a ten-second poll, the optimization history and power-off log read through BatteryDao, the
 * power-off settings dialog, and the help, flashlight, info and hidden scheduler screens. Each
 * test first seeds state, by rewriting the rig's /proc/meminfo, setting ActivityManager memory
 * info or inserting database rows. It then builds the activity and uses MainThread.await for
 * anything loaded off the main thread. Results are read back from views, the default shared
 * preferences, the database and the notification manager's shadow.
 */
package com.elravia.battery.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elravia.base.ui.TextToggleButton;
import com.elravia.base.ui.WheelView;
import com.elravia.battery.BatteryConstants;
import com.elravia.battery.MainThread;
import com.elravia.battery.R;
import com.elravia.battery.db.BatteryDao;
import com.elravia.host.DeviceRoot;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J11 log graphs, J15 optimization history, J16 power-off settings and log, J27 the small screens. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	private Context app;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		GuiRig.phone();
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
	}

	@Test
	public void logGraphsTakeEachBatteryBroadcastAndPollEveryTenSeconds() throws Exception {
		// a phone with 3 GB of RAM, 1 GB of it available
		Path meminfo = DeviceRoot.file("/proc/meminfo").toPath();
		// The meminfo total is swapped from 834712 kB to 3145728 kB, which is 3 GB; the file is
		// left as it was if that text is absent.
		Files.write(meminfo, new String(Files.readAllBytes(meminfo)).replace("834712 kB", "3145728 kB").getBytes());
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 1 << 30 bytes is the 1 GB that is available.
		memory.availMem = 1L << 30;
		shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
		LogInfoActivity log = Robolectric.buildActivity(LogInfoActivity.class).setup().get();
		// tempQueue is static, so its size is read first and later checks are relative to it
		// rather than absolute.
		int samples = LogInfoActivity.tempQueue.getResetXValueQueueData().length;
		log.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_VOLTAGE, 4012).putExtra(BatteryManager.EXTRA_TEMPERATURE, 357));
		// The test waits until the queue grows, because the broadcast is not delivered within
		// sendBroadcast itself.
		MainThread.await(() -> LogInfoActivity.tempQueue.getResetXValueQueueData().length > samples);
		assertEquals(samples + 1, LogInfoActivity.tempQueue.getResetXValueQueueData().length);
		assertEquals(35.7, last(LogInfoActivity.tempQueue), 0.001);
		assertEquals(4012, last(LogInfoActivity.voltageQueue), 0.001);
		assertEquals(1, ((android.view.ViewGroup) log.findViewById(R.id.tempLinearLayout)).getChildCount());
		// Ten seconds of looper time runs one poll, which adds exactly one more sample.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(samples + 2, LogInfoActivity.tempQueue.getResetXValueQueueData().length);
		// Used RAM is 3 GB minus 1 GB, that is 2 GB of 3 GB or 66.7%, shown as 66%, so the
		// percentage is truncated, not rounded.
		assertEquals("66%", ((TextView) log.findViewById(R.id.ramPrecentText)).getText().toString());
		ProgressBar ram = (ProgressBar) log.findViewById(R.id.ramProgressBar);
		// The bar works in kB: its max is the meminfo total of 3145728, and its progress of
		// 2097152 is the 2 GB in use.
		assertEquals(3145728, ram.getMax());
		assertEquals(2097152, ram.getProgress());
	}

	/**
	 * Returns the y value of the newest point, the last element of the queue's reset-x data; an
	 * empty queue throws.
	 */
	private static double last(com.elravia.base.ui.GraphView.Queue queue) {
		com.elravia.base.ui.GraphView.GraphViewData[] data = queue.getResetXValueQueueData();
		return data[data.length - 1].valueY;
	}

	@Test
	public void optimizationHistoryListsTheRowsAndClearsThem() {
		BatteryDao dao = new BatteryDao(app).open();
		// The database helper is static: clear what earlier tests of this process wrote.
		dao.deleteOptimization();
		// Two rows are inserted; only the number of listed rows is checked, not how their values
		// are shown.
		dao.insertOptimization(41, 52, 2, 1700000000000L);
		dao.insertOptimization(30, 33, 4, 1700003600000L);
		dao.close();
		BatteryOptimizeActivity screen = Robolectric.buildActivity(BatteryOptimizeActivity.class).setup().get();
		// The adapter is only set once the history query returns, so the test waits for it before
		// counting.
		MainThread.await(() -> screen.optimizeListView.getAdapter() != null);
		assertEquals(2, screen.optimizeListView.getAdapter().getCount());

		screen.findViewById(R.id.optInfoToggleButton).performClick();
		// With a default of true, this check fails unless the toggle actually wrote false under
		// importantInfoKey.
		assertFalse(prefs.getBoolean(BatteryConstants.importantInfoKey, true));

		screen.findViewById(R.id.cleanButton).performClick();
		// After clearing, the empty-list message shows; the fresh query below confirms the table
		// itself is empty, not just the list.
		assertEquals(View.VISIBLE, screen.infoText.getVisibility());
		assertEquals(screen.getString(R.string.list_is_empty), screen.infoText.getText().toString());
		dao = new BatteryDao(app).open();
		Cursor rows = dao.queryOptimization();
		assertEquals(0, rows.getCount());
		rows.close();
		dao.close();
	}

	@Test
	public void powerOffSettingsSaveLevelMethodAndSwitch() {
		PoweroffActivity group = Robolectric.buildActivity(PoweroffActivity.class).setup().get();
		PoweroffSettingsActivity settings = (PoweroffSettingsActivity) group.getLocalActivityManager().getCurrentActivity();
		// The add button opens profileDialog, where level 15 and the shutdown row are chosen
		// before OK saves them.
		settings.findViewById(R.id.addButton).performClick();
		((WheelView) settings.profileDialog.findViewById(R.id.levelWheelView)).setCurrentItem(15);
		settings.profileDialog.findViewById(R.id.shutdownRelativeLayout).performClick();
		settings.profileDialog.findViewById(R.id.btn_datetime_ok).performClick();
		assertEquals(15, prefs.getInt("PoweroffBatteryLevel", -1));
		// Choosing the shutdown row stores command type 1.
		assertEquals(1, prefs.getInt("PoweroffBatteryCommandTypeKey", -1));
		// The summary is the level, a percent sign and the auto-shutdown label.
		assertEquals("15% " + settings.getString(R.string.auto_shutdown), settings.levelText.getText().toString());

		// The first click sets powerOffKey and posts a notification with id
		// R.string.auto_shutdown; the second click clears both.
		settings.findViewById(R.id.poweroffSaveToggleButton).performClick();
		assertTrue(prefs.getBoolean(BatteryConstants.powerOffKey, false));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(nm).getNotification(R.string.auto_shutdown));
		settings.findViewById(R.id.poweroffSaveToggleButton).performClick();
		assertFalse(prefs.getBoolean(BatteryConstants.powerOffKey, true));
		assertEquals(null, shadowOf(nm).getNotification(R.string.auto_shutdown));
	}

	@Test
	public void powerOffLogListsTheRecordsAndClearsThem() {
		BatteryDao dao = new BatteryDao(app).open();
		// Deleting first keeps rows left by earlier tests out of the count.
		dao.deletePoweroff();
		dao.insertPoweroff(5, 1700000000000L);
		dao.close();
		PoweroffActivity group = Robolectric.buildActivity(PoweroffActivity.class).setup().get();
		// The log is the second tab of PoweroffActivity; clicking it makes PoweroffLogActivity the
		// current child.
		group.findViewById(R.id.logTabButton).performClick();
		PoweroffLogActivity log = (PoweroffLogActivity) group.getLocalActivityManager().getCurrentActivity();
		MainThread.await(() -> log.listView.getAdapter() != null);
		assertEquals(1, log.listView.getAdapter().getCount());
		log.findViewById(R.id.cleanButton).performClick();
		assertEquals(View.VISIBLE, log.infoText.getVisibility());
		// After clearing, the list is hidden and the info text is shown in its place.
		assertEquals(View.GONE, log.listView.getVisibility());
	}

	@Test
	public void smallScreens() {
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		assertEquals("file:///android_asset/help/help_en.html",
				shadowOf((WebView) help.findViewById(R.id.helpWebView)).getLastLoadedUrl());

		Activity light = Robolectric.buildActivity(FlashlightActivity.class).setup().get();
		// A screenBrightness of 1.0 in the window attributes is full brightness, so the flashlight
		// screen overrides the system setting.
		assertEquals(1.0f, light.getWindow().getAttributes().screenBrightness, 0);

		Activity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
		// findText returns only the first non-empty text in the tree, so both labels must sit in
		// that one view's text.
		String text = findText(info.getWindow().getDecorView());
		assertTrue(text, text.contains("Version Name:") && text.contains("App Channel:"));

		HiddenActivity hidden = Robolectric.buildActivity(HiddenActivity.class).setup().get();
		TextToggleButton noop = (TextToggleButton) hidden.findViewById(R.id.noopToggleButton);
		noop.performClick();
		// The clicked toggle's tag is stored as the "scheduler" preference, and cfq is unchecked,
		// so the scheduler toggles act as a single choice.
		assertEquals(noop.getTag(), prefs.getString("scheduler", null));
		assertTrue(noop.isChecked());
		assertFalse(((TextToggleButton) hidden.findViewById(R.id.cfqToggleButton)).isChecked());
	}

	/**
	 * Depth-first search that returns the first non-empty TextView text. A TextView with empty
	 * text yields "", so the search continues with its siblings; a view that is neither a TextView
	 * nor a ViewGroup also yields "".
	 */
	private static String findText(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				String t = findText(((android.view.ViewGroup) view).getChildAt(i));
				if (t.length() > 0) {
					return t;
				}
			}
		}
		return "";
	}
}
