/*
 * Resolves a display label, icon, package name and app flags for a uid and process name, then
 * shows them in PowerUsageDetailActivity. The constructor runs load at once. load queries
 * PackageManager on the constructing thread, writes appFlags into the activity, then posts this
 * object to the UI thread so run can set iconView and labelView. A uid with packages uses their
 * labels and icons, falling back to a shared user label when several packages share it; a uid with
 * none is described from fixed strings chosen by process name.
 */
package com.elravia.battery.gui;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.common.util.StringUtils;
import com.elravia.battery.BatteryApplication;
import com.elravia.battery.R;

final class AppInfoLoader implements Runnable {

	final PowerUsageDetailActivity activity;
	
	/**
	 * All lookups and the post to the UI thread happen inside this constructor, so the caller pays
	 * their cost and has nothing else to call.
	 */
	public AppInfoLoader(final PowerUsageDetailActivity activity, int uid,
			String processName) {
		this.activity = activity;
		this.label = "";
		this.packageName = "";
		this.uid = uid;
		this.processName = processName;
		this.load();
	}

	private void load() {
		// This default activity icon stays in place whenever no package supplies an icon of its
		// own.
		this.icon = this.activity.getPackageManager()
				.getDefaultActivityIcon();
		String[] packages = this.activity.getPackageManager()
				.getPackagesForUid(this.uid);
		if (packages != null) {
			// names is a copy, so loaded labels can overwrite its entries while packages keeps the
			// real package names used afterwards.
			String[] names = new String[packages.length];
			System.arraycopy(packages, 0, names, 0, packages.length);
			for (int j = 0; j < names.length; j++) {
				names[j].equals(this.label);
				try {
					ApplicationInfo ai = this.activity
							.getPackageManager()
							.getApplicationInfo(names[j], 0);
					// appFlags is written for each package examined, so the last package looked up
					// before the loop ends or breaks decides it.
					this.activity.appFlags = ai.flags;
					CharSequence label = ai
							.loadLabel(this.activity.getPackageManager());
					if (label != null) {
						this.label = label.toString();
						names[j] = label.toString();
					}
					// stop at the first package that has an icon
					if (ai.icon != 0) {
						this.packageName = packages[j];
						this.icon = ai
								.loadIcon(this.activity
										.getPackageManager());
						break;
					}
				} catch (PackageManager.NameNotFoundException ex) {
					// A package that cannot be found or loaded is skipped, and the loop moves on
					// to the next one.
					;
				} catch (Exception ex) {
					;
				} catch (OutOfMemoryError ex) {
					;
				}
			}
			// With one package, the label becomes that entry: its loaded label, or the package
			// name if no label loaded. The package is that one, with or without an icon.
			if (names.length == 1) {
				this.label = names[0];
				this.packageName = packages[0];
			} else {
				// several packages share the uid: use the shared user label
				for (String pkg : packages) {
					try {
						PackageInfo pi = this.activity
								.getPackageManager()
								.getPackageInfo(pkg, 0);
						// Packages without a shared user label are skipped; if none has one, the
						// label and icon from the first loop stay.
						if ((pi == null)
								|| (pi.sharedUserLabel == 0)) {
							continue;
						}
						CharSequence nm = this.activity
								.getPackageManager().getText(pkg,
										pi.sharedUserLabel,
										pi.applicationInfo);
						if (nm != null) {
							this.label = nm.toString();
							// The shared label is taken even when its package has no icon; in that
							// case packageName and icon keep their earlier values.
							if (pi.applicationInfo.icon != 0) {
								this.packageName = pkg;
								this.icon = pi.applicationInfo.loadIcon(this.activity
										.getPackageManager());
							}
							break;
						}
					} catch (OutOfMemoryError ex) {
						;
					} catch (Exception ex) {
						;
					}
				}
			}
		} else {
			// getPackagesForUid returned null. Uid 0 is shown as the kernel, and each listed
			// native process gets its own string and the system icon; every case marks the entry
			// as a system app and uses the process name as packageName.
			if (this.uid == 0) {
				this.activity.appFlags = ApplicationInfo.FLAG_SYSTEM;
				this.label = this.activity
						.getString(R.string.process_kernel_label);
				this.icon = this.activity.getResources().getDrawable(
						R.drawable.ic_power_system);
				this.packageName = this.processName;
			} else if ("mediaserver".equals(this.processName)) {
				this.activity.appFlags = ApplicationInfo.FLAG_SYSTEM;
				this.label = this.activity
						.getString(R.string.process_mediaserver_label);
				this.icon = this.activity.getResources().getDrawable(
						R.drawable.ic_power_system);
				this.packageName = this.processName;
			} else if ("akmd".equals(this.processName)) {
				this.activity.appFlags = ApplicationInfo.FLAG_SYSTEM;
				this.label = this.activity.getString(R.string.akmd);
				this.icon = this.activity.getResources().getDrawable(
						R.drawable.ic_power_system);
				this.packageName = this.processName;
			} else if ("installd".equals(this.processName)) {
				this.activity.appFlags = ApplicationInfo.FLAG_SYSTEM;
				this.label = this.activity.getString(R.string.installd);
				this.icon = this.activity.getResources().getDrawable(
						R.drawable.ic_power_system);
				this.packageName = this.processName;
			} else if ("rild".equals(this.processName)) {
				this.activity.appFlags = ApplicationInfo.FLAG_SYSTEM;
				this.label = this.activity.getString(R.string.rild);
				this.icon = this.activity.getResources().getDrawable(
						R.drawable.ic_power_system);
				this.packageName = this.processName;
			} else if ("dbus-daemon".equals(this.processName)) {
				this.activity.appFlags = ApplicationInfo.FLAG_SYSTEM;
				this.label = this.activity.getString(R.string.dbusdaemon);
				this.icon = this.activity.getResources().getDrawable(
						R.drawable.ic_power_system);
				this.packageName = this.processName;
			} else if ("dhcpcd".equals(this.processName)) {
				this.activity.appFlags = ApplicationInfo.FLAG_SYSTEM;
				this.label = this.activity.getString(R.string.dhcpcd);
				this.icon = this.activity.getResources().getDrawable(
						R.drawable.ic_power_system);
				this.packageName = this.processName;
			} else if ("keystore".equals(this.processName)) {
				this.activity.appFlags = ApplicationInfo.FLAG_SYSTEM;
				this.label = this.activity.getString(R.string.keystore);
				this.icon = this.activity.getResources().getDrawable(
						R.drawable.ic_power_system);
				this.packageName = this.processName;
			} else if ("bootanimation".equals(this.processName)) {
				this.activity.appFlags = ApplicationInfo.FLAG_SYSTEM;
				this.label = this.activity
						.getString(R.string.bootanimation);
				this.icon = this.activity.getResources().getDrawable(
						R.drawable.ic_power_system);
				this.packageName = this.processName;
			} else if ("bluetoothd".equals(this.processName)) {
				this.activity.appFlags = ApplicationInfo.FLAG_SYSTEM;
				this.label = this.activity
						.getString(R.string.bluetoothd);
				this.icon = this.activity.getResources().getDrawable(
						R.drawable.ic_power_system);
				this.packageName = this.processName;
			} else {
				// An unlisted process keeps the initial label and the default icon, so run shows
				// the process name held in packageName when that label counts as empty.
				this.activity.appFlags = ApplicationInfo.FLAG_SYSTEM;
				this.packageName = this.processName;
			}
		}
		// The views may only be touched on the UI thread, so run is posted there instead of being
		// called directly.
		this.activity.runOnUiThread(this);
	}

	@Override
	public final void run() {
		try {
			// If icon is null, whatever image iconView already holds is kept.
			if (this.icon != null) {
				this.activity.iconView.setImageDrawable(this.icon);
			}
			if (StringUtils.isEmpty(this.label)) {
				this.activity.labelView.setText(this.packageName);
			} else {
				this.activity.labelView.setText(this.label);
			}

			// The app section and package details load only when the globally selected consumer is
			// an app and the activity has not been detached.
			if (PowerConsumerType.APP == BatteryApplication.selectedConsumer
					.getUsage().getConsumerType()
					&& !activity.detached) {
				this.activity.showAppSection();
				this.activity.loadPackage(this.packageName);
			}
		} catch (Exception e) {
			// Any failure while updating the views is logged and otherwise ignored.
			Log.e("PowerUsageDetailActivity", "Exception", e);
		}
	}

	/**
	 * uid and processName are inputs; label, packageName and icon are results that load fills and
	 * run reads.
	 */
	private int uid;
	private String label;
	private String packageName;
	private String processName;
	private Drawable icon;
}
