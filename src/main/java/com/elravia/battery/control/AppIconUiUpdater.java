/*
 * Applies a PackageIconTask result to its row on the UI thread. A live bitmap is shown with
 * badgeView visible and fallbackView hidden. A missing or recycled bitmap, or any exception or
 * OutOfMemoryError while setting it, shows the ic_app drawable instead, with badgeView hidden and
 * fallbackView visible.
 */
package com.elravia.battery.control;

import android.view.View;

import com.elravia.battery.R;

final class AppIconUiUpdater implements Runnable {
	final PackageIconTask loader;
	AppIconUiUpdater(PackageIconTask loader) {
		this.loader = loader;
	}
	
	@Override
	public void run() {
		try {
			if(null != loader.bitmap && !loader.bitmap.isRecycled()) {
				loader.iconView.setImageBitmap(loader.bitmap);
				loader.badgeView.setVisibility(View.VISIBLE);
		        loader.fallbackView.setVisibility(View.GONE);
			} else {
				loader.iconView.setImageResource(R.drawable.ic_app);
		        loader.badgeView.setVisibility(View.GONE);
		        loader.fallbackView.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			loader.iconView.setImageResource(R.drawable.ic_app);
	        loader.badgeView.setVisibility(View.GONE);
	        loader.fallbackView.setVisibility(View.VISIBLE);
		} catch (OutOfMemoryError err) {
			loader.iconView.setImageResource(R.drawable.ic_app);
	        loader.badgeView.setVisibility(View.GONE);
	        loader.fallbackView.setVisibility(View.VISIBLE);
		}
	}

}
