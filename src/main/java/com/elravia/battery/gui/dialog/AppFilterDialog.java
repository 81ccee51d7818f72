/*
 * Shows launchable apps in two sorted sections and reports the user's picks to a StatusListener.
 * The constructor wires the buttons, reads the saved "AppFilterPosition", and starts a thread that
 * runs run(). run() queries launcher activities and splits them into system and third-party lists,
 * keeping only entries BatteryHelper allows. It then fills items with section headers and apps and
 * sends message 1 to AppFilterHandler, which attaches the adapter on the handler's thread. OK
 * reports every selected AppItem; a row tap reports one entry.
 */
package com.elravia.battery.gui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.common.util.HandlerUtils;
import com.elravia.battery.R;
import com.elravia.battery.control.StatusListener;
import com.elravia.battery.list.AppItem;
import com.elravia.battery.list.AppLabelComparator;
import com.elravia.battery.list.AppListAdapter;
import com.elravia.battery.list.SectionItem;
import com.elravia.battery.list.Selectable;
import com.elravia.battery.util.BatteryHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AppFilterDialog extends Dialog implements
		View.OnClickListener, AdapterView.OnItemClickListener, Runnable {

	/**
	 * Bound to the looper of the thread that constructs the dialog, so the loading thread's
	 * message is handled there and not on the loading thread.
	 */
	private Handler handler = new AppFilterHandler(this);
	
	/**
	 * Flat list the adapter displays: a SectionItem header followed by its sorted apps,
	 * third-party block first. Package-private so AppFilterHandler can read it.
	 */
	List items;
	private List systemApps;
	private List thirdPartyApps;
	AppListAdapter adapter;
	
	/**
	 * Saved list position; the handler applies it only when it is greater than 0.
	 */
	int filterPosition;
	
	ListView listView;
	
	private SharedPreferences preferences;
	
	private StatusListener listener;
	private Thread loadThread;
	
	public AppFilterDialog(Context context) {
		super(context, R.style.SampleDialog);

		setContentView(R.layout.appfilterdialoglayout);

		preferences = PreferenceManager.getDefaultSharedPreferences(
				getContext());

		findViewById(R.id.okButton).setOnClickListener(this);
		findViewById(R.id.cancelButton).setOnClickListener(this);

		items = new ArrayList();
		systemApps = new ArrayList();
		thirdPartyApps = new ArrayList();
		listView = (ListView) findViewById(R.id.mAppListView);
		// The loading layout shows whenever the list has no adapter or no rows, so it covers the
		// time before the handler runs.
		listView.setEmptyView(findViewById(R.id.loadingLinearLayout));
		filterPosition = preferences.getInt("AppFilterPosition", 0);
		
		// the launcher apps are loaded off the UI thread
		loadThread = new Thread(this);
		loadThread.start();
		
	}

	public final void setListener(StatusListener listener) {
		this.listener = listener;
	}

	@Override
	public final void onClick(final View v) {

		if (v.getId() == R.id.okButton) {

			// Only AppItem entries marked selected are reported; section headers and null entries
			// are skipped. Without a listener nothing is reported, but the dialog still closes.
			if (items != null) {
				final int size = items.size();
				Selectable selectable;
				for (int i = 0; i < size; i++) {
					selectable = (Selectable) items.get(i);
					if (selectable != null && selectable instanceof AppItem) {

						final AppItem item = (AppItem) selectable;
						if (listener != null && item.isSelected()) {
							listener.onAdded(selectable);
						}

					}
				}
			}
			dismiss();
		} else if (v.getId() == R.id.cancelButton) {
			dismiss();
		}
	}

	@Override
	public final void onItemClick(final AdapterView parent, final View view,
			final int position, final long id) {
		// A null from getAppAt is ignored and the dialog stays open. Otherwise the dialog closes
		// before the listener receives the entry.
		final Selectable selectable = adapter.getAppAt(position);
		if (selectable != null) {
			dismiss();
			if (listener != null) {
				listener.onAdded(selectable);
			}
		}
	}

	@Override
	public final boolean onTouchEvent(final MotionEvent event) {
		dismiss();
		return super.onTouchEvent(event);
	}

	@Override
	public final void run() {
		// ACTION_MAIN with CATEGORY_LAUNCHER matches the activities that appear in the launcher,
		// one ResolveInfo per activity.
		final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		PackageManager pm = getContext().getPackageManager();
		List resolveInfos = pm.queryIntentActivities(mainIntent, 0);
		if (resolveInfos != null) {

			final int size = resolveInfos.size();

			AppItem appItem;

			for (int i = 0; i < size; i++) {
				try {
					final ResolveInfo resolveInfo = (ResolveInfo) resolveInfos
							.get(i);

					final String name = resolveInfo.loadLabel(
							getContext().getPackageManager()).toString();
					appItem = new AppItem(resolveInfo, name);

					final String packageName = resolveInfo.activityInfo.packageName;

					// Packages starting with "com.elravia" are never listed.
					if (!packageName
							.startsWith("com.elravia")) {
						// The FLAG_SYSTEM bit of the owning application decides which section an
						// app goes into.
						if ((resolveInfo.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
							// Duplicates are dropped only as far as AppItem's equality treats two
							// items as equal.
							if (!systemApps.contains(appItem)) {
								if (BatteryHelper.isAppAllowed(packageName,
										preferences)) {
									systemApps.add(appItem);
								}
							}

						} else {
							if (!thirdPartyApps.contains(appItem)) {
								if (BatteryHelper.isAppAllowed(packageName,
										preferences)) {

									thirdPartyApps.add(appItem);
								}
							}
						}
					}

				} catch (Exception e) {
				}
			}

			// Sorting happens after the whole query so each section is ordered by
			// AppLabelComparator before it is copied into items.
			Collections.sort(thirdPartyApps, new AppLabelComparator());
			Collections.sort(systemApps, new AppLabelComparator());

			// A header is added only when its section has apps. If both sections are empty, items
			// stays empty and the loading view remains visible as the empty view.
			if (!thirdPartyApps.isEmpty()) {
				items.add(new SectionItem(getContext().getString(
						R.string.thirdparty_applications)));
				items.addAll(thirdPartyApps);
			}

			if (!systemApps.isEmpty()) {
				items.add(new SectionItem(getContext().getString(
						R.string.system_application)));
				items.addAll(systemApps);
			}

		}

		// Sent even when the query returned null, so the handler still attaches an adapter, over
		// an empty list.
		HandlerUtils.sendMessage(handler, 1);
	}
}
