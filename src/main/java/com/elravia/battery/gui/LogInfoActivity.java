/*
 * Runs a live monitoring screen with four line graphs (temperature, voltage, CPU frequency and
 * load averages) and three usage bars (RAM, SD card and data storage). updateGraphs is the single
 * refresh path. It pushes the newest sample into static 100-entry queues, rebuilds each series
 * from its queue, re-adds each graph to its layout, then recomputes the bars. pollBatteryStatus
 * reads values from BatteryExec and feeds them to updateGraphs. onCreate builds every graph,
 * series and layout before its one direct poll, registers the battery receiver (unregistered in
 * onDestroy), and onResume posts the refresh task with a ten-second delay.
 */
package com.elravia.battery.gui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Formatter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.util.StorageUtils;
import com.elravia.base.ui.GraphView;
import com.elravia.base.ui.GraphView.GraphViewData;
import com.elravia.base.ui.GraphView.GraphViewSeries;
import com.elravia.base.ui.LineGraphView;
import com.elravia.battery.BatteryExec;
import com.elravia.battery.R;
import com.elravia.battery.control.CpuController;
import com.elravia.battery.control.MemoryCleaner;
import com.elravia.battery.crash.CrashHandler;

public class LogInfoActivity extends Activity implements OnClickListener{
	// =========================================
    // Private Fields
    // =========================================
    private GraphView tempGraph;
    private GraphView voltageGraph;
    private GraphView cpuFreqGraph;
    private GraphView cpuLoadGraph; 
    
    private GraphViewSeries voltageSeries;
	private GraphViewSeries tempSeries;
	private GraphViewSeries cpuFreqSeries;
	
	private IntentFilter batteryFilter;
	
	private LinearLayout tempLayout;
	private LinearLayout voltageLayout;
	private LinearLayout cpuLinearLayout;
	
	private TextView ramUnavailableText;
	private TextView ramTotalText;
	private TextView ramPercentText;
	
	private TextView sdUnavailableText;
	private TextView sdTotalText;
	private TextView sdPercentText;
	
	private TextView dataUnavailableText;
	private TextView dataTotalText;
	private TextView dataPercentText;
	
	private ProgressBar ramBar;
	private ProgressBar sdcardBar;
	private ProgressBar dataBar;
	
	private long ramTotal = 0;
	private final String TAG = "LogInfoActivity";
	private ImageView backButton;
	
	private MemoryCleaner systemInfo;
	
	// =========================================
    // CPU  usage
    // =========================================
	private GraphViewSeries load1Series;
	private GraphViewSeries load5Series;
	private GraphViewSeries load15Series;
	private LinearLayout cpuLoadLayout;
	/**
	 * Output buffers reused on every refresh by readProcFile: three load averages, and seven
	 * /proc/stat fields.
	 */
	private final float[] LOADAVG_DATA = new float[3];
	private final long[] CPU_STATS_DATA = new long[7];
	
    /**
     * Cumulative /proc/stat totals from the previous successful read. They start at 0, so the
     * first difference equals the whole total since boot.
     */
    private long mPrevUserTime;
    private long mPrevSystemTime;
    private long mPrevIoWaitTime;
    private long mPrevIrqTime;
    private long mPrevSoftIrqTime;
    private long mPrevIdleTime;
    
    /**
     * Per-interval differences, read only in the debug log below.
     */
    private int mUserLoad;
    private int mSystemLoad;
    private int mIoWaitLoad;
    private int mIrqLoad;
    private int mSoftIrqLoad;
    private int mIdleLoad;
    
    private final static boolean DBG = false;
    
