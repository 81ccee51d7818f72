/*
 * Sorts battery consumers in descending order. Mode 1 sorts by the usage item's percent; any other
 * mode sorts by the consumer's drain amount.
 */
package com.elravia.battery.list;

import java.util.Comparator;

public final class ConsumerComparator implements Comparator {
    private int sortMode = 1;
    
    public ConsumerComparator(int sortMode) {
        this.sortMode = sortMode;
    }
    
    @Override
    public int compare(Object lhs, Object rhs) {
        BatteryConsumer lhsApp = (BatteryConsumer) lhs;
        BatteryConsumer rhsApp = (BatteryConsumer) rhs;
        // The default field value of 1 is always overwritten by the constructor argument.
        if (sortMode == 1) {
            // Percents are narrowed to float first, so values that differ only beyond float
            // precision compare as equal. Float.equals also treats two NaNs as equal.
            Float f1 = Float.valueOf((float) lhsApp.getUsage().getPercent());
            Float f2 = Float.valueOf((float) rhsApp.getUsage().getPercent());
            // A smaller left value returns 1, putting the larger percent first; for example, 20
            // against 35 gives 1, so 35 sorts ahead.
            if (f1 < f2) {
                return 1;
            } else {
                if (f1.equals(f2)) {
                    return 0;
                } else {
                    if (f1 > f2) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            }
        } else {
            double d1 = lhsApp.getDrainAmount();
            double d2 = rhsApp.getDrainAmount();
            // Doubles compared with < and > return 0 when either is NaN.
            if (d1 < d2) {
                return 1;
            } else {
                if (d1 > d2) {
                    return -1;
                } else {
                    return 0;
                }
            }
        }
    }
}
