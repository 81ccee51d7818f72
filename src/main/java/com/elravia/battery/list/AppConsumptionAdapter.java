/*
 * A list adapter for a mixed list of section headers and per-app usage rows, stored as Selectable
 * entries. replaceItems fills the list, and getView reuses each row through an AppRowHolder kept
 * in its tag. Every row uses one shared layout and shows either its header part or its app part.
 * AppIconLoader fills the icon, the wrench image and the info text for each app row. The share
 * icon on a header calls the callback set by setCallback, through ShareClickListener; clearCache
 * empties the loader.
 */
package com.elravia.battery.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elravia.battery.R;
import com.elravia.battery.control.AppIconLoader;
import com.elravia.battery.control.CompletionListener2;

import java.util.ArrayList;
import java.util.List;

public final class AppConsumptionAdapter extends BaseAdapter {
	private Context context;
	
	/**
	 * A raw list created once in the constructor and changed in place; it is never replaced.
	 */
	private List items;
	
	private AppIconLoader iconLoader;
	
	private LayoutInflater inflater;
	
	CompletionListener2 callback;

	public AppConsumptionAdapter(Context context) {
		this.context = context;
		items = new ArrayList();
		inflater = (LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		iconLoader = new AppIconLoader(context);
	}
	
	/**
	 * Casts the stored entry to Selectable; a position outside the list makes the list throw
	 * IndexOutOfBoundsException.
	 */
	public final Selectable getEntry(int position) {
		if (items == null)
			return null;
		
		return (Selectable)items.get(position);
	}

	public final void clear() {
		if (items != null) {
			items.clear();
		}
	}
	
	public final void setCallback(CompletionListener2 c) {
		this.callback = c;
	}

	/**
	 * Copies the entries into the adapter's own list, so later changes to data do not reach it. No
	 * redraw is triggered here, so the caller must call notifyDataSetChanged.
	 */
	public final void replaceItems(List data) {
		if (items != null) {
			items.clear();
			items.addAll(data);
		}
	}

	public final void clearCache() {
		iconLoader.clear();
	}

	@Override
	public final int getCount() {
		if (items == null) {
			return 0;
		} else {
			return items.size();
		}
	}

	@Override
	public final Object getItem(int position) {
		return getEntry(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// A position past the end gets a bare section layout instead of throwing, for example
		// position 5 in a four-item list.
		if (position < items.size()) {
			View itemView = convertView;
			AppRowHolder holder = null;
			// A new row is inflated and its child views are looked up once, then stored in the tag
			// so recycled rows skip findViewById.
			if (itemView == null) {
				itemView = inflater.inflate(R.layout.appconsumptionrowlayout, null);
				holder = new AppRowHolder(AppConsumptionAdapter.this);
				holder.title = (TextView)itemView.findViewById(R.id.title);
				holder.desc = (TextView)itemView.findViewById(R.id.desc);
				holder.appIcon = (ImageView)itemView.findViewById(R.id.appIcon);
				holder.wrenchImage = (ImageView)itemView.findViewById(R.id.wrenchImage);
				holder.shareIcon = (ImageView)itemView.findViewById(R.id.shareIcon);
				holder.info = (TextView)itemView.findViewById(R.id.info);
				holder.sectionText = (TextView)itemView.findViewById(R.id.sectionText);
				itemView.setTag(holder);
			} else {
				holder = (AppRowHolder)itemView.getTag();
			}

			Selectable entry = (Selectable)items.get(position);
			if (entry != null) {
				// A header shows the section part and hides the app part of the same row, so a
				// recycled row can switch kind just by changing visibility.
				if (entry.isHeader() && (entry instanceof SectionItem)) {
					SectionItem item = (SectionItem)entry;						
					itemView.findViewById(R.id.sectionLayout).setVisibility(View.VISIBLE);
					itemView.findViewById(R.id.appRowLayout).setVisibility(View.GONE);
					
					// A new listener is made on each bind; it only forwards to the adapter's
					// callback and holds no row state.
					ShareClickListener listener = new ShareClickListener(AppConsumptionAdapter.this);
					holder.shareIcon.setOnClickListener(listener);					
					
					holder.sectionText.setText(item.getText());
				} else {
					if (entry instanceof UsageRecord) {
						UsageRecord record = (UsageRecord)entry;
						itemView.findViewById(R.id.sectionLayout).setVisibility(View.GONE);
						itemView.findViewById(R.id.appRowLayout).setVisibility(View.VISIBLE);
						
						if (record.title != null) {
							holder.title.setText(record.title);
						}
						
						// Type 2 shows wakeup and launch counts, type 1 shows the subtitle and
						// type 4 shows a fixed permission name. Any other type keeps whatever
						// description the recycled row last had.
						if (record.getType() == 2) {
							holder.desc.setText(String.format("%s%s  %s%s", context.getString(R.string.wakeups), record.getWakeups(), context.getString(R.string.launches), record.getLaunches()));
						} else if (record.getType() == 1) {
							holder.desc.setText(record.subtitle);
						} else if (record.getType() == 4) {
							holder.desc.setText("android.permission.WAKE_LOCK");
						}
						// Passes the subtitle together with the icon, wrench and info views, so
						// the loader fills all three for this row.
						iconLoader.load(record.subtitle, holder.appIcon, holder.wrenchImage, holder.info);
					}
				}
			}
			return itemView;
		} else {
			View itemView = convertView;
			if (itemView == null) {
				itemView = inflater.inflate(R.layout.sectionlayout, null);
			}
			return itemView;
		}
	}
		
}
