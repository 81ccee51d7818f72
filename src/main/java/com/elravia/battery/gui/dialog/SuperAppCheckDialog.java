/*
 * A system-alert dialog that lists packages found by four BatteryHelper lookups, one row each with
 * icon and label. Lookups that return null add no row. The layout starts with a divider and every
 * row is followed by one. The window wraps its content after the rows are added, and the cancel
 * button only dismisses.
 */
package com.elravia.battery.gui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravia.battery.R;
import com.elravia.battery.util.BatteryHelper;

public final class SuperAppCheckDialog extends Dialog implements
		View.OnClickListener {

	public SuperAppCheckDialog(final Context context
			) {
		super(context, R.style.SampleDialog);

		// TYPE_SYSTEM_ALERT lets the dialog appear over other apps and requires the
		// SYSTEM_ALERT_WINDOW permission.
		getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

		setContentView(R.layout.checksuperapplayout);

		getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

		setCanceledOnTouchOutside(true);

		final LinearLayout rootLayout = (LinearLayout) findViewById(R.id.superapplayout);

		// Leading divider, so the first row has a divider above it as well as below.
		ImageView imageView = new ImageView(getContext());
		imageView.setBackgroundResource(R.drawable.divider);
		rootLayout.addView(imageView);

		PackageInfo packageInfo = BatteryHelper
				.getChainfireSuInfo(getContext());

		if (packageInfo != null) {
			addAppRow(rootLayout, packageInfo);
		}

		packageInfo = BatteryHelper.getNoshufouSuInfo(getContext());

		if (packageInfo != null) {
			addAppRow(rootLayout, packageInfo);
		}

		packageInfo = BatteryHelper.getKoushikSuInfo(getContext());

		if (packageInfo != null) {
			addAppRow(rootLayout, packageInfo);
		}

		packageInfo = BatteryHelper.getShuameInfo(getContext());

		if (packageInfo != null) {
			addAppRow(rootLayout, packageInfo);
		}

		this.findViewById(R.id.btnCancel).setOnClickListener(this);

		// Set after the rows are added; the window sizes itself to the rows it holds.
		getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);

	}

	/**
	 * Inflated with a null parent, so the row's root layout_ attributes are not applied. The row
	 * and its trailing divider are added only after the label and icon load. A package whose label
	 * or icon throws leaves no partial row.
	 */
	private void addAppRow(final LinearLayout rootLayout,
			final PackageInfo packageInfo) {

		View view = getLayoutInflater().inflate(R.layout.checkappitemlayout,
				null);

		ImageView checkAppIcon = (ImageView) view
				.findViewById(R.id.checkAppIcon);
		TextView checkAppName = (TextView) view.findViewById(R.id.checkAppName);

		try {
			String label = packageInfo.applicationInfo.loadLabel(
					getContext().getPackageManager()).toString();

			Drawable icon = packageInfo.applicationInfo.loadIcon(getContext()
					.getPackageManager());
			// With no icon, the row keeps whatever image the row layout defines.
			if (icon != null) {
				checkAppIcon.setImageDrawable(icon);
			}

			checkAppName.setText(label);
			rootLayout.addView(view);

			ImageView imageView = new ImageView(getContext());
			imageView.setBackgroundResource(R.drawable.divider);
			rootLayout.addView(imageView);

		} catch (Exception e) {
			
		}
	}

	@Override
	public final void onClick(final View v) {
		switch (v.getId()) {
		case R.id.btnCancel:
			dismiss();
			break;
		default:
			break;
		}
	}
}
