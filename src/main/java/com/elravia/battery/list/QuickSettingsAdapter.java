/*
 * An adapter for the quick settings list, whose SettingItem entries include separators, blank
 * spacers and setting rows. Every row is a LinearLayout placeholder whose single child is swapped
 * for the kind the item's type needs, so any recycled view can show any kind. Each item's order is
 * kept equal to its index: the constructor numbers the initial list, and setRow renumbers a
 * replaced item. The caller's list is kept by reference, not copied.
 */
package com.elravia.battery.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravia.battery.R;
import com.elravia.battery.modes2.SettingItem;
import com.elravia.battery.modes2.SettingItemFactory;

import java.util.ArrayList;

public final class QuickSettingsAdapter extends BaseAdapter {
	
	/**
	 * Shared by every child view added; it fills the placeholder's width and wraps its height.
	 */
	private static final ViewGroup.LayoutParams matchWrapParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	
	private float density;
	
	private LayoutInflater inflater;
	
	private ArrayList items;
	
	public QuickSettingsAdapter(Context context, ArrayList listItems) {
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = listItems;
		this.density = context.getResources().getDisplayMetrics().density;
		int count = listItems.size();
		for (int i = 0; i < count; i++) {
			SettingItem item = (SettingItem)listItems.get(i);
			item.setOrder(i);
		}
	}
	
	public final SettingItem getRow(int index) {
		return (SettingItem)items.get(index);
	}
	
	/**
	 * Sets the order before storing, so an item's order always matches its slot; moving an item
	 * into slot 2 gives it order 2.
	 */
	public final void setRow(int index, SettingItem item) {
		item.setOrder(index);
		items.set(index, item);
	}
	
	@Override
	public final boolean areAllItemsEnabled() { 
		return false; 
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final Object getItem(int position) {
		return getRow(position);
	}

	/**
	 * The item's type doubles as its id, so two items of the same type report the same id.
	 */
	@Override
	public final long getItemId(int position) {
		SettingItem item = (SettingItem)items.get(position);
		return item.getType();
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		if (convertView != null) {
			v = convertView;
		} else {
			v = inflater.inflate(R.layout.rowplaceholderlayout, null);
		}
		LinearLayout layout = (LinearLayout)v;
		SettingItem item = (SettingItem)items.get(position);
		int type = item.getType();
		
		// A separator reuses an existing separator child when the placeholder already holds one
		// and is rebuilt only otherwise. Its share icon is hidden.
		if (type == SettingItemFactory.VISIBLE_SETTINGS || type == SettingItemFactory.HIDDEN_SETTINGS) {
			View row = layout.findViewById(R.id.separator);
			if (row == null) {
				layout.removeAllViews();
				// separator
				row = inflater.inflate(R.layout.rowseparatorlayout, null);
				layout.addView(row, matchWrapParams);
				
				View share = row.findViewById(R.id.shareIcon);
				share.setVisibility(View.GONE);
			}
			TextView title = (TextView)row.findViewById(R.id.title);
			title.setText(R.string.quick_settings);
			
			layout.setMinimumHeight(0);
		} else if (type == -1) {
			layout.removeAllViews();
			layout.setMinimumHeight((int)(58F * density));
		} else {
			// Any other type is a setting row showing its position, active icon and label. Its
			// child is rebuilt only when the placeholder lacks one.
			View row = layout.findViewById(R.id.settings);
			if (row == null) {
				layout.removeAllViews();
				
				row = inflater.inflate(R.layout.rowquicksettinglayout, null);
				layout.addView(row, matchWrapParams);
			}
			
			TextView positionText = (TextView)row.findViewById(R.id.positionText);
			// Shows the zero-based list position as text.
			positionText.setText("" + position);
			
			// update icon
			ImageView icon = (ImageView)row.findViewById(R.id.icon_view);
			icon.setImageResource(item.getIconActive());
			
			// update title
			TextView title = (TextView)row.findViewById(R.id.title_view);
			title.setText(item.getLabel());
			
			row.findViewById(R.id.wrench);
			
			layout.setMinimumHeight(0);
		}
		// Requests a new layout because the minimum height and the children of a recycled view may
		// have changed.
		layout.requestLayout();
		return v;
	}

	@Override
	public final boolean isEnabled(int index) {
		SettingItem item = (SettingItem)items.get(index);
		int type = item.getType();
		boolean isItemEnabled = true;
		// Types of 100 or more report as disabled; because areAllItemsEnabled returns false, the
		// list asks this method for each row.
		if (type >= 100) {
			isItemEnabled = false;
		} 
		return isItemEnabled;
	}
	
}
