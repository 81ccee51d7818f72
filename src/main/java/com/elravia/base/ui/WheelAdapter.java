/*
 * Source of a WheelView's rows: how many there are and the text of each by index.
 */
package com.elravia.base.ui;

/**
 * The items of a WheelView. getItem gives the plain value text, which callers also parse.
 */
public interface WheelAdapter {

	int getItemsCount();

	/**
	 * null when index is outside 0..getItemsCount()-1.
	 */
	String getItem(int index);
}
