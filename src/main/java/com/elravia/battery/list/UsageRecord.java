package com.elravia.battery.list;

/**
 * A non-header list entry. Type, title and subtitle are fixed at construction. Start and end stay
 * 0 until set.
 */
public final class UsageRecord implements Selectable {
    public final String title;
    public final String subtitle;
    private int type;
    private int start;
    private int end;
    
    public UsageRecord(int type, String title, String subtitle) {
        this.type = type;
        this.title = title;
        this.subtitle = subtitle;
    }
    
    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }
    
    @Override
    public boolean isHeader() {
        return false;
    }

    public int getType() {
        return type;
    }
}
