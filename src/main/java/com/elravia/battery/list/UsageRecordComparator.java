/*
 * Orders list entries for sorting. Only two UsageRecords that both have type 2 are ranked; every
 * other pair compares as equal.
 */
package com.elravia.battery.list;

import java.util.Comparator;

public final class UsageRecordComparator implements Comparator {
    
    @Override
    public int compare(Object lhs, Object rhs) {
        final Selectable lhsRecord = (Selectable) lhs;
        final Selectable rhsRecord = (Selectable) rhs;

        if (lhsRecord instanceof UsageRecord && rhsRecord instanceof UsageRecord) {
            UsageRecord lhsUsage = (UsageRecord) lhsRecord;
            UsageRecord rhsUsage = (UsageRecord) rhsRecord;
            
            // The order is descending by launches plus wakeups. For example, a left record with 3
            // + 1 = 4 and a right record with 5 + 2 = 7 returns 7 - 4 = 3, so the right record
            // sorts first.
            if (lhsUsage.getType() == 2 && rhsUsage.getType() == 2) {
                return rhsUsage.getLaunches() + rhsUsage.getWakeups()
                        - (lhsUsage.getLaunches() + lhsUsage.getWakeups());
            }
        }
        // Returning 0 for other pairs lets a stable sort such as Collections.sort keep their
        // existing order.
        return 0;
    }
}
