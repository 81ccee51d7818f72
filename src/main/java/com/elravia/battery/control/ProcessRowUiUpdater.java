/*
 * Applies a finished ProcessInfoTask to its row on the UI thread, setting icon, label and run
 * state with the same colours and strings as ProcessRowLoader.bindRow.
 */
package com.elravia.battery.control;

import android.content.pm.ApplicationInfo;
import android.graphics.Color;

import com.common.util.StringUtils;
import com.elravia.battery.BatteryApplication;
import com.elravia.battery.R;

final class ProcessRowUiUpdater implements Runnable {
	final ProcessInfoTask loader;
	
    public ProcessRowUiUpdater(ProcessInfoTask task) {
        loader = task;
    }
    
    @Override
    public void run() {
        try {
        	// A missing or recycled bitmap leaves the view's current image; only an exception or
        	// OutOfMemoryError while setting it shows ic_app.
        	if(null != loader.bitmap && !loader.bitmap.isRecycled()) {
        		loader.iconView.setImageBitmap(loader.bitmap);
        	}
        } catch(Exception e) {
        	loader.iconView.setImageResource(R.drawable.ic_app);
        } catch(OutOfMemoryError err) {
        	loader.iconView.setImageResource(R.drawable.ic_app);
        }
        
        // An empty label falls back to packageName, which for uids without packages is the process
        // name.
        if(StringUtils.isEmpty(loader.label)) {
	        loader.labelView.setText(loader.packageName);
	    } else {
	        loader.labelView.setText(loader.label);
	    }
        
        if ((loader.flags & ApplicationInfo.FLAG_SYSTEM)==0) {
            // Run state is looked up by packageName here, while bindRow uses processName; for uids
            // without packages the two are equal.
            if (BatteryApplication.mServiceMap.containsKey(loader.packageName)) {
            	loader.stateView.setTextColor(Color.RED);
            	loader.stateView.setText(loader.owner.context.getString(R.string.running_service));
            } else if(BatteryApplication.mRunningMap.containsKey(loader.packageName)) {
            	loader.stateView.setTextColor(0xFF439E2F);
            	loader.stateView.setText(loader.owner.context.getString(R.string.running));
            } else {
            	loader.stateView.setTextColor(Color.GRAY);
            	loader.stateView.setText(loader.owner.context.getString(R.string.not_running));
            }
        } else {
        	loader.stateView.setTextColor(0xFF439E2F);
        	loader.stateView.setText(loader.owner.context.getString(R.string.system));
        }
    }
}
