/*
 * Resolves a process row's display name, icon, package and system flag on a ProcessRowLoader
 * worker thread. run first checks that the row's ImageView is still bound to this process and uid.
 * loadProcessInfo then takes a label and icon from the uid's packages, from shared-user labels or
 * from a table of native processes. It stores an AppInfo in the loader's cache and posts
 * ProcessRowUiUpdater, which reads the fields left here.
 */
package com.elravia.battery.control;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.elravia.battery.R;
import com.elravia.battery.gui.AppInfo;

final class ProcessInfoTask implements Runnable {
	String label;
    Bitmap bitmap;
    /**
     * ApplicationInfo flags; stored as the AppInfo id and tested for FLAG_SYSTEM when the row is
     * drawn.
     */
    int flags;
    final ProcessRowLoader owner;
    private Drawable defaultIcon;
    private int uid;
    String packageName;
    private String processName;
    ImageView iconView;
    TextView labelView;
    TextView stateView;

    public ProcessInfoTask(ProcessRowLoader loader, int uid,
            String processName, ImageView iconView, TextView labelView, TextView stateView) {
        // Empty until a lookup fills them; an empty label makes the UI show packageName instead.
        label = "";
        packageName = "";
        owner = loader;
        this.processName = processName;
        this.iconView = iconView;
        this.labelView = labelView;
        this.stateView = stateView;
        this.uid = uid;
    }

