/*
 * Builds the battery app's advanced-settings screen. onCreate loads saved preferences into the
 * static BatteryConstants fields, binds the toggles and rows to the single onClick handler, and
 * prepares the wipe and charge-info dialogs. A click either flips a toggle and commits it to
 * SharedPreferences, opens a dialog or activity, or sends shell commands through the application's
 * control manager. Command results return through the listener callbacks (onText, onMessage,
 * onToggle, onEnabledChanged), which show toasts, dismiss the loading dialog and release the
 * queued battery-stats wipe commands one at a time. onResume refreshes mode labels, registers the
 * battery receiver and installs this activity as command listener, and onPause undoes both.
 */
package com.elravia.battery.gui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.analytics.Analytics;
import com.common.util.DeviceUtils;
import com.common.util.StringUtils;
import com.common.app.AppVersionInfo;
import com.elravia.base.ui.ArrayWheelAdapter;
import com.elravia.base.ui.BestProgressDialog;
import com.elravia.base.ui.CustomizeToast;
import com.elravia.base.ui.OnWheelChangedListener;
import com.elravia.base.ui.TextToggleButton;
import com.elravia.base.ui.WheelView;
import com.elravia.battery.BatteryApplication;
import com.elravia.battery.BatteryConstants;
import com.elravia.battery.BatteryExec;
import com.elravia.battery.R;
import com.elravia.battery.control.BatteryOptimizer;
import com.elravia.battery.control.EntryQueue;
import com.elravia.battery.control.ExtendedListener;
import com.elravia.battery.control.ProcessEntry;
import com.elravia.battery.control.ToggleListener;
import com.elravia.battery.crash.CrashHandler;
import com.elravia.battery.gui.dialog.AnimatedDialog;
import com.elravia.battery.gui.dialog.AnimationTypeDialog;
import com.elravia.battery.gui.dialog.BeepDialog;
import com.elravia.battery.gui.dialog.ConfirmCallback;
import com.elravia.battery.gui.dialog.ContentTypeDialog;
import com.elravia.battery.gui.dialog.NotificationStyleDialog;
import com.elravia.battery.gui.dialog.SuperAppCheckDialog;
import com.elravia.battery.gui.dialog.WifiScanIntervalDialog;
import com.elravia.battery.gui.dialog.WindowTypeDialog;
import com.elravia.battery.modes2.ModePrefs;
import com.elravia.battery.service.BatteryService;
import com.elravia.battery.util.BatteryHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One instance serves as click, wheel, root-toggle, command-output and confirm listener. The
 * control manager holds it only between setOutputListener or setCommandListener and the matching
 * reset to null.
 */
