/*
 * An entry in the selectable app list that holds a resolved launcher activity, its display label
 * and a selection flag. It never reports itself as a header, and it compares equal to another item
 * by package and activity name.
 */
package com.elravia.battery.list;

import android.content.pm.ResolveInfo;

public final class AppItem implements Selectable {
    
    private boolean selected;
    private String label;
    private ResolveInfo resolveInfo;
    
    public AppItem(ResolveInfo resolveInfo, String label) {
        this.label = label;
        this.resolveInfo = resolveInfo;
        selected = false;
    }
    
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
    
    public boolean isSelected() {
        return selected;
    }
    
    public String getLabel() {
        return label;
    }
    
    @Override
    public boolean isHeader() {
        return false;
    }
    
    public ResolveInfo getResolveInfo() {
        return resolveInfo;
    }
    
    @Override
    public boolean equals(Object o) {
        // Anything that is not an AppItem falls through to Object.equals, which is true only for
        // this same instance.
        if (o == null || !(o instanceof AppItem)) {
            return super.equals(o);
        } else {
            AppItem other = (AppItem) o;
            // If either resolve info is missing, or this item's package or activity name is null,
            // only identity counts as equal.
            if (resolveInfo == null || other.resolveInfo == null
                    || resolveInfo.activityInfo.packageName == null 
                    || resolveInfo.activityInfo.name == null) {
                return super.equals(o);
            } else {
                // Both the package name and the activity name must match, so two activities from
                // one package stay distinct.
                return resolveInfo.activityInfo.packageName
                        .equals(other.resolveInfo.activityInfo.packageName)
                        && resolveInfo.activityInfo.name
                                .equals(other.resolveInfo.activityInfo.name);
            }
        }
    }
}
