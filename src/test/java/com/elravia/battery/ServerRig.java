/*
 * Shared setup for the network tests. phone() takes a fresh device root copy and prepares the home
 * screen before it starts the server it returns; await turns a supplier into a blocking wait.
 */
package com.elravia.battery;

import static org.junit.Assert.fail;


import com.elravia.host.DeviceRoot;
import com.elravia.host.PhoneHost;
import com.elravia.host.StandInServer;

import java.util.function.Supplier;

import org.robolectric.RuntimeEnvironment;

/** The phone for the network tests (J24-J26): the stand-in server, a device root and a home screen. */
final class ServerRig {

	private ServerRig() {
	}

	static StandInServer phone() {
		DeviceRoot.useCopy();
		PhoneHost.prepare(RuntimeEnvironment.getApplication());
		return StandInServer.start();
	}

	/** Runs the main looper until the worker threads have produced a value (not null, not false), at most 30 s. */
	@SuppressWarnings("unchecked")
	static <T> T await(Supplier<T> value) throws InterruptedException {
		Object[] result = new Object[1];
		// The one-element array carries the last value out of the lambda. Null and Boolean.FALSE
		// both mean not yet, so a supplier may give a body, a dialog or a boolean.
		if (!MainThread.await(() -> (result[0] = value.get()) != null && !Boolean.FALSE.equals(result[0]))) {
			fail("timed out");
		}
		return (T) result[0];
	}
}
