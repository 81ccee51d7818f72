/*
 * Shows device switches as a pager of quick tiles, setting rows and a brightness bar, and changes
 * each setting when its tile is tapped. onStart builds one row per entry of the application's
 * settings list, stores each entry's position as its order, and then draws the tiles. onResume
 * restores the saved pager page and registers a broadcast receiver; onStop unregisters it and
 * saves the page. A tile tap reads the SettingItem that refreshRows stored in the tile's tag,
 * changes the setting through its mode singleton, refreshes the matching panel held by
 * switchManager and redraws the tile. Brightness changes set currentBrightness and post this
 * activity as a Runnable 45 ms later, and run() then applies the value.
 */
package com.elravia.battery.gui;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elravia.base.ui.CircleFlowIndicator;
import com.elravia.base.ui.CustomizeToast;
import com.elravia.base.ui.HorizontalPager;
import com.elravia.battery.BatteryApplication;
import com.elravia.battery.R;
import com.elravia.battery.control.ResultListener;
import com.elravia.battery.gui.dialog.MasterVolumeDialog;
import com.elravia.battery.gui.dialog.RingerDialog;
import com.elravia.battery.gui.dialog.TimeoutDialog;
import com.elravia.battery.gui.dialog.VolumeDialog;
import com.elravia.battery.list.ItemGroup;
import com.elravia.battery.modes.AirplaneMode;
import com.elravia.battery.modes.AutoRotationMode;
import com.elravia.battery.modes.BluetoothMode;
import com.elravia.battery.modes.BrightnessMode;
import com.elravia.battery.modes.GpsMode;
import com.elravia.battery.modes.MobileDataMode;
import com.elravia.battery.modes.Refreshable;
import com.elravia.battery.modes.SoundMode;
import com.elravia.battery.modes.SyncController;
import com.elravia.battery.modes.WifiApController;
import com.elravia.battery.modes.WifiController;
import com.elravia.battery.modes2.SettingItem;
import com.elravia.battery.modes2.SettingItemFactory;
import com.elravia.battery.slider.SliderControls;
import com.elravia.battery.slider.SliderPanel;
import com.shared.analytics.Analytics;
import com.shared.file.FileUtils;
import com.shared.file.StorageUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * One instance serves as the click, seek bar, pager-switch, ResultListener and Refreshable
 * callback for its own views. As the Runnable, its run() applies the chosen brightness when the
 * handler posts it.
 */
public class SwitchActivity extends Activity implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener, HorizontalPager.OnScreenSwitchListener, ResultListener, Refreshable, Runnable {
    /**
     * Text view shown inside brightnessPopup while the seek bar is dragged; showBrightnessPercent
     * writes the live percent to it.
     */
    private TextView popupText;
    private LinearLayout brightnessLayout;
    private TextView brightnessText;
    private ImageView minButton, maxButton;
    /**
     * Its progress is a percent from 0 to 100, because onCreate sets the maximum to 100, and it
     * matches currentBrightness.
     */
    SeekBar brightnessSeekBar;
    private SharedPreferences preferences;
    /**
     * Index of the visible pager page. onStop saves it under "SwitchDisplayId" and onResume reads
     * it back; the animation thread also checks it, so it only clears the animation if page 1 is
     * still showing.
     */
    private int currentScreen;

    /**
     * Display size in pixels, read once in onCreate. A height of 480 or less limits the tiles to
     * the first ten rows.
     */
    private int screenHeight , screenWidth;
    /**
     * Lists the actions that make stateReceiver redraw the tiles: Wi-Fi, Bluetooth and hotspot
     * state changes, plus two custom GPS and sync update actions. onResume registers it and onStop
     * unregisters it.
     */
    private IntentFilter connectivityFilter;
    private PopupWindow menuPopup, brightnessPopup;
    /**
     * The dialogs are kept in fields so onTouchEvent can forward touches to whichever one is
     * showing. A tile tap creates a new instance each time.
     */
    private RingerDialog soundModeDialog;
    private MasterVolumeDialog volumeDialog;

    private VolumeDialog streamVolumeDialog;

    private CircleFlowIndicator flowIndicator;

    private TimeoutDialog screenTimeoutDialog;
    /**
     * Holds one SliderPanel per setting type, each in its own named slot, filled by
     * rebuildSettings. A getter returns whatever was last set, so onClick checks for null before
     * calling refresh.
     */
    SliderControls switchManager;

    /**
     * View id of the tile image that shows the sound setting. refreshSettingRow sets it when it
     * draws the ringer row, and refresh() uses it later.
     */
    private int soundImageId;

    /**
     * The three arrays are parallel and are indexed by a row's order: one order gives the label,
     * icon and clickable layout of one tile. Slot 0 holds -1, so only orders 1 to 12 name a real
     * tile view.
     */
    private int[] quickTextIds = new int[] {
		-1, R.id.quickText1, R.id.quickText2,
			R.id.quickText3, R.id.quickText4,
			R.id.quickText5, R.id.quickText6,
			R.id.quickText7, R.id.quickText8,
			R.id.quickText9, R.id.quickText10,
			R.id.quickText11, R.id.quickText12
	};

	/**
	 * Icon view of each tile, indexed like quickTextIds.
	 */
	int[] quickImageIds = new int[] {
        -1, R.id.quickImage1, R.id.quickImage2,
			R.id.quickImage3, R.id.quickImage4,
			R.id.quickImage5, R.id.quickImage6,
			R.id.quickImage7, R.id.quickImage8,
			R.id.quickImage9, R.id.quickImage10,
			R.id.quickImage11, R.id.quickImage12
	};
	/**
	 * Clickable container of each tile, indexed like quickTextIds. onCreate attaches the click
	 * listener to slots 1 to 12, and refreshRows stores each row in the tag.
	 */
	int[] quickLayoutIds = new int[]{
	        -1,R.id.quickLinearLayout1,
			R.id.quickLinearLayout2, R.id.quickLinearLayout3,
			R.id.quickLinearLayout4, R.id.quickLinearLayout5,
			R.id.quickLinearLayout6, R.id.quickLinearLayout7,
			R.id.quickLinearLayout8, R.id.quickLinearLayout9,
			R.id.quickLinearLayout10, R.id.quickLinearLayout11,
			R.id.quickLinearLayout12
	};

