/*
 * Turns gestures on the floating window into BatteryService actions. A confirmed single tap calls
 * showFloatation, a scroll forwards the current move event to handleFloatTouch, a double tap
 * toggles the system recent-apps panel by reflection, and a long press closes the window and posts
 * an ongoing notification. Every callback returns false, so no event is reported as consumed. The
 * long-press path sets the service's pendingModeChange flag and never clears it here.
 */
package com.elravia.battery.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.elravia.battery.R;
import com.common.util.TextUtil;

import java.lang.reflect.Method;

final class FloatingWindowGestureListener implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener {

	final BatteryService service;
			
	public FloatingWindowGestureListener(BatteryService service) {
		this.service = service;
	}
	
	@Override
	public boolean onSingleTapConfirmed(MotionEvent event) {
		service.showFloatation();
		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent event) {
		// toggles the recent apps panel through the hidden status bar service
		try {
			// Looks up the status bar binder by name, then loads its interface class from the
			// binder's descriptor; any failure, including a missing service, is caught and ends in
			// false.
			IBinder binder = (IBinder) Class.forName("android.os.ServiceManager")
					.getMethod("getService", new Class[] { String.class })
					.invoke(Class.forName("android.os.ServiceManager"), new Object[] { "statusbar" });
			Class<?> statusBarInterface = Class.forName(binder.getInterfaceDescriptor());
			// The interface's first nested class is taken as the stub whose static asInterface
			// wraps the binder in a callable proxy.
			Class<?> stubClass = statusBarInterface.getClasses()[0];
			Method asInterfaceMethod = stubClass.getMethod("asInterface", new Class[] { IBinder.class });
			Object statusBar = asInterfaceMethod.invoke(null, new Object[] { binder });
			Method toggleMethod = statusBarInterface.getMethod("toggleRecentApps");
			toggleMethod.setAccessible(true);
			toggleMethod.invoke(statusBar);
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		// Only a long press made while the flag is clear does anything; the flag stays set even if
		// a string below turns out empty.
		if(service.pendingModeChange) {
			return ;
		}
		else {
			service.pendingModeChange = true;
		}
		
		service.closeFloatation();
		
        Context mContext = service.getBaseContext();
		String titleString = service.getString(R.string.the_floating_window);
		String textString = service.getString(R.string.i_am_here);
		if(TextUtil.isEmpty(titleString) || TextUtil.isEmpty(textString)) {
			return;
		}
		
		try{
			NotificationManager mNotificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification(R.drawable.icon_status, textString, System.currentTimeMillis());   
			Intent notificationIntent = new Intent("action.battery.show.floatation.window.notification");
			// Tapping the notification sends this action as a broadcast; FLAG_UPDATE_CURRENT
			// reuses a matching pending intent.
			PendingIntent contentIntent = PendingIntent.getBroadcast(mContext, 2014, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(mContext, titleString, textString, contentIntent);
			notification.flags = Notification.FLAG_NO_CLEAR;  //在顶部常驻,点击后不消失
			// A fixed id makes repeated posts replace one notification.
			mNotificationManager.notify(R.string.the_floatation_window_infomation, notification);   //设置通知的显示ID
		}catch(Exception ex) {
		}		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {		
		service.handleFloatTouch(e2);
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

}
