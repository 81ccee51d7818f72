/*
 * Manages the apps the user filters, stored in default preferences under AppFilter as a
 * comma-separated list of package/activity entries. onCreate starts a background load (run) that
 * resolves each stored entry to a launcher activity. The load keeps only the entries that resolve,
 * rewrites the preference with them and posts message 1 to the handler; showAppList then installs
 * the adapter. Added and removed items rewrite the preference and call BatteryHelper.loadAppFilter
 * after each commit.
 */
package com.elravia.battery.gui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;

import com.common.util.HandlerUtils;
import com.common.util.StringUtils;
import com.elravia.battery.R;
import com.elravia.battery.control.StatusListener;
import com.elravia.battery.gui.dialog.AppFilterDialog;
import com.elravia.battery.list.AppFilterAdapter;
import com.elravia.battery.list.AppItem;
import com.elravia.battery.list.Selectable;
import com.elravia.battery.util.BatteryHelper;

import java.util.ArrayList;
import java.util.List;

public class AppFilterActivity extends Activity implements OnClickListener,
		StatusListener, Runnable {
	AppFilterAdapter adapter;
	ListView listView;
	/**
	 * Raw list of AppItem, filled by run() and by saveFilter before the adapter exists, then
	 * handed to the adapter in showAppList.
	 */
	List appList;

	private Thread loadThread;
	private SharedPreferences prefs;
	private Handler handler = new AppFilterHandler(this);

	/* 加载完成后显示列表 */
	static void showAppList(AppFilterActivity activity) {
		activity.adapter = new AppFilterAdapter(activity.getBaseContext(),
				activity.appList);
		activity.adapter.setListener(activity);
		activity.listView.setAdapter(activity.adapter);
		activity.listView.setEmptyView(null);
		activity.findViewById(R.id.loadingLinearLayout).setVisibility(
				View.GONE);
	}

	/**
	 * Joins entries with commas and no leading comma: "" plus "a/b" gives "a/b", and adding "c/d"
	 * then gives "a/b,c/d".
	 */
	private static void appendFilter(StringBuffer buffer, String text) {
		if (StringUtils.isEmpty(buffer.toString())) {
			buffer.append(text);
		} else {
			buffer.append(",").append(text);
		}
	}

	/**
	 * Synchronized so that two adds cannot interleave their read-modify-write of the preference.
	 * Entries are appended without a duplicate check, so adding a stored item again stores a
	 * second copy.
	 */
	private synchronized void saveFilter(Selectable selectable) {
		// Before the list is shown, the load first finishes rewriting the store; its list then
		// takes the new entry, and showAppList shows it.
		if (adapter == null) {
			try {
				// If interrupted, the method goes on without waiting any longer.
				loadThread.join();
			} catch (InterruptedException e) {
			}
		}
		StringBuffer buffer = new StringBuffer();
		String oldFilter = prefs.getString("AppFilter", "");
		buffer.append(oldFilter);
		// Only AppItem selections are stored; any other selection still recommits the unchanged
		// filter.
		if (selectable != null && selectable instanceof AppItem) {
			AppItem appItem = (AppItem) selectable;
			if (adapter != null) {
				adapter.addEntry(appItem);
			} else {
				appList.add(appItem);
			}
			// The key is in package/activity form, the same form that run() splits on "/".
			String newFilter = new StringBuilder(
					String.valueOf(appItem.getResolveInfo().activityInfo.packageName))
					.append("/")
					.append(appItem.getResolveInfo().activityInfo.name)
					.toString();
			appendFilter(buffer, newFilter);
		}

		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("AppFilter", buffer.toString());
		editor.commit();
		BatteryHelper.loadAppFilter(prefs);
	}

	@Override
	public final void onAdded(Selectable selectable) {
		saveFilter(selectable);
	}

	@Override
	public final void onRemoved(Selectable selectable) {
		StringBuffer buffer = new StringBuffer();
		String oldFilter = prefs.getString("AppFilter", "");
		// Assumes an AppItem, the same kind of item that saveFilter stores.
		AppItem deleteItem = (AppItem) selectable;
		String deleteString = new StringBuilder(
				String.valueOf(deleteItem.getResolveInfo().activityInfo.packageName))
				.append("/").append(deleteItem.getResolveInfo().activityInfo.name)
				.toString();

		if (!StringUtils.isEmpty(oldFilter)) {
			// Keeps every entry not equal to the removed one, so all duplicates go: "a/b,c/d,a/b"
			// minus "a/b" gives "c/d".
			String[] filters = oldFilter.split(",");
			for (String temp : filters) {
				if (!StringUtils.isEmpty(deleteString) && !deleteString.equals(temp)) {
					appendFilter(buffer, temp);
				}
			}
		}

		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("AppFilter", buffer.toString());
		editor.commit();
		// Needs the adapter, so removal only works after showAppList has run.
		adapter.removeEntry(selectable);
		BatteryHelper.loadAppFilter(prefs);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.addImage) {
			AppFilterDialog dialog = new AppFilterDialog(this);
			dialog.setListener(this);
			dialog.show();
		} else if (view.getId() == R.id.btnBack) {
			this.onBackPressed();
			this.overridePendingTransition(R.anim.fade_in,
					R.anim.scale_fade_out);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appfilterlayout);

		View addButton = findViewById(R.id.addImage);
		addButton.setOnClickListener(this);
		View backButton = findViewById(R.id.btnBack);
		backButton.setOnClickListener(this);

		prefs = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		listView = (ListView) findViewById(R.id.appFilterListView);

		listView.setEmptyView(findViewById(R.id.loadingLinearLayout));

		appList = new ArrayList<AppItem>();

		this.overridePendingTransition(R.anim.scale_fade_in, R.anim.fade_out);
		// Loading runs off the UI thread, and saveFilter uses this field to wait for it.
		loadThread = new Thread(this);
		loadThread.start();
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

	@Override
	public void run() {
		String filterString = prefs.getString("AppFilter",
				"");
		StringBuffer buffer = new StringBuffer();
		if (!StringUtils.isEmpty(filterString)) {
			String[] filters = filterString.split(",");
			for (String filter : filters) {
				if (StringUtils.isEmpty(filter)) {
					continue;
				} else {
					try {
						String[] appActivity = filter.split("/");
						// Entries not in package/activity form are skipped and dropped from the
						// rewritten preference.
						if (appActivity != null && appActivity.length == 2) {
							Intent appIntent = new Intent("android.intent.action.MAIN");
							appIntent.addCategory("android.intent.category.LAUNCHER");
							appIntent.setClassName(appActivity[0], appActivity[1]);
							// resolveActivity returns null when nothing matches, which makes
							// loadLabel throw. The catch then drops that entry, so apps that no
							// longer resolve are pruned.
							ResolveInfo info = getPackageManager()
									.resolveActivity(appIntent,
											PackageManager.MATCH_DEFAULT_ONLY);
							String label = info
									.loadLabel(getPackageManager()).toString();
							AppItem appItem = new AppItem(info, label);
							appList.add(appItem);
							if (StringUtils.isEmpty(buffer.toString())) {
								buffer.append(filter);
							} else {
								buffer.append(",").append(filter);
							}
						}
					} catch (Exception e) {

					} catch (OutOfMemoryError error) {

					}
				}
			}
		}
		// The pruned list is committed even when empty, which clears the preference if no entry
		// resolved.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("AppFilter", buffer.toString());
		editor.commit();
		// Tells the handler, on its own thread, that appList is filled.
		HandlerUtils.sendMessage(handler, 1);
	}
}
