package com.elravia.base.ui;

/**
 * Told when a WheelView's current item changes. wheel.getCurrentItem() already returns newValue.
 */
public interface OnWheelChangedListener {

	void onChanged(WheelView wheel, int oldValue, int newValue);
}
