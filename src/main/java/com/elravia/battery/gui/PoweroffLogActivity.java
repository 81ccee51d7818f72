/*
 * Reads shutdown records from the battery database on a separate thread, shows them in a list, and
 * offers a button that deletes all records. onCreate builds the DAO, the empty in-memory list and
 * the adapter, then starts loaderTask, built with this activity, on a new thread. loadLogs fills
 * logItems and posts message 1 to loadHandler, a PoweroffLogHandler built with this activity.
 * loadLogs and onClick both use logItems and the same DAO, each holding the activity's monitor.
 */
package com.elravia.battery.gui;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.util.HandlerUtil;
import com.elravia.base.ui.CustomizeToast;
import com.elravia.battery.R;
import com.elravia.battery.db.BatteryDao;
import com.elravia.battery.list.ShutdownEntry;
import com.elravia.battery.list.PowerOffInfoAdapter;

import java.util.ArrayList;
import java.util.List;

public class PoweroffLogActivity extends Activity implements View.OnClickListener {

	private final String tag = "PoweroffLogActivity";
	
	BatteryDao logDatabase;
	
	List logItems;
	
	ListView listView ;
	
	PowerOffInfoAdapter logAdapter;
	
	TextView infoText;

	/**
	 * 在后台线程中读取关机记录，结束后通知loadHandler
	 * Synchronized with onClick, so a clean waits until the records are read.
	 */
	synchronized void loadLogs() {
		try {
			logDatabase.open();
			Cursor cursor = logDatabase.queryPoweroff();
			if (cursor != null) {
				while (cursor.moveToNext()) {
					// Column 0 is not read; column 1 supplies the level and column 2 the time of
					// each record.
					int level = cursor.getInt(1);
					long time = cursor.getLong(2);
					ShutdownEntry info = new ShutdownEntry(level, time);
					logItems.add(info);
				}
				cursor.close();
			}
			logDatabase.close();
		} catch (Exception e) {
			Log.e(tag, "Exception", e);
			return;
		} finally {
			// This runs even after the exception branch returns, so the handler hears that loading
			// ended whether or not the read succeeded.
			HandlerUtil.sendMessage(loadHandler, 1);
		}
	}

	@Override
	public synchronized void onClick(View v) {
		if (v.getId()==R.id.btnBack) {
			if (getParent() != null) {
				// Finishes the hosting tab group, so the whole screen closes and not just this
				// child.
				getParent().finish();
			}
			overridePendingTransition(R.anim.fade_in,
					R.anim.scale_fade_out);
		}else if(v.getId()==R.id.cleanButton){
			if (!logItems.isEmpty()) {
				try {
					logDatabase.open();
					// The in-memory rows are dropped only when the delete reports at least one
					// removed row. The empty-state text is shown either way unless an exception is
					// thrown.
					if (logDatabase.deletePoweroff()>0) {
						logItems.clear();
						logAdapter.clear();
					}
					logDatabase.close();
					infoText.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				} catch (Exception e) {
					Log.e(tag, "clean", e);
				}
			} else {
				// An empty logItems means either nothing has been loaded yet or the records were
				// already cleaned.
				CustomizeToast.makeText(this, R.string.list_is_empty,
						Toast.LENGTH_SHORT, R.drawable.dialog_alert_icon)
						.show();
			}
		}
	}

	private Button cleanButton;

	private PoweroffLogRefreshTask loaderTask;

	private Thread loaderThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.poweroffloglayout);
		
		findViewById(R.id.btnBack).setOnClickListener(this);

		logDatabase = new BatteryDao(getBaseContext());
		logItems = new ArrayList();
		listView = (ListView) findViewById(R.id.poweroffLogListview);

		logAdapter = new PowerOffInfoAdapter(getBaseContext());
		
		listView.setFastScrollEnabled(true);
		
		
		// Layout
		infoText = (TextView) findViewById(R.id.infoText);
		
		cleanButton = (Button) findViewById(R.id.cleanButton);
		cleanButton.setOnClickListener(this);



		loaderTask = new PoweroffLogRefreshTask(this);
		loaderThread = new Thread(loaderTask);
		loaderThread.start();

	}

	Handler loadHandler = new PoweroffLogHandler(this);
	

}
