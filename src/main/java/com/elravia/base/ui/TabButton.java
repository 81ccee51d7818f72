/*
 * A Button that works as a checkable tab. Its checked state drives the selected look: one of two
 * drawables sits above the text, and the text switches between a selected and a normal color.
 * setChecked always reapplies that look through the overridden setSelected. On a real change it
 * notifies a public listener and then a second package-level one, which TabButtonGroup installs to
 * keep its tabs exclusive. The drawables and the starting state come from XML, while the text
 * colors are set in code and shown at once.
 */
package com.elravia.base.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.Checkable;

import com.elravia.battery.R;
import com.elravia.battery.StyleableIds;

public class TabButton extends Button implements Checkable {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(TabButton button, boolean checked);
    }

    private boolean mChecked;
    private OnCheckedChangeListener mOnCheckedChangeListener;
    /**
     * Set and cleared by the parent group's hierarchy listener, and fired after the public
     * listener.
     */
    private OnCheckedChangeListener mOnCheckedChangeWidgetListener;
    private int normalDrawable;
    private int selectedDrawable;
    /**
     * -1 means no color was set, so setSelected falls back to white when selected and gray
     * otherwise.
     */
    private int textNormalColor = -1;
    private int textSelectColor = -1;

    public TabButton(Context context) {
        super(context);
    }

    public TabButton(Context context, AttributeSet set) {
        super(context, set);
        // Indices 0, 1 and 2 of the styleable array are the normal drawable, the selected drawable
        // and the initial checked state; a missing drawable reads as 0.
        TypedArray array = context.obtainStyledAttributes(set, StyleableIds.TabButton);
        this.normalDrawable = array.getResourceId(0, 0);
        this.selectedDrawable = array.getResourceId(1, 0);
        // mChecked starts false, so passing true counts as a change, but no listener is set yet at
        // this point; either way setSelected applies the first look.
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

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.mOnCheckedChangeListener = listener;
    }

    void setOnCheckedChangeWidgetListener(OnCheckedChangeListener listener) {
        this.mOnCheckedChangeWidgetListener = listener;
    }

    public void setSelected(boolean selected) {
        if(selected) {
            try {
                // The drawable goes on top, and the other three sides get the transparent color
                // resource; if loading throws OutOfMemoryError, all four sides fall back to that
                // resource.
                this.setCompoundDrawablesWithIntrinsicBounds(R.color.transparent, this.selectedDrawable, R.color.transparent, R.color.transparent);
            } catch(OutOfMemoryError e) {
                this.setCompoundDrawablesWithIntrinsicBounds(R.color.transparent, R.color.transparent, R.color.transparent, R.color.transparent);
            }


            if(this.textSelectColor == -1 ) {
                this.setTextColor(Color.WHITE);
            }else {
                this.setTextColor(this.textSelectColor);
            }
        }else {
            try {
                this.setCompoundDrawablesWithIntrinsicBounds(R.color.transparent, this.normalDrawable, R.color.transparent, R.color.transparent);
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

    public void setTextNormalColor(int textNormalColor) {
        this.textNormalColor = textNormalColor;
        // Reapplies the look for the current state so the new color shows without a check change.
        this.setSelected(this.isChecked());
    }

    public void setTextSelectColor(int textSelectColor) {
        this.textSelectColor = textSelectColor;
        this.setSelected(this.isChecked());
    }

    public void toggle() {
        this.setChecked(!this.mChecked);
    }
}
