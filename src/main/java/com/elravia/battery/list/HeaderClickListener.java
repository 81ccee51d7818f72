/*
 * Click handler for section header rows that does nothing. It replaces any app-row listener left
 * on a recycled view.
 */
package com.elravia.battery.list;

import android.view.View;

final class HeaderClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        // Do nothing
    }
}
