/*
 * Lists past battery optimizations, one row per item, with an improvement sentence, the mode used
 * and the time. The adapter owns its own list, which replaceItems refills and clearItems empties.
 * Each row turns the item's before and after percents and its numeric mode code into localized
 * text.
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

public final class OptimizeInfoAdapter extends BaseAdapter {
    private List items;
    private LayoutInflater inflater;
    private Context context;
    
    public OptimizeInfoAdapter(Context context) {
        this.context = context;
        items = new ArrayList();
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    /**
     * Copies into the adapter's own list; a null argument leaves the current items in place.
     */
    @SuppressWarnings("unchecked")
    public void replaceItems(List list) {
        if (list != null) {
            items.clear();
            items.addAll(list);
        }
    }
    
    public void clearItems() {
        if (items != null) {
            items.clear();
        }
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Only a null list is guarded here; positions out of range throw from List.get.
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Positions at or past the end return null rather than a view.
        if (position >= items.size()) {
            return null;
        }
        
        OptimizeInfoViewHolder viewHolder;
        View view = convertView;
        if (null == view) {
            view = inflater.inflate(R.layout.batteryoptimizeinfolayout, null);
            
            viewHolder = new OptimizeInfoViewHolder();
            viewHolder.infoText = (TextView) view.findViewById(R.id.optimizeInfoText);
            viewHolder.modeText = (TextView) view.findViewById(R.id.optimizeModeTypeText);
            viewHolder.timeText = (TextView) view.findViewById(R.id.optimizeTimeText);
            view.setTag(viewHolder);
        } else {
            viewHolder = (OptimizeInfoViewHolder) view.getTag();
        }
        
        OptimizeItem item = (OptimizeItem) items.get(position);
        if (item != null) {
            // Both percents are passed as numbers with "%" appended, filling the two placeholders
            // of the string resource in order.
            viewHolder.infoText.setText(context.getString(R.string.we_improve_the_power_for_you,
                    item.getPercentBefore() + "%", item.getPercentAfter() + "%"));
            
            String mode = null;
            // Mode codes 1 to 6 each select their own label; any other code, such as 0, falls back
            // to the same label as code 1.
            switch (item.getMode()) {
                case 1:
                    mode = context.getString(R.string.ai_mode);
                    break;
                case 2:
                    mode = context.getString(R.string.powersave_mode);
                    break;
                case 3:
                    mode = context.getString(R.string.game_video_mode);
                    break;
                case 4:
                    mode = context.getString(R.string.daily_mode);
                    break;
                case 5:
                    mode = context.getString(R.string.standby_mode);
                    break;
                case 6:
                    mode = context.getString(R.string.custom_mode);
                    break;
                default:
                    mode = context.getString(R.string.ai_mode);
                    break;
            }
            
            String modeString = String.format("%s %s", context.getString(R.string.mode_label),
                            mode);
            
            viewHolder.modeText.setText(modeString);
            
            // The time prefix is joined to the item's time as formatted by DateUtils.format.
            String timeString = String.format("%s %s", context.getString(R.string.betide),
                            DateUtils.format(item.getTime()));
            
            viewHolder.timeText.setText(timeString);
            
        }
        return view;
    }
}
