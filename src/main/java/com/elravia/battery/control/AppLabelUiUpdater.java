/*
 * Runs on the UI thread after an AppIconTask finishes: sets its label, then shows its bitmap if
 * live, else the ic_app drawable, which is also used when setting the bitmap throws.
 */
package com.elravia.battery.control;

import com.elravia.battery.R;

final class AppLabelUiUpdater implements Runnable {
	final AppIconTask task;
	
	AppLabelUiUpdater(AppIconTask task) {
		this.task = task;
	}
	
	@Override
	public void run() {
		task.labelView.setText(task.label);
		
		try {
			if(null != task.bitmap && !task.bitmap.isRecycled()) {
				task.iconView.setImageBitmap(task.bitmap);
			} else {
				task.iconView.setImageResource(R.drawable.ic_app);
			}
		} catch(Exception e) {
			task.iconView.setImageResource(R.drawable.ic_app);
		} catch(OutOfMemoryError err) {
			task.iconView.setImageResource(R.drawable.ic_app);
		}
	}

}
