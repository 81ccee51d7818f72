package com.elravia.base.ui;

public interface TabButtonGroup$OnCheckedChangeListener {

	/**
	 * checkedId is -1 when the selection has been cleared.
	 */
	void onCheckedChanged(TabButtonGroup group, int checkedId);
	
}
