/*
 * Orders app items alphabetically by label with String.compareTo, which is case-sensitive; if
 * either item is null the pair compares as equal.
 */
package com.elravia.battery.list;

import java.util.Comparator;

public final class AppLabelComparator implements Comparator {
    @Override
    public int compare(Object lhs, Object rhs) {
        AppItem lhsApp = (AppItem) lhs;
        AppItem rhsApp = (AppItem) rhs;
        if (lhsApp != null && rhsApp != null) {
            return lhsApp.getLabel().compareTo(rhsApp.getLabel());
        } else {
            return 0;
        }
    }
}
