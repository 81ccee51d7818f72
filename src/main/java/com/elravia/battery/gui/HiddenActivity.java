/*
 * Runs a settings screen with two global switches and a set of scheduler choices, of which only
 * one stays checked. The close-root toggle is shown inverted against DeviceUtils.closeRootEnabled,
 * while the kill toggle mirrors MemoryCleaner.killEnabled directly. The chosen scheduler name is
 * written under "scheduler" in the default shared preferences. onResume rebuilds every checked
 * state from those static flags and that preference. onCreate must run before any click, because
 * it sets the preferences field and the tags that onClick stores.
 */
package com.elravia.battery.gui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.common.util.DeviceUtils;
import com.elravia.base.ui.TextToggleButton;
import com.elravia.battery.R;
import com.elravia.battery.control.MemoryCleaner;

public class HiddenActivity extends Activity implements OnClickListener { 
	private SharedPreferences preferences;
	private TextToggleButton closeRootButton;
	private ImageView backButton;
	private TextToggleButton killButton;
	private TextToggleButton bfqButton;
	private TextToggleButton cfqButton;
	private TextToggleButton sioButton;
	private TextToggleButton noopButton;
	private TextToggleButton anticipatoryButton;
	private TextToggleButton vrButton;
	private TextToggleButton deadlineButton;
	/**
	 * The seven scheduler button ids, walked by the loops in both onClick and onResume. A new
	 * scheduler button needs its id here, a tag in onCreate, a case in onClick and a branch in
	 * onResume.
	 */
	private int[] toggleButtonIds = new int[]{R.id.bfqToggleButton, R.id.cfqToggleButton, R.id.noopToggleButton, R.id.sioToggleButton,R.id.anticipatoryToggleButton,R.id.vrToggleButton,R.id.deadlineToggleButton};
	@Override
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.closeRootToggleButton:
				// Inverted on purpose: a checked button means closeRootEnabled is false, and
				// onResume applies the same inversion when it restores the state.
				DeviceUtils.closeRootEnabled = !closeRootButton.isChecked();
				break;
			case R.id.killToggleButton:				
				MemoryCleaner.killEnabled = killButton.isChecked();
				break;
	        case R.id.bfqToggleButton:
	        case R.id.cfqToggleButton:
	        case R.id.noopToggleButton:
	        case R.id.sioToggleButton:
            case R.id.anticipatoryToggleButton:
            case R.id.vrToggleButton:
            case R.id.deadlineToggleButton:
	        	
	        	int viewId = view.getId();
	        	
	        	int len = toggleButtonIds.length;
	        	int id;
	        	
	        	// Check only the tapped scheduler button and store its scheduler name
	        	for (int i = 0; i < len; i++) {
	        		id = toggleButtonIds[i];
					TextToggleButton tb = ((TextToggleButton)findViewById(id));
					// The tapped button is set checked even if the tap just unchecked it, so at
					// least one scheduler always stays selected. Its tag, set in onCreate, is the
					// name that gets stored.
					if(id == viewId){
						tb.setChecked(true);
						SharedPreferences.Editor edit = preferences.edit();
		 				edit.putString("scheduler", (String) tb.getTag());
		 				// commit writes synchronously, so the stored name is in place for the next
		 				// onResume.
		 				edit.commit();
					}else					
						tb.setChecked(false);
				}
	        	
	        	break;
	      		        
			case R.id.btnBack:
					onBackPressed();
					break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hiddenlayout);
		
		backButton = ((ImageView)findViewById(R.id.btnBack));
		backButton.setOnClickListener(this);
		
		// Must be assigned before any scheduler tap, since onClick writes through this field.
		preferences = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());

		closeRootButton = (TextToggleButton) findViewById(R.id.closeRootToggleButton);
		killButton = (TextToggleButton) findViewById(R.id.killToggleButton);
		killButton.setOnClickListener(this);
		closeRootButton.setOnClickListener(this);
		
		bfqButton = (TextToggleButton) findViewById(R.id.bfqToggleButton);
		cfqButton = (TextToggleButton) findViewById(R.id.cfqToggleButton);
		noopButton = (TextToggleButton) findViewById(R.id.noopToggleButton);
		sioButton = (TextToggleButton) findViewById(R.id.sioToggleButton);
		anticipatoryButton = (TextToggleButton) findViewById(R.id.anticipatoryToggleButton);
		vrButton = (TextToggleButton) findViewById(R.id.vrToggleButton);
		deadlineButton = (TextToggleButton) findViewById(R.id.deadlineToggleButton);
	
		// These tags are the stored scheduler names and must match the strings onResume compares
		// against.
		bfqButton.setTag("bfq");
		cfqButton.setTag("cfq");
		noopButton.setTag("noop");
		sioButton.setTag("sio");
		anticipatoryButton.setTag("anticipatory");
		vrButton.setTag("vr");
		deadlineButton.setTag("deadline");
		
		bfqButton.setOnClickListener(this);
		cfqButton.setOnClickListener(this);
		noopButton.setOnClickListener(this);
		sioButton.setOnClickListener(this);
		anticipatoryButton.setOnClickListener(this);
		vrButton.setOnClickListener(this);
		deadlineButton.setOnClickListener(this);
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Inverted mapping: closeRootEnabled true shows the button unchecked.
		if(DeviceUtils.closeRootEnabled)
			closeRootButton.setChecked(false);
		else
			closeRootButton.setChecked(true);
			
		if(MemoryCleaner.killEnabled)
			killButton.setChecked(true);
		else
			killButton.setChecked(false);
		
		int len = toggleButtonIds.length;
    	int id;
    	
    	// With nothing stored, the default "cfq" makes the cfq button the checked one on first
    	// visit.
    	String value = preferences.getString("scheduler", "cfq");
    	int enableId;
    	
    	if("bfq".equals(value)){
 			enableId = R.id.bfqToggleButton;
    	}else if("cfq".equals(value)){
    		enableId = R.id.cfqToggleButton;
    	}else if("noop".equals(value)){
    		enableId = R.id.noopToggleButton;
    	}else if("sio".equals(value)){
    		enableId = R.id.sioToggleButton;
    	}else if("anticipatory".equals(value)){
    		enableId = R.id.anticipatoryToggleButton;
    	}else if("vr".equals(value)){
    		enableId = R.id.vrToggleButton;
    	}else if("deadline".equals(value)){
    		enableId = R.id.deadlineToggleButton;
    	}else {
    		// Any stored value outside the seven names falls back to bfq; for example, a stored
    		// "foo" checks the bfq button.
    		enableId = R.id.bfqToggleButton;
    	}
    	
    	// Leaves exactly one scheduler button checked, the one matching enableId.
    	for (int i = 0; i < len; i++) {
    		id = toggleButtonIds[i];
			TextToggleButton tb = ((TextToggleButton)findViewById(id));
			if(id == enableId)
				tb.setChecked(true);
			else					
				tb.setChecked(false);
		}
	}
}
