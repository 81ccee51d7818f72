/*
 * Drives the update flow of BatteryManagerActivity against the StandInServer: a check from the
 * menu or at start, a dialog filled from the server's version record, the APK download and the
 * install intent. Tests change the server by editing batteryversionupdate.txt or apk/battery.apk
 * in its data directory before the step that reads them. Network work runs on worker threads, so
 * each expected result is reached through ServerRig.await, which idles the main looper until a
 * dialog, toast or request appears.
 */
package com.elravia.battery;

import static com.elravia.battery.ServerRig.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elravia.host.StandInServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** J25: update check (menu and every 14 days), update dialog, download and install. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	/**
	 * One day in milliseconds; 15 * DAY puts updatetime beyond the 14-day interval.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;
	private StandInServer server;

	@Before
	public void setUp() {
		server = ServerRig.phone();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The server's version record offers this version code (the app is 1). */
	private void offerVersionCode(int code) throws Exception {
		File record = new File(server.dataDir(), "batteryversionupdate.txt");
		// The regex replaces every versionCode=<digits> in the record: 1 matches the app, and 2 is
		// newer.
		String text = new String(Files.readAllBytes(record.toPath())).replaceAll("versionCode=\\d+", "versionCode=" + code);
		Files.write(record.toPath(), text.getBytes());
	}

	private static BatteryManagerActivity start() {
		return Robolectric.buildActivity(BatteryManagerActivity.class).setup().get();
	}

	/** Menu key, then "Check update" in the menu popup. */
	private static void checkFromMenu(BatteryManagerActivity activity) {
		// The menu key opens a PopupWindow. The latest popup Robolectric recorded is taken to be
		// that menu, so no other popup may open between these steps.
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.updateMenuButton).performClick();
	}

	private static String text(Dialog dialog, int id) {
		// The cast is unchecked, so the id must name a TextView in the dialog.
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
		BatteryManagerActivity activity = start();
		checkFromMenu(activity);
		// updateDialog stays null until the check's answer has been handled on the main thread.
		Dialog dialog = await(() -> activity.updateDialog);
		assertTrue(dialog.isShowing());
		assertFalse(activity.loadingDialog.isShowing());
		assertEquals("V1.1", text(dialog, R.id.latestVersionText));
		assertEquals("V1.0", text(dialog, R.id.currentVersionText));
		// Formatter gives a locale-dependent size string, so the expected text is built the same
		// way.
		assertEquals(Formatter.formatFileSize(activity, 20026), text(dialog, R.id.sizeVersionText));
		assertTrue(text(dialog, R.id.updateInfoText).contains("Faster battery optimisation."));

		// The click closes the dialog at once, and the download runs in the background.
		dialog.findViewById(R.id.updateButton).performClick();
		assertFalse(dialog.isShowing());
		// The install must use request code 1002, ACTION_VIEW and the package-archive type, and
		// its data path must be the downloaded file of 20026 bytes.
		IntentForResult install = await(() -> shadowOf(activity).getNextStartedActivityForResult());
		assertEquals(1002, install.requestCode);
		assertEquals(Intent.ACTION_VIEW, install.intent.getAction());
		assertEquals("application/vnd.android.package-archive", install.intent.getType());
		assertEquals(20026, new File(install.intent.getData().getPath()).length());
		// The progress maximum and the progress both equal the file size, so the bar ended full.
		assertEquals(20026, activity.progressBar.getMax());
		assertEquals(20026, activity.progressBar.getProgress());
		assertFalse(activity.downloadProgressDialog.isShowing());
		// the version record and the package it names both come over https
		assertTrue(server.secureRequests().contains("GET b.vendor.example/batteryversionupdate.php"));
		assertTrue(server.secureRequests().contains("GET b.vendor.example/apk/battery.apk"));
	}

	@Test
	public void sameVersionSaysNewest() throws Exception {
		// Offering the app's own code must end in the newest toast with no dialog.
		offerVersionCode(1);
		BatteryManagerActivity activity = start();
		checkFromMenu(activity);
		String newest = activity.getString(R.string.your_current_version_is_the_newest);
		await(() -> newest.equals(ShadowToast.getTextOfLatestToast()));
		assertNull(activity.updateDialog);
		assertFalse(activity.loadingDialog.isShowing());
	}

	@Test
	public void failedCheckDownloadAndInstallShowToasts() throws Exception {
		BatteryManagerActivity activity = start();
		File record = new File(server.dataDir(), "batteryversionupdate.txt");
		byte[] saved = Files.readAllBytes(record.toPath());
		// Deleting the record makes the check fail; its bytes are kept so it can be restored.
		record.delete();
		checkFromMenu(activity);
		String fails = activity.getString(R.string.check_for_updates_fails);
		await(() -> fails.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.loadingDialog.isShowing());

		// Restoring the record lets the next check show a dialog. With the APK removed, only the
		// download fails, which the test expects to end in connection_timed_out.
		Files.write(record.toPath(), saved);
		File apk = new File(server.dataDir(), "apk/battery.apk");
		byte[] apkBytes = Files.readAllBytes(apk.toPath());
		apk.delete();
		checkFromMenu(activity);
		Dialog dialog = await(() -> activity.updateDialog);
		dialog.findViewById(R.id.updateButton).performClick();
		String timedOut = activity.getString(R.string.connection_timed_out);
		await(() -> timedOut.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.downloadProgressDialog.isShowing());
		// A failed download must start no install intent.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());

		// a phone with no package installer: the download ends in a message, the check stays due
		Files.write(apk.toPath(), apkBytes);
		// checkActivities(true) makes Robolectric throw ActivityNotFoundException when nothing
		// resolves an intent, and nothing resolves the install intent here.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		checkFromMenu(activity);
		// Each check builds a new dialog, so the lambda gives null until updateDialog differs from
		// the earlier one.
		Dialog again = await(() -> activity.updateDialog != dialog ? activity.updateDialog : null);
		again.findViewById(R.id.updateButton).performClick();
		String cannotOpen = activity.getString(R.string.can_not_run_this_app);
		await(() -> cannotOpen.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.downloadProgressDialog.isShowing());
		// 0 is the getLong default, so updatetime was never written.
		assertEquals(0, PreferenceManager.getDefaultSharedPreferences(activity).getLong("updatetime", 0));
	}

	@Test
	public void automaticCheckOffersOnlyANewerVersion() throws Exception {
		android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		long now = System.currentTimeMillis();
		// updateinfodata true skips the first-start reports. An updatetime 15 days old makes the
		// check due, an alive stamp 2 days old makes an alive report due, and events stamped now
		// are not due.
		prefs.edit().putBoolean("updateinfodata", true).putLong("updatetime", now - 15 * DAY)
				.putLong("updatealivetime", now - 2 * DAY).putLong("updateeventtime", now).commit();
		offerVersionCode(1);
		BatteryManagerActivity same = start();
		// The alive report is queued behind the version check, so once it arrives the check has answered.
		await(() -> server.requests().stream().anyMatch(r -> r.contains("active.php")));
		// One more idle handles any reply still queued before the test asserts that nothing was
		// shown.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowToast.getLatestToast());
		assertNull(same.updateDialog);
		// An automatic check that finds no newer version still records its time.
		assertTrue(prefs.getLong("updatetime", 0) >= now);
		assertTrue(server.secureRequests().contains("GET b.vendor.example/batteryversionupdate.php"));

		offerVersionCode(2);
		// Moves updatetime back again so the second start checks once more, this time against code
		// 2.
		prefs.edit().putLong("updatetime", now - 15 * DAY).commit();
		BatteryManagerActivity newer = start();
		assertTrue(await(() -> newer.updateDialog).isShowing());
	}
}
