/*
 * Orders SettingItem objects by ascending order value, and a null on either side counts as equal.
 * Any argument that is not a SettingItem makes the cast throw ClassCastException.
 */
package com.elravia.battery.modes2;

import java.util.Comparator;

public final class ItemComparator implements Comparator<Object> {

	public final int compare(Object object1, Object object2) {
		final SettingItem si1 = (SettingItem) object1;
		final SettingItem si2 = (SettingItem) object2;
		if (si1 != null && si2 != null) return si1.getOrder() - si2.getOrder();
		return 0;
	}

}
