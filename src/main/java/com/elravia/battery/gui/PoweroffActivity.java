/*
 * Hosts two child activities, a settings screen and a log screen, inside one window. Each child is
 * started through the local activity manager under a string tag, and its decor view is placed into
 * a single container. onCreate starts the settings child and calls checkTab once for its tab. Each
 * later click on a tab button calls checkTab, then showTab, which swaps the container's content.
 * The back key finishes the whole group with an exit animation.
 */
package com.elravia.battery.gui;

import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.elravia.base.ui.TabButton;
import com.elravia.battery.R;

public class PoweroffActivity extends ActivityGroup implements
		View.OnClickListener {

	/**
	 * Tag that keys the settings child in the local activity manager; showTab passes it again on
	 * later clicks.
	 */
	private String settingsTabTag = "Settings";

	private Intent settingsIntent; // settings界面显示的activity

	private String logTabTag = "Log";

	private Intent logIntent; // log界面显示的activity

	private LinearLayout container;

	private LinearLayout.LayoutParams containerParams;

	private View currentView;

	/**
	 * 切换标签
	 * 
	 * @param which
	 *            选中标签的id
	 */
	private void checkTab(int which) {
		final int TOTAL = tabButtonIds.length;
		for (int i = 0; i < TOTAL; i++) {
			// Click listeners for both buttons are set here on every call, so the tabs respond
			// only after checkTab has run once, as onCreate does.
			TabButton btn = (TabButton) findViewById(tabButtonIds[i]);
			if (which == tabButtonIds[i]) {
				btn.setChecked(true);
				btn.setTextColor(Color.BLACK);
				btn.setOnClickListener(this);
			} else {
				btn.setChecked(false);
				btn.setTextColor(0xff676767); // 初始字体颜色
				btn.setOnClickListener(this);
			}
		}
	}

	private int[] tabButtonIds = new int[]{R.id.powersettingsTabButton,
			R.id.logTabButton};

	/**
	 * 切换提示界面
	 * 
	 * @param id
	 *            标签id
	 * @param intent
	 *            对应的所显示的activity
	 */
	private void showTab(String id, Intent intent) {
		// The container is a LinearLayout, so without this the previous tab's view would stay and
		// the new one would be added after it.
		container.removeAllViews(); // 先清空一下容器
		// 启动子activity
		Window window = getLocalActivityManager().startActivity(id, intent);
		currentView = window.getDecorView();
		container.addView(currentView, containerParams);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.powersettingsTabButton :
				checkTab(v.getId());
				showTab(settingsTabTag, settingsIntent);

				break;
			case R.id.logTabButton :
				checkTab(v.getId());
				showTab(logTabTag, logIntent);
				break;
			default :
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.powerofflayout);

		containerParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);

		container = (LinearLayout) findViewById(R.id.baseLinearlayout);

		settingsIntent = new Intent(PoweroffActivity.this,
				PoweroffSettingsActivity.class);

		logIntent = new Intent(PoweroffActivity.this,
				PoweroffLogActivity.class);

		// home界面显示的activity
		Window window = getLocalActivityManager()
				.startActivity(settingsTabTag, settingsIntent);
		currentView = window.getDecorView();
		container.addView(currentView, containerParams);

		// Besides marking the settings tab to match the child shown above, this call registers the
		// tab buttons' click listeners.
		checkTab(R.id.powersettingsTabButton);
		overridePendingTransition(R.anim.scale_fade_in, R.anim.fade_out);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.fade_in,
					R.anim.scale_fade_out);
		}
		// After finish, the back key is still passed on to the default key handling.
		return super.onKeyDown(keyCode, event);
	}

}
