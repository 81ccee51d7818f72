/*
 * Tests the settings tab's switches and the app filter screen under Robolectric. Each switch row
 * is clicked and checked in two places: the boolean saved in the default preferences, and the
 * static BatteryConstants field read in the service. The app filter tests install launcher apps
 * through ShadowPackageManager and seed "AppFilter" as a comma-separated list of package/activity
 * pairs. They then check how loading, the add dialog, the delete icon and an early onAdded call
 * rewrite that list.
 */
package com.elravia.battery.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elravia.base.ui.TextToggleButton;
import com.elravia.battery.BatteryConstants;
import com.elravia.battery.MainThread;
import com.elravia.battery.R;
import com.elravia.battery.gui.dialog.AppFilterDialog;
import com.elravia.battery.list.AppItem;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

/** J13 the settings tab's switches; J14 the app filter. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private SharedPreferences prefs;

	@Before
	public void setUp() {
		GuiRig.phone();
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@Test
	public void eachSwitchSavesTheKeyAndFieldItsReaderUses() {
		// The settings child is reached by building the main screen and clicking its settings tab.
		AdvancedActivity settings = (AdvancedActivity) GuiRig.tab(GuiRig.main(new Intent()), R.id.settingsTabButton);
		// row, toggle, the key its reader loads, the field the running service reads
		Object[][] switches = {
				{ R.id.bootRelativeLayout, R.id.bootToggleButton, "RunBoot", (BooleanSupplier) () -> BatteryConstants.runBoot },
				{ R.id.cloudLayout, R.id.cloudToggleButton, "Cloud", (BooleanSupplier) () -> BatteryConstants.cloud },
				{ R.id.cloudDefenceLayout, R.id.cloudDefenceToggleButton, "CloudDefence", (BooleanSupplier) () -> BatteryConstants.cloudDefence },
				{ R.id.notificationRelativeLayout, R.id.notificationToggleButton, BatteryConstants.showNotificationKey, (BooleanSupplier) () -> BatteryConstants.notificationsEnabled },
				{ R.id.freeRelativeLayout, R.id.freeToggleButton, BatteryConstants.freeMemoryKey, (BooleanSupplier) () -> BatteryConstants.freeMemory },
				{ R.id.fTempRelativeLayout, R.id.fTempToggleButton, BatteryConstants.fahrenheitTempKey, (BooleanSupplier) () -> BatteryConstants.fahrenheitTemp },
				{ R.id.defenseRelativeLayout, R.id.defenseToggleButton, BatteryConstants.defenseTipsKey, (BooleanSupplier) () -> BatteryConstants.defenseTips },
				// enabled by the phone's /sys/class/power_supply/battery/charge_counter
				{ R.id.onepercentLayout, R.id.onepercentToggleButton, BatteryConstants.onePercentKey, (BooleanSupplier) () -> BatteryConstants.onePercent },
		};
		for (Object[] s : switches) {
			TextToggleButton toggle = (TextToggleButton) settings.findViewById((Integer) s[1]);
			// The toggle's state is read first, so each switch is checked as a flip, whatever
			// state it starts in.
			boolean before = toggle.isChecked();
			// The click goes to the row layout, not the toggle, so the whole row must act as the
			// switch.
			settings.findViewById((Integer) s[0]).performClick();
			// Using before as the default makes a missing key read as unchanged, which fails the
			// check.
			assertEquals((String) s[2], !before, prefs.getBoolean((String) s[2], before));
			assertEquals((String) s[2], !before, ((BooleanSupplier) s[3]).getAsBoolean());
		}
		// switching the notification off tells the service
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "android.intent.action.UPDATE_NOTIFICATION".equals(i.getAction())));
	}

	/**
	 * Installs a package whose one activity answers MAIN with the LAUNCHER and DEFAULT categories,
	 * so queries for launcher apps find it.
	 */
	private static void installApp(String pkg, String activity) {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		pm.installPackage(info);
		ComponentName name = new ComponentName(pkg, activity);
		pm.addActivityIfNotPresent(name);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		pm.addIntentFilterForActivity(name, filter);
	}

	/** An app's icon drawn into the row, not the stock icon of the layout. */
	private static boolean isAppsOwnIcon(View icon) {
		// Any drawable not created from R.drawable.ic_app counts as the app's own icon.
		return shadowOf(((ImageView) icon).getDrawable()).getCreatedFromResId() != R.drawable.ic_app;
	}

	@Test
	public void appFilterKeepsAddsAndRemovesApps() {
		installApp("com.example.mail", "com.example.mail.Main");
		installApp("com.example.game", "com.example.game.Main");
		installApp("com.example.news", "com.example.news.Main");
		// a package whose name begins the filtered mail entry is still offered
		installApp("com.example", "com.example.Home");
		// The seed lists mail and a package that is not installed, so loading must drop the
		// missing one and rewrite the preference.
		prefs.edit().putString("AppFilter", "com.example.mail/com.example.mail.Main,com.example.gone/com.example.gone.Main").commit();
		AppFilterActivity filter = Robolectric.buildActivity(AppFilterActivity.class).setup().get();
		ListView list = (ListView) filter.findViewById(R.id.appFilterListView);
		// The list is filled by a load off the main thread, so the test waits for its adapter.
		MainThread.await(() -> list.getAdapter() != null);
		// an app no longer installed drops out of the list
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("com.example.mail/com.example.mail.Main", prefs.getString("AppFilter", ""));
		// the row, bound again as the list does, takes the app's label and (adaptive) icon from the cache
		View row = list.getAdapter().getView(0, null, list);
		// Rebinding with the row as convertView is repeated until the label appears, since the
		// label and icon come from the cache after the first bind.
		assertTrue(MainThread.await(() -> ((TextView) list.getAdapter().getView(0, row, list).findViewById(R.id.title_view)).length() > 0));
		assertTrue(isAppsOwnIcon(row.findViewById(R.id.icon_view)));

		// The add image opens AppFilterDialog, which loads the launcher apps itself; hence the
		// wait for a non-empty adapter.
		filter.findViewById(R.id.addImage).performClick();
		AppFilterDialog dialog = (AppFilterDialog) ShadowDialog.getLatestDialog();
		ListView apps = (ListView) dialog.findViewById(R.id.mAppListView);
		MainThread.await(() -> apps.getAdapter() != null && apps.getAdapter().getCount() > 0);
		// tick the game and news rows, then OK
		for (int i = 0; i < apps.getAdapter().getCount(); i++) {
			Object item = apps.getAdapter().getItem(i);
			if (item instanceof com.elravia.battery.list.AppItem
					&& !"com.example.mail".equals(((com.elravia.battery.list.AppItem) item).getResolveInfo().activityInfo.packageName)) {
				View appRow = apps.getAdapter().getView(i, null, apps);
				assertTrue(isAppsOwnIcon(appRow.findViewById(R.id.appIcon)));
				appRow.performClick();
			}
		}
		dialog.findViewById(R.id.okButton).performClick();
		// The new pairs follow the kept mail entry, in the order of the dialog's rows.
		assertEquals("com.example.mail/com.example.mail.Main,com.example/com.example.Home,com.example.game/com.example.game.Main,"
				+ "com.example.news/com.example.news.Main", prefs.getString("AppFilter", ""));

		// the delete icon of the first row (mail)
		list.getAdapter().getView(0, null, list).findViewById(R.id.deleteIcon).performClick();
		assertEquals("com.example/com.example.Home,com.example.game/com.example.game.Main,com.example.news/com.example.news.Main",
				prefs.getString("AppFilter", ""));
	}

	@Test
	public void appPickedBeforeTheFilterHasLoadedIsListedAndKept() {
		installApp("com.example.mail", "com.example.mail.Main");
		installApp("com.example.game", "com.example.game.Main");
		prefs.edit().putString("AppFilter", "com.example.mail/com.example.mail.Main").commit();
		// Only create() runs, without setup(), so the filter's own list has not loaded when
		// onAdded is called.
		AppFilterActivity filter = Robolectric.buildActivity(AppFilterActivity.class).create().get();
		// the picker hands over the game while the filter's own list is still loading
		ResolveInfo game = filter.getPackageManager().resolveActivity(
				new Intent(Intent.ACTION_MAIN).setClassName("com.example.game", "com.example.game.Main"), 0);
		// The game is handed over as the picker would; both it and the seeded mail must survive
		// the load that finishes afterwards, with the game appended.
		filter.onAdded(new AppItem(game, "Game"));
		ListView list = (ListView) filter.findViewById(R.id.appFilterListView);
		MainThread.await(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("com.example.mail/com.example.mail.Main,com.example.game/com.example.game.Main",
				prefs.getString("AppFilter", ""));
	}
}
