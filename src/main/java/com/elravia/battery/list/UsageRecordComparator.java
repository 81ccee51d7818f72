package com.elravia.battery.list;

import java.util.Comparator;

/**
 * Orders only pairs of UsageRecords that are both of type 2. Every other pair compares as equal,
 * so a stable sort keeps their order.
 */
public final class UsageRecordComparator implements Comparator {
    
    @Override
    public int compare(Object lhs, Object rhs) {
        final Selectable lhsRecord = (Selectable) lhs;
        final Selectable rhsRecord = (Selectable) rhs;

        if (lhsRecord instanceof UsageRecord && rhsRecord instanceof UsageRecord) {
            UsageRecord usageRecord1 = (UsageRecord) lhsRecord;
            UsageRecord usageRecord2 = (UsageRecord) rhsRecord;
            
            if (usageRecord1.getType() == 2 && usageRecord2.getType() == 2) {
                return usageRecord2.getLaunches() + usageRecord2.getWakeups()
                        - (usageRecord1.getLaunches() + usageRecord1.getWakeups());
            }
        }
        return 0;
    }
}
