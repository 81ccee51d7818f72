package com.elravia.battery;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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

	/** Runs the main looper until the worker threads have produced a value (not null, not false), at most 20 s. */
	static <T> T await(Supplier<T> value) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			T result = value.get();
			if (result != null && !Boolean.FALSE.equals(result)) {
				return result;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(20);
		}
	}
}
