/*
 * Binds a mixed list of section headers and app items to one row layout for a list view. Each row
 * either shows the section title or a checkbox, icon and label for an app. For app rows, the icon
 * and label go through ResolveIconLoader, and selection state is wired through two click listeners
 * that share the item and checkbox. Views are recycled, so every bind resets visibility and
 * listeners for the entry's kind.
 */
package com.elravia.battery.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elravia.battery.R;
import com.elravia.battery.control.ResolveIconLoader;

import java.util.List;

public final class AppListAdapter extends BaseAdapter {
    private List items;
    private LayoutInflater inflater;
    private ResolveIconLoader iconLoader;
    
    public AppListAdapter(Context context, List list) {
        super();
        items = list;
        inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        iconLoader = new ResolveIconLoader(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getAppAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        AppViewHolder viewHolder;
        // A recycled row already carries its holder as its tag, set when it was first inflated
        // below.
        if (view != null) {
            // Restore the ViewHolder
            viewHolder = (AppViewHolder) view.getTag();
        } else {
            // Passing a null parent inflates without layout params from the list; the row is
            // attached later by the list itself.
            view = inflater.inflate(R.layout.appwidgetitemlayout, null);
            // Set up the ViewHolder.
            viewHolder = new AppViewHolder();
            viewHolder.checkBox = (CheckBox) view.findViewById(R.id.appCheckBox);
            viewHolder.sectionText = (TextView) view.findViewById(R.id.sectionText);
            viewHolder.iconView = (ImageView) view.findViewById(R.id.appIcon);
            viewHolder.appText = (TextView) view.findViewById(R.id.appText);
            view.setTag(viewHolder);
        }
        
        // The list is untyped, so each entry is cast to Selectable; null entries leave the row
        // unbound.
        final Selectable selectable = (Selectable) items.get(position);
        if (selectable != null) {
            // Both isHeader and the SectionItem type are required; entries that are neither a
            // SectionItem header nor an AppItem get no binding here.
            if (selectable.isHeader() && selectable instanceof SectionItem) {
                // The no-op listener replaces any row listener that a recycled app row may still
                // hold.
                view.setOnClickListener(new HeaderClickListener());
                        
                final SectionItem sectionItem = (SectionItem) selectable;
                view.findViewById(R.id.appwidgetLayout).setVisibility(View.GONE);
                view.findViewById(R.id.sectionLayout).setVisibility(View.VISIBLE);
                viewHolder.sectionText.setText(sectionItem.getText());
                // The checkbox is cleared and hidden so that a header row never shows an app's
                // leftover state.
                viewHolder.checkBox.setChecked(false);
                viewHolder.checkBox.setVisibility(View.GONE);
            } else if (selectable instanceof AppItem) {
                // App list item
                final AppItem appItem = (AppItem) selectable;
                final CheckBox checkBox = viewHolder.checkBox;
                checkBox.setChecked(appItem.isSelected());
                viewHolder.checkBox.setVisibility(View.VISIBLE);
                
                // Click listener for checkbox
                viewHolder.checkBox.setOnClickListener(new AppCheckListener(appItem, checkBox));
                // Click listener for app item row
                view.setOnClickListener(new AppRowClickListener(appItem, checkBox));
                
                view.findViewById(R.id.appwidgetLayout).setVisibility(View.VISIBLE);
                view.findViewById(R.id.sectionLayout).setVisibility(View.GONE);
                
                // The loader receives both target views and fills in the icon and label for this
                // resolve info.
                iconLoader.bindIcon(appItem.getResolveInfo(), appItem.getLabel(),
                        viewHolder.iconView, viewHolder.appText);
            }
        }
        return view;
    }
    
    /**
     * Casts without a bounds check, so positions outside the list throw from List.get.
     */
    public Selectable getAppAt(int position) {
        return (Selectable) items.get(position);
    }
    
}
