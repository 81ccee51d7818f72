/*
 * A serializable record of one battery consumer shown in the drain list. It wraps the usage item
 * it was built from and stamps the construction time. Callers then fill in the name, rank, share,
 * percent, rate, duration, drain amount and capacity through setters. Equality depends only on the
 * wrapped usage item's name.
 */
package com.elravia.battery.list;

import com.elravia.battery.gui.AppUsageItem;

import java.io.Serializable;

public final class BatteryConsumer implements Serializable {
    protected double percent;
    protected double share;
    
    /**
     * Stays at Integer.MAX_VALUE until setRank assigns a value.
     */
    protected int rank = Integer.MAX_VALUE;
    private long startTime = 0L;
    private long duration;
    private double drainAmount;
    private double capacity;
    protected String name;
    protected double rate;
    protected AppUsageItem usage;
    
    public BatteryConsumer(AppUsageItem usageItem) {
        usage = usageItem;
        // The start time is taken once when the consumer is created and has no setter.
        startTime = System.currentTimeMillis();
    }

    public long getStartTime() {
        return this.startTime;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public void setRank(int rank) {
        if (rank != this.rank) {
            this.rank = rank;
        }
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setName(String name) {
        // Assignment is skipped only when the new name is non-null and equals the current one; a
        // null name is always stored. For example, setting "A" over "A" returns early, while
        // setting null over "A" clears the name.
        if (name != null || this.name == null) {
            if (name != null) {
                if (name.equals(this.name)) {
                    return;
                }
            }
        }
        
        this.name = name;
    }

    public double getShare() {
        return share;
    }

    public void setShare(double share) {
        this.share = share;
    }

    public double getPercent() {
        return percent;
    }

    public void setPercent(double percent) {
        this.percent = percent;
    }

    public String getName() {
        return name;
    }

    public void setCapacity(double capacity) {
        this.capacity = capacity;
    }

    public AppUsageItem getUsage() {
        return usage;
    }

    public void setDrainAmount(double drainAmount) {
        this.drainAmount = drainAmount;
    }

    @Override
    public boolean equals(Object o) {
        // Null or foreign objects are never equal.
        if (o == null || !(o instanceof BatteryConsumer)) {
            return false;
        } else {
            BatteryConsumer other = (BatteryConsumer) o;
            // If either usage name is null the answer is false, even when comparing an object with
            // itself.
            if (other.usage.getName() == null || this.usage.getName() == null) {
                return false;
            } else {
                return other.usage.getName().equals(this.usage.getName());
            }
        }
    }
    
    public double getCapacity() {
        return capacity;
    }

    public double getDrainAmount() {
        return drainAmount;
    }

    public long getDuration() {
        return duration;
    }
}
