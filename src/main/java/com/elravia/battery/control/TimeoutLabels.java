/*
 * Describes seven screen-timeout choices as parallel arrays: the number shown, the length in
 * milliseconds, and the text and layout view ids for each row. getLabel() picks the seconds,
 * singular-minute or plural-minutes string for a position.
 */
package com.elravia.battery.control;

import android.content.Context;

import com.elravia.battery.R;

public final class TimeoutLabels {

	// 15s, 30s, 1m, 2m, 5m, 10m, 30m
    private static int TIMEOUT_VALUES[] = {
        15, 30, 1, 2, 5, 10, 30
    };
    /**
     * Same index as TIMEOUT_VALUES; for example, position 2 is 1 minute and 60000 ms.
     */
    public static int TIMEOUT_MILLIS[] = {
        15000, 30000, 60000, 120000, 300000, 600000, 1800000
    };
    public static int TEXT_IDS[] = {
        R.id.text1, R.id.text2, R.id.text3, R.id.text4, R.id.text5, R.id.text6, R.id.text7
    };
    public static int LAYOUT_IDS[] = {
        R.id.linearLayout1, R.id.linearLayout2, R.id.linearLayout3, R.id.linearLayout4, R.id.linearLayout5, 
        R.id.linearLayout6, R.id.linearLayout7
    };
    private final Context context;

    public TimeoutLabels(Context context) {
        this.context = context;
    }

    public static int getCount() {
        return TIMEOUT_VALUES.length;
    }

    public final String getLabel(int position) {
        // Positions 0 and 1 are seconds, 2 is a single minute, and 3 to 6 are minutes; any
        // position without a case gets the "never" label.
        switch(position){
	    case 0:
	    case 1:
	      return context.getString(R.string.screen_timeout_value_seconds, Integer.valueOf(TIMEOUT_VALUES[position]));
	    case 2:
	    	return context.getString(R.string.screen_timeout_value_minute, Integer.valueOf(TIMEOUT_VALUES[position]));
	    case 3:
	    case 4:
	    case 5:
	    case 6:
	    case 7:
	      return context.getString(R.string.screen_timeout_value_minutes, Integer.valueOf(TIMEOUT_VALUES[position]));
        default:
            return context.getString(R.string.screen_timeout_value_never);
	    }
    }

}
