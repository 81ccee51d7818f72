/*
 * Shows battery consumers as rows with an icon, title, status, percent with a per-time rate, a
 * share gauge, consumption and comparison texts, and a wrench button. The adapter owns its own
 * list, which replaceItems and clear refill or empty. For consumers with a positive uid, the row
 * is filled directly; otherwise ProcessRowLoader binds the icon, title and status by pid and name.
 * The wrench click hands the consumer to DrainClickListener, and clearIcons empties the loader.
 */
package com.elravia.battery.list;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.util.NumberUtils;
import com.elravia.battery.R;
import com.elravia.battery.control.ProcessRowLoader;
import com.elravia.battery.util.BatteryHelper;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public final class BatteryInfoAdapter extends BaseAdapter {
    private List items;
    private LayoutInflater inflater;
    private Context context;
    private ProcessRowLoader drainIconLoader;
    
    public BatteryInfoAdapter(Context context) {
        this.context = context;
        items = new ArrayList();
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        drainIconLoader = new ProcessRowLoader(context);
    }
    
    /**
     * Divides drain by duration and formats the result in the default locale with at least two
     * fraction digits; NumberFormat's default keeps at most three. For example, drain 120 over
     * duration 3600 gives 0.0333…, which prints as "0.033". If either value is zero, the fixed
     * text "0.00" is returned without dividing.
     */
    private static String formatRate(float drain, float duration) {
        if (drain != 0 && duration != 0) {
            try {
                NumberFormat df = NumberFormat.getNumberInstance();
                df.setMinimumFractionDigits(2);
                
                return df.format((drain / duration));
            } catch (Exception e) {
                // Any formatting exception is logged and a fixed fallback text is returned
                // instead.
                Log.e("Exception", "Exception", e);
                return "0.00%";
            }
        }
        return "0.00";
    }

    @Override
    public int getCount() {
        return (items == null ? 0 : items.size());
    }
    
    public void clear() {
        items.clear();
    }
    
    /**
     * Copies into the adapter's own list so later changes to the caller's list do not affect it; a
     * null list keeps the current items.
     */
    @SuppressWarnings("unchecked")
    public void replaceItems(List list) {
        if (list != null) {
            items.clear();
            items.addAll(list);
        }
    }
    
    private BatteryConsumer getItemAt(int position) {
        // Positions at or past the end give null instead of throwing, and getView then skips
        // binding; negative positions still throw from List.get.
        return (items != null && position < items.size() ? (BatteryConsumer) items.get(position) : null);
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        BatteryInfoViewHolder viewHolder;
        if (null == view) {
            view = inflater.inflate(R.layout.batteryinfolayout, null);
            
            viewHolder = new BatteryInfoViewHolder();
            viewHolder.iconView = (ImageView) view.findViewById(R.id.appIcon);
            viewHolder.progressBar = (ProgressBar) view.findViewById(R.id.appGaugeProgressBar);
            viewHolder.percentView = (TextView) view.findViewById(R.id.percent);
            viewHolder.titleView = (TextView) view.findViewById(R.id.title);
            viewHolder.statusView = (TextView) view.findViewById(R.id.runningstatus);
            viewHolder.summaryView = (TextView) view.findViewById(R.id.summary);
            viewHolder.compareView = (TextView) view.findViewById(R.id.compValue);
            viewHolder.wrenchIcon = (ImageView) view.findViewById(R.id.wrenchToolImage);
            view.setTag(viewHolder);
        } else {
            viewHolder = (BatteryInfoViewHolder) view.getTag();
        }
        
        BatteryConsumer item = getItemAt(position);
        if (item != null) {
            // For a positive uid, the uid itself is passed as a drawable resource id, and the
            // status shows the system label in a fixed green.
            if (item.getUsage().getUid() > 0) {
                viewHolder.titleView.setText(item.getName());
                viewHolder.iconView.setImageResource(item.getUsage().getUid());
                viewHolder.statusView.setTextColor(0xff439e2f);
                viewHolder.statusView.setText(context.getString(R.string.system));
            } else {
                viewHolder.titleView.setText(item.getName());
                // Other consumers have their icon, title and status filled by the loader from the
                // process id and name.
                drainIconLoader.bindRow(item.getUsage().getPid(),
                        item.getUsage().getName(), viewHolder.iconView,
                        viewHolder.titleView, viewHolder.statusView);
            }
            final float drainAmount = (float) item.getDrainAmount();
            final float duration = item.getDuration();
            // Duration is held in milliseconds; dividing by 1000 gives seconds. For example, drain
            // 50 over 1,800,000 ms becomes 50 / 1800, which prints as "0.028".
            final float seconds = duration / 1000;
            final String rate = " [ " + formatRate(drainAmount, seconds) + context.getString(R.string.mah) + "/h ]";
            viewHolder.percentView.setText(NumberUtils.format(item.getPercent()) + "%" + rate);
            // Capacity and share are truncated to int, so the gauge shows share out of capacity in
            // whole units.
            viewHolder.progressBar.setMax((int) item.getCapacity());
            viewHolder.progressBar.setProgress((int) item.getShare());
            
            // The consume text formats the usage item's percent through formatMah, while the
            // compare text below uses the consumer's drain amount.
            String consumeText = String.format("%s %s", context.getString(R.string.consume),
                    BatteryHelper.formatMah(context, item.getUsage().getPercent()));
            
            viewHolder.summaryView.setText(consumeText);
            
            String compareText = String.format("%s %s", context.getString(R.string.compare),
                    BatteryHelper.formatMah(context, item.getDrainAmount()));
            
            viewHolder.compareView.setText(compareText);
            
            // A new listener is attached on each bind so a recycled row's wrench acts on its
            // current consumer.
            viewHolder.wrenchIcon.setOnClickListener(new DrainClickListener(item));
            
        }
        return view;
    }
    
    public void clearIcons() {
        drainIconLoader.clear();
    }
}
