/*
 * Compares Integer values in ascending order and returns exactly -1, 0 or 1 rather than a
 * difference, so large values cannot overflow the result.
 */
package com.elravia.battery.list;

import java.util.Comparator;

public final class IntegerComparator implements Comparator {

	public IntegerComparator() {}

	@Override
	public final int compare(Object o1, Object o2) {
		Integer i1 = (Integer)o1;
		Integer i2 = (Integer)o2;
		return i1.intValue() <= i2.intValue() ? i1.intValue() != i2.intValue() ? -1 : 0 : 1;
	}

}
