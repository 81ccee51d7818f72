/*
 * A ToggleButton whose text color and side padding follow its checked state, reapplied after
 * construction and after every setChecked and setEnabled call.
 */
package com.elravia.base.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ToggleButton;

public class TextToggleButton extends ToggleButton {

    public TextToggleButton(Context context) {
        super(context);
        this.applyCheckedStyle();
    }

    public TextToggleButton(Context context, AttributeSet set) {
        super(context, set);
        this.applyCheckedStyle();
    }

    public TextToggleButton(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);
        this.applyCheckedStyle();
    }

    private void applyCheckedStyle() {
        if(this.isChecked()) {
            this.setTextColor(Color.WHITE);
            float density = this.getResources().getDisplayMetrics().density;
            // setPadding replaces all four paddings, so any padding from XML is lost; 20 dp is
            // turned into pixels by the display density, for example 20 * 2.0 = 40 px, and the
            // cast truncates.
            this.setPadding(0,0,((int)(density * 20.00f)),0);
        }else {
            // Unchecked text is gray, and the same inset moves to the left side.
            this.setTextColor(Color.GRAY);
            float density = this.getResources().getDisplayMetrics().density;
            this.setPadding(((int)(density * 20.00f)),0,0,0);
        }
    }

    public void setChecked(boolean checked) {
        super.setChecked(checked);
        this.applyCheckedStyle();
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        this.applyCheckedStyle();
    }

}
