/*
 * The group installs this hierarchy listener on itself. It wires each TabButton added directly to
 * the group to the group's shared checked-state tracker and detaches it on removal. It then
 * forwards both events to any listener the caller set through the group.
 */
package com.elravia.base.ui;

import android.view.View;
import android.view.ViewGroup;

class TabButtonGroupPassThroughHierarchyChangeListener implements
		ViewGroup.OnHierarchyChangeListener {

	final TabButtonGroup tabButtonGroup;
	ViewGroup.OnHierarchyChangeListener mOnHierarchyChangeListener;

	TabButtonGroupPassThroughHierarchyChangeListener(TabButtonGroup group) {
		super();

		this.tabButtonGroup = group;
	}

	public void onChildViewAdded(View parent, View child) {
		if (parent == this.tabButtonGroup && (child instanceof TabButton)) {
			// Tabs without an id get a generated one so they can be checked by id.
			if (child.getId() == View.NO_ID) {
				child.setId(child.hashCode());
			}

			((TabButton) child)
					.setOnCheckedChangeWidgetListener(this.tabButtonGroup.mChildOnCheckedChangeListener);
		}

		if (this.mOnHierarchyChangeListener != null) {
			this.mOnHierarchyChangeListener.onChildViewAdded(parent, child);
		}

	}

	public void onChildViewRemoved(View parent, View child) {
		// Only direct TabButton children are unhooked; removing one leaves the group's checked id
		// unchanged.
		if (parent == this.tabButtonGroup && (child instanceof TabButton)) {
			((TabButton) child).setOnCheckedChangeWidgetListener(null);
		}

		if (this.mOnHierarchyChangeListener != null) {
			this.mOnHierarchyChangeListener.onChildViewRemoved(parent, child);
		}

	}
}
