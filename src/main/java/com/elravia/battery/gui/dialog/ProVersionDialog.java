/*
 * Offers the pro version through an HTML message whose links can be tapped, together with a
 * download button and a cancel button. Either button records the current time under "ProTime" and
 * closes the dialog. Download also tries to open the pro page in a viewer activity and shows a
 * toast if that fails.
 */
package com.elravia.battery.gui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elravia.base.ui.CustomizeToast;
import com.elravia.battery.R;

/**
 * The dialog for advertising pro version application.
 */
public final class ProVersionDialog extends Dialog implements View.OnClickListener {

    private SharedPreferences preferences;

    public ProVersionDialog(Context context) {
        super(context, R.style.SampleDialog);
        setContentView(R.layout.paymentdialoglayout);
        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        ((TextView) findViewById(R.id.freeText))
                .setText(Html
                        .fromHtml(getContext().getString(R.string.you_can_download_a_pro_version)));
        ((TextView) findViewById(R.id.freeText)).setMovementMethod(LinkMovementMethod
                .getInstance());
        findViewById(R.id.downloadButton).setOnClickListener(this);
        findViewById(R.id.cancelButton).setOnClickListener(this);
    }

    /**
     * Stores the time of the answer in epoch milliseconds; commit writes synchronously before the
     * dialog closes.
     */
    private void saveProTime() {
        final SharedPreferences.Editor edit = preferences.edit();
        edit.putLong("ProTime", System.currentTimeMillis());
        edit.commit();
    }

    @Override
    public final void onClick(final View v) {
        if (v.getId() == R.id.downloadButton) {
            saveProTime();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.battery-pro.example"));
            // NEW_TASK is needed because a Dialog's context need not be an activity, and starting
            // an activity from a non-activity context requires it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            try {
                // If no activity can handle the link, or the start fails for another reason, the
                // exception is caught and a toast is shown instead.
                getContext().startActivity(intent);
            } catch (final Exception e) {
                CustomizeToast.makeText(getContext(), R.string.can_not_run_this_app, Toast.LENGTH_SHORT,
                        R.drawable.dialog_alert_icon).show();
            }
            dismiss();
        } else if (v.getId() == R.id.cancelButton) {
            saveProTime();
            dismiss();
        }

    }
}
