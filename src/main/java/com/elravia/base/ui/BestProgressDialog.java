package com.elravia.base.ui;

import android.app.Dialog;
import android.content.Context;

import com.common.update.DownloadTask;
import com.elravia.battery.R;

/**
 * A borderless dialog for loading and download progress; the caller sets its content view. When
 * the user backs out (Back, or a touch outside), the download given to setStopListener is
 * cancelled with it.
 */
public class BestProgressDialog extends Dialog {
	private DownloadTask stopListener;

	public BestProgressDialog(Context context) {
		super(context, R.style.SampleDialog);
	}

	public BestProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public void setStopListener(DownloadTask task) {
		this.stopListener = task;
	}

	/**
	 * Back and a touch outside both end here; dismiss() does not.
	 */
	@Override
	public void cancel() {
		if (stopListener != null) {
			stopListener.cancel();
		}
		super.cancel();
	}
}
