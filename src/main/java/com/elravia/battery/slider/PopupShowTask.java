/*
 * Shows the owning panel's popup above its root view; the panel posts this on slider touch start
 * and removes it on touch stop.
 */
package com.elravia.battery.slider;

import android.app.Activity;

/**
 * Task to show the slider popup notification.
 * 
 */
final class PopupShowTask implements Runnable {

	final MinMaxSliderPanel owner;

	PopupShowTask(MinMaxSliderPanel owner) {
		this.owner = owner;
	}

	public void run() {
		try {
			if (owner.popup != null && !owner.popup.isShowing()) {

				// Show a popup when sliding
				int xOffset = (owner.rootView.getWidth() - owner.popup
						.getWidth()) / 2;
				// Drop-downs open below the anchor, so this negative offset puts the popup top at
				// its height / 1.2 above the root top: a 120 px popup rises 100 px.
				int yOffset = owner.rootView.getHeight()
						+ (int) (owner.popup.getHeight() / 1.2);
				try {
					if (owner.context instanceof Activity) {
						if (owner.popup != null && !owner.popup.isShowing()
								&& !((Activity) owner.context).isFinishing()) {
							owner.popup.showAsDropDown(owner.rootView, xOffset, -yOffset);
						}
					} else {
						if (owner.popup != null && !owner.popup.isShowing()) {
							owner.popup.showAsDropDown(owner.rootView, xOffset, -yOffset);
						}
					}
				} catch (Exception e) {

				}
			}
		} catch (Exception e) {
		}
	}
}
