package com.elravia.battery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		setContentView(R.layout.splashlayout);

		View image = findViewById(R.id.splashImage);
		Animation alpha = AnimationUtils.loadAnimation(this, R.anim.splashalpha);
		image.startAnimation(alpha);
		
		Animation translate = AnimationUtils.loadAnimation(this, R.anim.splashtranslate);
		View splashLayout = findViewById(R.id.splashLayout);
		splashLayout.startAnimation(translate);

		// Schedules the delayed task for 1000 ms after creation.
		handler.postDelayed(startMainTask, 1000L);
	}
	
	/*程序入口*/
    final void startMainActivity()
    {
		Intent intent = new Intent(getBaseContext(), BatteryManagerActivity.class);
        startActivity(intent);
        finish();
        // Called after startActivity and finish, it replaces the default transition with
        // R.anim.still.
        overridePendingTransition(R.anim.still, R.anim.still);
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back and search are consumed, so the splash cannot be dismissed that way.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH)
			return true;
		else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The first event starts the main screen and finishes the splash, so the rest of the tap
		// (move, release) starts no more. The pending task is removed before starting directly,
		// so it cannot also run after a touch.
		if (!isFinishing()) {
			handler.removeCallbacks(startMainTask);
			this.startMainActivity();
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(startMainTask);
	}
	
	
    private Handler handler = new Handler();
    private Runnable startMainTask = new SplashStartTask(this);

}