	private void loadProcessInfo() {
		// Fallback icon, kept when no package with an icon resource is found.
		defaultIcon = owner.packageManager.getDefaultActivityIcon();
		
		// Null when no installed package runs under this uid, as for native processes; that case
		// takes the else branch below.
		String pkgNames[] = owner.packageManager.getPackagesForUid(uid);
		
		if(null != pkgNames) {
			// The copy's slots are overwritten with loaded labels, while pkgNames keeps the
			// package names.
			String pkgNameCopy[] = new String[pkgNames.length];
			
			System.arraycopy(pkgNames, 0, pkgNameCopy, 0, pkgNames.length);
			
			for(int i=0; i<pkgNameCopy.length; i++) {
				// the result of this comparison is not used
				pkgNameCopy[i].equals(label);
				
				try {
					ApplicationInfo ai = owner.packageManager.getApplicationInfo(pkgNameCopy[i], 0);
					flags = ai.flags;

					CharSequence labelSequence = ai.loadLabel(owner.packageManager);
					
					if(null != labelSequence) {
						label = labelSequence.toString();
						pkgNameCopy[i] = labelSequence.toString();
					}
					
					// A package without an icon resource moves the search on to the next package,
					// but flags and label are overwritten by each package read, so they may come
					// from a package without an icon.
					if (0 == ai.icon) {
	                    continue;
	                }
	
					// The first package with an icon supplies packageName and the icon and ends
					// the search.
					packageName = pkgNames[i];
					defaultIcon = ai.loadIcon(owner.packageManager);
					break;
				} catch(OutOfMemoryError err) {
					// A failed lookup leaves that slot holding its package name.
					continue;
				} catch(Exception e) {
					continue;
				}
			}
			
			// With one package the label is its slot: e.g. the label Foo loaded for x.y gives Foo,
			// and a failed lookup gives x.y.
			if(1 == pkgNameCopy.length) {
				label = pkgNameCopy[0];
			} else {
			    // With several packages, a shared-user label replaces the per-package label if any
			    // package declares one; the first that resolves wins and also takes its icon when
			    // it has one.
			    for(String pkg : pkgNames){
			    	try {
		                PackageInfo pi = owner.packageManager.getPackageInfo(pkg, 0);
		                if (0 != pi.sharedUserLabel) {
		                    CharSequence sharedLabel = owner.packageManager.getText(pkg, pi.sharedUserLabel, pi.applicationInfo);
		                    if (null != sharedLabel) {
		                        label = sharedLabel.toString();
			
								if(0 != pi.applicationInfo.icon) {
									packageName = pkg;
									defaultIcon = pi.applicationInfo.loadIcon(owner.packageManager);
								}
								
								break;
		                    }
		                }
			        } catch(OutOfMemoryError err) {
						continue;
					} catch(Exception e) {
			            continue;
			        }	
			    }
			}
			
		} else {
			// Uid 0 and the listed native daemons get a fixed string-resource label and the system
			// icon; every branch here marks the row as system and uses the process name as
			// packageName.
			if(uid == 0) {
				flags = ApplicationInfo.FLAG_SYSTEM;
				label = owner.context.getString(R.string.process_kernel_label);
				defaultIcon = owner.context.getResources().getDrawable(R.drawable.ic_power_system);
				packageName = processName;
			} else if("bluetoothd".equals(processName)) {
				flags = ApplicationInfo.FLAG_SYSTEM;
				label = owner.context.getString(R.string.bluetoothd);
				defaultIcon = owner.context.getResources().getDrawable(R.drawable.ic_power_system);
				packageName = processName;
			} else if("installd".equals(processName)) {
				flags = ApplicationInfo.FLAG_SYSTEM;
				label = owner.context.getString(R.string.installd);
				defaultIcon = owner.context.getResources().getDrawable(R.drawable.ic_power_system);
				packageName = processName;
			} else if("mediaserver".equals(processName)) {
				flags = ApplicationInfo.FLAG_SYSTEM;
				label = owner.context.getString(R.string.process_mediaserver_label);
				defaultIcon = owner.context.getResources().getDrawable(R.drawable.ic_power_system);
				packageName = processName;
			} else if("akmd".equals(processName)) {
				flags = ApplicationInfo.FLAG_SYSTEM;
				label = owner.context.getString(R.string.akmd);
				defaultIcon = owner.context.getResources().getDrawable(R.drawable.ic_power_system);
				packageName = processName;
			} else if("rild".equals(processName)) {
				flags = ApplicationInfo.FLAG_SYSTEM;
				label = owner.context.getString(R.string.rild);
				defaultIcon = owner.context.getResources().getDrawable(R.drawable.ic_power_system);
				packageName = processName;
			} else if("dbus-daemon".equals(processName)) {
				flags = ApplicationInfo.FLAG_SYSTEM;
				label = owner.context.getString(R.string.dbusdaemon);
				defaultIcon = owner.context.getResources().getDrawable(R.drawable.ic_power_system);
				packageName = processName;
			} else if("dhcpcd".equals(processName)) {
				flags = ApplicationInfo.FLAG_SYSTEM;
				label = owner.context.getString(R.string.dhcpcd);
				defaultIcon = owner.context.getResources().getDrawable(R.drawable.ic_power_system);
				packageName = processName;
			} else if("keystore".equals(processName)) {
				flags = ApplicationInfo.FLAG_SYSTEM;
				label = owner.context.getString(R.string.keystore);
				defaultIcon = owner.context.getResources().getDrawable(R.drawable.ic_power_system);
				packageName = processName;
			} else if("bootanimation".equals(processName)) {
				flags = ApplicationInfo.FLAG_SYSTEM;
				label = owner.context.getString(R.string.bootanimation);
				defaultIcon = owner.context.getResources().getDrawable(R.drawable.ic_power_system);
				packageName = processName;
			} else {
				// An unknown process keeps the empty label, so its row shows the process name.
				flags = ApplicationInfo.FLAG_SYSTEM;
				packageName = processName;
			}
		}
		
		try {
			AppInfo entry = new AppInfo();
            // On failure the row is cached without an icon, so the next bindRow reloads it.
            bitmap = AppIconLoader.toBitmap(defaultIcon);
			entry.setIcon(bitmap);
			entry.setName(label);
			entry.setPackageName(packageName);
			entry.setId(flags);
			// The key is processName followed by uid, e.g. mediaserver and 1013 give
			// mediaserver1013, the same key bindRow uses.
			owner.cache.put(new StringBuilder(String.valueOf(processName)).append(uid).toString(), entry);
		} catch(Exception e) {
			AppInfo entry = new AppInfo();
			entry.setName(label);
			entry.setPackageName(packageName);
			entry.setId(flags);
			owner.cache.put(new StringBuilder(String.valueOf(processName)).append(uid).toString(), entry);
		} catch(OutOfMemoryError err) {
            AppInfo entry = new AppInfo();
            entry.setName(label);
            entry.setPackageName(packageName);
            entry.setId(flags);
            owner.cache.put(new StringBuilder(String.valueOf(processName)).append(uid).toString(), entry);
		}
		
        // iconView must belong to an Activity; the updater runs on its UI thread after the cache
        // write.
        Activity a = (Activity) iconView.getContext();
        a.runOnUiThread(new ProcessRowUiUpdater(this));
 	}
	
	@Override
	public void run() {
		// Skipped when no view is recorded for this key, as after clear, or when a later bindRow
		// for the same key recorded a different view; nothing is cached in that case.
		ImageView boundView = (ImageView) owner.iconMap.get(new StringBuilder(String.valueOf(processName)).append(uid).toString());
	    boolean imageViewReused = (boundView == null || boundView != iconView);
	    
	    if (!imageViewReused) {
	        loadProcessInfo();
	    }
	}
}
