/*
 * An immutable, serializable record of a drain measurement: power, duration, an int type code and
 * a package name. Any process suffix after the first colon is removed from the name at
 * construction.
 */
package com.elravia.battery.list;

import com.common.util.StringUtils;

import java.io.Serializable;

public final class DrainInfo implements Serializable {
    private double drainPower;
    private long duration;
    private String packageName;
    private int type = 0;
    
    public DrainInfo(double power, long duration, String packageName, int type) {
        this.drainPower = power;
        this.duration = duration;
        this.type = type;
        // The name is trimmed only when StringUtils.isEmpty reports it non-empty; otherwise it is
        // stored as given.
        if (!StringUtils.isEmpty(packageName)) {
            int index = packageName.indexOf(":");
            // A colon at index 0 is not cut, so ":x" stays whole while "pkg.name:remote" becomes
            // "pkg.name".
            if (index > 0) {
                packageName = packageName.substring(0, index);
            }
        }
        this.packageName = packageName;
    }
    
    public int getType() {
        return type;
    }
    
    public double getDrainPower() {
        return drainPower;
    }
    
    public long getDuration() {
        return duration;
    }
    
    public String getPackageName() {
        return packageName;
    }

    @Override
    public String toString() {
        return "DrainInfo [drainPower=" + drainPower + ", duration="
                + duration + ", packageName=" + packageName + ", type=" + type
                + "]";
    }
}
