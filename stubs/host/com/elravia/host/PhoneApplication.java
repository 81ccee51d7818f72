// Stand-in for the phone's end of a test run: the app's BatteryApplication as Robolectric runs it, ending the device stand-in's shells after each test.
package com.elravia.host;

import com.elravia.battery.BatteryApplication;

import java.lang.reflect.Method;

import org.robolectric.TestLifecycleApplication;

/**
 * The app's application for the tests (robolectric.properties names it). After each test the
 * shells of the device stand-in end, and what they still answered reaches the app's objects while
 * they are alive, not the next test while Robolectric sets it up.
 */
public class PhoneApplication extends BatteryApplication implements TestLifecycleApplication {

	@Override
	public void beforeTest(Method method) {
	}

	@Override
	public void prepareTest(Object test) {
	}

	@Override
	public void afterTest(Method method) {
		DeviceRoot.endShells();
	}
}
