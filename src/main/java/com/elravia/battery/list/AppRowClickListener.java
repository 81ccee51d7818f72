/*
 * Row click handler that flips the app item's selection from the item's own stored state, not the
 * checkbox's. It then sets the checkbox to the new value so model and view agree.
 */
package com.elravia.battery.list;

import android.view.View;
import android.widget.CheckBox;

final class AppRowClickListener implements View.OnClickListener {
    
    private final AppItem item;
    private final CheckBox checkBox;
    
    AppRowClickListener(AppItem item, CheckBox checkBox) {
        this.item = item;
        this.checkBox = checkBox;
    }
    
    @Override
    public void onClick(View v) {
        final boolean checked = !item.isSelected();
        item.setSelected(checked);
        checkBox.setChecked(checked);
    }
}
