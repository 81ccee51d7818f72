/*
 * Shows one slider row for the system or third-party applications entry. On click it opens an
 * app's details screen or its uninstall screen, using the package name the model holds as its tip.
 * createView must run first: it stores the context and model that onClick and openAppDetails rely
 * on, fills fixed icons and the title, and registers this object as the row's click listener.
 */
package com.elravia.battery.slider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elravia.base.ui.CustomizeToast;
import com.elravia.battery.R;
import com.elravia.battery.control.ResultListener;
import com.elravia.battery.gui.SelectionCallback;
import com.elravia.battery.modes2.SettingItem;
import com.elravia.battery.modes2.SettingItemFactory;

import java.util.List;

public final class AppLinkRowView implements View.OnClickListener, SliderPanel {

    private SettingItem settingItem;

    private TextView titleView;
    private TextView descrView;
    private ImageView iconView;
    private ImageView wrenchView;

    private SelectionCallback callback;
    private ResultListener listener;

    private Context context;
    private boolean fromSettings;

    /**
     * Builds two ways to open the details screen and asks the package manager about both before
     * choosing. The explicit settings activity, carrying the package in two extras, wins when it
     * resolves. The standard application details action with a package: URI comes next. When
     * neither resolves, a toast says the app cannot be run.
     */
    private void openAppDetails(String pkg) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
        intent.putExtra("com.android.settings.ApplicationPkgName", pkg);
        intent.putExtra("pkg", pkg);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);

        Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        settingsIntent.setData(Uri.fromParts("package", pkg, null));
        settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        List<ResolveInfo> settingsActivities = context.getPackageManager().queryIntentActivities(settingsIntent, 0);

        if (list.size() > 0) {
            context.startActivity(intent);
        } else if (settingsActivities.size() > 0) {
            context.startActivity(settingsIntent);
        } else {
            CustomizeToast.makeText(context, context.getString(R.string.can_not_run_this_app), Toast.LENGTH_SHORT, R.drawable.dialog_alert_icon).show();
        }
    }

    @Override
    public View createView(Window window, LayoutInflater inflater, SettingItem model, Context context, boolean fromSettings, int color) {
        this.context = context;
        this.fromSettings = fromSettings;
        View view = inflater.inflate(R.layout.rowsettinglinklayout, null);
        titleView = (TextView) view.findViewById(R.id.title_view);
        titleView.setTextColor(color);
        descrView = (TextView) view.findViewById(R.id.descr_view);
        // The description stays hidden for this row, and only the title changes with the type.
        descrView.setVisibility(View.GONE);
        iconView = (ImageView) view.findViewById(R.id.icon_view);
        wrenchView = (ImageView) view.findViewById(R.id.wrenchImage);
        wrenchView.setImageResource(R.drawable.ic_wrench);
        iconView.setImageResource(R.drawable.ic_app);
        settingItem = model;

        view.setOnClickListener(this);

        // Any type other than system or app leaves the title unset here.
        if (settingItem.getType() == SettingItemFactory.SYSTEM_TYPE) {
            titleView.setText(R.string.system);
        } else if (settingItem.getType() == SettingItemFactory.APP_TYPE) {
            titleView.setText(R.string.the_third_party_applications);
        }
        return view;
    }

    /**
     * The row does not change after creation, so there is nothing to redo.
     */
    @Override
    public void refresh() {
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
        // For app rows, the clicked view's id chooses uninstall or details. System rows open
        // details whichever view was clicked.
        if (settingItem.getType() == SettingItemFactory.APP_TYPE) {
            if (v.getId() == R.id.wrenchImage) {
                try {
                    // The tip is appended to the package scheme, so a tip of com.example.app gives
                    // package:com.example.app for the delete action.
                    Uri uri = Uri.parse(String.format("%s%s", "package:", settingItem.getTip()));
                    Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, uri);
                    ((Activity) context).startActivityForResult(uninstallIntent, 1004);
                } catch (Exception e) {
                    // Any failure shows the cannot-uninstall toast, including a context that is
                    // not an Activity and so fails the cast.
                    CustomizeToast.makeText(context, context.getString(R.string.can_not_uninstall), Toast.LENGTH_SHORT, R.drawable.dialog_error_icon).show();
                }

            } else if (v.getId() == R.id.link) {
                settingItem.getMinLevel();
                openAppDetails(settingItem.getTip());
            }
        } else if (settingItem.getType() == SettingItemFactory.SYSTEM_TYPE) {
            settingItem.getMinLevel();
            openAppDetails(settingItem.getTip());
        }
    }

}
