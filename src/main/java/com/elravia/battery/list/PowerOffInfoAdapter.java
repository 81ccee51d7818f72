/*
 * An adapter listing shutdown records, each shown as one line with the formatted time followed by
 * the auto-shutdown label. replaceItems copies ShutdownEntry objects into the adapter's own list.
 * getView fills a single text view cached in a PowerOffInfoHolder tag.
 */
package com.elravia.battery.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.common.util.DateUtils;
import com.elravia.battery.R;

import java.util.ArrayList;
import java.util.List;

public final class PowerOffInfoAdapter extends BaseAdapter {

	private Context context;

	private List items;

	private LayoutInflater inflater;

	public PowerOffInfoAdapter(Context context) {
		this.context = context;
		items = new ArrayList();
		inflater = (LayoutInflater) context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE);
	}

	public final void clear() {
		if (items != null) {
			items.clear();
		}
	}

	/**
	 * A null argument leaves the current entries in place rather than clearing them. No redraw is
	 * triggered here.
	 */
	public final void replaceItems(List listItems) {
		if (listItems != null) {
			items.clear();
			items.addAll(listItems);
		}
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
		if (items == null) {
			return null;
		} else {
			return items.get(position);
		}
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// Positions past the end get null instead of a view.
		if (position >= items.size()) {
			return null;
		} else {
			View itemView = convertView;
			PowerOffInfoHolder holder = null;
			if (itemView == null) {
				itemView = inflater.inflate(R.layout.poweroffinfolayout, null);
				holder = new PowerOffInfoHolder(PowerOffInfoAdapter.this);
				holder.infoText = (TextView) itemView.findViewById(R.id.poweroffInfoText);
				itemView.setTag(holder);
			} else {
				holder = (PowerOffInfoHolder)itemView.getTag();
			}

			ShutdownEntry entry = (ShutdownEntry)items.get(position);
			// A null entry leaves the recycled row's earlier text showing.
			if (entry != null) {
				// 自动关机 时间
				holder.infoText.setText(new StringBuilder(String.valueOf(DateUtils.format(entry.getTimestamp()))).append(" ").append(context.getString(R.string.auto_shutdown)).toString());
			}

			return itemView;
		}
	}
}