	/**
	 * Handler created on the main thread while the activity is constructed. Any message refreshes
	 * the brightness controls unless the activity is finishing. It also runs the posted brightness
	 * Runnable (this) and shareRunnable.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(!SwitchActivity.this.isFinishing())
				updateBrightnessControls();
		}
	};
	/**
	 * Only wires views and listeners. The setting rows and tiles depend on the settings list and
	 * are built in onStart instead, so they are rebuilt each time the activity becomes visible.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.switchlayout);


		switchManager = new SliderControls();
		// The Wi-Fi and Bluetooth actions come from platform constants; the other three are
		// matched as plain strings.
		connectivityFilter = new IntentFilter();
		connectivityFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		connectivityFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		connectivityFilter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
		connectivityFilter.addAction("android.intent.action.UPDATE_GPS");
		connectivityFilter.addAction("android.intent.action.UPDATE_SYNC");

		brightnessLayout = (LinearLayout) findViewById(R.id.brightnessLinearLayout);
		((HorizontalPager)findViewById(R.id.switchHorizontalPager)).setOnScreenSwitchListener(this);
		// Default shared preferences, used only to keep the pager page between stops and resumes.
		preferences = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
		brightnessText = (TextView) findViewById(R.id.brightnessView);

		minButton = (ImageView) findViewById(R.id.minButton);
		maxButton = (ImageView) findViewById(R.id.maxButton);
		minButton.setOnClickListener(this);
		maxButton.setOnClickListener(this);
		findViewById(R.id.customizeIcon).setOnClickListener(this);
		findViewById(R.id.shareImage).setOnClickListener(this);
		flowIndicator = (CircleFlowIndicator)findViewById(R.id.viewflowindic);
		// Display width, passed to the flow indicator as its full width.
		screenWidth = getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
        screenHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight();

		// Inflated with no parent so it can become the popup's content view.
		popupText = (TextView) getLayoutInflater().inflate(R.layout.popuptextlayout,
				null);
		float density = getResources().getDisplayMetrics().density;

		// The popup is 80 by 56 density-independent pixels, converted to pixels; at density 2.0
		// that is 160 by 112 px.
		brightnessPopup = new PopupWindow(popupText,
                (int) (80 * density), (int) (56 * density));
		brightnessPopup.setBackgroundDrawable(getResources().getDrawable(
				android.R.drawable.alert_dark_frame));
		brightnessPopup.setContentView(popupText);

		// Full-width menu panel. The menu key shows it at the bottom of the main view, and Back, a
		// touch or the customize entry hides it.
		menuPopup = new PopupWindow(getLayoutInflater().inflate(R.layout.switchmenulayout, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		menuPopup.setAnimationStyle(R.style.PopupwindowStyle);

		menuPopup.getContentView().findViewById(R.id.customizeMenuButton).setOnClickListener(this);

		brightnessSeekBar = (SeekBar) findViewById(R.id.brightnessSeekBar);
		// A 0 to 100 range lets progress values be used directly as the percent that
		// BrightnessMode converts.
		brightnessSeekBar.setMax(100);

		brightnessSeekBar.setOnSeekBarChangeListener(this);
		// Starts at 1 to skip the -1 placeholder in slot 0.
		for (int i = 1; i < quickLayoutIds.length; i++) {
			findViewById(this.quickLayoutIds[i]).setOnClickListener(this);
		}
		// One indicator dot per page, so pages added to the pager layout are counted
		// automatically.
		flowIndicator.setCount(((HorizontalPager)findViewById(R.id.switchHorizontalPager)).getChildCount());
		flowIndicator.setFlowWidth(screenWidth);
	}
	/**
	 * Writes the same value to the drag popup, as "50 %", and to the label beside the bar, as
	 * "50%". The null check covers calls before onCreate has inflated the popup.
	 */
	private void showBrightnessPercent(int brightness) {
		if(popupText!=null){
			popupText.setText(String.valueOf(brightness) + " %");
			this.brightnessText.setText(String.valueOf(brightness) + "%");
		}
	}

