/*
 * Lists past battery optimization records from BatteryDao and lets the user toggle the
 * important-info setting or delete all records. onCreate sets up the views and starts
 * BatteryOptimizeRunnable on a new thread. loadOptimizeItems reads the rows into items and always
 * ends by sending message 1 to BatteryOptimizeHandler. The important-info flag lives in the static
 * BatteryConstants.importantInfo and is mirrored to default preferences, defaulting to true.
 */
package com.elravia.battery.gui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.util.HandlerUtils;
import com.elravia.base.ui.CustomizeToast;
import com.elravia.base.ui.TextToggleButton;
import com.elravia.battery.BatteryConstants;
import com.elravia.battery.R;
import com.elravia.battery.crash.CrashHandler;
import com.elravia.battery.db.BatteryDao;
import com.elravia.battery.list.OptimizeInfoAdapter;
import com.elravia.battery.list.OptimizeItem;

import java.util.ArrayList;
import java.util.List;

public class BatteryOptimizeActivity extends Activity implements OnClickListener {
	private final String tag = "BatteryOptimizeActivity";

	private Thread loadThread;
	private BatteryOptimizeRunnable loader;
	private SharedPreferences prefs;
	private TextToggleButton optInfoToggle;
	private Button cleanButton;
	Handler handler = new BatteryOptimizeHandler(this);
	private ImageView backButton;
	ListView optimizeListView;
	OptimizeInfoAdapter optimizeAdapter;
	/**
	 * Raw list of OptimizeItem, appended to by loadOptimizeItems and emptied by the clean button.
	 */
	List items;
	BatteryDao dbHelper;
	TextView infoText;

	/* 从数据库读取优化记录 */
	static void loadOptimizeItems(BatteryOptimizeActivity activity) {
		try {
			activity.dbHelper.open();
			Cursor cursor = activity.dbHelper.queryOptimization();
			if (cursor != null) {
				while (cursor.moveToNext()) {
					int levelFrom = cursor.getInt(1);
					int levelTo = cursor.getInt(2);
					long timestamp = cursor.getLong(3);
					int modeType = cursor.getInt(4);
					OptimizeItem item = new OptimizeItem(levelFrom, levelTo,
							modeType, timestamp);
					activity.items.add(item);
				}
				cursor.close();
			}
			activity.dbHelper.close();
		} catch (Exception e) {
			Log.e("BatteryOptimizeActivity", "Exception", e);
			return;
		} finally {
			// This is in finally, so the handler is told even when the query throws and the catch
			// returns.
			HandlerUtils.sendMessage(activity.handler, 1);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.batteryoptimizelayout);
		prefs = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance());

		optInfoToggle = (TextToggleButton) findViewById(R.id.optInfoToggleButton);
		findViewById(R.id.optInfoLayout).setOnClickListener(this);
		// The value goes into the shared static before the toggle is set, so other readers of
		// BatteryConstants see the stored value.
		BatteryConstants.importantInfo = prefs.getBoolean(
				BatteryConstants.importantInfoKey, true);
		optInfoToggle.setChecked(BatteryConstants.importantInfo);
		optInfoToggle.setOnClickListener(this);

		infoText = (TextView) findViewById(R.id.infoText);

		cleanButton = (Button) findViewById(R.id.cleanButton);
		cleanButton.setOnClickListener(this);

		// Created before the loader starts so that loadOptimizeItems can add to it.
		items = new ArrayList();

		backButton = (ImageView) this.findViewById(R.id.btnBack);
		backButton.setOnClickListener(this);

		dbHelper = new BatteryDao(getBaseContext());
		optimizeListView = (ListView) findViewById(R.id.optimizeListview);

		optimizeAdapter = new OptimizeInfoAdapter(getBaseContext());
		optimizeListView.setFastScrollEnabled(true);

		this.overridePendingTransition(R.anim.scale_fade_in, R.anim.fade_out);
		loader = new BatteryOptimizeRunnable(this);
		loadThread = new Thread(loader);
		loadThread.start();
	}

	@Override
	public void onClick(View view) {
		/* 按钮单击响应 */
		switch (view.getId()) {
		case R.id.optInfoLayout:
		case R.id.optInfoToggleButton:
			// Both the row and the toggle take the toggle's current checked state and commit it,
			// keeping the static and the preference equal.
			BatteryConstants.importantInfo = optInfoToggle
					.isChecked();
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(BatteryConstants.importantInfoKey,
					BatteryConstants.importantInfo);
			editor.commit();
			break;
		case R.id.btnBack:
			this.onBackPressed();
			finish();
			overridePendingTransition(R.anim.fade_in, R.anim.scale_fade_out);
			break;
		case R.id.cleanButton:
			// When items is empty, a toast is shown and no data is touched.
			if (!items.isEmpty()) {
				try {
					dbHelper.open();
					int count = dbHelper.deleteOptimization();
					// The lists are cleared only if rows were deleted, for example with a count of
					// 3. With a count of 0 the in-memory items stay, yet the list is hidden and
					// the info text shown anyway.
					if (count > 0) {
						items.clear();
						optimizeAdapter.clearItems();
					}
					dbHelper.close();
					infoText.setVisibility(View.VISIBLE);
					optimizeListView.setVisibility(View.GONE);
				} catch (Exception e) {
					// Any database error is logged, and the view switch above may then not have
					// happened.
					Log.e(tag, "clean", e);
				}
			} else {
				CustomizeToast.makeText(this, R.string.list_is_empty,
						Toast.LENGTH_SHORT, R.drawable.dialog_alert_icon)
						.show();
			}
			break;
		default:
			break;
		}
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
