package com.elravia.battery.list;

/**
 * A list entry; section headers answer true to isHeader().
 */
public interface Selectable {
    /**
     * AppListAdapter renders a header only when this is true and the item is a SectionItem.
     */
    boolean isHeader();
}
