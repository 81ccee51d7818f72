/*
 * Checks the reports BatteryManagerActivity sends to the StandInServer when it starts, and the
 * crash-log upload. Each test gets a fresh server and the default shared preferences in setUp, and
 * tearDown stops the server. Requests run on worker threads, so every check goes through
 * ServerRig.await, which idles the main looper until the server has recorded the body. The
 * preference keys updateinfodata, updatetime, updatealivetime and updateeventtime decide which
 * reports a start sends.
 */
package com.elravia.battery;

import static com.elravia.battery.ServerRig.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;

import com.elravia.battery.crash.CrashHandler;
import com.elravia.host.StandInServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** J26: info, system-info, alive and event reports from BatteryManagerActivity.onStart; crash log upload. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

	/**
	 * One day in milliseconds, 86,400,000; the 24L makes every product with it a long.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;
	private StandInServer server;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		server = ServerRig.phone();
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The value of one "key=<base64>" field of a form body, decoded. */
	private static String field(String body, String key) {
		// Takes the first pair whose name matches exactly, because the "=" after the key keeps
		// "info" from matching "infox", and Base64-decodes the rest with the platform charset.
		// Gives null when no pair has the key.
		for (String pair : body.split("&")) {
			if (pair.startsWith(key + "=")) {
				return new String(Base64.getDecoder().decode(pair.substring(key.length() + 1)));
			}
		}
		return null;
	}

	@Test
	public void firstStartSendsInfoThenSystemInfoThenAliveWithEvents() throws Exception {
		// setup runs create, start and resume, so onStart has already started the first-start
		// reports.
		ActivityController<BatteryManagerActivity> controller = Robolectric.buildActivity(BatteryManagerActivity.class).setup();
		// Only the later batteryinfo.php body is awaited; the asserts below expect info.php to
		// have been posted before it.
		String systemInfo = await(() -> server.body("batteryinfo.php"));
		assertTrue(prefs.getBoolean("updateinfodata", false));
		List<String> requests = server.secureRequests();
		assertTrue(requests.indexOf("POST service.example/info.php") < requests.indexOf("POST service.example/batteryinfo.php"));
		assertTrue(field(server.body("info.php"), "info").contains("sdk:"));
		assertTrue(field(systemInfo, "data").contains("scaling_governor:"));
		// "batteryinfo=ok" does not start another round.
		Thread.sleep(300);
		// The 300 ms sleep gives any follow-up request time to arrive, and this idle runs its
		// reply handling; exactly one batteryinfo.php request may be recorded.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, server.requests().stream().filter(r -> r.contains("batteryinfo.php")).count());

		// A day after the last alive report and a week after the last events.
		long now = System.currentTimeMillis();
		// With updatetime set to now, no update check is due. The alive stamp is two days old and
		// the event stamp eight days old, so both reports are due.
		prefs.edit().putLong("updatetime", now).putLong("updatealivetime", now - 2 * DAY)
				.putLong("updateeventtime", now - 8 * DAY).commit();
		Thread.sleep(5);
		// pause, stop and restart run onStart again on the same activity.
		controller.pause().stop().restart();
		String alive = await(() -> server.body("active.php"));
		assertTrue(field(alive, "event").contains("EventBatteryUseTime,"));
		// The stamps can be saved after the body arrives, so the test waits for updateeventtime
		// before it reads updatealivetime.
		await(() -> prefs.getLong("updateeventtime", 0) >= now);
		assertTrue(prefs.getLong("updatealivetime", 0) >= now);
	}

	@Test
	public void crashLogIsWrittenUploadedAndDeleted() throws Exception {
		// Calls the handler directly: it writes errbattery.lg, and under ShadowProcess the kill of
		// this pid is only recorded, so the JVM keeps running.
		CrashHandler.getInstance().uncaughtException(Thread.currentThread(), new IllegalStateException("tab broke"));
		File log = new File(CrashHandler.getInstance().getLogDir(), "errbattery.lg");
		assertTrue(new String(Files.readAllBytes(log.toPath())).contains("IllegalStateException: tab broke"));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));

		// With updateinfodata already true, this start is not a first start.
		prefs.edit().putBoolean("updateinfodata", true).commit();
		BatteryManagerActivity activity = Robolectric.buildActivity(BatteryManagerActivity.class).setup().get();
		String body = await(() -> server.body("loginfo.php"));
		String text = field(body, "log");
		// The uploaded text opens with a start marker and the log's absolute path, each ending in
		// CRLF.
		assertTrue(text.startsWith("=========Start==========\r\n" + log.getAbsolutePath() + "\r\n"));
		assertTrue(text.contains("tab broke"));
		String toast = activity.getString(R.string.in_such_cases);
		// The in_such_cases toast is awaited before the deletion check, because the file may still
		// exist while the upload is running.
		await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(log.exists());
	}

	@Test
	public void logStaysWhenTheUploadFails() throws Exception {
		File routes = new File(server.dataDir(), "routes.properties");
		// Remaps /loginfo.php to /gone.php in the server's routes. The request is still recorded,
		// but the test expects the upload to count as failed.
		Files.write(routes.toPath(), new String(Files.readAllBytes(routes.toPath())).replace("/loginfo.php", "/gone.php").getBytes());
		CrashHandler.getInstance().uncaughtException(Thread.currentThread(), new IllegalStateException("tab broke"));
		prefs.edit().putBoolean("updateinfodata", true).commit();
		ActivityController<BatteryManagerActivity> controller = Robolectric.buildActivity(BatteryManagerActivity.class).setup();
		// The failed attempt is still recorded, so this await ends.
		await(() -> server.body("loginfo.php"));
		// The next start sends the same log again.
		controller.pause().stop().restart();
		// A second loginfo.php request shows that the restart resent the log that was kept.
		await(() -> server.requests().stream().filter(r -> r.contains("loginfo.php")).count() == 2);
		assertTrue(new File(CrashHandler.getInstance().getLogDir(), "errbattery.lg").exists());
	}
}
