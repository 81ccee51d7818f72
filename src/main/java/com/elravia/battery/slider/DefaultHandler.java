/*
 * View and click handler for one on/off setting row built from a SettingItem. createView must run
 * first: it stores the item and context and inflates the row, and every other method reads those
 * fields. isOn maps the item type to the matching controller's live state, refresh picks the
 * active or normal icon from it, and onClick acts on that same state, then refreshes and notifies
 * the change listener. Messages and dialogs go through the SelectionCallback set with
 * setGuiListener, and openSettings picks its route by whether the context is an activity.
 */
package com.elravia.battery.slider;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.elravia.battery.R;
import com.elravia.battery.control.ResultListener;
import com.elravia.battery.gui.SelectionCallback;
import com.elravia.battery.gui.SystemSettingsActivity;
import com.elravia.battery.gui.dialog.RingerDialog;
import com.elravia.battery.gui.dialog.TimeoutDialog;
import com.elravia.battery.list.ItemGroup;
import com.elravia.battery.modes.AirplaneMode;
import com.elravia.battery.modes.AutoRotationMode;
import com.elravia.battery.modes.BluetoothMode;
import com.elravia.battery.modes.GpsMode;
import com.elravia.battery.modes.MobileDataMode;
import com.elravia.battery.modes.SoundMode;
import com.elravia.battery.modes.SyncController;
import com.elravia.battery.modes.WifiApController;
import com.elravia.battery.modes.WifiController;
import com.elravia.battery.modes2.SettingItem;
import com.elravia.battery.modes2.SettingItemFactory;

/**
 * Row for the on/off settings (Wi-Fi, GPS, ringer, airplane, Bluetooth, timeout, sync, rotation,
 * hotspot, mobile data). The icon shows the live state; a tap on the row or the icon toggles the
 * setting, or opens its dialog or settings screen where it cannot be switched directly.
 */
public final class DefaultHandler implements View.OnClickListener, SliderPanel {

	/**
	 * Set by createView; until then iconView is null too, which is what refresh checks.
	 */
	private SettingItem settingItem;
	private Context context;
	private ImageView iconView;
	/**
	 * Told after every click with the item, whether the change worked or not.
	 */
	private ResultListener listener;
	/**
	 * Receives message string ids and dialogs; when null, messages are dropped.
	 */
	private SelectionCallback callback;
	private final String logTag = "DefaultHandler";

	@Override
	public View createView(Window window, LayoutInflater inflater, SettingItem model, Context context, boolean fromService, int color) {
		settingItem = model;
		this.context = context;
		View view = inflater.inflate(R.layout.rowsettinglinklayout, null);
		TextView titleView = (TextView) view.findViewById(R.id.title_view);
		titleView.setText(model.getLabel());
		titleView.setTextColor(color);
		// Description and wrench image are hidden, leaving only icon and title.
		view.findViewById(R.id.descr_view).setVisibility(View.GONE);
		view.findViewById(R.id.wrenchImage).setVisibility(View.GONE);
		iconView = (ImageView) view.findViewById(R.id.icon_view);
		// RemindDialog clears the row's own listener, so the icon stays a toggle there.
		iconView.setOnClickListener(this);
		view.setOnClickListener(this);
		// Sets the icon for the current state before the view is returned.
		refresh();
		return view;
	}

	/**
	 * Reads the setting's current state from the system.
	 */
	private boolean isOn() {
		switch (settingItem.getType()) {
		case SettingItemFactory.WIFI_TYPE:
			int wifiState = WifiController.getInstance().getWifiState();
			// Enabling counts as on, so a tap during switch-on turns Wi-Fi off.
			return wifiState == WifiManager.WIFI_STATE_ENABLED || wifiState == WifiManager.WIFI_STATE_ENABLING;
		case SettingItemFactory.GPS_TYPE:
			return GpsMode.getInstance().isGpsEnabled();
		case SettingItemFactory.RINGMODE_TYPE:
			// Vibrate and normal both count as on; only silent is off.
			return SoundMode.getInstance().getRingerMode() != AudioManager.RINGER_MODE_SILENT;
		case SettingItemFactory.AIRPLANE_TYPE:
			return AirplaneMode.isEnabled();
		case SettingItemFactory.BT_TYPE:
			int btState = BluetoothMode.getInstance().getState();
			// Turning-on and connection states count as on as well.
			return btState == BluetoothAdapter.STATE_ON || btState == BluetoothAdapter.STATE_TURNING_ON
					|| btState == BluetoothAdapter.STATE_CONNECTED || btState == BluetoothAdapter.STATE_CONNECTING;
		case SettingItemFactory.AUTOSYNC_TYPE:
			return SyncController.getInstance().isSyncEnabled();
		case SettingItemFactory.AUTOROTATE_TYPE:
			return AutoRotationMode.isAutoRotation();
		case SettingItemFactory.WIFI_HS_TYPE:
			int apState = WifiApController.getInstance().getWifiApState();
			// The four listed state codes count as on; any other value is off.
			return apState == 2 || apState == 3 || apState == 12 || apState == 13;
		case SettingItemFactory.MOBILE_DATA_TYPE:
			return MobileDataMode.getInstance().isDataEnabled();
		default:
			// The timeout row has no off state.
			return true;
		}
	}