    /**
     * Built with a reference to this activity; it is registered in onCreate and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver batteryReceiver = new  LogInfoBatteryReceiver(this);
	
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, so
     * updateRunnable runs on that thread.
     */
    Handler handler = new Handler();
    //实时更新任务  
    Runnable updateRunnable=new LogInfoRefreshTask(this);  
	
	
	/**
	 * Static, so all instances share them and earlier samples survive the activity being
	 * destroyed; a reopened screen shows the old history plus new points.
	 */
	public static GraphView.Queue tempQueue = new GraphView.Queue(100);	
	public static GraphView.Queue voltageQueue = new GraphView.Queue(100);	
	public static GraphView.Queue cpuFreqQueue = new GraphView.Queue(100);
	public static GraphView.Queue load1Queue = new GraphView.Queue(100);	
	public static GraphView.Queue load5Queue = new GraphView.Queue(100);
	public static GraphView.Queue load15Queue = new GraphView.Queue(100);	
	
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.btnBack:
				onBackPressed();
				finish();
			    //按返回键的动画效果
			    overridePendingTransition(R.anim.fade_in, R.anim.scale_fade_out);
				break;
		}
	}
	
	/**
	 * Reads the latest CPU frequency and battery values and updates the graphs.
	 */
	final void pollBatteryStatus() {
		// scalingCurFreq is called before the frequency is read; voltage and temperature are read
		// without any such call.
		BatteryExec.getInstance().scalingCurFreq();
		int curFreq = BatteryExec.getInstance().getLastScalingCurFreq();
        int voltage = BatteryExec.getInstance().getLastBatteryVoltage();
        int temperature = BatteryExec.getInstance().getLastBatteryTemperature();
        
        updateGraphs(curFreq, voltage, temperature);
    }
	
	/**
	 * Takes the frequency in kHz, since it is divided by 1000 for the "MHz" series. Also takes the
	 * voltage in mV and the temperature in tenths of a degree.
	 */
	final void updateGraphs(int freq, int voltage, int temp){
		//温度显示
	    	// The temperature arrives in tenths of a degree. For example, 357 gives 35.7 and -55
	    	// gives -5.5.
	    	double temperValue = temp / 10.0;
						
			// Every sample is pushed with x = 1. The series is then rebuilt from the whole queue
			// through getResetXValueQueueData, not appended to.
			tempQueue.push(new GraphView.GraphViewData(1, temperValue));
    		tempSeries.setGraphViewDatas(tempQueue.getResetXValueQueueData());
    		tempGraph.setSeries(tempSeries);
    		tempGraph.setVerticalLabels(null);        	
    		// Removing and re-adding the graph leaves exactly that one view in the layout and
    		// makes it redraw.
    		tempLayout.removeAllViews();
            tempLayout.addView(tempGraph);
			
		//电压显示
			voltageQueue.push(new GraphView.GraphViewData(1, voltage));
    		voltageSeries.setGraphViewDatas(voltageQueue.getResetXValueQueueData());
    		voltageGraph.setSeries(voltageSeries);
    		voltageGraph.setVerticalLabels(null);    	
    		voltageLayout.removeAllViews();
            voltageLayout.addView(voltageGraph);
 			
		//CPU频率显示

        	BatteryExec.getInstance().scalingMaxFrequencies();
        	int maxFreq = BatteryExec.getInstance().getLastScalingMaxFreq();
        	
        	if(freq <= maxFreq && maxFreq > 0) {
    			// Integer division drops the remainder; for example, 1,500,999 kHz gives 1500 MHz.
    			cpuFreqQueue.push(new GraphView.GraphViewData(1, freq / 1000));
    		} else {
    			cpuFreqQueue.push(new GraphView.GraphViewData(1, freq / 1000));
    		}
    		cpuFreqSeries.setGraphViewDatas(cpuFreqQueue.getResetXValueQueueData());
    		cpuFreqGraph.setSeries(cpuFreqSeries);
    		cpuFreqGraph.setVerticalLabels(null);   
    		cpuLinearLayout.removeAllViews();
            cpuLinearLayout.addView(cpuFreqGraph);
        
		//cpu占用率
		final String filename = "/proc/stat";
        // statsData aliases the CPU_STATS_DATA field, so readProcFile fills that field in place.
        final long[] statsData = CPU_STATS_DATA;       
        if (BatteryExec.readProcFile(filename, CpuController.procFlags, null, statsData, null)) {
            // The first two fields are summed as user time; the debug log labels them U and N.
            long userTime = statsData[0] + statsData[1];
            long systemTime = statsData[2];
            long idleTime = statsData[3];
            long ioWaitTime = statsData[4];
            long irqTime = statsData[5];
            long softIrqTime = statsData[6];

            // Subtract all current numbers with previous ones.
            mUserLoad = (int) (userTime - mPrevUserTime);
            mSystemLoad = (int) (systemTime - mPrevSystemTime);
            mIoWaitLoad = (int) (ioWaitTime - mPrevIoWaitTime);
            mIrqLoad = (int) (irqTime - mPrevIrqTime);
            mSoftIrqLoad = (int) (softIrqTime - mPrevSoftIrqTime);
            mIdleLoad = (int) (idleTime - mPrevIdleTime);

            if (DBG) {
                Log.e("Load", "Total U:" + statsData[0] + " N:" + statsData[1]
                        + " S:" + statsData[2] + " I:" + statsData[3]
                        + " W:" + statsData[4] + " Q:" + statsData[5] + " O:"
                        + statsData[6]);
                Log.e("Load", "Rel U:" + mUserLoad + " S:" + mSystemLoad + " I:"
                        + mIdleLoad + " Q:" + mIrqLoad);
            }

            // Saved only when the read succeeds, so a failed read keeps the old baseline for the
            // next difference.
            mPrevUserTime = userTime;
            mPrevSystemTime = systemTime;
            mPrevIoWaitTime = ioWaitTime;
            mPrevIrqTime = irqTime;
            mPrevSoftIrqTime = softIrqTime;
            mPrevIdleTime = idleTime;
        }    
        
        final float[] loadavgData = LOADAVG_DATA;
        if (BatteryExec.readProcFile("/proc/loadavg",CpuController.loadAvgFlags, null, null, loadavgData)) {
            final float load1 = loadavgData[0];
            final float load5 = loadavgData[1];
            final float load15 = loadavgData[2];
            load1Queue.push(new GraphView.GraphViewData(1, load1));            
            load5Queue.push(new GraphView.GraphViewData(1, load5));  
            load15Queue.push(new GraphView.GraphViewData(1, load15)); 
            load1Series.setGraphViewDatas(load1Queue.getResetXValueQueueData());            
            // The series are cleared first so that the graph holds exactly the three load series,
            // not an extra copy on each refresh.
            cpuLoadGraph.clearSeries();      
            cpuLoadGraph.addSeries(load1Series);   
            load5Series.setGraphViewDatas(load5Queue.getResetXValueQueueData());    
            cpuLoadGraph.addSeries(load5Series);
            load15Series.setGraphViewDatas(load15Queue.getResetXValueQueueData());    
            cpuLoadGraph.addSeries(load15Series);
            
            cpuLoadGraph.setVerticalLabels(null);
            cpuLoadLayout.removeAllViews();
            cpuLoadLayout.addView(cpuLoadGraph);                       
        }
        
        //RAM
    	ramBar = (ProgressBar) findViewById(R.id.ramProgressBar);
    	ramUnavailableText = (TextView)findViewById(R.id.ramUnavailableText);
    	ramTotalText = (TextView)findViewById(R.id.ramTotalText);
    	ramPercentText = (TextView)findViewById(R.id.ramPrecentText);    	
    	// RAM total is multiplied by 1024 here, to bytes for the percentage and the formatted
    	// sizes below. The bar counts kilobytes, so 2 GB and more still fit an int.
    	ramTotal = MemoryCleaner.getTotalMemory() * 1024L;    	
    	ramBar.setMax((int)(ramTotal / 1024));  

    	//SD Card
    	sdcardBar = (ProgressBar) findViewById(R.id.sdcardProgressBar);
    	sdUnavailableText = (TextView)findViewById(R.id.sdUnavailableText);
    	sdTotalText = (TextView)findViewById(R.id.sdTotalText);
    	sdPercentText = (TextView)findViewById(R.id.sdPrecentText);    	

        //Data - 剩余、总、百分比    	
    	dataBar = (ProgressBar) findViewById(R.id.dataProgressBar);
    	dataUnavailableText = (TextView)findViewById(R.id.dataUnavailableText);
    	dataTotalText = (TextView)findViewById(R.id.dataTotalText);
    	dataPercentText = (TextView)findViewById(R.id.dataPrecentText);  
		try {
			long dataFree = StorageUtils.getDataFree();
			long dataTotal = StorageUtils.getDataTotal();
			
			// The product by 100 is done in long before dividing; for example, 64 GB total and 16
			// GB free give 48 × 100 / 64 = 75. A zero total throws ArithmeticException, which is
			// caught below.
			int perc = (int) (((dataTotal - dataFree) * 100) / dataTotal);
			
			dataPercentText.setText(Integer.toString(perc) + "%");
		    dataBar.setMax(100); //max
		    dataUnavailableText.setText(Formatter.formatFileSize(this.getBaseContext(), dataTotal - dataFree));
	    	dataTotalText.setText(Formatter.formatFileSize(this.getBaseContext(), dataTotal));

	    	dataBar.setProgress(perc); //progress
		} catch (Exception e) {
			Log.e(TAG,"Exception",e);
			
			// The fallback shows "0%" in both the percent and used texts and leaves the total text
			// as it was.
			dataPercentText.setText("0%");
		    dataBar.setMax(100); //max
		    
		    dataUnavailableText.setText("0%");

	    	dataBar.setProgress(0); //progress

		}
		try {
			//SD Card - 剩余、总、百分比
			long sdFree = StorageUtils.getSdFree();
			long sdTotal = StorageUtils.getSdTotal();
			
			// Same formula as for data storage; any exception from the reads or the division falls
			// to the catch, which zeroes the bar.
			int perc = (int) (((sdTotal - sdFree) * 100) / sdTotal);
			
	        sdPercentText.setText(Integer.toString(perc) + "%");
	        sdcardBar.setMax(100); //max
	        sdUnavailableText.setText(Formatter.formatFileSize(this.getBaseContext(), sdTotal - sdFree));
	    	sdTotalText.setText(Formatter.formatFileSize(this.getBaseContext(), sdTotal));
	    	
	    	sdcardBar.setProgress(perc); //progress
		} catch (Exception e) {
			Log.e(TAG,"Exception",e);

			sdPercentText.setText("0%");
		    sdcardBar.setMax(100); //max
		    
		    sdUnavailableText.setText("0%");

	    	sdcardBar.setProgress(0); //progress

		} 
		
       	//RAM - 剩余、总、百分比	
		systemInfo.refreshMemoryInfo();
	    long ramAvailable = systemInfo.getAvailMem();
	    
	    // For example, a total of 2,000,000 with 500,000 available gives 75%. The bar progress
	    // is the used amount in kilobytes, matching the max set above.
	    int perc = (int) (((ramTotal - ramAvailable) * 100) / ramTotal);
	        
	    ramPercentText.setText(Integer.toString(perc) + "%");	    
	    ramBar.setProgress((int) ((ramTotal - ramAvailable) / 1024));
	    ramUnavailableText.setText(Formatter.formatFileSize(this.getBaseContext(), ramTotal - ramAvailable));
	    ramTotalText.setText(Formatter.formatFileSize(this.getBaseContext(), ramTotal));	    

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loginfolayout);
		
		// Sets the process-wide default handler, used by any thread that has no handler of its
		// own.
		Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance());

		// Called once here before the frequency bounds are read below.
		BatteryExec.getInstance().cpufreqUpdateAll(); //分频等
		
    	batteryFilter = new IntentFilter();
    	batteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
    	
    	// Used only for the fixed y-axis of the frequency graph, scaled to MHz the same way as the
    	// samples; for example, 1,800,000 gives 1800.
    	final int maxFreq = CpuController.getInstance().getMaxFreq();
		final int minFreq = CpuController.getInstance().getMinFreq();
    	   
        // One-point starting series; updateGraphs replaces their data on the first poll.
        cpuFreqSeries = new GraphViewSeries(
        		"MHz", Color.rgb(67, 158, 47), new GraphViewData[] {new GraphViewData(1, 100) });
        tempSeries = new GraphViewSeries(
        		this.getString(R.string.battery_temperature_units), Color.rgb(67, 158, 47), new GraphViewData[] {new GraphViewData(1, 20) });
		voltageSeries = new GraphViewSeries(
				"mV", Color.rgb(67, 158, 47), new GraphViewData[] {new GraphViewData(1, 1000) });
		
		load1Series = new GraphViewSeries(this.getString(R.string.minute1), Color.rgb(67, 158, 47),
    			new GraphViewData[] { new GraphViewData(1, 0) });
        
		load5Series = new GraphViewSeries(this.getString(R.string.minute5), Color.rgb(162, 40, 0),
    			new GraphViewData[] { new GraphViewData(1, 0) });
        
        load15Series = new GraphViewSeries(this.getString(R.string.minute15), Color.rgb(32, 143, 255),
    			new GraphViewData[] { new GraphViewData(1, 0) });
		
		systemInfo = new MemoryCleaner(this.getBaseContext());
    
		backButton = ((ImageView)findViewById(R.id.btnBack));
		
		cpuFreqGraph = new LineGraphView(this.getBaseContext(),this.getString(R.string.cpu));
		
		//CPU 占用类型图表构建
		cpuLoadGraph = new LineGraphView(this.getBaseContext(),this.getString(R.string.cpu_load));
		
		cpuFreqGraph.setTypeface(Typeface.create("serif", Typeface.BOLD));
		// Maximum first, then minimum, the same order as the temperature and voltage bounds below.
		cpuFreqGraph.setManualYAxisBounds(maxFreq / 1000, minFreq / 1000); //固定坐标轴模式
	    cpuFreqGraph.setShowLegend(true);
	    cpuFreqGraph.setLegendAlign(GraphView.LegendAlign.BOTTOM);	    	
	    cpuFreqGraph.setLegendWidth(150);	    
	    cpuFreqGraph.setScrollable(true);	    
	    cpuFreqGraph.setHorizontalLabels(new String[]{"1", "2", 
	    		"3", "4", "5"});
	    cpuFreqGraph.setTextSize(12);
	    cpuFreqGraph.setTextColor(0xFF8798B0); //文字颜色
	    
	    cpuLinearLayout = (LinearLayout)findViewById(R.id.cpuLinearLayout);
	    
	    voltageGraph = new LineGraphView(this.getBaseContext(), this.getString(R.string.voltage));
        
        
        cpuLoadGraph.setShowLegend(true);
        cpuLoadGraph.setTextSize(12);
        cpuLoadGraph.setTextColor(0xFF8798B0); //文字颜色
        cpuLoadGraph.setLegendAlign(GraphView.LegendAlign.BOTTOM);
        cpuLoadGraph.setLegendWidth(160);
        
        cpuLoadGraph.setHorizontalLabels(new String[]{"1", "2", 
	    		"3", "4", "5"});
		
        //温度构建并展现
        tempGraph = new LineGraphView(this.getBaseContext(), this.getString(R.string.temperature));
        tempGraph.setShowLegend(true);
        tempGraph.setTextSize(12);
        tempGraph.setTextColor(0xFF8798B0); //文字颜色
        tempGraph.setLegendAlign(GraphView.LegendAlign.BOTTOM);
        tempGraph.setLegendWidth(150);
        tempGraph.setHorizontalLabels(new String[]{"1", "2", 
	    		"3", "4", "5"});
		
         //电压构建并展现
        voltageGraph.setShowLegend(true);
        voltageGraph.setLegendAlign(GraphView.LegendAlign.BOTTOM);		        
        voltageGraph.setLegendWidth(150);
	    voltageGraph.setHorizontalLabels(new String[]{"1", "2", 
	    		"3", "4", "5"});
	    voltageGraph.setTextSize(12);
	    voltageGraph.setTextColor(0xFF8798B0); //文字颜色
        
        tempLayout = (LinearLayout) findViewById(R.id.tempLinearLayout);        
        voltageLayout = (LinearLayout) findViewById(R.id.voltageLinearLayout);
    	cpuLoadLayout = (LinearLayout) findViewById(R.id.cpuLoadLinearLayout);
	    
	    // Fixed axes: 10 to 68 degrees for the temperature after it is divided by 10, and 1000 to
	    // 6000 mV for voltage.
	    tempGraph.setManualYAxisBounds(68, 10);
    	
    	voltageGraph.setManualYAxisBounds(6000, 1000);	    
	    
	    backButton.setOnClickListener(this); 
	    // Must come after every graph, series and layout above is built, since updateGraphs
	    // dereferences all of them.
	    pollBatteryStatus();
		try {
			// ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current
			// battery state soon after registering. A failure is only logged, not rethrown.
			registerReceiver(batteryReceiver, batteryFilter);
		} catch (Exception e) {
			Log.e(TAG,"Exception",e);
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// A failure here, for example when registration never succeeded, is only logged.
			unregisterReceiver(batteryReceiver);
		} catch (Exception e) {
			Log.e(TAG,"Exception",e);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes with the fade animation, and the event is still passed on to the
		// superclass.
		switch(keyCode){
			case KeyEvent.KEYCODE_BACK:
	            finish();
	            overridePendingTransition(R.anim.fade_in, R.anim.scale_fade_out);
				break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	 @Override
	    protected void onResume(){
	    	super.onResume();
	    	// 开启计时计数
	    	handler.postDelayed(updateRunnable, 10000);  
	 }

}
