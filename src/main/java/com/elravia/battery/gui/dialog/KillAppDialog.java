/*
 * Full-screen first-run tip with a continue button. Continue records the RunFirst preference as
 * true and closes the tip. Back instead closes it and shuts down the app's own package and
 * process.
 */
package com.elravia.battery.gui.dialog;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.SharedPreferences;
import android.os.Process;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.elravia.battery.R;

import java.lang.reflect.Method;

public final class KillAppDialog extends Dialog implements OnKeyListener, OnClickListener {
	private Method killMethod;
	private SharedPreferences prefs;

	public KillAppDialog(Context context) {
		super(context, R.style.SampleDialog);
		this.prefs = PreferenceManager
				.getDefaultSharedPreferences(getContext());
		setContentView(R.layout.tipfirstlayout);

		findViewById(R.id.continueButton).setOnClickListener(this);

		// MATCH_PARENT on both axes makes the dialog window cover the whole screen.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		setOnKeyListener(this);
	}

	public void onClick(View view) {
		if (view.getId() == com.elravia.battery.R.id.continueButton) {
			SharedPreferences.Editor editor = this.prefs.edit();
			// Storing true under RunFirst marks the tip as seen; commit writes it before the
			// dialog is dismissed.
			editor.putBoolean("RunFirst", true);
			editor.commit();
			dismiss();
		}
	}

	public boolean onKey(DialogInterface dialogInterface, int keyCode,
			KeyEvent keyEvent) {
		// Back pressed on the first-run tip: close and terminate the app
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dismiss();
			ActivityManager activityManager = ((ActivityManager) getContext()
					.getSystemService(Context.ACTIVITY_SERVICE));
			// killBackgroundProcesses is looked up by reflection so that a missing method leaves
			// killMethod null instead of failing, and restartPackage below is used then.
			try {
				this.killMethod = activityManager.getClass().getMethod(
						"killBackgroundProcesses", new Class[] { String.class });
			} catch (Exception exception) {
				this.killMethod = null;
			}
			if (killMethod != null) {
				try {
					killMethod.invoke(activityManager,
							new Object[] { getContext().getPackageName() });
				} catch (Exception e2) {
					Log.e("Exception", "ActivityManager invoke error", e2);
				}
			} else
				activityManager.restartPackage(getContext().getPackageName());
			Process.killProcess(Process.myTid());
		}
		// Returning false leaves every key, back included, unconsumed, so the dialog's default key
		// handling still runs.
		return false;
	}
}
