/*
 * Holds how long the CPU spent at one frequency, in kHz, plus a total used to work out its share.
 * Call setTotal() before getPercentText() or toString() to get a real percentage. compareTo()
 * sorts entries with the longest time first. formatDuration() and toString() build the text shown
 * to the user.
 */
package com.elravia.battery.control;

import android.content.Context;

import com.elravia.battery.R;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Formatter;

public final class FrequencyTime implements Serializable,Comparable {
    public int frequency = 0;
    public long time = 0;
    
    /**
     * Stays 0 until setTotal() is called, and the percentage then shows "---%".
     */
    private long total;
    
    public FrequencyTime(int frequency, long time){
    	this.frequency = frequency;
    	this.time = time;
    }

    public final String getPercentText() {
        StringBuilder builder = new StringBuilder(8);
        Formatter formatter = new Formatter(builder);
        if (total != 0) {
            builder.setLength(0);
            // For example, a time of 250 against a total of 1000 gives "25.0%".
            return formatter.format("%.1f%%", new Object[] { Float.valueOf(100.0F * ((float) time / total)) }).toString();
        } else {
            return "---%";
        }
    }

    /* 将运行时间格式化为天、小时、分钟和秒 */
    public final String formatDuration(Context context) {
        // time is in milliseconds; 90061000 gives 90061 seconds, which becomes 1 day, 1 hour, 1
        // minute and 1 second.
        int elapsedSeconds = (int)Math.floor(time / 1000D);
		int days = 0;
		int hours = 0;
		int minutes = 0;
		int seconds = 0;
		if(elapsedSeconds >= 86400){
			days = elapsedSeconds / 86400;
			elapsedSeconds = elapsedSeconds - ( days * 86400 );
		}
		if(elapsedSeconds >= 3600){
			hours = elapsedSeconds / 3600;
			elapsedSeconds = elapsedSeconds - ( hours * 3600 );
		}
		if(elapsedSeconds >= 60){
			minutes = elapsedSeconds / 60;
			elapsedSeconds = elapsedSeconds - ( minutes * 60 );
		}
		seconds = elapsedSeconds;
		String formatTime = "";
		if(days > 0){
			formatTime += days + " " + context.getString(R.string.days) + " ";
		}
    	if(hours > 0){
    		formatTime += hours + " " + context.getString(R.string.hours) + " ";
    	}
    	// These checks are always true, so minutes and seconds are shown even when zero. The
    	// result ends with a space.
    	if(minutes >= 0){
    		formatTime += minutes + " " + context.getString(R.string.minutes) + " ";
    	}
    	if(seconds >= 0){
    		formatTime += seconds + " " + context.getString(R.string.seconds) + " ";
    	}
    	return formatTime;
    }

    /* 单位为kHz，需转化为MHz或GHz */
    @Override
    public final String toString() {
    	// For example, 1512000 kHz becomes 1.51 GHz, 800000 becomes 800 MHz, and values under 1000
    	// stay in kHz.
    	double mhz = this.frequency / 1000.0;
    	
    	double ghz = mhz / 1000.0;
    	
    	DecimalFormat decimalFormat=new DecimalFormat("#.##");
    	String text = "";
    	if(ghz >= 1){
    		text = decimalFormat.format(ghz);
    		text = text + " GHz";
    	}else{
    		if(mhz >= 1){
        		text = decimalFormat.format(mhz);
        		text = text + " MHz";
        	}else{
        		text = decimalFormat.format(this.frequency);
        		text = text + " kHz";
        	}
    	}
    	
    	// A frequency of zero is labelled as deep sleep.
    	if(text.equals("0 kHz")){
    		text = "Deep Sleep";
    	}
        return text + " " + getPercentText();
    }
    
    public final void setTotal(long total){
    	this.total = total;
    }
    
    public final long getTotal(){
    	return this.total;
    }
    
	@Override
	public final int compareTo(Object another) {
		FrequencyTime fr = (FrequencyTime)another;  
		// Arguments are reversed so the sort runs in descending order of time.
		return Long.compare(fr.time, this.time);
	}
}