public class AdvancedActivity extends Activity  implements
View.OnClickListener,
OnWheelChangedListener,
ToggleListener,
ExtendedListener,
ConfirmCallback
{
	/**
	 * Each toggle mirrors one boolean in BatteryConstants: onCreate sets it from preferences and
	 * the matching save method writes it back.
	 */
	private TextToggleButton bootToggle ;
	private TextToggleButton onePercentToggle ;
	private TextToggleButton cloudToggle ;
	private TextToggleButton cloudDefenceToggle ;
	private TextToggleButton notificationToggle ;
	private TextToggleButton freeToggle ;
	private TextToggleButton fTempToggle ;
	private TextToggleButton wirelessTimeToggle ;
	private TextToggleButton defenseToggle ;
	
	/**
	 * preferences is the default SharedPreferences, assigned in onCreate before any other method
	 * reads it. Each save method reassigns editor, so editor only holds the latest edit session.
	 */
	SharedPreferences preferences ;
	SharedPreferences.Editor editor ;
	/**
	 * Holds ACTION_BATTERY_CHANGED and the custom WIPE_BATTERY action; it is used only to register
	 * statusReceiver in onResume.
	 */
	private IntentFilter batteryFilter ;
	/**
	 * Explicit intent for the system BatterySettings activity. batterySettingsInfo is non-null
	 * only when the package manager resolved that intent, and the store row uses it to pick a
	 * market search or a web store address.
	 */
	private Intent batterySettingsIntent ;
	private ResolveInfo batterySettingsInfo ;
	/**
	 * wipeDialog confirms the stats wipe, and chargeInfoDialog shows wipeInfoText to explain why
	 * the wipe cannot start yet. Both are created once in onCreate.
	 */
	private Dialog wipeDialog ;
	private Dialog chargeInfoDialog ;
	private TextView wipeInfoText ;
	TextView batteryStatusText ;
	/**
	 * Points at the optimizer's stats file path. The wipe row offers the wipe only while this file
	 * exists.
	 */
	private File wipeFlagFile ;
	/**
	 * Divisor that turns the raw level into a percentage. It stays at 100 here, so level 85 gives
	 * 85 * 100 / 100 = 85.
	 */
	static int batteryScale = 100 ;
	/**
	 * Both fields are refreshed on each wipe click. batteryPercent keeps its previous value when
	 * the reported level is 0 and no one-percent reading replaces it.
	 */
	int lastBatteryStatus ;
	int batteryPercent = 0 ;
	
	private final String logTag = "AdvancedActivity" ;
	/**
	 * These labels show configured or unconfigured; onResume sets them from ModePrefs.
	 */
	private TextView aiModeText ;
	private TextView powersaveModeText ;
	private TextView gameModeText ;
	private TextView standbyModeText ;
	private TextView dailyModeText ;
	private TextView customModeText ;
	private TextView versionText ;
	
	/**
	 * Shown while a wifi-interval command runs; onText or onToggle(false) dismisses it.
	 */
	private BestProgressDialog loadingDialog ;
	/**
	 * Commands waiting for the root shell. onClick queues them and sends the head at once;
	 * onEnabledChanged sends the rest one per enabled callback, or clears them on a disabled
	 * callback.
	 */
	private EntryQueue commandQueue = new EntryQueue() ;
	
	/** 显示屏幕密度*/
	private float density ;
	/**
	 * Indexed by mode id minus one: ids 1 to 6 map in order to ai, powersave, game, daily, standby
	 * and custom, the same ids the MODE_TYPE extras in onClick use.
	 */
	private int[] triangleIds = new int[]{
			R.id.aitriangle , 
			R.id.powersavetriangle ,
			R.id.gametriangle ,
			R.id.dailytriangle ,
			R.id.standbytriangle ,
			R.id.customtriangle
	};
	
	/** wifi 提示对话框选择索引*/
	int wifiTipType ;
	
	/**
	 * Registered with batteryFilter in onResume and unregistered in onPause.
	 */
	private BroadcastReceiver statusReceiver = new AdvancedBatteryReceiver(this) ;
	/**
	 * Shows the wipe and power-off rows, and attaches the power-off click, only when root is
	 * granted; otherwise both rows are hidden. Returns early while the application instance is
	 * unset. It also makes this activity the command listener, which onPause clears, so onMessage
	 * and onEnabledChanged reach it only while it is resumed.
	 */
	final void updateWipeViews(){
		if(BatteryApplication.app == null){
			return ;
		}
		if(!BatteryApplication.app.getControlManager().isRootGranted()){
			findViewById(R.id.wipeLinearLayout).setVisibility(View.GONE);
			findViewById(R.id.poweroffView).setVisibility(View.GONE);
		}else{
			findViewById(R.id.wipeLinearLayout).setVisibility(View.VISIBLE);
			findViewById(R.id.poweroffView).setVisibility(View.VISIBLE);
			findViewById(R.id.poweroffLinearLayout).setOnClickListener(this);
		}
	    
		BatteryApplication.app.getControlManager().setCommandListener(this) ;
	}
	
	/**
	 * Shows the charge-info dialog, whose message the caller sets first, unless the dialog is
	 * already visible or the activity is finishing.
	 */
	private void showChargeInfo(){
		if(chargeInfoDialog == null){
			return ;
		}
		
		if(!chargeInfoDialog.isShowing() && !isFinishing()){
			chargeInfoDialog.show();
		}
	}
	
	/** 保存 wifi 提示类型，并通知正在运行的电池服务 */
	static void saveWifiTipType(AdvancedActivity activity){
		// Commits the index that onChanged stored and mirrors it into BatteryConstants. The
		// running-service map is then rebuilt so the check below sees current state, and the
		// service is told about the change only when a running process is named exactly like this
		// package.
		SharedPreferences.Editor editor = activity.preferences.edit() ;
		editor.putInt("WifiTipType", activity.wifiTipType);
		editor.commit();
		BatteryConstants.wifiTipType = activity.wifiTipType ;
		activity.refreshRunningServices();
		if(BatteryApplication.mServiceMap.containsKey(activity.getPackageName())){
			Intent intent = new Intent(activity.getBaseContext(), BatteryService.class) ;
			intent.putExtra("android.intent.extra.CHANGE_WIFI_TIP", true);
			activity.startService(intent);
		}
		Analytics.getInstance().onEvent("EventBatteryWifiTip", 1);
	}
	
	private void saveFree(){
		// Static field first, then persisted under the same key that onCreate reads back.
		BatteryConstants.freeMemory = freeToggle.isChecked() ;
		editor = preferences.edit() ;							// 打开预选项设置编辑器
		editor.putBoolean(BatteryConstants.freeMemoryKey,BatteryConstants.freeMemory);
		editor.commit();										// 确认提交
	}
	
	private void saveFTemp(){
		BatteryConstants.fahrenheitTemp = fTempToggle.isChecked() ;
		editor = preferences.edit() ;
		editor.putBoolean(BatteryConstants.fahrenheitTempKey,BatteryConstants.fahrenheitTemp);
		editor.commit();
		// The style broadcast lets the notification redraw temperatures in the newly chosen unit.
		sendBroadcast(new Intent("android.intent.action.UPDATE_NOTIFICATION_STYLE"));
	}
	
	/**
	 * Persists under "Cloud", the key onCreate reads with default true.
	 */
	private void saveCloud(){
		editor = preferences.edit() ;
		BatteryConstants.cloud = cloudToggle.isChecked() ;
		editor.putBoolean("Cloud", BatteryConstants.cloud);
		editor.commit();
	}
	
	private void saveCloudDefence(){
		// Persists under "CloudDefence", the key onCreate reads with default true.
		editor = preferences.edit();
		BatteryConstants.cloudDefence = cloudDefenceToggle.isChecked();
		editor.putBoolean("CloudDefence", BatteryConstants.cloudDefence);
		editor.commit();
	}
	
	/**
	 * When this activity is hosted inside a parent activity, the parent's finishing state decides;
	 * otherwise its own does. The dialog guards check both this and isFinishing.
	 */
	private boolean isActivityClosing(){
		if(getParent() != null){
			return getParent().isFinishing();
		}
		return isFinishing();
	}
	
	private void saveDefense(){
		// Writes to the defenseTipsKey that onCreate reads with default true.
		BatteryConstants.defenseTips = defenseToggle.isChecked() ;
		editor = preferences.edit() ;													// 打开设置编辑器
		editor.putBoolean(BatteryConstants.defenseTipsKey, BatteryConstants.defenseTips);
		editor.commit();  
	}
	
	private void saveBoot(){
		// Persists under "RunBoot", the value onResume also pushes back into bootToggle. Analytics
		// records 1 for on and 0 for off.
		editor = preferences.edit() ;
		BatteryConstants.runBoot = bootToggle.isChecked() ;
		editor.putBoolean("RunBoot" , BatteryConstants.runBoot) ;
		editor.commit() ;
		Analytics.getInstance().onEvent("EventBatteryBoot", BatteryConstants.runBoot?1:0);
	}
	
	private void saveNotification(){
		// Commits the switch, then sends the same update broadcast for either state, so the
		// receiver must read the new value to know which one applies.
		BatteryConstants.notificationsEnabled = notificationToggle.isChecked() ;
		editor = preferences.edit() ;							// 打开预选项设置编辑器
		editor.putBoolean(BatteryConstants.showNotificationKey,BatteryConstants.notificationsEnabled);
		editor.commit();
		if(!BatteryConstants.notificationsEnabled){
			sendBroadcast(new Intent("android.intent.action.UPDATE_NOTIFICATION"));
		}
		else{
			sendBroadcast(new Intent("android.intent.action.UPDATE_NOTIFICATION"));
		}
		Analytics.getInstance().onEvent("EventBatteryStatusBar", BatteryConstants.notificationsEnabled?1:0);
	}
	
	final void refreshRunningServices(){
		// Rebuilds the shared BatteryApplication.mServiceMap from scratch. It asks for up to 999
		// running services and keeps the process name of each one that is started or has a client
		// label, skipping persistent processes. A null list leaves the map empty. Keys and values
		// are both the process name, so several services in one process give one entry.
		BatteryApplication.mServiceMap.clear();
		final ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = am
				.getRunningServices(999);
		int count = 0;
		if (serviceList != null) {
			count = serviceList.size();
		}
		for (int i = 0; i < count; i++) {
			ActivityManager.RunningServiceInfo entry = serviceList.get(i);

			// A started service in an ordinary process is kept. A bound-only service with
			// clientLabel 0, or any service flagged FLAG_PERSISTENT_PROCESS, is dropped.
			if ((entry.started || entry.clientLabel != 0)
					&& (entry.flags & ActivityManager.RunningServiceInfo.FLAG_PERSISTENT_PROCESS) == 0) {
				if (!BatteryApplication.mServiceMap.containsKey(entry.process)) {
					BatteryApplication.mServiceMap.put(entry.process,entry.process);
				}
			}
		}
	}
	
	/**
	 * fromToggle is true when the toggle button was pressed: the interval is reloaded (default 600)
	 * and the toggle state is saved. confirm() passes false and sends the values already held in
	 * BatteryConstants.
	 */
	private void applyWirelessInterval(boolean fromToggle){
		// The loading dialog appears before any command so onText or onToggle(false) can dismiss
		// it. It is skipped when this activity or its parent is finishing.
		if(!loadingDialog.isShowing() && !isFinishing() && !isActivityClosing()){
			loadingDialog.show();
		}
		if(fromToggle){
			BatteryConstants.wifiInterval = preferences.getInt("WiFiInterval",600) ;
			BatteryConstants.runWifiInterval = this.wirelessTimeToggle.isChecked() ;
			editor = preferences.edit();
			editor.putBoolean("RunWiFiInterval", BatteryConstants.runWifiInterval);
			editor.commit();
		}
		// Without root, this only sets the output listener and requests root; onToggle(true) then
		// sends the same command the rooted branch sends. With root, the command goes out at once:
		// the property name, a space, the interval and a carriage return, so interval 600 gives
		// "<prop> 600\r", and a disabled interval sends the fixed 15. With a null application
		// instance neither branch runs and the loading dialog stays up.
		if(BatteryApplication.app != null && !BatteryApplication.app.getControlManager().isRootGranted()){
			BatteryApplication.app.getControlManager().setOutputListener(this) ;
			BatteryApplication.app.getControlManager().requestRoot() ;
		}else if(BatteryApplication.app != null && BatteryApplication.app.getControlManager().isRootGranted()){
			BatteryApplication.app.getControlManager().setOutputListener(this) ;
			if(BatteryConstants.runWifiInterval){
				BatteryApplication.app.getControlManager()
				.sendCommand(BatteryOptimizer.getInstance().getWifiScanProp() + " " + BatteryConstants.wifiInterval+"\r") ;
			}else{
				BatteryApplication.app.getControlManager()
				.sendCommand(BatteryOptimizer.getInstance().getWifiScanProp() + " 15\r") ;
			}
		}
	}
	
	private boolean hasSeveralSuApps(){
		// True when BatteryHelper counts two or more su apps. The mode rows then show the tip
		// dialog instead of opening the editor.
		return BatteryHelper.countSuApps(getBaseContext()) >= 2 ;
	}
	
	private void showTipDialog(){
		// Built on the parent activity, like the other option dialogs in onClick.
		SuperAppCheckDialog dialog = new SuperAppCheckDialog(this.getParent());
		if(!dialog.isShowing() && !isFinishing() && !isActivityClosing()){
			dialog.show();
		}
	}
	
	@Override
	public final void confirm() {
		// The ConfirmCallback hook resends the interval already held in BatteryConstants and
		// leaves the saved toggle preference unchanged.
		applyWirelessInterval(false);
	}
	
	@Override
	public final void onText(final String text){
		// The listener is removed first, so one command yields at most one toast. Output counts as
		// success only when it starts with the wifi scan property name. Null or empty text shows
		// no toast but still dismisses the loading dialog. A finishing activity returns before the
		// dismissal.
		BatteryApplication.app.getControlManager().setOutputListener(null) ;
		if(isFinishing() || isActivityClosing()){											// 若activity当前处在结束状态
			return ;																		// 退出本方法
		}
		if(!StringUtils.isEmpty(text)){
			if(text.startsWith(BatteryOptimizer.getInstance().getWifiScanProp())){
				CustomizeToast.makeText(getBaseContext() ,R.string.succes,
						Toast.LENGTH_SHORT,R.drawable.dialog_ok_icon).show() ;
			}else{
				CustomizeToast.makeText(getBaseContext() ,R.string.failure,
						Toast.LENGTH_SHORT,R.drawable.dialog_alert_icon).show() ;
			}
			
		} 
		if(loadingDialog.isShowing() && !isFinishing() && !isActivityClosing()){
			loadingDialog.dismiss();
		}
	}
	
	@Override
	public final void onPairChanged(String type , String content){
		// Only logs the pair it receives; nothing on screen changes.
		Log.e("type" , "type=" + type) ;
		Log.e("content" , "content=" + content) ;
	}

	@Override
	public final void onToggle(boolean selected)
	{
		// On true, registers for output and sends the same interval command as
		// applyWirelessInterval, using the current BatteryConstants values. On false, removes the
		// output listener and closes the loading dialog.
		if(selected){																		// 若开关状态为开
			if(BatteryApplication.app != null){												// 若BatteryApplication初始化成功
				BatteryApplication.app.getControlManager().setOutputListener(this);
				if(BatteryConstants.runWifiInterval){
					BatteryApplication.app.getControlManager()
					.sendCommand(BatteryOptimizer.getInstance().getWifiScanProp() + " " + BatteryConstants.wifiInterval+"\r") ;
				}else{
					BatteryApplication.app.getControlManager()
					.sendCommand(BatteryOptimizer.getInstance().getWifiScanProp() + " 15\r") ;
				}
			}
		}
		else 
		{
			BatteryApplication.app.getControlManager().setOutputListener(null);
			if(loadingDialog.isShowing() && !isFinishing() && !isActivityClosing()){
				loadingDialog.dismiss();
			}
		}
	}

	@Override
	public final void onMessage(String message){
		// Only an exact match with the optimizer's clean-stats command shows the
		// calibration-success toast; any other message shows the failure toast.
		if(BatteryOptimizer.getInstance().getCleanStatsCommand().equals(message)){
			CustomizeToast.makeText(getBaseContext() ,R.string.calibration_succeeded,
					Toast.LENGTH_LONG,R.drawable.dialog_ok_icon).show() ;
		}else{
			CustomizeToast.makeText(getBaseContext() ,R.string.calibrafion_failed,
					Toast.LENGTH_LONG,R.drawable.dialog_error_icon).show() ;
		}
		
	}
	
	@Override
	public final void onEnabledChanged(boolean enabled){
		// Drives the wipe queue: each true callback sends the next queued command with a trailing
		// carriage return, one command per call, and false drops everything pending. For example,
		// without root the queue holds su and then the clean-stats command; onClick sends su, and
		// the next true callback sends the clean-stats command.
		if(enabled){
			if(!commandQueue.isEmpty()){
				ProcessEntry entry = commandQueue.poll() ;
				BatteryApplication.app.getControlManager()
				.sendCommand(entry.getCommand() + "\r") ;
			}
		}else{
			if(!commandQueue.isEmpty()){
				commandQueue.clear();
			}
		}
	}
	
	
	
	@Override
	public void onChanged(WheelView wheel , int oldValue , int newValue){
		// Only records the wheel index; nothing is saved until saveWifiTipType runs.
		wifiTipType = newValue ;
	}
	
	@Override
	public void onClick(View view) 
	{
		if(view.getId() == R.id.btnWipeOK){
			// The confirm button refreshes the battery state through batteryUpdate instead of
			// reusing what the row click read, so any change since the dialog opened counts.
			BatteryExec.getInstance().batteryUpdate();
			int plugType = BatteryExec.getInstance().getLastPlugType();
			
			lastBatteryStatus = BatteryExec.getInstance().getLastBatteryStatus();
			// A level of 0 leaves batteryPercent unchanged. Otherwise level 73 gives 73 * 100 /
			// 100 = 73.
			if(BatteryExec.getInstance().getLastBatteryLevel() != 0){
				batteryPercent = (BatteryExec.getInstance().getLastBatteryLevel() * 100) / batteryScale ;
			}
			// With one-percent reading on, a non-negative system value replaces the computed
			// percent, capped at 100, so 103 becomes 100. A negative value keeps the computed
			// percent.
			if(BatteryConstants.onePercent){
				int value = BatteryHelper.readSysValue();
				if(value >= 0){
					batteryPercent = value > 100 ? 100 : value ;
				}
			}
			
			// Status FULL or CHARGING, or an AC, USB or wireless plug type, counts as being on the
			// charger.
			if(lastBatteryStatus == BatteryManager.BATTERY_STATUS_FULL 
					|| lastBatteryStatus == BatteryManager.BATTERY_STATUS_CHARGING
					|| plugType == BatteryManager.BATTERY_PLUGGED_AC
					|| plugType == BatteryManager.BATTERY_PLUGGED_USB
					|| plugType == BatteryManager.BATTERY_PLUGGED_WIRELESS){
				// The wipe proceeds only at exactly 100 percent. Without root, the su entry is
				// queued ahead of the clean-stats entry so root comes first; with root, only the
				// clean-stats entry is queued. The head is sent now, and the rest waits for
				// onEnabledChanged.
				if(batteryPercent == 100){
					if(!BatteryApplication.app.getControlManager().isRootGranted()){
						ProcessEntry entry = new ProcessEntry(1,
								"su",R.string.init);
						commandQueue.add(entry) ;
						entry = new ProcessEntry(8 , BatteryOptimizer.getInstance().getCleanStatsCommand() , R.string.init) ;
						commandQueue.add(entry) ;
					}else{
						ProcessEntry entry = new ProcessEntry(8 , BatteryOptimizer.getInstance().getCleanStatsCommand() , R.string.init) ;
						commandQueue.add(entry) ;
					}
					
					if(!commandQueue.isEmpty()){
						ProcessEntry entry = commandQueue.poll() ;
						BatteryApplication.app.getControlManager()
						.sendCommand(entry.getCommand() + "\r") ;
					}
					
					wipeDialog.dismiss();
				}else{
					if(wipeDialog != null && wipeDialog.isShowing() && !isFinishing()){
						wipeDialog.dismiss();
					}
				}
			}else{
				if(wipeDialog != null && wipeDialog.isShowing() && !isFinishing()){
					wipeDialog.dismiss();
				}
			}
		}else if(view.getId() == R.id.btnWipeCancel){
			if(wipeDialog != null && wipeDialog.isShowing() && !isFinishing()){
				wipeDialog.dismiss();
			}
		}else if(view.getId() == R.id.btnWipeChargeOK){
			if(chargeInfoDialog != null && chargeInfoDialog.isShowing() && !isFinishing()){
				chargeInfoDialog.dismiss();
			}
		}else{
			// Ids not handled above. A row click flips its toggle and then saves. A click on the
			// toggle button itself saves the state the button reports, without flipping it.
			switch(view.getId()){
			// All mode rows follow one pattern. A non-rooted device gets a toast, and several su
			// apps bring up the tip dialog. Otherwise CustomModeActivity opens with this row's
			// MODE_TYPE and SAVE_MODE_PROFILE set to true.
			case R.id.aiModeRelativeLayout:{
				if(DeviceUtils.isRooted()){
					if(hasSeveralSuApps()){
						showTipDialog();
					}else{
						Intent intent = new Intent(this , CustomModeActivity.class) ;
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP) ;
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) ;
						intent.putExtra("android.intent.extra.MODE_TYPE", 1) ;
						intent.putExtra("android.intent.extra.SAVE_MODE_PROFILE", true) ;
						startActivity(intent) ;
					}
				}else{
					CustomizeToast.makeText(getBaseContext(), R.string.only_supports_root_user, 
							Toast.LENGTH_SHORT, R.drawable.dialog_alert_icon).show() ;
				}
				break ;
			}
			// MODE_TYPE 2, the id onResume checks for the powersave label and triangle index 1.
			case R.id.powersaveModeRelativeLayout:{
				if(DeviceUtils.isRooted()){
					if(hasSeveralSuApps()){
						showTipDialog();
					}else{
						Intent intent = new Intent(this , CustomModeActivity.class) ;
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP) ;
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) ;
						intent.putExtra("android.intent.extra.MODE_TYPE", 2) ;
						intent.putExtra("android.intent.extra.SAVE_MODE_PROFILE", true) ;
						startActivity(intent) ;
					}
				}else{
					CustomizeToast.makeText(getBaseContext(), R.string.only_supports_root_user, 
							Toast.LENGTH_SHORT, R.drawable.dialog_alert_icon).show() ;
				}
				
				break ;
			}
			// MODE_TYPE 3, matching the game label check and triangle index 2.
			case R.id.gameModeRelativeLayout:{
				if(DeviceUtils.isRooted()){
					if(hasSeveralSuApps()){
						showTipDialog();
					}else{
						Intent intent = new Intent(this , CustomModeActivity.class) ;
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP) ;
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) ;
						intent.putExtra("android.intent.extra.MODE_TYPE", 3) ;
						intent.putExtra("android.intent.extra.SAVE_MODE_PROFILE", true) ;
						startActivity(intent) ;
					}
				}else{
					CustomizeToast.makeText(getBaseContext(), R.string.only_supports_root_user, 
							Toast.LENGTH_SHORT, R.drawable.dialog_alert_icon).show() ;
				}
				break ;
			}
			// MODE_TYPE 4, matching the daily label check and triangle index 3.
			case R.id.dailyModeRelativeLayout:{
				if(DeviceUtils.isRooted()){
					if(hasSeveralSuApps()){
						showTipDialog();
					}else{
						Intent intent = new Intent(this , CustomModeActivity.class) ;
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP) ;
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) ;
						intent.putExtra("android.intent.extra.MODE_TYPE", 4) ;
						intent.putExtra("android.intent.extra.SAVE_MODE_PROFILE", true) ;
						startActivity(intent) ;
					}
				}else{
					CustomizeToast.makeText(getBaseContext(), R.string.only_supports_root_user, 
							Toast.LENGTH_SHORT, R.drawable.dialog_alert_icon).show() ;
				}
				
				break ;
			}
			// MODE_TYPE 5, matching the standby label check and triangle index 4.
			case R.id.standbyModeRelativeLayout:{
				if(DeviceUtils.isRooted()){
					if(hasSeveralSuApps()){
						showTipDialog();
					}else{
						Intent intent = new Intent(this , CustomModeActivity.class) ;
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP) ;
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) ;
						intent.putExtra("android.intent.extra.MODE_TYPE", 5) ;
						intent.putExtra("android.intent.extra.SAVE_MODE_PROFILE", true) ;
						startActivity(intent) ;
					}
				}else{
					CustomizeToast.makeText(getBaseContext(), R.string.only_supports_root_user, 
							Toast.LENGTH_SHORT, R.drawable.dialog_alert_icon).show() ;
				}
				
				break ;
			}
			// MODE_TYPE 6, matching the custom label check and triangle index 5.
			case R.id.customModeRelativeLayout:{
				if(DeviceUtils.isRooted()){
					if(hasSeveralSuApps()){
						showTipDialog();
					}else{
						Intent intent = new Intent(this , CustomModeActivity.class) ;
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP) ;
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) ;
						intent.putExtra("android.intent.extra.MODE_TYPE", 6) ;
						intent.putExtra("android.intent.extra.SAVE_MODE_PROFILE", true) ;
						startActivity(intent) ;
					}
				}else{
					CustomizeToast.makeText(getBaseContext(), R.string.only_supports_root_user, 
							Toast.LENGTH_SHORT, R.drawable.dialog_alert_icon).show() ;
				}
				break ;
			}
			case R.id.cloudLayout:
				this.cloudToggle.setChecked(!cloudToggle.isChecked());
				saveCloud();
				break ;
			case R.id.cloudToggleButton:
				saveCloud();
				break ;
			case R.id.cloudDefenceLayout:
				this.cloudDefenceToggle.setChecked(!cloudDefenceToggle.isChecked());
				saveCloudDefence();
				break ;
			case R.id.cloudDefenceToggleButton:
				saveCloudDefence();
				break ;
			case R.id.bootRelativeLayout:
				bootToggle.setChecked(!bootToggle.isChecked());
				saveBoot();
				break ;
			case R.id.bootToggleButton:
				saveBoot();																// 保存预选项
				break ;
			// The row opens the interval picker, with this activity passed as both context and
			// second argument. The toggle button instead applies the current setting through
			// applyWirelessInterval(true).
			case R.id.wirelessTimeRelativeLayout:
				if(!isFinishing() && !isActivityClosing()){
					WifiScanIntervalDialog dialog = new WifiScanIntervalDialog(this , this);
					dialog.show();
				}
				break ;
			case R.id.wirelessTimeToggleButton:
				if(!isFinishing() && !isActivityClosing()){
					applyWirelessInterval(true);
				}
				break ;
			case R.id.appfilterRelativeLayout:
			    Intent intent = new Intent(this , AppFilterActivity.class) ;
			    startActivity(intent) ;
				break ;
			case R.id.poweroffLinearLayout:
			    Intent poweroffIntent = new Intent(this , PoweroffActivity.class) ;
                startActivity(poweroffIntent) ;
				break ;
			case R.id.notificationRelativeLayout:
				notificationToggle.setChecked(!notificationToggle.isChecked());
				saveNotification();
				break ;
			case R.id.notificationToggleButton:
				saveNotification();																// 保存预选项
				break ;
			case R.id.notificationTypeRelativeLayout:{
				NotificationStyleDialog dialog = new NotificationStyleDialog(this.getParent());
				if(!dialog.isShowing() && !isFinishing() && !isActivityClosing()){
					dialog.show();
				}
				break ;
			}
			case R.id.wifiRelativeLayout:{
				// Reads the saved tip type, default 2, as the wheel's starting index. The wheel
				// text is set to 15 dp in pixels, so density 2.0 gives 30. The OK and cancel
				// buttons get separate listeners that are given the dialog, and wheel moves reach
				// onChanged.
				BatteryConstants.wifiTipType = preferences.getInt("WifiTipType", 2);
				final String[] tips = getResources().getStringArray(R.array.networktip) ;
				AnimatedDialog dialog = new AnimatedDialog(this) ;
				dialog.setContentView(R.layout.networktiplayout);
				dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation ;
				WheelView wifiTipWheelView = (WheelView) dialog.findViewById(R.id.year) ;
				ArrayWheelAdapter adapter = new ArrayWheelAdapter(tips);
				wifiTipWheelView.setAdapter(adapter);
				wifiTipWheelView.addChangingListener(this);
				wifiTipWheelView.setCurrentItem(BatteryConstants.wifiTipType);
				int pxSize = (int) (15 * getResources().getDisplayMetrics().density) ;
				wifiTipWheelView.textSize = pxSize ;
				Button dateTimeOKBtn = (Button)dialog.findViewById(R.id.btn_datetime_ok);
				dateTimeOKBtn.setOnClickListener(new AdvancedOkListener(this , dialog));
				Button dateTimeCancelBtn = (Button)dialog.findViewById(R.id.btn_datetime_cancel);
				dateTimeCancelBtn.setOnClickListener(new AdvancedCancelListener(this , dialog));
				if(!dialog.isShowing() && !isFinishing()){
					dialog.show();
				}
				break ;
			}
			case R.id.ringPromptsRelativeLayout:{
				BeepDialog dialog = new BeepDialog(this.getParent());
				if(!dialog.isShowing() && !isFinishing() && !isActivityClosing()){
					dialog.show();
				}
				break ;
			}
			case R.id.defenseRelativeLayout:
				defenseToggle.setChecked(!defenseToggle.isChecked());
				saveDefense();
				break ;
			case R.id.defenseToggleButton:
				saveDefense();																// 保存预选项
				break ;
			case R.id.tipsRelativeLayout:
				intent = new Intent(getBaseContext() , BatteryOptimizeActivity.class) ;
				startActivity(intent);
				break ;
			case R.id.floatingWindowRelativeLayout:
				try{
					// The getRunningTasks result is discarded, so the call only tests whether this
					// block throws. Any exception shows the unsupported toast instead of the
					// dialog.
					ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE) ;
					am.getRunningTasks(2);
					WindowTypeDialog dialog = new WindowTypeDialog(this.getParent()) ;
					if(!dialog.isShowing() && !isFinishing() && !isActivityClosing()){
						dialog.show();
					}
				}catch(Exception e){
					CustomizeToast.makeText(getBaseContext(), R.string.your_phone_does_not_support_this_setting, Toast.LENGTH_SHORT, R.drawable.dialog_alert_icon).show();
				}
				break ;
			case R.id.contentWindowRelativeLayout:{
				ContentTypeDialog dialog = new ContentTypeDialog(this.getParent()) ;
				if(!dialog.isShowing() && !isFinishing() && !isActivityClosing()){
					dialog.show();
				}
				break ;
			}
			case R.id.floatationAnimationRelativeLayout:{
				AnimationTypeDialog dialog = new AnimationTypeDialog(this.getParent()) ;
				if(!dialog.isShowing() && !isFinishing() && !isActivityClosing()){
					dialog.show();
				}
				break ;
			}
				
		        case R.id.wipeBatteryRelativeLayout:{
		            // Picks what to show. Off the charger, it asks to plug in. On the charger
		            // without the stats file, it asks to unplug. With the file but below 100
		            // percent, it asks to wait. Only at 100 percent with the file present does the
		            // confirm dialog open. The percent is computed as in the confirm-button
		            // branch.
		            BatteryExec.getInstance().batteryUpdate();
		            lastBatteryStatus = BatteryExec.getInstance().getLastBatteryStatus();
		            int plugType = BatteryExec.getInstance().getLastPlugType();
                    
                    if(BatteryExec.getInstance().getLastBatteryLevel() != 0){
                        batteryPercent = (BatteryExec.getInstance().getLastBatteryLevel() * 100) /
                                batteryScale;
                    }
                    if(BatteryConstants.onePercent){
                        int value = BatteryHelper.readSysValue();
                        if(value >= 0){
                            batteryPercent = value > 100 ? 100 : value;
                        }
                    }
                    if(lastBatteryStatus == BatteryManager.BATTERY_STATUS_FULL
                            || lastBatteryStatus == BatteryManager.BATTERY_STATUS_CHARGING
                            || plugType == BatteryManager.BATTERY_PLUGGED_AC
                            || plugType == BatteryManager.BATTERY_PLUGGED_USB
                            || plugType == BatteryManager.BATTERY_PLUGGED_WIRELESS){
                        
                        if(wipeFlagFile.exists()){
                            if(batteryPercent == 100){
                                if(wipeDialog != null && !wipeDialog.isShowing() && !isFinishing()){
                                    wipeDialog.show();
                                }
                            }else{
                                wipeInfoText.setText(R.string.wait_till_100_shown);
                                showChargeInfo();
                            }
                        }else{
                            wipeInfoText.setText(R.string.please_unplug_your_phone);
                            showChargeInfo() ;
                        }
                    }else{
                        wipeInfoText.setText(R.string.plugin_your_phone_to_the_charger);
                        showChargeInfo();
                    }
                break ;
                }
			case R.id.websiteRelativeLayout:{
				// Each web row opens its address with ACTION_VIEW; a failed start, such as no app
				// to handle it, shows a toast instead.
				try{
					Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(BatteryConstants.officialWebsiteUrl));
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
					startActivity(it);
				}catch(Exception e){
					CustomizeToast.makeText(getBaseContext(), R.string.can_not_run_this_app, Toast.LENGTH_SHORT, R.drawable.dialog_alert_icon).show();
				}
				break ;
			}
			case R.id.proRelativeLayout:{
				try{
					Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(BatteryConstants.developerSiteUrl));
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
					startActivity(it);
				}catch(Exception e){
					CustomizeToast.makeText(getBaseContext(), R.string.can_not_run_this_app, Toast.LENGTH_SHORT, R.drawable.dialog_alert_icon).show();
				}
				break ;
			}
			case R.id.toucherRelativeLayout:{
				try{
					Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.sample-launcher.example"));
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
					startActivity(it);
				}catch(Exception e){
					CustomizeToast.makeText(getBaseContext(), R.string.can_not_run_this_app, Toast.LENGTH_SHORT, R.drawable.dialog_alert_icon).show();
				}
				break ;
			}
			case R.id.googleRelativeLayout:{
				try{
					// Uses a market search by publisher for this package when the system
					// BatterySettings activity resolved, and the web store address otherwise.
					if(batterySettingsInfo != null){
						Intent it = new Intent(Intent.ACTION_VIEW) ;
						it.setData(Uri.parse("market://search?q=pub:" + getPackageName())) ;
						startActivity(it) ;
					}else{
						Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(BatteryConstants.playStoreUrl));
						it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
						startActivity(it);
					}
				}catch(Exception e){
					CustomizeToast.makeText(getBaseContext(), R.string.can_not_run_this_app, Toast.LENGTH_SHORT, R.drawable.dialog_alert_icon).show();
				}
				break ;
			}
			case R.id.xdaRelativeLayout:{
				try{
					Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(BatteryConstants.forumThreadUrl));
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
					startActivity(it);
				}catch(Exception e){
					CustomizeToast.makeText(getBaseContext(), R.string.can_not_run_this_app, Toast.LENGTH_SHORT, R.drawable.dialog_alert_icon).show();
				}
				break ;
			}
			case R.id.onepercentLayout:
				// Flips and saves only when onCreate enabled the toggle, then broadcasts a
				// notification update. When the toggle is disabled, the row only shows the
				// unsupported toast.
				if(onePercentToggle.isEnabled()){
				    onePercentToggle.setChecked(!onePercentToggle.isChecked());
	                BatteryConstants.onePercent = onePercentToggle.isChecked() ;
	                
	                editor = preferences.edit() ;                                                   // 打开设置编辑器
	                editor.putBoolean(BatteryConstants.onePercentKey, BatteryConstants.onePercent);
	                editor.commit();
	                sendBroadcast(new Intent("android.intent.action.UPDATE_NOTIFICATION"));
				}else{
				    CustomizeToast.makeText(getBaseContext(), R.string.your_phone_does_not_support, Toast.LENGTH_SHORT, R.drawable.dialog_alert_icon).show();
			    }
				
				break ;
			case R.id.onepercentToggleButton:{
                // Persists the state the button reports and broadcasts the same notification
                // update as the row path.
                BatteryConstants.onePercent = onePercentToggle.isChecked() ;
                
                editor = preferences.edit() ;                                                   // 打开设置编辑器
                editor.putBoolean(BatteryConstants.onePercentKey, BatteryConstants.onePercent);
                editor.commit();
                sendBroadcast(new Intent("android.intent.action.UPDATE_NOTIFICATION"));
				
				break ;
			}
			case R.id.fTempRelativeLayout:
				this.fTempToggle.setChecked(!fTempToggle.isChecked());
				saveFTemp();
				break ;
			case R.id.fTempToggleButton:
				saveFTemp();																// 保存预选项
				break ;
			case R.id.freeRelativeLayout:
				this.freeToggle.setChecked(!freeToggle.isChecked());
				saveFree();
				break ;
			case R.id.freeToggleButton:
				saveFree();																// 保存预选项
				break ;
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advancedlayout);
		// The crash handler is installed for every thread without its own handler before the rest
		// of setup runs.
		Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance()); 
		BatteryOptimizer.getInstance() ;
		preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext()); // 获取预选项，参数：上下文
		// Filter for statusReceiver, registered later in onResume.
		batteryFilter = new IntentFilter() ;
		batteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED) ;						// 电池状态变化监听
		batteryFilter.addAction("android.intent.action.WIPE_BATTERY") ;
		versionText = (TextView)findViewById(R.id.currentVersionText) ;
		
		// Defaults to true and is loaded before wirelessTimeToggle is initialised from it.
		BatteryConstants.runWifiInterval = preferences.getBoolean("RunWiFiInterval", 
				true) ;
		
		final Set<String> filterSet = new HashSet<String>() ;
		filterSet.add("game");  
		filterSet.add("money"); 
		filterSet.add("phone"); 
		filterSet.add("sport"); 
		filterSet.add("goods"); 
		filterSet.add("sexy");
		filterSet.add("iOS7"); 
		filterSet.add("2014 FIFA World Cup") ; 
		filterSet.add("movies") ;
		filterSet.add("artists"); 
		filterSet.add("TV Shows"); 
		filterSet.add("youtube"); 
		filterSet.add("iPhone 5s");  
		filterSet.add("iPhone 6"); 
		filterSet.add("Samsung Galaxy"); 
		filterSet.add("PlayStation"); 
		filterSet.add("Xbox One");
		filterSet.add("Nexus"); 
		filterSet.add("iPad Air"); 
		filterSet.add("Note"); 
		filterSet.add("Blackberry"); 
		filterSet.add("books"); 
		filterSet.add("car");
		filterSet.add("Appetizers"); 
		filterSet.add("video"); 
		filterSet.add("Consumer Electronics") ; 
		
		density = getResources().getDisplayMetrics().density;
		// The loading dialog shows the init string while wifi-interval commands run.
		loadingDialog = new BestProgressDialog(this) ;
		loadingDialog.setContentView(R.layout.loadinglayout);
		wirelessTimeToggle = (TextToggleButton)findViewById(R.id.wirelessTimeToggleButton) ;
		wirelessTimeToggle.setChecked(BatteryConstants.runWifiInterval) ;
		TextView loadingText = (TextView)loadingDialog.findViewById(R.id.loadingText) ;
		loadingText.setText(R.string.init);
		wirelessTimeToggle.setOnClickListener(this) ;
		
		findViewById(R.id.tipsRelativeLayout).setOnClickListener(this) ;
		findViewById(R.id.ringPromptsRelativeLayout).setOnClickListener(this) ;
		findViewById(R.id.appfilterRelativeLayout).setOnClickListener(this) ;
		findViewById(R.id.proRelativeLayout).setOnClickListener(this) ;
		findViewById(R.id.toucherRelativeLayout).setOnClickListener(this) ;
		findViewById(R.id.cloudLayout).setOnClickListener(this);
		findViewById(R.id.cloudDefenceLayout).setOnClickListener(this);
		findViewById(R.id.floatationAnimationRelativeLayout).setOnClickListener(this) ;
		// Each flag is loaded into BatteryConstants before its toggle is set. Defaults are: cloud
		// on, notifications on, boot off, free memory off, Fahrenheit off, defense tips on, one
		// percent off, and cloud defence on.
		BatteryConstants.cloud = preferences.getBoolean("Cloud", true);
		BatteryConstants.notificationsEnabled = preferences.getBoolean(BatteryConstants.showNotificationKey, true) ;			// 获取预选项保存的通知开关状态
		BatteryConstants.runBoot = preferences.getBoolean("RunBoot", false) ;
		BatteryConstants.freeMemory = preferences.getBoolean(BatteryConstants.freeMemoryKey, false);
		BatteryConstants.fahrenheitTemp = preferences.getBoolean(BatteryConstants.fahrenheitTempKey, false);
		BatteryConstants.defenseTips = preferences.getBoolean(BatteryConstants.defenseTipsKey, true);
		BatteryConstants.onePercent = preferences.getBoolean(BatteryConstants.onePercentKey, false);
		
		BatteryConstants.cloudDefence = preferences.getBoolean("CloudDefence", true);
		
		cloudDefenceToggle = (TextToggleButton)findViewById(R.id.cloudDefenceToggleButton);
		cloudDefenceToggle.setOnClickListener(this);
		
		cloudDefenceToggle.setChecked(BatteryConstants.cloudDefence);
		
		cloudToggle = (TextToggleButton)findViewById(R.id.cloudToggleButton);
		cloudToggle.setOnClickListener(this);
		
		cloudToggle.setChecked(BatteryConstants.cloud);
		
		bootToggle = (TextToggleButton)findViewById(R.id.bootToggleButton);
		onePercentToggle = (TextToggleButton)findViewById(R.id.onepercentToggleButton);
		
		defenseToggle = (TextToggleButton)findViewById(R.id.defenseToggleButton) ;
		defenseToggle.setOnClickListener(this);
		defenseToggle.setChecked(BatteryConstants.defenseTips);
		
		freeToggle = (TextToggleButton)findViewById(R.id.freeToggleButton) ;
		freeToggle.setOnClickListener(this);
		freeToggle.setChecked(BatteryConstants.freeMemory);
		
		fTempToggle = (TextToggleButton)findViewById(R.id.fTempToggleButton) ;
		fTempToggle.setOnClickListener(this);
		fTempToggle.setChecked(BatteryConstants.fahrenheitTemp);
		
		findViewById(R.id.defenseRelativeLayout).setOnClickListener(this) ;
		onePercentToggle.setOnClickListener(this) ;
		bootToggle.setOnClickListener(this) ;
		aiModeText = (TextView)findViewById(R.id.aiModeText) ;
		powersaveModeText = (TextView)findViewById(R.id.powersaveModeText) ;
		gameModeText = (TextView)findViewById(R.id.gameModeText) ;
		standbyModeText = (TextView)findViewById(R.id.standbyModeText) ;
		customModeText = (TextView)findViewById(R.id.customModeText) ;
		dailyModeText = (TextView)findViewById(R.id.dailyModeText) ;
		
		findViewById(R.id.freeRelativeLayout).setOnClickListener(this);
		findViewById(R.id.fTempRelativeLayout).setOnClickListener(this);
		
		findViewById(R.id.notificationRelativeLayout).setOnClickListener(this) ;
		findViewById(R.id.floatingWindowRelativeLayout).setOnClickListener(this) ;
		findViewById(R.id.wifiRelativeLayout).setOnClickListener(this) ;
		findViewById(R.id.onepercentLayout).setOnClickListener(this) ;
		findViewById(R.id.contentWindowRelativeLayout).setOnClickListener(this) ;
		findViewById(R.id.googleRelativeLayout).setOnClickListener(this) ;
		findViewById(R.id.websiteRelativeLayout).setOnClickListener(this) ;
		findViewById(R.id.xdaRelativeLayout).setOnClickListener(this) ;
		findViewById(R.id.aiModeRelativeLayout).setOnClickListener(this) ;
		findViewById(R.id.powersaveModeRelativeLayout).setOnClickListener(this) ;
		findViewById(R.id.gameModeRelativeLayout).setOnClickListener(this) ;
		findViewById(R.id.dailyModeRelativeLayout).setOnClickListener(this) ;
		findViewById(R.id.standbyModeRelativeLayout).setOnClickListener(this) ;
		findViewById(R.id.bootRelativeLayout).setOnClickListener(this) ;
		findViewById(R.id.customModeRelativeLayout).setOnClickListener(this) ;
		findViewById(R.id.notificationTypeRelativeLayout).setOnClickListener(this) ;
		findViewById(R.id.wirelessTimeRelativeLayout).setOnClickListener(this) ;
		
		onePercentToggle.setChecked(BatteryConstants.onePercent);
		batteryStatusText = (TextView)findViewById(R.id.batterystatus) ;
		findViewById(R.id.wipeBatteryRelativeLayout).setOnClickListener(this);
		// Both wipe dialogs route their buttons to onClick, which handles btnWipeOK, btnWipeCancel
		// and btnWipeChargeOK alongside the activity's own ids.
		wipeDialog = new Dialog(this,R.style.SampleDialog);
		chargeInfoDialog = new Dialog(this , R.style.SampleDialog) ;
		wipeDialog.setContentView(R.layout.wipedialoglayout);
		chargeInfoDialog.setContentView(R.layout.wipeinfochargedialoglayout) ;
		wipeDialog.findViewById(R.id.btnWipeOK).setOnClickListener(this);
		wipeDialog.findViewById(R.id.btnWipeCancel).setOnClickListener(this);
		chargeInfoDialog.findViewById(R.id.btnWipeChargeOK).setOnClickListener(this) ;
		// wipeInfoText lives in the charge-info dialog's window, so the wipe row's setText calls
		// change that dialog's message.
		wipeInfoText = (TextView)chargeInfoDialog.getWindow().getDecorView().findViewById(R.id.wipeInfo);
		// Full-width dialogs, as tall as their content.
		wipeDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		chargeInfoDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.WRAP_CONTENT);
		notificationToggle = (TextToggleButton)findViewById(R.id.notificationToggleButton) ;
		notificationToggle.setOnClickListener(this) ;
		notificationToggle.setChecked(BatteryConstants.notificationsEnabled);
		batterySettingsIntent = new Intent(Intent.ACTION_MAIN);
		batterySettingsIntent.setClassName("com.android.settings", "com.android.settings.BatterySettings");
		batterySettingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// resolveActivity returns null when the system BatterySettings activity cannot be
		// resolved, which switches the store row to the web address.
		batterySettingsInfo = getPackageManager().resolveActivity(batterySettingsIntent, PackageManager.MATCH_DEFAULT_ONLY);
		wipeFlagFile = new File(BatteryOptimizer.getInstance().getStatsFilePath());
		// One-percent support check. When the charge counter file exists, one long is parsed from
		// it with the configured format into chargeCounter[0]. A value of at most 115 enables
		// otherLayout and the toggle. A larger value, a read exception or a missing file leaves
		// both disabled.
		long[] chargeCounter = new long[1]; 
		File file = new File(BatteryConstants.chargeCounterPath) ;
		boolean onePercentSupported = false ;
		if(file.exists()){
			try{
				BatteryExec.readProcFile(BatteryConstants.chargeCounterPath, BatteryConstants.chargeCounterFormat, 
						null, chargeCounter,null);
				long value = chargeCounter[0] ;
				if(value <= 115){
					onePercentSupported = true ;
				}else{
					onePercentSupported = false ;
				}
			}catch(Exception e){
				
			}
			
		}
		
		if(onePercentSupported){
			findViewById(R.id.otherLayout).setEnabled(true);
			onePercentToggle.setEnabled(true);
		}else{
			findViewById(R.id.otherLayout).setEnabled(false);
			onePercentToggle.setEnabled(false);
		}
		
		// The version line is set only for a non-empty name other than "unknow", formatted as "-
		// <label> <version>".
		String versionName = AppVersionInfo.getVersionName(getBaseContext()) ;
		if(!StringUtils.isEmpty(versionName) && !"unknow".equals(versionName)){
			versionText.setText(String.format("-  %s %s", getString(R.string.current_version) 
					, versionName));
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key is consumed. Every other key returns false without calling super, so
		// Activity's default onKeyDown handling does not run here.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clears the command listener that updateWipeViews set. An unregister failure, for example
		// when the receiver was never registered, is only logged.
		BatteryApplication.app.getControlManager().setCommandListener(null);
		try{
			unregisterReceiver(statusReceiver) ;
		}catch(Exception e){
			Log.e(logTag, "Exception" , e) ;
		}
	}

	@Override
	protected void onResume() {
		super.onResume() ;
	    // A mode counts as configured when ModePrefs returns the same id that was asked for:
	    // asking for 3 and getting 3 labels the game mode configured.
	    int aiModeId = ModePrefs.loadModeId(preferences, 1) ;
	    int powerSaveModeId = ModePrefs.loadModeId(preferences, 2) ;
	    int gameModeId = ModePrefs.loadModeId(preferences, 3) ;
	    int dailyModeId = ModePrefs.loadModeId(preferences, 4) ;
	    int customModeId = ModePrefs.loadModeId(preferences, 6) ;
	    int standbyModeId = ModePrefs.loadModeId(preferences, 5) ;
	    if(aiModeId == 1){
	         aiModeText.setText(R.string.configured) ;
	    }else{
	        aiModeText.setText(R.string.unconfigured) ;
	    }
	    if(customModeId == 6){
	         customModeText.setText(R.string.configured) ;
	    }else{
	        customModeText.setText(R.string.unconfigured) ;
	    }
	    
	    if(dailyModeId == 4){
             dailyModeText.setText(R.string.configured) ;
        }else{
            dailyModeText.setText(R.string.unconfigured) ;
        }
	    
	    if(gameModeId == 3){
             gameModeText.setText(R.string.configured) ;
        }else{
            gameModeText.setText(R.string.unconfigured) ;
        }
	    
	    if(standbyModeId == 5){
             standbyModeText.setText(R.string.configured) ;
        }else{
            standbyModeText.setText(R.string.unconfigured) ;
        }
	    
	    if(powerSaveModeId == 2){
             powersaveModeText.setText(R.string.configured) ;
        }else{
            powersaveModeText.setText(R.string.unconfigured) ;
        }
        
		// Rebuilds the shared service map each time the screen returns to the foreground.
		refreshRunningServices() ;
	    
	    // The active mode id, default 1, turns one triangle green and sets all the others plain.
	    // Id 3 colours index 2, the game triangle. An id outside 1 to 6 leaves every triangle
	    // plain.
	    int modeId = preferences.getInt("ModeId", 
				1) ;
	    for(int i = 0 ; i < triangleIds.length ; i++){
	        ImageView triangle = (ImageView) findViewById(triangleIds[i]) ; 
            if(i == modeId - 1){
                triangle.setImageResource(R.drawable.triangle_green) ;
            }else{
                triangle.setImageResource(R.drawable.triangle) ;
            }
	    }
	    
	    // The boot toggle is re-synced from BatteryConstants on each resume; the other toggles are
	    // set only in onCreate.
	    bootToggle.setChecked(BatteryConstants.runBoot) ;
		try{
			// Registration errors are only logged. updateWipeViews runs last, so the
			// root-dependent rows and the command listener reflect the state at resume.
			registerReceiver(statusReceiver, batteryFilter) ;
		}catch(Exception e){
			Log.e(logTag, "Exception" , e) ;
		}
		
		updateWipeViews() ;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// From Honeycomb on, after the normal save, walks up the superclasses to the one named
		// Activity, reads its private mFragments field and invokes its noteStateNotSaved by
		// reflection. If no class named Activity is found, getSuperclass reaches null, and the
		// resulting exception is swallowed along with any reflection failure.
		super.onSaveInstanceState(outState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			try {
				Class clss = this.getClass();
				while (true) {
					clss = clss.getSuperclass();
					if ("Activity".equals(clss.getSimpleName())) {
						break;
					}
				}
				Field mFragmentsField = clss.getDeclaredField("mFragments");
				mFragmentsField.setAccessible(true);
				Object mFragments = mFragmentsField.get(this);
				Method mNoteStateNotSavedMethod = mFragments.getClass().getDeclaredMethod("noteStateNotSaved");
				mNoteStateNotSavedMethod.invoke(mFragments);
			} catch (Exception e) {}

		}
	}
}
