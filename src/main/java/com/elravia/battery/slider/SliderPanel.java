package com.elravia.battery.slider;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.elravia.battery.control.ResultListener;
import com.elravia.battery.gui.SelectionCallback;
import com.elravia.battery.modes2.SettingItem;

/**
 * Slider Panel Interface.
 */
public interface SliderPanel extends SliderHost {

	/** Implement this method to return your sub panel instance */
	public View createView(Window window, LayoutInflater inflater, SettingItem model,
			Context ctx, boolean interactive, int textcolor);

	/** Change listener will handle actions the mode needs to execute */
	public void setChangeListener(ResultListener listener);

	/** Internal Gui Listener to respond to the GUI events */
	public void setGuiListener(SelectionCallback listener);

}
