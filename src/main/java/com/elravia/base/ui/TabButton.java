package com.elravia.base.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.Checkable;

import com.elravia.battery.R;
import com.elravia.battery.StyleableIds;

/**
 * A button that keeps its own checked state and shows it through a top compound drawable and the
 * text color.
 */
public class TabButton extends Button implements Checkable {

    private boolean mChecked;
    private TabButton$OnCheckedChangeListener mOnCheckedChangeListener;
    private TabButton$OnCheckedChangeListener mOnCheckedChangeWidgetListener;
    private int normal_bg;
    private int selected_bg;
    private int textNormalColor = -1;
    private int textSelectColor = -1;

    public TabButton(Context context) {
        super(context);
    }

    public TabButton(Context context, AttributeSet set) {
        super(context, set);
        // Index 0 is the normal top drawable, 1 the selected one, 2 the initial checked state.
        // Missing drawable resources read as 0.
        TypedArray array = context.obtainStyledAttributes(set, StyleableIds.TabButton);
        this.normal_bg = array.getResourceId(0, 0);
        this.selected_bg = array.getResourceId(1, 0);
        this.setChecked(array.getBoolean(2, false));
        array.recycle();
    }

    public int getTextNormalColor() {
        return this.textNormalColor;
    }

    public int getTextSelectColor() {
        return this.textSelectColor;
    }

    public boolean isChecked() {
        return this.mChecked;
    }

    /**
     * setSelected runs even when the state is unchanged, so the drawable and text color are always
     * reapplied. A change is reported to the user's listener and to the group's tracker.
     */
    public void setChecked(boolean checked) {
        this.setSelected(checked);
        if(this.mChecked != checked) {
            this.mChecked = checked;
            if(this.mOnCheckedChangeListener != null) {
                this.mOnCheckedChangeListener.onCheckedChanged(this, checked);
            }
            if(this.mOnCheckedChangeWidgetListener != null) {
                this.mOnCheckedChangeWidgetListener.onCheckedChanged(this, checked);
            }
        }

    }

    public void setOnCheckedChangeListener(TabButton$OnCheckedChangeListener listener) {
        this.mOnCheckedChangeListener = listener;
    }

    void setOnCheckedChangeWidgetListener(TabButton$OnCheckedChangeListener listener) {
        this.mOnCheckedChangeWidgetListener = listener;
    }

    /**
     * The checked state picks the top drawable. On OutOfMemoryError all four sides fall back to
     * transparent, so the tab still draws its text.
     */
    public void setSelected(boolean selected) {
        if(selected) {
            try {
                this.setCompoundDrawablesWithIntrinsicBounds(R.color.transparent, this.selected_bg, R.color.transparent, R.color.transparent);
            } catch(OutOfMemoryError e) {
                this.setCompoundDrawablesWithIntrinsicBounds(R.color.transparent, R.color.transparent, R.color.transparent, R.color.transparent);
            }


            // -1 marks an unset color: selected text defaults to white, normal text to gray.
            // Opaque white is also -1, so choosing white leaves the default in place.
            if(this.textSelectColor == -1 ) {
                this.setTextColor(Color.WHITE);
            }else {
                this.setTextColor(this.textSelectColor);
            }
        }else {
            try {
                this.setCompoundDrawablesWithIntrinsicBounds(R.color.transparent, this.normal_bg, R.color.transparent, R.color.transparent);
            } catch(OutOfMemoryError e) {
                this.setCompoundDrawablesWithIntrinsicBounds(R.color.transparent, R.color.transparent, R.color.transparent, R.color.transparent);
            }


            if(this.textNormalColor == -1 ) {
                this.setTextColor(Color.GRAY);
            }else {
                this.setTextColor(this.textNormalColor);
            }
        }
    }

    /**
     * Reapplies the current state so the new color shows at once.
     */
    public void setTextNormalColor(int textNormalColor) {
        this.textNormalColor = textNormalColor;
        this.setSelected(this.isChecked());
    }

    public void setTextSelectColor(int textSelectColor) {
        this.textSelectColor = textSelectColor;
        this.setSelected(this.isChecked());
    }

    public void toggle() {
        boolean checked = this.mChecked ? false : true;
        this.setChecked(checked);
    }
}
