package com.elravia.battery.list;

/**
 * A non-header list entry. Type, title and subtitle are fixed at construction. Launches and
 * wakeups stay 0 until set.
 */
public final class UsageRecord implements Selectable {
    public final String title;
    public final String subtitle;
    private int type;
    private int launches;
    private int wakeups;
    
    public UsageRecord(int type, String title, String subtitle) {
        this.type = type;
        this.title = title;
        this.subtitle = subtitle;
    }
    
    public int getLaunches() {
        return launches;
    }

    public void setLaunches(int launches) {
        this.launches = launches;
    }

    public int getWakeups() {
        return wakeups;
    }

    public void setWakeups(int wakeups) {
        this.wakeups = wakeups;
    }
    
    @Override
    public boolean isHeader() {
        return false;
    }

    public int getType() {
        return type;
    }
}
