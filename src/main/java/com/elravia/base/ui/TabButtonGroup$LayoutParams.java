package com.elravia.base.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Child layout params for TabButtonGroup. They add no fields to LinearLayout.LayoutParams.
 */
public class TabButtonGroup$LayoutParams extends LinearLayout.LayoutParams {
    public TabButtonGroup$LayoutParams(int width, int height) {
        super(width, height);
    }

    public TabButtonGroup$LayoutParams(int width, int height, float weight) {
        super(width, height, weight);
    }

    public TabButtonGroup$LayoutParams(Context context, AttributeSet set) {
        super(context, set);
    }

    public TabButtonGroup$LayoutParams(ViewGroup.LayoutParams params) {
        super(params);
    }

    public TabButtonGroup$LayoutParams(ViewGroup.MarginLayoutParams params) {
        super(params);
    }

    // A missing layout_width or layout_height falls back to wrap_content.
    protected void setBaseAttributes(TypedArray array, int widthAttr, int heightAttr) {
        // hasValue is checked first because getLayoutDimension throws when the attribute is
        // absent.
        if(array.hasValue(widthAttr)) {
            this.width = array.getLayoutDimension(widthAttr, "layout_width");
        }else {
            this.width = -2;
        }

        if(array.hasValue(heightAttr)) {
            this.height = array.getLayoutDimension(heightAttr, "layout_height");
        }else {
            this.height = -2;
        }
    }
}