	// Rebuilds the list of setting rows below the quick settings header
	final void rebuildSettings() {
		// Clears settingsLinearLayout and adds one view per settings entry, in list order, each
		// followed by a divider image. Every entry gets its list index as its order, and
		// refreshRows and refreshSettingRow use that order to pick tile views. Calling it again
		// throws away the old views and puts fresh panels in the switchManager slots.
		int n = BatteryApplication.app.getSettings().size();
		((LinearLayout)findViewById(R.id.settingsLinearLayout)).removeAllViews();
		for (int i = 0; i < n; i++) {
			SettingItem row = (SettingItem) BatteryApplication.app.getSettings().get(i);
			// The order counts every entry, including the header and hidden markers, so a tile's
			// slot is the entry's position in the full list.
			row.setOrder(i);
			// The visible-settings marker becomes the "quick settings" header, with customize and
			// share icons, instead of a slider row.
			if (row.getType() == SettingItemFactory.VISIBLE_SETTINGS) { // separator
				final View v = getLayoutInflater().inflate(R.layout.rowseparatorlayout, null);
				final View customizeImage = v.findViewById(R.id.customizeImage);
				customizeImage.setVisibility(View.VISIBLE);
				customizeImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						openQuickCustomize();
					}
				});
				final View shareImage = v.findViewById(R.id.shareIcon);
				shareImage.setVisibility(View.VISIBLE);
				// The share icon is handled by onClick, whose share branch posts shareRunnable.
				shareImage.setOnClickListener(this);
				TextView tv = (TextView) v.findViewById(R.id.title);
				tv.setText(R.string.quick_settings);
				((LinearLayout)findViewById(R.id.settingsLinearLayout)).addView(v);
				ImageView divider = new ImageView(getBaseContext());
				divider.setBackgroundResource(R.drawable.divider);
				((LinearLayout)findViewById(R.id.settingsLinearLayout)).addView(divider);
			} else {
				// The hidden-settings marker gets no view at all.
				if (row.getType() == SettingItemFactory.HIDDEN_SETTINGS || row.getType() == SettingItemFactory.VISIBLE_SETTINGS) {
					continue;
				} else {
	                if (row.getType() == SettingItemFactory.WIFI_TYPE) { // Wi-Fi
						// Each typed branch follows the same steps. It makes this activity the
						// panel's change listener so onResult hears of changes, puts the panel in
						// its slot, builds the row view with black text and adds it with a
						// divider. The slots are: Wi-Fi main, hotspot extra, Bluetooth backup,
						// auto-sync aux, airplane top, GPS right, master volume second, rotation
						// bottom, brightness last, mobile data left and ringer first.
						SliderPanel panel = row.getHandler();
						panel.setChangeListener(this);
						// onClick's Wi-Fi branch later refreshes this panel through
						// getMainControl.
						switchManager.setMainControl(panel);
						View v = panel.createView(BatteryApplication.app.getWindow(), getLayoutInflater(), row, this,
								false, Color.BLACK);
						((LinearLayout)findViewById(R.id.settingsLinearLayout)).addView(v);
						ImageView divider = new ImageView(getBaseContext());
						divider.setBackgroundResource(R.drawable.divider);
						((LinearLayout)findViewById(R.id.settingsLinearLayout)).addView(divider);
					} else if (row.getType() == SettingItemFactory.WIFI_HS_TYPE) { // Wi-Fi hotspot
						SliderPanel panel = row.getHandler();
						panel.setChangeListener(this);
						switchManager.setExtraControl(panel);
						View v = panel.createView(BatteryApplication.app.getWindow(), getLayoutInflater(), row, this,
								false, Color.BLACK);
						((LinearLayout)findViewById(R.id.settingsLinearLayout)).addView(v);
						ImageView divider = new ImageView(getBaseContext());
						divider.setBackgroundResource(R.drawable.divider);
						((LinearLayout)findViewById(R.id.settingsLinearLayout)).addView(divider);
					} else if (row.getType() == SettingItemFactory.BT_TYPE) { // Bluetooth
						SliderPanel panel = row.getHandler();
						panel.setChangeListener(this);
						// The Bluetooth panel goes in the backup slot; the Bluetooth tap refreshes
						// it.
						switchManager.setBackupControl(panel);
						View v = panel.createView(BatteryApplication.app.getWindow(), getLayoutInflater(), row, this,
								false, Color.BLACK);
						((LinearLayout)findViewById(R.id.settingsLinearLayout)).addView(v);
						ImageView divider = new ImageView(getBaseContext());
						divider.setBackgroundResource(R.drawable.divider);
						((LinearLayout)findViewById(R.id.settingsLinearLayout)).addView(divider);
	                } else if (row.getType() == SettingItemFactory.AUTOSYNC_TYPE) { // auto-sync
		                SliderPanel panel = row.getHandler();
		                panel.setChangeListener(this);
		                switchManager.setAuxControl(panel);
		                View v = panel.createView(BatteryApplication.app.getWindow(), getLayoutInflater(), row, this,
		                		false, Color.BLACK);
		            	((LinearLayout)findViewById(R.id.settingsLinearLayout)).addView(v);
		            	ImageView divider = new ImageView(getBaseContext());
		            	divider.setBackgroundResource(R.drawable.divider);
		            	((LinearLayout)findViewById(R.id.settingsLinearLayout)).addView(divider);
	                } else if (row.getType() == SettingItemFactory.AIRPLANE_TYPE) { // airplane mode
	            		SliderPanel panel = row.getHandler();
	            		panel.setChangeListener(this);
	                	switchManager.setTopControl(panel);
	            		View v = panel.createView(BatteryApplication.app.getWindow(), getLayoutInflater(), row, this,
	                    		false, Color.BLACK);
	                	((LinearLayout)findViewById(R.id.settingsLinearLayout)).addView(v);
		                ImageView divider = new ImageView(getBaseContext());
		                divider.setBackgroundResource(R.drawable.divider);
			            ((LinearLayout)findViewById(R.id.settingsLinearLayout)).addView(divider);
	                } else if (row.getType() == SettingItemFactory.GPS_TYPE) { // GPS
						SliderPanel panel = row.getHandler();
						panel.setChangeListener(this);
						switchManager.setRightControl(panel);

						View v = panel.createView(BatteryApplication.app.getWindow(), getLayoutInflater(), row, this,
								false, Color.BLACK);
						((LinearLayout)findViewById(R.id.settingsLinearLayout)).addView(v);
						ImageView divider = new ImageView(getBaseContext());
						divider.setBackgroundResource(R.drawable.divider);
						((LinearLayout)findViewById(R.id.settingsLinearLayout)).addView(divider);
	                } else if (row.getType() == SettingItemFactory.MASTER_VOLUME_TYPE) { // master volume
		                SliderPanel panel = row.getHandler();
		                panel.setChangeListener(this);
		                switchManager.setSecondControl(panel);
		                View v = panel.createView(BatteryApplication.app.getWindow(), getLayoutInflater(), row, this,
		                		false, Color.BLACK);
		            	((LinearLayout)findViewById(R.id.settingsLinearLayout)).addView(v);
		            	ImageView divider = new ImageView(getBaseContext());
		            	divider.setBackgroundResource(R.drawable.divider);
		            	((LinearLayout)findViewById(R.id.settingsLinearLayout)).addView(divider);
	                } else if (row.getType() == SettingItemFactory.AUTOROTATE_TYPE) { // auto-rotation
		                SliderPanel panel = row.getHandler();
		                panel.setChangeListener(this);
		                switchManager.setBottomControl(panel);
		                View v = panel.createView(BatteryApplication.app.getWindow(), getLayoutInflater(), row, this,
		                		false, Color.BLACK);
		            	((LinearLayout)findViewById(R.id.settingsLinearLayout)).addView(v);
		            	ImageView divider = new ImageView(getBaseContext());
		            	divider.setBackgroundResource(R.drawable.divider);
		            	((LinearLayout)findViewById(R.id.settingsLinearLayout)).addView(divider);
	                } else if (row.getType() == SettingItemFactory.BRIGHTNESS_PREVIEW_TYPE) { // brightness
		                SliderPanel panel = row.getHandler();
		                panel.setChangeListener(this);
		                // The brightness panel is also refreshed by run() after every applied
		                // brightness change.
		                switchManager.setLastControl(panel);
		                View v = panel.createView(BatteryApplication.app.getWindow(), getLayoutInflater(), row, this,
		                		false, Color.BLACK);
		            	((LinearLayout)findViewById(R.id.settingsLinearLayout)).addView(v);
		            	ImageView divider = new ImageView(getBaseContext());
		            	divider.setBackgroundResource(R.drawable.divider);
		            	((LinearLayout)findViewById(R.id.settingsLinearLayout)).addView(divider);
	                } else if (row.getType() == SettingItemFactory.MOBILE_DATA_TYPE) { // mobile data
	                    SliderPanel panel = row.getHandler();
	                    panel.setChangeListener(this);
	                    switchManager.setLeftControl(panel);
	                    View v = panel.createView(BatteryApplication.app.getWindow(), getLayoutInflater(), row, this,
		                		false, Color.BLACK);
		            	((LinearLayout)findViewById(R.id.settingsLinearLayout)).addView(v);
		            	ImageView divider = new ImageView(getBaseContext());
		            	divider.setBackgroundResource(R.drawable.divider);
		            	((LinearLayout)findViewById(R.id.settingsLinearLayout)).addView(divider);
	                } else if (row.getType() == SettingItemFactory.RINGMODE_TYPE) { // sound
		                SliderPanel panel = row.getHandler();
		                panel.setChangeListener(this);
		                // The ringer panel is later given to RingerDialog as its update listener.
		                switchManager.setFirstControl(panel);
		                View v = panel.createView(BatteryApplication.app.getWindow(), getLayoutInflater(), row, this,
		                		false,  Color.BLACK);
		            	((LinearLayout)findViewById(R.id.settingsLinearLayout)).addView(v);
		            	ImageView divider = new ImageView(getBaseContext());
		            	divider.setBackgroundResource(R.drawable.divider);
		            	((LinearLayout)findViewById(R.id.settingsLinearLayout)).addView(divider);
	                } else {
	                	// Other types, such as screen timeout and stream volume, get a row but no
	                	// switchManager slot, so tapping their tile refreshes no panel.
	                	SliderPanel panel = row.getHandler();
	                	panel.setChangeListener(this);

	                	View v = panel.createView(BatteryApplication.app.getWindow(), getLayoutInflater(), row, this,
	                			false,  Color.BLACK);
	                	((LinearLayout)findViewById(R.id.settingsLinearLayout)).addView(v);
		            	ImageView divider = new ImageView(getBaseContext());
		            	divider.setBackgroundResource(R.drawable.divider);
		            	((LinearLayout)findViewById(R.id.settingsLinearLayout)).addView(divider);
	                }
				}
			}
		}
	}

	/**
	 * Draws the tile for one row: first the label, then an icon chosen from the live device state.
	 * The order must be below the 13-entry array length. A state outside the sets tested in a
	 * branch leaves the previous icon in place.
	 */
	final void refreshSettingRow(SettingItem row) {
		if (row.getOrder() < quickTextIds.length) {
			((TextView) findViewById(quickTextIds[row.getOrder()])).setText(row.getLabel());
			if (row.getType() == SettingItemFactory.WIFI_TYPE) { // Wi-Fi
			    int wifiState = WifiController.getInstance().getWifiState();
			    // Disabled, disabling and unknown show the normal icon; enabled and enabling show
			    // the active icon.
			    if(wifiState == WifiManager.WIFI_STATE_DISABLED || wifiState == WifiManager.WIFI_STATE_DISABLING || wifiState == WifiManager.WIFI_STATE_UNKNOWN){
			    	((ImageView) findViewById(quickImageIds[row.getOrder()]))
						.setImageResource(row.getIconNormal());
			    }else if(wifiState == WifiManager.WIFI_STATE_ENABLED || wifiState == WifiManager.WIFI_STATE_ENABLING){
			    	((ImageView) findViewById(quickImageIds[row.getOrder()]))
						.setImageResource(row.getIconActive());
			    }
			} else if (row.getType() == SettingItemFactory.BT_TYPE) { // Bluetooth
				// Connecting, connected, on and turning on count as active. The value -1 and the
				// off-like states count as normal.
				int state = BluetoothMode.getInstance().getState();
				if (state == BluetoothAdapter.STATE_CONNECTING || state == BluetoothAdapter.STATE_CONNECTED ||
					state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_TURNING_ON)
					((ImageView) findViewById(quickImageIds[row.getOrder()])).setImageResource(row.getIconActive());
				else if (state == -1 || state == BluetoothAdapter.STATE_DISCONNECTED
					|| state == BluetoothAdapter.STATE_DISCONNECTING || state == BluetoothAdapter.STATE_OFF
					|| state == BluetoothAdapter.STATE_TURNING_OFF)
					((ImageView) findViewById(quickImageIds[row.getOrder()])).setImageResource(row.getIconNormal());
	            } else if(row.getType() == SettingItemFactory.AIRPLANE_TYPE){ // airplane mode
	            	if(AirplaneMode.getInstance().isEnabled()){
	    				((ImageView) findViewById(quickImageIds[row.getOrder()]))
	    						.setImageResource(row.getIconActive());
	    			}else{
	    				((ImageView) findViewById(quickImageIds[row.getOrder()]))
	    					.setImageResource(row.getIconNormal());
	    			}
	            } else if(row.getType() == SettingItemFactory.AUTOSYNC_TYPE){ // auto-sync
	            	// The active icon needs both background data and sync turned on. For example,
	            	// sync on with background data off still shows the normal icon.
	            	if(SyncController.getInstance().getBackgroundDataSetting()){
	    				if(SyncController.getInstance().isSyncEnabled()){
	    					((ImageView) findViewById(quickImageIds[row.getOrder()]))
	    						.setImageResource(row.getIconActive());
	    				}else{
	    					((ImageView) findViewById(quickImageIds[row.getOrder()]))
	    						.setImageResource(row.getIconNormal());
	    				}
	    			} else {
	    				((ImageView) findViewById(quickImageIds[row.getOrder()]))
	    					.setImageResource(row.getIconNormal());
	    			}
	            } else if (row.getType() == SettingItemFactory.WIFI_HS_TYPE) { // Wi-Fi hotspot
					// Hotspot state codes fall into two lists: the first list shows the normal
					// icon and the second the active icon. onClick's hotspot branch uses the same
					// lists to choose which way to switch.
					int state = WifiApController.getInstance().getWifiApState();
					if (state == 1 || state == 0 || state == 4 || state == 11 || state == 10 || state == 14)
						((ImageView) findViewById(quickImageIds[row.getOrder()])).setImageResource(row.getIconNormal());
					else if (state == 3 || state == 2 || state == 13 || state == 12)
						((ImageView) findViewById(quickImageIds[row.getOrder()])).setImageResource(row.getIconActive());
	            } else if (row.getType() == SettingItemFactory.GPS_TYPE) { // GPS
	            	if(GpsMode.getInstance().isGpsEnabled())
	            		((ImageView) findViewById(quickImageIds[row.getOrder()]))
	            				.setImageResource(row.getIconActive());
	            	else
	            		((ImageView) findViewById(quickImageIds[row.getOrder()]))
	            				.setImageResource(row.getIconNormal());
	            } else if (row.getType() == SettingItemFactory.MOBILE_DATA_TYPE) { // mobile data
					if (MobileDataMode.getInstance().isDataEnabled()) {
						((ImageView) findViewById(quickImageIds[row.getOrder()]))
								.setImageResource(row.getIconActive());
					} else {
						((ImageView) findViewById(quickImageIds[row.getOrder()]))
								.setImageResource(row.getIconNormal());
					}
	            } else if (row.getType() == SettingItemFactory.TIMEOUT_PREVIEW_TYPE) { // screen timeout
	            	((ImageView) findViewById(quickImageIds[row.getOrder()]))
					.setImageResource(row.getIconActive());
	            } else if(row.getType() == SettingItemFactory.VOLUME_TYPE) { // volume
	            	((ImageView) findViewById(quickImageIds[row.getOrder()]))
					.setImageResource(row.getIconActive());
	            } else if (row.getType() == SettingItemFactory.RINGMODE_TYPE) { // sound
	            	// Remembers which image view holds the sound icon, so refresh() can redraw it
	            	// after RingerDialog changes the mode without knowing the row.
	            	soundImageId = quickImageIds[row.getOrder()];
	            	int ringerMode = SoundMode.getInstance().getRingerMode();
					int vibrateMode = SoundMode.getInstance().getVibrateMode();
					// Silent shows ic_silent. Normal shows ic_vibro_sound when vibration is on and
					// ic_sound otherwise. Any other ringer mode shows ic_vibro.
					if (ringerMode == AudioManager.RINGER_MODE_SILENT)
						((ImageView) findViewById(quickImageIds[row.getOrder()])).setImageResource(R.drawable.ic_silent);
					else if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
						if (vibrateMode == AudioManager.VIBRATE_SETTING_ON)
							((ImageView) findViewById(quickImageIds[row.getOrder()])).setImageResource(R.drawable.ic_vibro_sound);
						else
							((ImageView) findViewById(quickImageIds[row.getOrder()])).setImageResource(R.drawable.ic_sound);
					} else
						((ImageView) findViewById(quickImageIds[row.getOrder()])).setImageResource(R.drawable.ic_vibro);
	            } else if (row.getType() == SettingItemFactory.BRIGHTNESS_PREVIEW_TYPE) { // brightness
					// In auto mode both icon and label change, and the label set at the top of
					// this method is overwritten.
					if(BrightnessMode.getInstance().isAutoBrightness()){
						((ImageView) findViewById(quickImageIds[row.getOrder()])).setImageResource(R.drawable.ic_brightness_auto);
						((TextView) findViewById(quickTextIds[row.getOrder()])).setText(R.string.auto_brightness);
					}else{
						((ImageView) findViewById(quickImageIds[row.getOrder()])).setImageResource(row.getIconNormal());
						((TextView) findViewById(quickTextIds[row.getOrder()])).setText(R.string.brightness);
					}
	            } else if(row.getType() == SettingItemFactory.MASTER_VOLUME_TYPE) { // master volume
	            	((ImageView) findViewById(quickImageIds[row.getOrder()]))
					.setImageResource(row.getIconActive());
	            } else if (row.getType() == SettingItemFactory.AUTOROTATE_TYPE) { // auto-rotation
					if(AutoRotationMode.getInstance().isAutoRotation()){
						((ImageView) findViewById(quickImageIds[row.getOrder()])).setImageResource(row.getIconActive());
					}else{
						((ImageView) findViewById(quickImageIds[row.getOrder()])).setImageResource(row.getIconNormal());
					}
	            }
		}
	}

	/**
	 * Walks the settings list, stores each row in its tile's tag for onClick to read, and redraws
	 * the tile. It stops at the hidden marker, so entries after it get no tile, and it skips the
	 * header marker. Afterwards it syncs the brightness bar. It relies on rebuildSettings having
	 * run first, because that is where each row's order is set.
	 */
	final void refreshRows() {
		int n = BatteryApplication.app.getSettings().size();
		for (int i = 0; i < n; i++) {
			SettingItem row = (SettingItem) BatteryApplication.app.getSettings().get(i);
			if(row.getType() == SettingItemFactory.HIDDEN_SETTINGS)
				break;

			if (row.getType() == SettingItemFactory.VISIBLE_SETTINGS)
				continue;
			// small screens only show the first rows
			if(i==10 && screenHeight<=480){
				findViewById(R.id.lastRowLinearLayout).setVisibility(View.GONE);
				break;
			}
			// rebuildSettings set each order equal to its index, so stopping at 13 keeps the order
			// inside the 13-entry tile arrays.
			if(i==13)
				break;
			// onClick takes the SettingItem back out of this tag.
			findViewById(quickLayoutIds[row.getOrder()]).setTag(row);
			refreshSettingRow(row);
		}
		updateBrightnessControls();
	}

	/**
	 * buildControl returns a group of intents. They are tried in order, and the loop stops at the
	 * first one that starts. A failure is logged only when it is the last candidate, and an empty
	 * group launches nothing. The request code makes onActivityResult rebuild the rows when the
	 * launched screen returns.
	 */
	private void startSettingIntent(SettingItem item) {
		ItemGroup powerSettingItem = item.buildControl(false);
		int numIntents = powerSettingItem.getItems().size();
		for (int i = 0; i < numIntents; i++) {
			try {
				startActivityForResult((Intent) powerSettingItem.getItems().get(i), REQUEST_CODE_REFRESH);
				break;
			} catch (Exception e) {
				if (i + 1 == numIntents)
					Log.e("PowerSaveModeActivity", "cannot launch activity", e);
			}
		}
	}
	/**
	 * Reads the stored brightness, converts it to a percent and moves the bar there. In manual
	 * mode the bar and the min and max buttons are enabled and the percent is shown. In auto mode
	 * they are disabled and the auto label is shown. onResume, refreshRows, onResult, handler
	 * messages and the brightness tile all call it.
	 */
	private void updateBrightnessControls() {
		int curBrightnessValue = BrightnessMode.getInstance().getBrightness();
		currentBrightness = BrightnessMode.brightnessToPercent(curBrightnessValue);
		brightnessSeekBar.setProgress(currentBrightness);
		if(!BrightnessMode.getInstance().isAutoBrightness()){
			brightnessSeekBar.setEnabled(true);
			minButton.setEnabled(true);
			maxButton.setEnabled(true);
			brightnessText.setText(currentBrightness + "%");
		}else{
			brightnessSeekBar.setEnabled(false);
			minButton.setEnabled(false);
			maxButton.setEnabled(false);
			brightnessText.setText(R.string.auto_brightness);
		}
	}
	/**
	 * Uses the same try-each-intent loop as startSettingIntent; the auto-sync branch uses it when
	 * it cannot switch sync directly.
	 */
	private void startFallbackIntent(SettingItem row) {
		ItemGroup powerSettingItem = row.buildControl(false);
		int numIntents = powerSettingItem.getItems().size();
		for (int i = 0; i < numIntents; i++) {
			try {
				startActivityForResult((Intent) powerSettingItem.getItems().get(i), REQUEST_CODE_REFRESH);
				break;
			} catch (Exception e) {
				if (i + 1 == numIntents)
					Log.e("PowerSaveModeActivity", "cannot launch activity", e);
			}
		}
	}

	/**
	 * Dismisses the menu first so it does not stay over the customize screen. The request code
	 * makes the rows and tiles rebuild when that screen returns.
	 */
	final void openQuickCustomize() {
		if (menuPopup.isShowing() && !isFinishing()) {
			menuPopup.dismiss();
		}
		Intent intent = new Intent(getBaseContext(), QuickCustomizeActivity.class);
		startActivityForResult(intent, REQUEST_CODE_REFRESH);
	}

	/**
	 * Shared request code for every activity launched from here.
	 */
	final static int 	REQUEST_CODE_REFRESH = 1003;

	@Override
	   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        // Any return with this code triggers the rebuild, including a cancel. Customizing or a
	        // settings screen may have reordered or changed the settings, so rows, orders and tags
	        // are all rebuilt.
	        if(requestCode == REQUEST_CODE_REFRESH){
	            rebuildSettings();
	            refreshRows();
	        }

	        super.onActivityResult(requestCode, resultCode, data);
	   }
	
	@Override
	public void onClick(View v) {
		// The menu entry and the header icon both open the customize screen.
		if (v.getId() == R.id.customizeMenuButton || v.getId() == R.id.customizeIcon) {
            openQuickCustomize();
		} else if (v.getId() == R.id.maxButton){
			// Auto brightness is turned off first so the manual value takes effect. Removing
			// pending callbacks before posting means repeated taps within 45 ms lead to a single
			// run() with the last value.
			disableAutoBrightness();
			brightnessSeekBar.setProgress(100);
			currentBrightness = 100;
            handler.removeCallbacks(this);
			handler.postAtTime(this, SystemClock.uptimeMillis()+45);
			brightnessText.setText(currentBrightness + "%");
		} else if (v.getId() == R.id.minButton){
			disableAutoBrightness();
			// Same pattern as the max button with 0 percent; percentToBrightness decides what raw
			// value 0 percent becomes.
			brightnessSeekBar.setProgress(0);
			currentBrightness = 0;
			handler.removeCallbacks(this);
			brightnessText.setText("0%");
			handler.postAtTime(this, SystemClock.uptimeMillis()+45);
		} else if (v.getId() == R.id.quickLinearLayout1 || v.getId() == R.id.quickLinearLayout2 ||
				v.getId() == R.id.quickLinearLayout3 || v.getId() == R.id.quickLinearLayout4 ||
				v.getId() == R.id.quickLinearLayout5 || v.getId() == R.id.quickLinearLayout6 ||
				v.getId() == R.id.quickLinearLayout7 || v.getId() == R.id.quickLinearLayout8 ||
				v.getId() == R.id.quickLinearLayout9 || v.getId() == R.id.quickLinearLayout10 ||
				v.getId() == R.id.quickLinearLayout11 || v.getId() == R.id.quickLinearLayout12) {

			// The tag was set by refreshRows, so only tiles bound there carry a row.
			final SettingItem row = (SettingItem) v.getTag();

			// The labeled block lets the mobile-data branch leave early with break toggle. That
			// skips the tile redraw, but the widget broadcast after the block is still sent.
			toggle: {
			if (row.getType() == SettingItemFactory.WIFI_TYPE) { // Wi-Fi
			    int wifiState = WifiController.getInstance().getWifiState();
			    // Off or disabling turns Wi-Fi on; on or enabling turns it off. A
			    // SecurityException shows the permission toast and any other failure shows a
			    // generic error. In the unknown state nothing is switched and only an information
			    // toast appears.
			    if (wifiState == WifiManager.WIFI_STATE_DISABLED || wifiState == WifiManager.WIFI_STATE_DISABLING)
			    	try {
					WifiController.getInstance().setWifiEnabled(true);
			    	} catch (SecurityException e) {
			    		CustomizeToast.makeText(getBaseContext(), R.string.wifi_switch_permission, Toast.LENGTH_LONG,
                                R.drawable.dialog_error_icon).show();
			    	} catch (Exception e) {
			    		CustomizeToast.makeText(getBaseContext(), R.string.switch_wifi_error, Toast.LENGTH_LONG,
                                R.drawable.dialog_error_icon).show();
			    	}
			    else if (wifiState == WifiManager.WIFI_STATE_ENABLED || wifiState == WifiManager.WIFI_STATE_ENABLING)
			     	try {
					WifiController.getInstance().setWifiEnabled(false);
			    	} catch (SecurityException e) {
			    		CustomizeToast.makeText(getBaseContext(), R.string.wifi_switch_permission, Toast.LENGTH_LONG,
                                R.drawable.dialog_error_icon).show();
			    	} catch (Exception e) {
			    		CustomizeToast.makeText(getBaseContext(), R.string.switch_wifi_error, Toast.LENGTH_LONG,
                                R.drawable.dialog_error_icon).show();
			    	}
			    else if (wifiState == WifiManager.WIFI_STATE_UNKNOWN)
			    	CustomizeToast.makeText(getBaseContext(), R.string.wifi_error_info, Toast.LENGTH_LONG,
                            R.drawable.dialog_error_icon).show();

			    // Refreshing the Wi-Fi panel keeps the slider row matched to the tile.
			    if (switchManager.getMainControl() != null)
			    	switchManager.getMainControl().refresh();
			    Analytics.getInstance().logEvent("EventBatteryWifi");
			} else if (row.getType() == SettingItemFactory.BT_TYPE) { // Bluetooth
				int state = BluetoothMode.getInstance().getState();
				// Uses the same active and inactive state sets as refreshSettingRow, so the tap
				// switches to the opposite of what the tile shows.
				if (state == BluetoothAdapter.STATE_CONNECTING || state == BluetoothAdapter.STATE_CONNECTED ||
					state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_TURNING_ON)
					try {
				BluetoothMode.getInstance().setEnabled(false, false);
				} catch (SecurityException e){
					CustomizeToast.makeText(getBaseContext(), R.string.bluetooth_switch_permission, Toast.LENGTH_SHORT,
                            R.drawable.dialog_error_icon).show();
				} catch (Exception e){
					CustomizeToast.makeText(getBaseContext(), R.string.switch_bluetooth_error, Toast.LENGTH_SHORT,
                            R.drawable.dialog_error_icon).show();
				}
				else if (state == -1 || state == BluetoothAdapter.STATE_DISCONNECTED
						|| state == BluetoothAdapter.STATE_DISCONNECTING || state == BluetoothAdapter.STATE_OFF
						|| state == BluetoothAdapter.STATE_TURNING_OFF)
					try {
					BluetoothMode.getInstance().setEnabled(true, false);
					} catch (SecurityException e){
						CustomizeToast.makeText(getBaseContext(), R.string.bluetooth_switch_permission, Toast.LENGTH_SHORT,
                                R.drawable.dialog_error_icon).show();
					} catch (Exception e){
						CustomizeToast.makeText(getBaseContext(), R.string.switch_bluetooth_error, Toast.LENGTH_SHORT,
                                R.drawable.dialog_error_icon).show();
					}
				if (switchManager.getBackupControl() != null)
			    	switchManager.getBackupControl().refresh();
	            Analytics.getInstance().logEvent("EventBatteryBluetooth");
	        } else if (row.getType() == SettingItemFactory.AIRPLANE_TYPE){ // airplane mode
				// From API 17 the airplane setting is opened through the intents from
				// buildControl; older versions toggle it directly through AirplaneMode.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					ItemGroup powerSettingItem = row.buildControl(false);
					int numIntents = powerSettingItem.getItems().size();
					for (int i = 0; i < numIntents; i++) {
						try {
							startActivityForResult((Intent) powerSettingItem.getItems().get(i), REQUEST_CODE_REFRESH);
							break;
						} catch (Exception e) {
							if (i + 1 == numIntents)
								Log.e("PowerSaveModeActivity", "cannot launch activity", e);
						}
					}
				} else {
					AirplaneMode.getInstance().toggle();
				}
				if(switchManager.getTopControl()!=null)
					switchManager.getTopControl().refresh();
				Analytics.getInstance().logEvent("EventBatteryAirplahe");
	        } else if (row.getType() == SettingItemFactory.AUTOSYNC_TYPE){ // auto-sync
				PackageManager manager = getPackageManager();
	
				// Looks up broadcast receivers for the sync widget intent. isExtension ends up as
				// the exported flag of the last non-null result, because each pass overwrites it.
				// Sync is switched directly when that flag is set or background data is on.
				// Otherwise, or when no receivers are found, the settings screen is opened through
				// the fallback intents.
				List<ResolveInfo> results = manager.queryBroadcastReceivers(SyncController.getInstance().getWidgetIntent(), 0);
				if(results != null && !results.isEmpty()){
					boolean isExtension = false;
					for(ResolveInfo info : results){
						if(info!=null)
							isExtension = info.activityInfo == null ? false : info.activityInfo.exported;
					}
					if(isExtension){
						SyncController.getInstance().updateSyncState();
					} else if(SyncController.getInstance().getBackgroundDataSetting()){
						SyncController.getInstance().updateSyncState();
					} else{
						startFallbackIntent(row);
					}
				}
				else{
					startFallbackIntent(row);
				}
				if(switchManager.getAuxControl()!=null)
					switchManager.getAuxControl().refresh();
				Analytics.getInstance().logEvent("EventBatteryAutoSync");
	        } else if (row.getType() == SettingItemFactory.WIFI_HS_TYPE) { // Wi-Fi hotspot
	            int wifiApState = WifiApController.getInstance().getWifiApState();
	            // The first list of state codes enables the hotspot and the second disables it; a
	            // code in neither list switches nothing, though the panel is still refreshed.
	            if (wifiApState == 1 || wifiApState == 0 || wifiApState == 4 ||
	            	wifiApState == 11 || wifiApState == 10 || wifiApState == 14)
	            	WifiApController.getInstance().setWifiApEnabled(true);
	            else if (wifiApState == 3 || wifiApState == 2 || wifiApState == 13 || wifiApState == 12)
	             	WifiApController.getInstance().setWifiApEnabled(false);
	            if (switchManager.getExtraControl() != null)
	               	switchManager.getExtraControl().refresh();
	            Analytics.getInstance().logEvent("EventBatteryWifiHotspot");
	        } else if (row.getType() == SettingItemFactory.GPS_TYPE) { // GPS
		        // Same receiver lookup as auto-sync, using the GPS widget intent. requestRefresh
		        // is called, whatever isGpsEnabled returns, only when the last receiver is
		        // exported and the API level is below 11. Every other case opens the location
		        // settings through startSettingIntent.
		        List<ResolveInfo> results = getPackageManager().queryBroadcastReceivers(GpsMode.getInstance().createWidgetIntent(), 0);
				if(results != null && !results.isEmpty()){
					boolean isExtension = false;
					for(ResolveInfo info : results){
						if(info!=null)
							isExtension = info.activityInfo == null ? false : info.activityInfo.exported;
					}
					int apiVersion = Build.VERSION.SDK_INT;
					if(isExtension && apiVersion<Build.VERSION_CODES.HONEYCOMB){
						if(GpsMode.getInstance().isGpsEnabled()){
							GpsMode.getInstance().requestRefresh();
						}else{
							GpsMode.getInstance().requestRefresh();
						}
					} else{
						startSettingIntent(row);
					}
				} else
					startSettingIntent(row);
				if(switchManager.getRightControl()!=null)
					switchManager.getRightControl().refresh();
				Analytics.getInstance().logEvent("EventBatteryGPS");
	        } else if (row.getType() == SettingItemFactory.MOBILE_DATA_TYPE) { // mobile data
                // From API 11, an absent or unknown SIM shows a toast and leaves the toggle block,
                // so data is not switched and the tile is not redrawn.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
					TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
					if(tm.getSimState() == TelephonyManager.SIM_STATE_ABSENT || tm.getSimState() == TelephonyManager.SIM_STATE_UNKNOWN){
						CustomizeToast.makeText(getBaseContext(), R.string.unable_to_open_the_mobile_data_interface, Toast.LENGTH_SHORT,
                                R.drawable.dialog_alert_icon).show();
						break toggle;
					}
                }
                // Sets mobile data to the opposite of its current state.
                if (MobileDataMode.getInstance().isDataEnabled()) {
                	MobileDataMode.getInstance().setDataEnabled(false);
                }
                else
                	MobileDataMode.getInstance().setDataEnabled(true);

	        	if (switchManager.getLeftControl() != null)
	               	switchManager.getLeftControl().refresh();
	            Analytics.getInstance().logEvent("EventBatteryMobileData");
	        } else if (row.getType() == SettingItemFactory.TIMEOUT_PREVIEW_TYPE) { // screen timeout
				// The dialog is created before the check, so the null and showing tests only guard
				// against a finishing activity.
				screenTimeoutDialog = new TimeoutDialog(this);
				if (screenTimeoutDialog != null && !screenTimeoutDialog.isShowing() && !isFinishing()){
					 screenTimeoutDialog.show();
				}
				Analytics.getInstance().logEvent("EventBatteryScreenTimeout");
	        } else if(row.getType() == SettingItemFactory.VOLUME_TYPE) { // volume
				streamVolumeDialog = new VolumeDialog(this);
				if (streamVolumeDialog != null && !streamVolumeDialog.isShowing() && !isFinishing()) {
					streamVolumeDialog.show();
				}
				// Stream-volume taps are logged under the same event name as the screen-timeout
				// tile.
				Analytics.getInstance().logEvent("EventBatteryScreenTimeout");
	        } else if (row.getType() == SettingItemFactory.RINGMODE_TYPE) { // sound
	        	// The dialog reports to the ringer panel, when that panel exists, and to this
	        	// activity, whose refresh() redraws the sound icon.
	        	soundModeDialog = new RingerDialog(this);
	        	if (switchManager.getFirstControl() != null)
	        		soundModeDialog.setUpdateListener(switchManager.getFirstControl());
	        	soundModeDialog.setChangeListener(this);
	        	if (soundModeDialog != null && !soundModeDialog.isShowing() && !isFinishing())
	        		soundModeDialog.show();
	        	Analytics.getInstance().logEvent("EventBatterySound");
	        } else if (row.getType() == SettingItemFactory.BRIGHTNESS_PREVIEW_TYPE){ // brightness
	        	// The brightness tile switches auto mode. updateBrightnessControls then enables or
	        	// disables the manual controls to match.
	        	if(BrightnessMode.getInstance().isAutoBrightness())
	        		BrightnessMode.getInstance().setAutoBrightness(false);
	        	else
	        		BrightnessMode.getInstance().setAutoBrightness(true);
	        	updateBrightnessControls();
	            if (switchManager.getLastControl() != null)
	               	switchManager.getLastControl().refresh();
	            Analytics.getInstance().logEvent("EventBatteryBrightness");
	        } else if (row.getType() == SettingItemFactory.MASTER_VOLUME_TYPE) { // master volume
	        	// Volume changes in the dialog go to the master-volume panel when one is
	        	// registered.
	        	volumeDialog = new MasterVolumeDialog(this);
	        	if (switchManager.getSecondControl() != null)
	        		volumeDialog.setVolumeChangeListener(switchManager.getSecondControl());
	        	if (volumeDialog != null && !volumeDialog.isShowing() && !isFinishing())
	        		volumeDialog.show();
	        	Analytics.getInstance().logEvent("EventBatteryMasterVolume");
	        } else if(row.getType() == SettingItemFactory.AUTOROTATE_TYPE) { // auto-rotation
	        	if(AutoRotationMode.getInstance().isAutoRotation())
	        		AutoRotationMode.getInstance().setAutoRotation(false);
	        	else
	        		AutoRotationMode.getInstance().setAutoRotation(true);
	        	if (switchManager.getBottomControl() != null)
	        		switchManager.getBottomControl().refresh();
	        	Analytics.getInstance().logEvent("EventBatteryAutoRotate");
	        }
			// Redraws the tapped tile from the new state; this runs for every type except the
			// mobile-data early exit.
			refreshSettingRow(row);
			}
			// Asks the battery widget to update; this is sent for every tile tap, including the
			// aborted mobile-data one.
			sendBroadcast(new Intent("android.intent.action.BATTERY_WIDGET_UPDATE_ACTION"));

		} else if(v.getId() == R.id.shareIcon || v.getId() == R.id.shareImage) {
			// Handled in shareRunnable rather than directly, as documented on that field.
			handler.post(shareRunnable);
		}
	}

    /**
     * Manual brightness set after this call is not replaced by auto mode; nothing happens when
     * auto mode is already off.
     */
    private static void disableAutoBrightness() {
    	if(BrightnessMode.getInstance().isAutoBrightness())
    		BrightnessMode.getInstance().setAutoBrightness(false);
	}
    /**
     * Posted to the main thread from onClick, where the views may be drawn; it runs after the tap
     * handler returns.
     */
    private Runnable shareRunnable = new Runnable() {
		public void run() {
			// Captures the whole main view, so the shared image shows the current page and
			// brightness bar.
			shareScreenshot(findViewById(R.id.powermodemain));
		}
    };
	/**
	 * Renders the view to a PNG and offers it in a share chooser. With external storage mounted,
	 * the file goes in DCIM/battery, and both folders are created if missing while mkdir failures
	 * are ignored. Otherwise it goes in the app's data directory. A failure to start the chooser
	 * is logged.
	 */
	public final void shareScreenshot(View powermodemain) {
		String path;
		if(StorageUtils.isExternalStorageMounted()){
			File file = new File(FileUtils.getExternalStoragePath() + "/DCIM");
			if(!file.exists()){
				try {
					file.mkdir();
				} catch (Exception e) {
				}
			}
			file = new File(file + "/battery");
			if(!file.exists()){
				try {
					file.mkdir();
				} catch (Exception e) {
				}
			}
			path = file.getPath() + "/screenshot_opgscreen.png";
			FileUtils.saveBitmap(FileUtils.captureView(powermodemain), path);
		} else {
			path = "/data/data/" + getPackageName() + "/screenshot.png";
			FileUtils.saveBitmap(FileUtils.captureView(powermodemain), path);
		}
		File photo = new File(path);

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		// These flags start the chooser in a new task and clear activities above it there.
		shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
	    if (photo.exists()) {
	        shareIntent.setType("image/*");
		    shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share)); // subject of the email
		    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo)); // path to the screenshot file
		    shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_info)); // content of the message
		    shareIntent.putExtra("sms_body", getString(R.string.share_info)); // content of the SMS
	    } else {
	        shareIntent.setType("text/*");
		    shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_info)); // content of the message
		    shareIntent.putExtra("sms_body", getString(R.string.share_info)); // content of the SMS
	    }

	    try {
		startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
	    } catch (Exception e) {
            Log.e("Exception", "e", e);
        }
	}

	/**
	 * Called by the panels, since rebuildSettings made this activity their change listener.
	 * Brightness rows update the bar. Other rows are redrawn only when refreshRows would have
	 * given them a tile: order below 13, and below 10 on screens 480 px high or less.
	 */
	@Override
	public final void onResult(SettingItem row) {
		if (row.getType() == SettingItemFactory.BRIGHTNESS_PREVIEW_TYPE){
			updateBrightnessControls();
		} else if (row.getOrder() < 13 && (screenHeight>480 || row.getOrder() < 10)){
			refreshSettingRow(row);
		}
	}

	/**
	 * Last chosen brightness as a percent from 0 to 100; run() converts it to a raw value.
	 */
	private int currentBrightness;
	/**
	 * Window attributes cached the first time run() executes, so later runs change the same
	 * object.
	 */
	private WindowManager.LayoutParams layoutParams;

	@Override
	protected void onStop() {
		// Unregistering here pairs with registering in onResume. An exception, for example when
		// the receiver was never registered, is only logged.
		super.onStop();

		try{
			unregisterReceiver(stateReceiver);
		} catch (Exception e){
			Log.e("PowerSaveModeActivity", "Exception", e);
		}
		// commit writes the page index synchronously, so onResume can read it back at once.
		currentScreen = ((HorizontalPager)findViewById(R.id.switchHorizontalPager)).getCurrentScreen();

		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("SwitchDisplayId", currentScreen);
		editor.commit();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// From API 11 it uses reflection: it climbs superclasses to the one named Activity, reads
		// that class's private mFragments field, and calls noteStateNotSaved on the object it
		// holds. Any exception, for example when the platform has no such field or method, is
		// swallowed, so only the super call takes effect.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// marks the fragment state as not saved through the Activity's private fragment manager
			try {
				Class<?> cls = getClass();
				do {
					cls = cls.getSuperclass();
				} while (!"Activity".equals(cls.getSimpleName()));
				Field fragments = cls.getDeclaredField("mFragments");
				fragments.setAccessible(true);
				Object fragmentManager = fragments.get(this);
				Method noteStateNotSaved = fragmentManager.getClass().getDeclaredMethod("noteStateNotSaved");
				noteStateNotSaved.invoke(fragmentManager);
			} catch (Exception ex) {
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page 0 is the default when no page was saved.
		currentScreen = preferences.getInt("SwitchDisplayId", 0);

		((HorizontalPager)findViewById(R.id.switchHorizontalPager)).setCurrentScreen(currentScreen, false);
		// Moves the indicator to the restored page, since the jump was made without animation.
		flowIndicator.onSwitched(currentScreen);
		try{
			// Registering here means tiles only follow system state changes while the activity is
			// in the foreground.
			registerReceiver(stateReceiver, connectivityFilter);
		}catch(Exception e){
			Log.e("PowerSaveModeActivity", "Exception", e);
		}
		// Brightness may have changed while the activity was hidden, so the bar is synced again.
		updateBrightnessControls();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// rebuildSettings must come first because refreshRows reads the orders and panels it sets
		// up.
		rebuildSettings();
		refreshRows();
	}	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open menu and consumes the key. Otherwise, and for every key but menu,
		// this returns false without calling the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Hide the menu when the user hits the back button
            if (menuPopup != null && menuPopup.isShowing() && !isFinishing()) {
                menuPopup.dismiss();  
                return true;  
            }
        }   
		else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // The menu key toggles the menu popup, anchored at the bottom left of the main view,
            // and is always consumed.
            if (menuPopup != null && menuPopup.isShowing() && !isFinishing())
                menuPopup.dismiss();  
            else  
			menuPopup.showAtLocation((View) findViewById(R.id.powermodemain), Gravity.BOTTOM | Gravity.LEFT, 0, 0);
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch goes to the first dialog found showing, in this order: stream volume, timeout,
		// ringer, master volume. Failing those it dismisses an open menu. These cases return
		// false, and the superclass only sees touches when nothing is showing.
		if(streamVolumeDialog != null && streamVolumeDialog.isShowing() && !isFinishing()){
			streamVolumeDialog.onTouchEvent(event);
		} else if(screenTimeoutDialog != null && screenTimeoutDialog.isShowing() && !isFinishing()){
			screenTimeoutDialog.onTouchEvent(event);
		} else if(soundModeDialog != null && soundModeDialog.isShowing() && !isFinishing()){
			soundModeDialog.onTouchEvent(event);
		} else if (volumeDialog != null && volumeDialog.isShowing() && !isFinishing()) {
			volumeDialog.onTouchEvent(event);
		} else if (menuPopup != null && menuPopup.isShowing() && !isFinishing()) {    
			menuPopup.dismiss();
		}else  
		{  
			return super.onTouchEvent(event);
		}
		return false;
	}

	@Override
	public void onScreenSwitched(int screen) {
		// The indicator may be null if the pager switches before onCreate has found it.
		if (flowIndicator != null)
			flowIndicator.onSwitched(screen);

		currentScreen = screen;
		// Page 1 plays a short wave animation on the min and max buttons.
		if(screen == 1 && !isFinishing() && currentScreen == 1) {
			maxButton.startAnimation(AnimationUtils.loadAnimation(getBaseContext(), R.anim.wave_scale));
			minButton.startAnimation(AnimationUtils.loadAnimation(getBaseContext(), R.anim.wave_scale));
			// Sleeping on a background thread keeps the UI thread free. runOnUiThread is used
			// because views may only be touched on the main thread. The animation is only cleared
			// if the user is still on page 1 and the activity is not finishing.
			new Thread(new Runnable(){
				public void run() {
					try {
						Thread.sleep(700);
					} catch (InterruptedException e) {
					}
					runOnUiThread(new Runnable() {
						public void run() {
							if(!SwitchActivity.this.isFinishing() && currentScreen == 1){
								maxButton.clearAnimation();
								minButton.clearAnimation();
							}
						}
					});
				}
			}).start();
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only drags by the user update the popup, so setProgress calls from
		// updateBrightnessControls leave it untouched.
		if (fromUser) {
			showBrightnessPercent(seekBar.getProgress());
		}
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Rotates the min and max icons while dragging; onStopTrackingTouch clears the animation.
		maxButton.startAnimation(AnimationUtils.loadAnimation(getBaseContext(), R.anim.roratebrightness));
		minButton.startAnimation(AnimationUtils.loadAnimation(getBaseContext(), R.anim.roratebrightness));
		showBrightnessPercent(seekBar.getProgress());
		// centre the popup horizontally above the brightness bar
		int popupX = (brightnessLayout.getWidth() - brightnessPopup.getWidth())/2;
		// The negative y offset lifts the popup above its anchor. For example, with a 720 px wide,
		// 100 px high layout and a 160 by 112 px popup, x is (720 - 160) / 2 = 280 and y is 100 +
		// 93 = 193. The popup's top then sits 93 px above the layout's top.
		int popupY = brightnessLayout.getHeight() + (int) (brightnessPopup.getHeight()/1.2);

		if(brightnessPopup!=null && !brightnessPopup.isShowing() && !isFinishing())
			brightnessPopup.showAsDropDown(brightnessLayout, popupX, -popupY);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Releasing the bar switches to manual mode so the chosen value is the one used.
		disableAutoBrightness();
		if(brightnessPopup!=null && brightnessPopup.isShowing()){
			brightnessPopup.dismiss();
		}
		// Takes the final progress. Replacing any pending callback means only this value is
		// applied 45 ms later by run().
		currentBrightness = seekBar.getProgress();
        handler.removeCallbacks(this);
        handler.postAtTime(this, SystemClock.uptimeMillis()+45);
		brightnessText.setText(currentBrightness + "%");
		maxButton.clearAnimation();
		minButton.clearAnimation();

	}

	// Applies the selected brightness to the window and the system setting
	@Override
	public void run() {
		// Applies currentBrightness in two places: the window's own brightness and the system
		// setting. The window field is a fraction from 0 to 1, so the raw value is divided by
		// PEAK_BRIGHTNESS; a raw value of half the peak gives 0.5.
		int brightness = BrightnessMode.getInstance().percentToBrightness(currentBrightness);

		WindowManager.LayoutParams layoutParams = this.layoutParams;
		int peakBrightness = BrightnessMode.PEAK_BRIGHTNESS;
	    if(layoutParams==null)
	    {
	    	// The attributes come from the application's window and are cached on the first run,
	    	// so later runs update and reassign the same object.
	    	layoutParams = BatteryApplication.app.getWindow().getAttributes();
	    	this.layoutParams = layoutParams;
	    }
	    layoutParams.screenBrightness = ((float)brightness)/peakBrightness;
	    BatteryApplication.app.getWindow().setAttributes(layoutParams);
		// Writing the system setting as well makes the level last beyond this window. The
		// brightness panel is then refreshed so its row matches.
		BrightnessMode.getInstance().setBrightness(brightness);
        if (switchManager.getLastControl() != null)
           	switchManager.getLastControl().refresh();
	}

	@Override
	public final void refresh() {
		// Refreshable callback from RingerDialog. It redraws the sound tile through soundImageId
		// with the same icon mapping as refreshSettingRow.
		int ringerMode = SoundMode.getInstance().getRingerMode();
		int vibrateMode = SoundMode.getInstance().getVibrateMode();
		if (ringerMode == AudioManager.RINGER_MODE_SILENT)
			((ImageView) findViewById(soundImageId)).setImageResource(R.drawable.ic_silent);
		else if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
			if (vibrateMode == AudioManager.VIBRATE_SETTING_ON)
				((ImageView) findViewById(soundImageId)).setImageResource(R.drawable.ic_vibro_sound);
			else
				((ImageView) findViewById(soundImageId)).setImageResource(R.drawable.ic_sound);
		} else
			((ImageView) findViewById(soundImageId)).setImageResource(R.drawable.ic_vibro);
	}

	/**
	 * Each broadcast matching connectivityFilter redraws all tiles from live state, unless the
	 * activity is finishing.
	 */
	private BroadcastReceiver stateReceiver = new BroadcastReceiver(){
		public void onReceive(Context context, Intent intent) {
			if (!isFinishing())
				refreshRows();
		}
	};
}
