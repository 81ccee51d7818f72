/*
 * An adapter for a spinner of SpinnerItem values. It draws the closed spinner with one layout and
 * the dropdown rows with another. Both paths inflate against the parent without attaching, cache
 * the text view in a holder tag, and set the item's text.
 */
package com.elravia.battery.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.elravia.battery.R;

import java.util.ArrayList;
import java.util.List;

public final class SpinnerAdapter extends BaseAdapter {

	private Context context;

	private List items;

	private LayoutInflater inflater;

	public SpinnerAdapter(Context context) {
		this.context = context;
		this.items = new ArrayList();
		this.inflater = (LayoutInflater) this.context.getSystemService(
				context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Keeps the caller's list by reference without calling notifyDataSetChanged. Passing null
	 * makes the next getCount call throw a NullPointerException.
	 */
	public final void setItems(List listItems) {
		items = listItems;
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final View getDropDownView(int position, View convertView, ViewGroup parent){
		View itemView = convertView;
		SpinnerDropDownHolder holder = null;
		if (itemView == null) {
			// Passing the parent with attachToRoot false lets the layout's own LayoutParams
			// resolve against the parent, while attaching is left to the list.
			itemView = inflater.inflate(R.layout.spinnerdropdownitemlayout, parent, false);
			holder = new SpinnerDropDownHolder(SpinnerAdapter.this);
			holder.text = (CheckedTextView) itemView.findViewById(R.id.spinnerText);
			itemView.setTag(holder);
		} else {
			holder = (SpinnerDropDownHolder)itemView.getTag();
		}
		
		SpinnerItem item = (SpinnerItem)items.get(position);
		// A null item leaves the recycled view's earlier text in place.
		if (item != null) {
			holder.text.setText(item.getText());
		}
		
		return itemView;
	}

	@Override
	public final Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View itemView = convertView;
		SpinnerItemHolder holder = null;
		if (itemView == null) {
			itemView = inflater.inflate(R.layout.spinneritemlayout, parent, false);
			holder = new SpinnerItemHolder(SpinnerAdapter.this);
			holder.text = (TextView)itemView.findViewById(R.id.spinnerText);
			itemView.setTag(holder);
		} else {
			holder = (SpinnerItemHolder)itemView.getTag();
		}
		
		SpinnerItem item = (SpinnerItem)items.get(position);
		// As in the dropdown, a null item keeps the recycled view's previous text.
		if (item != null) {
			holder.text.setText(item.getText());
		}
		
		return itemView;
	}

}
