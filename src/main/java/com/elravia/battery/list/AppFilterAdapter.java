/*
 * An adapter for a list of AppItem entries, each drawn with an icon, a title and a delete button.
 * The caller's list is kept by reference, so addEntry and removeEntry change it directly and then
 * redraw. The delete button removes nothing itself: DeleteClickListener passes the item to the
 * StatusListener, which decides whether to call removeEntry. AppIconManager loads each row's icon
 * and label from the item's ResolveInfo.
 */
package com.elravia.battery.list;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravia.battery.R;
import com.elravia.battery.control.AppIconManager;
import com.elravia.battery.control.StatusListener;

import java.util.List;

public final class AppFilterAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	private List items;

	private float density;

	private LinearLayout.LayoutParams iconParams;

	private AppIconManager iconHelper;

	StatusListener listener;

	public AppFilterAdapter(Context context, List listItems) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		items = listItems;
		density = context.getResources().getDisplayMetrics().density;
		iconHelper = new AppIconManager(context);
		// Icons are fixed at 64 dp; at density 2.0 that is 128 by 128 pixels, vertically centered.
		iconParams = new LinearLayout.LayoutParams((int) (64 * density), (int) (64 * density));
		iconParams.gravity = Gravity.CENTER_VERTICAL;
	}

	private AppItem getEntry(int position) {
		// Returns null for a position at or past the list size instead of throwing.
		if (position < items.size()) {
			return (AppItem) items.get(position);
		} else {
			return null;
		}
	}

	public final void addEntry(AppItem item) {
		if (item != null) {
			items.add(item);
			notifyDataSetChanged();
		}
	}

	public final void removeEntry(Selectable item) {
		if (item != null) {
			items.remove(item);
			notifyDataSetChanged();
		}
	}

	public final void setListener(StatusListener listener) {
		this.listener = listener;
	}

	@Override
	public final boolean areAllItemsEnabled() {
		// Tells the list that some rows may be disabled, so it asks isEnabled per row. isEnabled
		// is not overridden here, so BaseAdapter's default keeps every row enabled.
		return false;
	}

	@Override
	public final int getCount() {
		return items.size();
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
	public final View getView(int position, View convertedView, ViewGroup parent) {
		View itemView = convertedView;
		AppFilterHolder holder = null;
		if (itemView == null) {
			itemView = inflater.inflate(R.layout.appfilteritemlayout, null);
			holder = new AppFilterHolder(AppFilterAdapter.this);
			holder.title = (TextView)itemView.findViewById(R.id.title_view);
			holder.icon = (ImageView)itemView.findViewById(R.id.icon_view);
			holder.deleteIcon = (ImageView)itemView.findViewById(R.id.deleteIcon);
			itemView.setTag(holder);
		} else {
			holder = (AppFilterHolder)itemView.getTag();
		}
		
		// Reapplied on every bind, including recycled rows.
		holder.icon.setLayoutParams(iconParams);
		
		AppItem item = getEntry(position);
		String packageName = item.getResolveInfo().activityInfo.packageName;
		
		// A new listener per bind captures the current item, so a recycled row's delete button
		// always refers to the item now shown.
		DeleteClickListener clickListener = new DeleteClickListener(this, item);
		holder.deleteIcon.setOnClickListener(clickListener);
		
		// The icon and the title text are both filled by the icon manager, not by this method.
		iconHelper.loadIcon(packageName, position, holder.icon, holder.title, item.getResolveInfo());
		return itemView;
	}

}
