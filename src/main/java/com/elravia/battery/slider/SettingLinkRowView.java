/*
 * Shows one slider row that links to a settings screen and reacts to its click. Volume rows open a
 * volume dialog, and rows of type 17 launch either developer options or sound settings by trying
 * candidate intents in turn. createView stores the context and model, picks the wrench icon from
 * the text colour and fills the row through updateRow. refresh reruns updateRow so the row follows
 * later model changes.
 */
package com.elravia.battery.slider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.util.StringUtils;
import com.elravia.battery.R;
import com.elravia.battery.control.ResultListener;
import com.elravia.battery.gui.SelectionCallback;
import com.elravia.battery.gui.dialog.VolumeDialog;
import com.elravia.battery.list.ItemGroup;
import com.elravia.battery.modes.DevelopmentSettings;
import com.elravia.battery.modes.SoundMode;
import com.elravia.battery.modes2.SettingItem;
import com.elravia.battery.modes2.SettingItemFactory;

public final class SettingLinkRowView implements View.OnClickListener, SliderPanel {

    private SettingItem settingItem;

    private TextView titleView;
    private TextView descrView;
    private ImageView iconView;
    private ImageView wrenchView;
    private SelectionCallback callback;
    private ResultListener listener;
    private final String logTag = "LinkSetting";
    private VolumeDialog dialog;
    private Context context;
    private boolean fromSettings;

    /**
     * Title and description are shown only when the model's text is non-empty and hidden
     * otherwise, so an empty label leaves just the icon and description.
     */
    private void updateRow() {
        if (!StringUtils.isEmpty(settingItem.getLabel())) {
            titleView.setText(settingItem.getLabel());
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }

        iconView.setImageResource(settingItem.getIconActive());

        if (!StringUtils.isEmpty(settingItem.getDescription())) {
            descrView.setText(settingItem.getDescription());
            descrView.setVisibility(View.VISIBLE);
        } else {
            descrView.setVisibility(View.GONE);
        }

        // For type 17, the wrench shows only for max levels 1 and 2, the two levels onClick can
        // launch. Other types leave the wrench as the layout sets it.
        if (settingItem.getType() == 17) {
            if (settingItem.getMaxLevel() == 1 || settingItem.getMaxLevel() == 2) {
                wrenchView.setVisibility(View.VISIBLE);
            } else {
                wrenchView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public View createView(Window window, LayoutInflater inflater, SettingItem model, Context context, boolean fromSettings, int color) {
        settingItem = model;
        this.context = context;
        this.fromSettings = fromSettings;
        View view = inflater.inflate(R.layout.rowsettinglinklayout, null);
        titleView = (TextView) view.findViewById(R.id.title_view);
        titleView.setTextColor(color);
        descrView = (TextView) view.findViewById(R.id.descr_view);
        iconView = (ImageView) view.findViewById(R.id.icon_view);
        wrenchView = (ImageView) view.findViewById(R.id.wrenchImage);
        // Only text that is exactly white gets the white wrench; every other colour uses the
        // default wrench.
        if (color == Color.WHITE) {
            wrenchView.setImageResource(R.drawable.ic_wrench_w);
        } else {
            wrenchView.setImageResource(R.drawable.ic_wrench);
        }

        settingItem = model;

        view.setOnClickListener(this);

        updateRow();
        return view;
    }

    @Override
    public void refresh() {
        updateRow();
    }

    @Override
    public void setChangeListener(ResultListener resultListener) {
        listener = resultListener;
    }

    @Override
    public void setGuiListener(SelectionCallback listener) {
        this.callback = listener;
    }

    @Override
    public SettingItem getModel() {
        return settingItem;
    }

    @Override
    public void onClick(View v) {
        // A new dialog is made on every click and handed to the callback before it is shown.
        if (settingItem.getType() == SettingItemFactory.VOLUME_TYPE) {
            dialog = new VolumeDialog(context);
            if (callback != null) {
                callback.onDialogDismissed(dialog);
            }

            // For an Activity context, the dialog is shown only while that Activity is not
            // finishing, which avoids putting a dialog on an Activity that is going away. Other
            // contexts only check that the dialog is not already showing.
            if (context instanceof Activity) {
                if (dialog != null && !dialog.isShowing() && !((Activity) context).isFinishing()) {
                    dialog.show();
                }
            } else {
                if (dialog != null && !dialog.isShowing()) {
                    dialog.show();
                }
            }
        } else if (settingItem.getType() == 17) {
            // The max level picks the source: 1 uses the developer options group and 2 uses the
            // sound mode settings entry. Any other level does nothing on click.
            if (settingItem.getMaxLevel() == 1) {
                ItemGroup group = DevelopmentSettings.getInstance().getDevelopmentIntents();
                int totalCount = group.getItems().size();
                // Candidate intents are tried in order until one starts; only the last failure is
                // logged
                for (int i = 0; i < totalCount; i++) {
                    try {
                        // Activity contexts start the intent with request code 1003 so the result
                        // comes back to that Activity; other contexts start it without a result.
                        Intent intent = (Intent) group.getItems().get(i);
                        if (context instanceof Activity) {
                            ((Activity) context).startActivityForResult(intent, 1003);
                        } else {
                            context.startActivity(intent);
                        }
                        break;
                    } catch (Exception e) {
                        // With two candidates, if the first throws and the second starts, nothing
                        // is logged. If both throw, only the second error reaches the log.
                        if ((i + 1) == totalCount) {
                            Log.e(logTag, "cannot launch activity", e);
                        }
                    }
                }
            } else if (settingItem.getMaxLevel() == 2) {
                ItemGroup group = SoundMode.getInstance().buildSettingsEntry(false);
                int totalCount = group.getItems().size();
                // Runs the same in-order launch as above over the sound settings candidates, with
                // the same request code and logging.
                for (int i = 0; i < totalCount; i++) {
                    try {
                        Intent intent = (Intent) group.getItems().get(i);
                        if (context instanceof Activity) {
                            ((Activity) context).startActivityForResult(intent, 1003);
                        } else {
                            context.startActivity(intent);
                        }
                        break;
                    } catch (Exception e) {
                        if ((i + 1) == totalCount) {
                            Log.e(logTag, "cannot launch activity", e);
                        }
                    }
                }
            }
        }
    }

}