	@Override
	public void refresh() {
		if (iconView != null) {
			iconView.setImageResource(isOn() ? settingItem.getIconActive() : settingItem.getIconNormal());
		}
	}

	@Override
	public void setChangeListener(ResultListener resultListener) {
		listener = resultListener;
	}

	@Override
	public void setGuiListener(SelectionCallback listener) {
		this.callback = listener;
	}

	@Override
	public SettingItem getModel() {
		return settingItem;
	}

	@Override
	public void onClick(View v) {
		// Read before acting, so each toggle sets the opposite of the state at tap time.
		boolean on = isOn();
		try {
			switch (settingItem.getType()) {
			case SettingItemFactory.WIFI_TYPE:
				// An unknown state shows a message instead of switching.
				if (WifiController.getInstance().getWifiState() == WifiManager.WIFI_STATE_UNKNOWN) {
					showMessage(R.string.wifi_error_info);
				} else {
					WifiController.getInstance().setWifiEnabled(!on);
				}
				break;
			case SettingItemFactory.GPS_TYPE:
				// The old settings widget switches GPS only below API 11.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && GpsMode.getInstance().isReceiverExported()) {
					GpsMode.getInstance().requestRefresh();
				} else {
					openSettings();
				}
				break;
			case SettingItemFactory.RINGMODE_TYPE:
				RingerDialog ringerDialog = new RingerDialog(context);
				ringerDialog.setUpdateListener(this);
				showDialog(ringerDialog);
				break;
			case SettingItemFactory.AIRPLANE_TYPE:
				// From API 17 only the system may write the airplane setting.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					openSettings();
				} else {
					AirplaneMode.toggle();
				}
				break;
			case SettingItemFactory.BT_TYPE:
				BluetoothMode.getInstance().setEnabled(!on, false);
				break;
			case SettingItemFactory.TIMEOUT_PREVIEW_TYPE:
				showDialog(new TimeoutDialog(context));
				break;
			case SettingItemFactory.AUTOSYNC_TYPE:
				// With background data off, sync is not changed here and the settings screen opens
				// instead.
				if (SyncController.getInstance().getBackgroundDataSetting()) {
					SyncController.getInstance().updateSyncState();
				} else {
					openSettings();
				}
				break;
			case SettingItemFactory.AUTOROTATE_TYPE:
				AutoRotationMode.setAutoRotation(!on);
				break;
			case SettingItemFactory.WIFI_HS_TYPE:
				WifiApController.getInstance().setWifiApEnabled(!on);
				break;
			case SettingItemFactory.MOBILE_DATA_TYPE:
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				// An absent or unknown SIM shows a message instead of toggling data.
				if (tm.getSimState() == TelephonyManager.SIM_STATE_ABSENT || tm.getSimState() == TelephonyManager.SIM_STATE_UNKNOWN) {
					showMessage(R.string.unable_to_open_the_mobile_data_interface);
				} else {
					MobileDataMode.getInstance().setDataEnabled(!on);
				}
				break;
			}
		} catch (SecurityException e) {
			// Any SecurityException shows the Bluetooth text for the Bluetooth row and the Wi-Fi
			// text for every other row; other exceptions follow the same split below.
			showMessage(settingItem.getType() == SettingItemFactory.BT_TYPE ? R.string.bluetooth_switch_permission : R.string.wifi_switch_permission);
		} catch (Exception e) {
			Log.e(logTag, "Exception", e);
			showMessage(settingItem.getType() == SettingItemFactory.BT_TYPE ? R.string.switch_bluetooth_error : R.string.switch_wifi_error);
		}
		// Runs even after an error, so the icon always matches the state read afterward.
		refresh();
		if (listener != null) {
			listener.onResult(settingItem);
		}
	}

	private void showMessage(int stringId) {
		if (callback != null) {
			callback.onValueSelected(stringId);
		}
	}

	/**
	 * The dialog goes to the gui listener before it is shown, as SettingLinkRowView does.
	 */
	private void showDialog(Dialog dialog) {
		if (callback != null) {
			// Called before show, and even when the dialog is then not shown.
			callback.onDialogDismissed(dialog);
		}
		// A finishing activity skips the dialog; a non-activity context always shows it.
		if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
			dialog.show();
		}
	}

	/**
	 * An activity tries the item's settings intents itself; the first one that starts is used. The
	 * floating panel hands them to SystemSettingsActivity, which reopens the panel on return.
	 */
	private void openSettings() {
		// buildControl(false) yields the group whose items are used here as intents.
		ItemGroup group = settingItem.buildControl(false);
		if (context instanceof Activity) {
			int count = group.getItems().size();
			for (int i = 0; i < count; i++) {
				try {
					((Activity) context).startActivityForResult((Intent) group.getItems().get(i), 1003);
					break;
				} catch (Exception e) {
					// Only the last failure is logged; earlier ones fall through to the next
					// intent, and an empty group starts nothing.
					if (i + 1 == count) {
						Log.e(logTag, "cannot launch activity", e);
					}
				}
			}
		} else {
			context.sendBroadcast(new Intent("android.intent.action.END_SERVICE_DIALOG"));
			// Static fields are set before the start so SystemSettingsActivity finds them when it
			// opens.
			SystemSettingsActivity.settingsIntents = group;
			SystemSettingsActivity.targetMode = settingItem.getType();
			Intent intent = new Intent(context, SystemSettingsActivity.class);
			// Needed because the context here is not an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
