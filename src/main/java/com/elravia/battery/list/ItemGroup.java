/*
 * Pairs a list of entries with a title, keeping both references as passed; only the list has a
 * getter.
 */
package com.elravia.battery.list;

import java.util.List;

public final class ItemGroup {
    private List items;
    private String title;
    
    public ItemGroup(List items, String title) {
        this.items = items;
        this.title = title;
    }

    public List getItems() {
        return items;
    }
}
