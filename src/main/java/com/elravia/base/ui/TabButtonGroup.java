/*
 * A LinearLayout that keeps at most one of its TabButton descendants checked and reports the
 * checked id, or -1 for none, to its listener. Tabs reach the group through one shared tracker,
 * which the pass-through hierarchy listener attaches to each TabButton child. When a tab changes
 * on its own, the tracker unchecks the old tab and records the new id. Changes made by the group
 * set mProtectFromCheckedChange around the tab calls, so the tracker ignores the callbacks they
 * fire. The group then calls setCheckedId once to store the id and notify.
 */
package com.elravia.base.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elravia.battery.StyleableIds;

public class TabButtonGroup extends LinearLayout {

    public interface OnCheckedChangeListener {

        void onCheckedChanged(TabButtonGroup group, int checkedId);

    }

    public static class LayoutParams extends LinearLayout.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(int width, int height, float weight) {
            super(width, height, weight);
        }

        public LayoutParams(Context context, AttributeSet set) {
            super(context, set);
        }

        public LayoutParams(ViewGroup.LayoutParams params) {
            super(params);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams params) {
            super(params);
        }

        // A missing layout_width or layout_height falls back to wrap_content.
        protected void setBaseAttributes(TypedArray array, int widthAttr, int heightAttr) {
            if(array.hasValue(widthAttr)) {
                this.width = array.getLayoutDimension(widthAttr, "layout_width");
            }else {
                this.width = WRAP_CONTENT;
            }

            if(array.hasValue(heightAttr)) {
                this.height = array.getLayoutDimension(heightAttr, "layout_height");
            }else {
                this.height = WRAP_CONTENT;
            }
        }
    }

    /**
     * Id of the checked tab, or -1 for none; it also holds the id read from XML until
     * onFinishInflate applies it.
     */
    int mCheckedId;
    TabButton.OnCheckedChangeListener mChildOnCheckedChangeListener;
    private OnCheckedChangeListener mOnCheckedChangeListener;
    /**
     * While true, the tracker ignores tab callbacks because the group is making the change itself.
     */
    boolean mProtectFromCheckedChange;
    private TabButtonGroupPassThroughHierarchyChangeListener mPassThroughListener;

    public TabButtonGroup(Context context) {
        super(context, null);
        this.mCheckedId = -1;
        this.mProtectFromCheckedChange = false;
        this.init();
    }

    public TabButtonGroup(Context context, AttributeSet set) {
        super(context, set);
        this.mCheckedId = -1;
        this.mProtectFromCheckedChange = false;
        TypedArray array = context.obtainStyledAttributes(set, StyleableIds.TabButtonGroup);
        // Index 0 of the styleable array is the id of the tab to check first; it can only be
        // applied once the children exist, in onFinishInflate.
        int resourceId = array.getResourceId(0, -1);
        if(resourceId != -1) {
            this.mCheckedId = resourceId;
        }

        array.recycle();
        this.init();
    }

    private void init() {
        this.mChildOnCheckedChangeListener = new TabButtonGroupCheckedStateTracker(this);
        this.mPassThroughListener = new TabButtonGroupPassThroughHierarchyChangeListener(this);
        // super is called because the overridden setOnHierarchyChangeListener only stores a
        // caller's listener inside the pass-through one, which forwards events to it.
        super.setOnHierarchyChangeListener(this.mPassThroughListener);
    }

    final void setCheckedId(int checkedId) {
        this.mCheckedId = checkedId;
        if(this.mOnCheckedChangeListener != null) {
            this.mOnCheckedChangeListener.onCheckedChanged(this, this.mCheckedId);
        }

    }

    /**
     * Ids that are not found, or that belong to a view that isn't a TabButton, are ignored.
     */
    final void setCheckedStateForView(int viewId, boolean checked) {
        View view = this.findViewById(viewId);
        if(view != null && (view instanceof TabButton)) {
            ((TabButton)view).setChecked(checked);
        }

    }

    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // A tab added already checked replaces the current one: the old tab is unchecked under the
        // guard and the new id is reported, all before the child is attached.
        if((child instanceof TabButton) && (((TabButton)child).isChecked())) {
            this.mProtectFromCheckedChange = true;
            if(this.mCheckedId != -1) {
                this.setCheckedStateForView(this.mCheckedId, false);
            }

            this.mProtectFromCheckedChange = false;
            this.setCheckedId(((TabButton)child).getId());
        }

        super.addView(child, index, params);
    }

    public void check(int id) {
        // Example: with 5 checked, check(7) unchecks 5, checks 7 and reports 7, and a second
        // check(7) does nothing; check(-1) always runs and reports -1, even when nothing is
        // checked.
        if(id == -1 || id != this.mCheckedId) {
            // The tabs report their change to the tracker; the guard leaves it to this method.
            this.mProtectFromCheckedChange = true;
            if(this.mCheckedId != -1) {
                this.setCheckedStateForView(this.mCheckedId, false);
            }

            if(id != -1) {
                this.setCheckedStateForView(id, true);
            }

            this.mProtectFromCheckedChange = false;
            this.setCheckedId(id);
        }

    }

    protected boolean checkLayoutParams(ViewGroup.LayoutParams params) {
        return params instanceof LayoutParams;
    }

    public void clearCheck() {
        this.check(-1);
    }

    protected LinearLayout.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    public LayoutParams generateLayoutParams(AttributeSet set) {
        return new LayoutParams(this.getContext(), set);
    }

    public int getCheckedRadioButtonId() {
        return this.mCheckedId;
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        if(this.mCheckedId != -1) {
            // The guard keeps the tracker from acting on this tab's callback; setCheckedId then
            // reports the XML id to the listener.
            this.mProtectFromCheckedChange = true;
            this.setCheckedStateForView(this.mCheckedId, true);
            this.mProtectFromCheckedChange = false;
            this.setCheckedId(this.mCheckedId);
        }

    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.mOnCheckedChangeListener = listener;
    }

    public void setOnHierarchyChangeListener(ViewGroup.OnHierarchyChangeListener listener) {
        this.mPassThroughListener.mOnHierarchyChangeListener = listener;
    }
}
