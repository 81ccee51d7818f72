/*
 * Arrays of attribute resource ids, one array per styleable group. By the Android styleable
 * convention, an entry's index in its array is the index used to read that attribute's value from
 * the obtained TypedArray. Reordering or inserting entries therefore shifts every lookup that
 * follows.
 */
package com.elravia.battery;

public final class StyleableIds {
	public static final int[] TextAppearance = new int[] {
				16842804, 
				16842901, 
				16842902, 
				16842903, 
				16842904, 
				16843105, 
				16843106, 
				16843107, 
				16843108
				};

	/**
	 * Shares four ids with TextAppearance, so the same attribute sits at a different index in each
	 * of the two arrays.
	 */
	public static final int[] TextColors = new int[] {
				16842901, 
				16842902, 
				16842903, 
				16842904, 
				16842905, 
				16842906, 
				16842907
				};

	public static final int[] TrafficInfoLayout = new int[] {
				2130771972, 
				2130771973, 
				2130771974, 
				2130771975, 
				2130771976, 
				2130771977, 
				2130771978
				};	
	
	/**
	 * These ids, together with those in TextViewEx, TrafficInfoLayout, TabButton and
	 * TabButtonGroup, form one unbroken run from 2130771968 to 2130771982, and each id appears in
	 * exactly one array.
	 */
	public static final int[] BatteryManagerProvider = new int[] {
	        2130771968, 
	        2130771969, 
	        2130771970};
	
	public static final int[] TextViewEx = new int[] {
				2130771971
				};

	// TabButton: normalDrawable, selectedDrawable, tabChecked (res/values/attrs.xml).
	public static final int[] TabButton = new int[] {
				2130771979, 
				2130771980, 
				2130771981
				};

	// TabButtonGroup: checkedTab, the id of the tab checked first.
	public static final int[] TabButtonGroup = new int[] {
				2130771982
				};
}
