/*
 * Click handler for an app row's checkbox. It copies the checkbox's checked state, as it stands
 * after the click has toggled it, into the app item's selection flag.
 */
package com.elravia.battery.list;

import android.view.View;
import android.widget.CheckBox;

final class AppCheckListener implements View.OnClickListener {
    
    private final CheckBox checkBox;
    private final AppItem item;
    
    AppCheckListener(AppItem item, CheckBox checkBox) {
        this.item = item;
        this.checkBox = checkBox;
    }
    
    @Override
    public void onClick(View v) {
        // Reads the checkbox rather than flipping the item, so the model follows whatever the view
        // now shows.
        item.setSelected(checkBox.isChecked());
    }
}
