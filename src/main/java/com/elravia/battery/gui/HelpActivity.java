/*
 * Shows the bundled help page in a WebView, picking the Chinese or English asset from the device's
 * default language. Both the on-screen back button and the back key close the activity with the
 * same fade and scale exit animation used elsewhere in the app.
 */
package com.elravia.battery.gui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.elravia.battery.R;

import java.util.Locale;

public class HelpActivity extends Activity implements View.OnClickListener {
	
	private ImageView backButton;
	private WebView webView;
    private String language;
	
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                // onBackPressed runs the default back handling first; the transition override
                // right after finish sets the animation for this close.
                onBackPressed();
                finish(); 
                overridePendingTransition(R.anim.fade_in,
                    R.anim.scale_fade_out);
                break;
            default:
                break;
        }
    }
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.helplayout);
        backButton = (ImageView)findViewById(R.id.btnBack);
        webView = (WebView)findViewById(R.id.helpWebView);
        backButton.setOnClickListener(this);
        language = Locale.getDefault().getLanguage();
        overridePendingTransition(R.anim.scale_fade_in,
        			R.anim.fade_out);
        // "zh" matches every Chinese locale whatever its region or script; every other language
        // gets the English page.
        if("zh".equals(language)) {
        	webView.loadUrl("file:///android_asset/help/help.html");
        } else {
        	webView.loadUrl("file:///android_asset/help/help_en.html");
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {        
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();  
            overridePendingTransition(R.anim.fade_in,
                    R.anim.scale_fade_out);
        }
        return super.onKeyDown(keyCode, event);
    }
}
