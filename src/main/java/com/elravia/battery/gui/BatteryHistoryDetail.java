/*
 * Loads the system's battery statistics through reflection on hidden platform classes and passes
 * them, with the statusType intent extra, to the BatteryHistoryChart view. It gets the battery
 * stats binder from ServiceManager and wraps it with IBatteryStats.Stub.asInterface. It then calls
 * getStatistics for a marshalled byte array and rebuilds a BatteryStatsImpl from it through its
 * Parcelable CREATOR.
 */
package com.elravia.battery.gui;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;

import com.elravia.battery.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 放电记录详细信息
 */
public class BatteryHistoryDetail extends Activity implements OnClickListener {

	/**
	 * The statusType intent extra, 0 when absent; it is passed to the chart unchanged.
	 */
	private int statusType = 0;
	private Object batteryStatsService;
	private Object batteryService;
	private Object batteryStats;
	private Class serviceManagerClass = null;

	@Override
	public void onClick(View view) {
		/* 按钮单击响应 */
		switch (view.getId()) {
		case R.id.btnBack:
			finish();
			overridePendingTransition(R.anim.fade_in, R.anim.scale_fade_out);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		statusType = getIntent().getIntExtra("statusType", 0);

		setContentView(R.layout.batteryhistorydetaillayout);

		findViewById(R.id.btnBack).setOnClickListener(this);

		try {
			serviceManagerClass = Class.forName("android.os.ServiceManager");
			if (serviceManagerClass != null) {
				// The binder is looked up as batteryinfo up to API 18 and as batterystats after
				// that.
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					Method getServiceMethod = serviceManagerClass.getMethod(
							"getService", String.class);
					batteryService = getServiceMethod.invoke(null,
							"batteryinfo");
				} else {
					Method getServiceMethod = serviceManagerClass.getMethod(
							"getService", String.class);
					batteryService = getServiceMethod.invoke(null,
							"batterystats");
				}
			}

			Class batterystatsStubClass = Class.forName("com.android.internal.app.IBatteryStats$Stub");
			Method asInterfaceMethod = batterystatsStubClass.getMethod(
					"asInterface", IBinder.class);
			batteryStatsService = asInterfaceMethod.invoke(null,
					batteryService);

			Class batteryStatsClass = Class.forName("com.android.internal.app.IBatteryStats");
			// Looked up on the service object: newer IBatteryStats interfaces no longer declare it.
			Method getStatisticsMethod = batteryStatsService.getClass()
					.getMethod("getStatistics");
			byte[] data = (byte[]) getStatisticsMethod.invoke(batteryStatsService);
			// With no stats it returns before parsing, which also skips the enter animation at the
			// end.
			if (data == null || (data != null && data.length == 0)) {
				return;
			}

			Parcel parcel = Parcel.obtain();

			/* Unmarshall the data byte array into the parcel object */
			parcel.unmarshall(data, 0, data.length);

			/* set data position at 0 in order to make possible reads from
			 * it...
			 */
			parcel.setDataPosition(0);

			// CREATOR is static, so its value is read with get(null) and used as the receiver of
			// createFromParcel. That method is looked up on the field's declared type.
			Field creatorField = Class.forName("com.android.internal.os.BatteryStatsImpl").getField(
					"CREATOR");
			Class creatorClass = creatorField.getType();

			Method createFromParcelMethod = creatorClass.getMethod("createFromParcel",
					Parcel.class);
			batteryStats = createFromParcelMethod.invoke(Class.forName(
					"com.android.internal.os.BatteryStatsImpl").getField(
					"CREATOR").get(null), parcel);

			// Only reached when parsing succeeded; on any exception the chart gets no stats and
			// the error is logged.
			BatteryHistoryChart chart = (BatteryHistoryChart) findViewById(R.id.battery_history_chart);
			chart.setStats(batteryStats, statusType);
		} catch (Exception e) {
			Log.e("BatteryHistoryDetail", "Exception", e);
		}

		// Runs after failures too, because the catch does not return.
		this.overridePendingTransition(R.anim.scale_fade_in, R.anim.fade_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(R.anim.fade_in, R.anim.scale_fade_out);
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

}
