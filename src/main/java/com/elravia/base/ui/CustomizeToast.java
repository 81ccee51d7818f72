package com.elravia.base.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Toasts with the app's look: white text on a dark rounded box, with an optional icon on the left.
 * The view is built in code and needs only a Context, so services and receivers can use it too.
 * duration is Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1).
 */
public class CustomizeToast {

	public static Toast makeText(Context context, int resId, int duration, int iconRes) {
		return build(context, context.getText(resId), duration, iconRes);
	}

	public static Toast makeText(Context context, CharSequence text, int duration, int iconRes) {
		return build(context, text, duration, iconRes);
	}

	/**
	 * gravity places the toast, e.g. Gravity.BOTTOM (80); it is always centred horizontally.
	 */
	public static Toast makeText(Context context, int resId, int duration, int iconRes, int gravity) {
		return makeText(context, context.getText(resId), duration, iconRes, gravity);
	}

	public static Toast makeText(Context context, CharSequence text, int duration, int iconRes, int gravity) {
		Toast toast = build(context, text, duration, iconRes);
		toast.setGravity(gravity | Gravity.CENTER_HORIZONTAL, 0, toast.getYOffset());
		return toast;
	}

	// The no-icon variants below.
	public static Toast makeTextWithoutIcon(Context context, int resId, int duration) {
		return build(context, context.getText(resId), duration, 0);
	}

	/**
	 * The plain system toast.
	 */
	public static Toast makeSimpleText(Context context, int resId, int duration) {
		return Toast.makeText(context, resId, duration);
	}

	/**
	 * iconRes 0 means no icon. The toast is made by Toast.makeText so it also carries the text,
	 * then gets the custom view.
	 */
	private static Toast build(Context context, CharSequence text, int duration, int iconRes) {
		Toast toast = Toast.makeText(context, text, duration);
		float density = context.getResources().getDisplayMetrics().density;
		int pad = (int) (10 * density);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(pad * 2, pad, pad * 2, pad);
		GradientDrawable background = new GradientDrawable();
		background.setColor(0xE0303030);
		background.setCornerRadius(8 * density);
		layout.setBackgroundDrawable(background);

		if (iconRes != 0) {
			// setImageResource only logs an id that is not a drawable.
			ImageView icon = new ImageView(context);
			icon.setImageResource(iconRes);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (32 * density),
					(int) (32 * density));
			params.rightMargin = pad;
			layout.addView(icon, params);
		}

		TextView textView = new TextView(context);
		textView.setText(text);
		textView.setTextColor(Color.WHITE);
		textView.setTextSize(16);
		layout.addView(textView);

		toast.setView(layout);
		return toast;
	}
}
