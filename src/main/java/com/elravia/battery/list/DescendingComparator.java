/*
 * Orders AppPowerRecord objects by power usage, highest first; a null on either side compares as
 * equal.
 */
package com.elravia.battery.list;

import com.elravia.battery.control.AppPowerRecord;

import java.util.Comparator;

public final class DescendingComparator implements Comparator {

	public DescendingComparator() {}

	@Override
	public final int compare(Object o1, Object o2) {
		int i = 0;
		AppPowerRecord left = (AppPowerRecord)o1;
		AppPowerRecord right = (AppPowerRecord)o2;
		if (left != null && right != null) {
			// With left 3 and right 10 the result is 7, which is positive, so the larger usage
			// sorts first.
			i = (int)(right.getPowerUsage() - left.getPowerUsage());
		}
		return i;
	}

}
