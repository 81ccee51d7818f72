/*
 * Loads the statistics on a worker thread and reports to its handler by message code: 3 for
 * failure, 6 with the formatted time since charge, 4 with the top app's name and 2 when the list
 * is ready. readBatteryStats unparcels the system service's snapshot, and every hidden call goes
 * through invoke, matched by name and argument count. loadData turns times and the device power
 * profile into ranked BatteryConsumer rows with a drain and percent share, stored in appItems.
 * Refresh and onCreate both go through startLoading.
 */
package com.elravia.battery.gui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcel;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.util.HandlerUtils;
import com.elravia.battery.BatteryApplication;
import com.elravia.battery.R;
import com.elravia.battery.list.BatteryConsumer;
import com.elravia.battery.list.BatteryInfoAdapter;
import com.elravia.battery.list.ConsumerComparator;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Statistics tab: the battery use of each app and of the screen, standby, Wi-Fi, Bluetooth and
 * cell radio, read from the phone's battery statistics service.
 */
public class ApplicationActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	Handler handler = new ApplicationHandler(this);
	View loadingView;
	TextView protectionText;
	View headerView;
	int chargeMode;
	String hookStatus;
	TextView errorText;
	TextView statusText;
	BatteryInfoAdapter adapter;
	/**
	 * Replaced as a whole by loadData on the loader thread rather than changed in place.
	 */
	List appItems = new ArrayList();

	/** Statistics since the last full charge (BatteryStats STATS_SINCE_CHARGED). */
	private static final int WHICH = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.applicationlayout);
		loadingView = findViewById(R.id.loadingImage);
		errorText = (TextView) findViewById(R.id.errorText);
		statusText = (TextView) findViewById(R.id.statusText);
		protectionText = new TextView(this);
		adapter = new BatteryInfoAdapter(this);
		((ListView) findViewById(R.id.appListview)).setOnItemClickListener(this);
		findViewById(R.id.refreshIcon).setOnClickListener(this);
		// The sticky battery broadcast gives the charge state (3 = discharging).
		Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (battery != null) {
			chargeMode = battery.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
		}
		// The first load does not force a refresh; only the refresh icon does.
		startLoading(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Running states shown in the rows may have changed while away.
		handler.post(new ApplicationRunnable(this));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.refreshIcon && v.isEnabled()) {
			((ListView) findViewById(R.id.appListview)).removeHeaderView(protectionText);
			startLoading(true);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The header row gives no consumer.
		Object item = parent.getItemAtPosition(position);
		if (item instanceof BatteryConsumer) {
			// The chosen row is stored in a static field before the detail screen starts.
			BatteryApplication.selectedConsumer = (BatteryConsumer) item;
			startActivity(new Intent(this, PowerUsageDetailActivity.class));
		}
	}

	private void startLoading(boolean forceRefresh) {
		// Disabled until loading ends, which also makes onClick ignore further clicks.
		findViewById(R.id.refreshIcon).setEnabled(false);
		findViewById(R.id.appListview).setVisibility(View.GONE);
		findViewById(R.id.errorTextLinearLayout).setVisibility(View.GONE);
		findViewById(R.id.loadingLinearLayout).setVisibility(View.VISIBLE);
		findViewById(R.id.loadLayout).setVisibility(View.VISIBLE);
		// Two animations that start each other in turn until the handler clears them.
		Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		fadeOut.setAnimationListener(new ApplicationAnimationListener(this, fadeIn));
		fadeIn.setAnimationListener(new ApplicationRepeatListener(this, fadeOut));
		loadingView.startAnimation(fadeOut);
		new Thread(new ApplicationLoaderRunnable(this, forceRefresh)).start();
	}

	/**
	 * The ListView argument is not used; the adapter is only told its data changed.
	 */
	final void populateList(ListView listView) {
		adapter.notifyDataSetChanged();
	}

	/**
	 * Reads the statistics on the loader thread and posts the list (2), or the error page (3) when
	 * none can be read.
	 */
	final void loadData() {
		Object stats = readBatteryStats();
		if (stats == null) {
			HandlerUtils.sendMessage(handler, 3);
			return;
		}
		List consumers = new ArrayList();
		long batteryRealtime;
		try {
			Object profile = Class.forName("com.android.internal.os.PowerProfile")
					.getConstructor(Context.class).newInstance(this);
			// elapsedRealtime is in ms, so ×1000 passes µs; batteryRealtime comes back in µs too,
			// hence /1000 to ms and /1000000 to s below.
			batteryRealtime = ((Long) invoke(stats, "computeBatteryRealtime",
					SystemClock.elapsedRealtime() * 1000, WHICH)).longValue();
			// Apps: CPU time of every process of the uid (in 10 ms units) at the active CPU power.
			double cpuPower = power(profile, "cpu.active");
			SparseArray uids = (SparseArray) invoke(stats, "getUidStats");
			for (int i = 0; i < uids.size(); i++) {
				Object u = uids.valueAt(i);
				int uid = ((Integer) invoke(u, "getUid")).intValue();
				Map procs = (Map) invoke(u, "getProcessStats");
				long cpuTime = 0;
				// Starting below 0 lets even a process with zero time name the row.
				long topTime = -1;
				// A uid with no processes keeps its number as the name, and its zero CPU time then
				// drops it.
				String name = String.valueOf(uid);
				for (Object entry : procs.entrySet()) {
					Object proc = ((Map.Entry) entry).getValue();
					// Ticks of 10 ms times 10 give ms: 50 user plus 30 system ticks make 800 ms.
					long time = (((Long) invoke(proc, "getUserTime", WHICH)).longValue()
							+ ((Long) invoke(proc, "getSystemTime", WHICH)).longValue()) * 10;
					cpuTime += time;
					// The row is named after the busiest process of the uid.
					if (time > topTime) {
						topTime = time;
						name = (String) ((Map.Entry) entry).getKey();
					}
				}
				if (cpuTime > 0) {
					// AppUsageItem keeps 0 in uid (no fixed icon) and the app's uid in pid, as
					// BatteryInfoAdapter and AppInfoLoader read them.
					addConsumer(consumers, name, PowerConsumerType.APP, 0, uid, cpuTime, cpuPower);
				}
			}
			// µs to ms, the unit addConsumer takes.
			long screenTime = ((Long) invoke(stats, "getScreenOnTime", batteryRealtime, WHICH)).longValue() / 1000;
			// Newer profiles (Android 15) give the screen per display and 0 for the old key.
			double screenPower = power(profile, "screen.on");
			if (screenPower == 0) {
				screenPower = power(profile, "screen.on.display0");
			}
			addConsumer(consumers, getString(R.string.brightness), PowerConsumerType.SCREEN,
					R.drawable.ic_brightness_p, 0, screenTime, screenPower);
			// Standby is the rest of the time on battery: 10 h on battery with 2 h of screen gives
			// 8 h at the idle CPU power.
			addConsumer(consumers, getString(R.string.standby_time), PowerConsumerType.IDLE,
					R.drawable.ic_power_system, 0, batteryRealtime / 1000 - screenTime, power(profile, "cpu.idle"));
			addConsumer(consumers, getString(R.string.wifi), PowerConsumerType.WIFI, R.drawable.ic_wifi_p, 0,
					((Long) invoke(stats, "getWifiOnTime", batteryRealtime, WHICH)).longValue() / 1000,
					power(profile, "wifi.on"));
			addConsumer(consumers, getString(R.string.bluetooth), PowerConsumerType.BLUETOOTH, R.drawable.ic_bt_p, 0,
					((Long) invoke(stats, "getBluetoothOnTime", batteryRealtime, WHICH)).longValue() / 1000,
					power(profile, "bluetooth.on"));
			addConsumer(consumers, getString(R.string.mobile_data), PowerConsumerType.CELL, R.drawable.ic_3g_p, 0,
					((Long) invoke(stats, "getPhoneOnTime", batteryRealtime, WHICH)).longValue() / 1000,
					power(profile, "radio.active"));
		} catch (Exception e) {
			// Any failed reflective call drops the whole list and shows the error page.
			Log.e("ApplicationActivity", "Exception", e);
			HandlerUtils.sendMessage(handler, 3);
			return;
		}
		// Each consumer's share of the total drain, in percent.
		double total = 0;
		for (Object c : consumers) {
			total += ((BatteryConsumer) c).getDrainAmount();
		}
		String topApp = null;
		for (Object c : consumers) {
			BatteryConsumer consumer = (BatteryConsumer) c;
			// Drains of 300 and 100 give 75 and 25; a zero total gives 0 to every row.
			double percent = total > 0 ? consumer.getDrainAmount() * 100 / total : 0;
			consumer.setPercent(percent);
			consumer.setShare(percent);
			consumer.setCapacity(100);
		}
		// Ranks and the top app follow the comparator's order.
		Collections.sort(consumers, new ConsumerComparator(1));
		for (int i = 0; i < consumers.size(); i++) {
			BatteryConsumer consumer = (BatteryConsumer) consumers.get(i);
			consumer.setRank(i);
			// The top app is the first APP row after sorting.
			if (topApp == null && consumer.getUsage().getConsumerType() == PowerConsumerType.APP) {
				topApp = consumer.getName();
			}
		}
		appItems = consumers;
		// µs to s for formatElapsedTime: 3,723 s shows as 1:02:03.
		HandlerUtils.sendMessage(handler, 6, DateUtils.formatElapsedTime(batteryRealtime / 1000000));
		if (topApp != null) {
			HandlerUtils.sendMessage(handler, 4, topApp);
		}
		// Sent last, after appItems, the time and the top app are set.
		HandlerUtils.sendMessage(handler, 2);
	}

	/**
	 * Adds a row for time (ms) spent at power (mA); rows that drew nothing are left out. The drain
	 * is kept in mA·s, as BatteryHelper.formatMah and BatteryInfoAdapter.formatRate read it.
	 */
	private static void addConsumer(List consumers, String name, PowerConsumerType type, int icon,
			int uid, long time, double power) {
		// 1 h (3,600,000 ms) at 200 mA gives 720,000 mA·s, which is 200 mAh.
		double drain = time * power / 1000;
		// Also drops rows with negative time, e.g. a screen time longer than the battery time.
		if (drain <= 0) {
			return;
		}
		BatteryConsumer consumer = new BatteryConsumer(new AppUsageItem(name, type, icon, uid,
				new double[] { drain }));
		consumer.setName(name);
		consumer.setDrainAmount(drain);
		consumer.setDuration(time);
		consumers.add(consumer);
	}

	private static double power(Object profile, String key) throws Exception {
		return ((Double) invoke(profile, "getAveragePower", key)).doubleValue();
	}

	/**
	 * The phone's battery statistics: the "batterystats" service ("batteryinfo" up to API 18)
	 * returns them parcelled and BatteryStatsImpl.CREATOR reads them back. Null when they cannot
	 * be read.
	 */
	static Object readBatteryStats() {
		try {
			Method getService = Class.forName("android.os.ServiceManager").getMethod("getService", String.class);
			IBinder binder = (IBinder) getService.invoke(null,
					Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2 ? "batteryinfo" : "batterystats");
			Object service = Class.forName("com.android.internal.app.IBatteryStats$Stub")
					.getMethod("asInterface", IBinder.class).invoke(null, binder);
			byte[] data = (byte[]) service.getClass().getMethod("getStatistics").invoke(service);
			// An empty snapshot counts as unreadable.
			if (data == null || data.length == 0) {
				return null;
			}
			Parcel parcel = Parcel.obtain();
			parcel.unmarshall(data, 0, data.length);
			// unmarshall leaves the position at the end, so it is rewound before reading.
			parcel.setDataPosition(0);
			Object creator = Class.forName("com.android.internal.os.BatteryStatsImpl").getField("CREATOR").get(null);
			Object stats = creator.getClass().getMethod("createFromParcel", Parcel.class).invoke(creator, parcel);
			// Recycled only after createFromParcel has read the data.
			parcel.recycle();
			return stats;
		} catch (Exception e) {
			// Any failure, including a service missing under the chosen name, returns null.
			Log.e("ApplicationActivity", "Exception", e);
			return null;
		}
	}

	/**
	 * Calls the public method of that name and argument count (the statistics classes are hidden
	 * framework classes).
	 */
	static Object invoke(Object target, String name, Object... args) throws Exception {
		// getMethods lists public methods, inherited ones too, in no fixed order; argument types
		// are not compared, so among overloads with the same count any one may run.
		for (Method m : target.getClass().getMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
				m.setAccessible(true);
				// Primitive arguments arrive boxed and Method.invoke unboxes them; a primitive
				// result comes back boxed, hence the Long and Integer casts.
				return m.invoke(target, args);
			}
		}
		// No match throws, and loadData's catch then shows the error page.
		throw new NoSuchMethodException(name);
	}
}
