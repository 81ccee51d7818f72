package com.elravia.base.ui;

/**
 * Reports a tab's new checked state together with the tab itself.
 */
public interface TabButton$OnCheckedChangeListener {
	void onCheckedChanged(TabButton button, boolean checked);
}
