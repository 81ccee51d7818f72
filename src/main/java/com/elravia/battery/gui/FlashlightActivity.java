/*
 * Turns the screen into a light: a full-screen, untitled window holding only a white layout, with
 * the window's brightness raised to the maximum for as long as it is shown.
 */
package com.elravia.battery.gui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class FlashlightActivity extends Activity {
	@Override
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);        
        // requestWindowFeature must run before setContentView, or Android throws an exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setBackgroundColor(Color.WHITE);
        setContentView(linearLayout);
      //设置窗口全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
            WindowManager.LayoutParams.FLAG_FULLSCREEN);	        
      //设置屏幕亮度为最大 
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // 1.0 is the top of the 0 to 1 brightness range and applies only to this window.
        lp.screenBrightness = 1.0f;
        window.setAttributes(lp);
    }
}
