/*
 * Shows a plain text screen of app diagnostics. It lists the version code and name, the channel
 * and a fixed "Payment Test:false" line, followed by two strings rebuilt from integer arrays. A
 * single TextView is the whole content view.
 */
package com.elravia.battery.gui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.common.app.AppVersionInfo;
import com.common.util.ChannelUtils;
import com.elravia.battery.EncodedData;
import com.elravia.battery.strings.Decryptor;

public class InfoActivity extends Activity{
	private TextView infoView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		infoView = new TextView(this);
		
		infoView.setText(this.buildInfoText());
		
		setContentView(infoView);
	}
	
	/**
	 * Every appended entry ends with a newline, so each value sits on its own line.
	 */
	private String buildInfoText(){
		StringBuffer sb = new StringBuffer();
		sb.append("Version Code:").append(AppVersionInfo.getVersionCode(this)).append("\n");
		sb.append("Version Name:").append(AppVersionInfo.getVersionName(this)).append("\n");
		sb.append("App Channel:").append(ChannelUtils.getChannel(this)).append("\n");
		sb.append("Payment Test:false").append("\n");
		
		Decryptor decryptor = new Decryptor();
		
		StringBuffer sb2 = new StringBuffer();
		
		// Each array element passes through decode and is cast to a char. A fresh Decryptor is
		// made for each of the two arrays.
		for (int i = 0; i < EncodedData.encodedSecondary.length; i++) {
			sb2.append((char) decryptor.decode(EncodedData.encodedSecondary[i]));
		}
		
		String BILLING_ACCOUNT_STRING = sb2.toString();
		sb.append("Payment Account:").append(BILLING_ACCOUNT_STRING).append("\n");
		
		Decryptor decryptor1 = new Decryptor();
		
		StringBuffer sb3 = new StringBuffer();
		
		for (int i = 0; i < EncodedData.encodedPrimary.length; i++) {
			sb3.append((char) decryptor1.decode(EncodedData.encodedPrimary[i]));
		}
		
		String BILLING_APP_ID_STRING = sb3.toString();
		
		sb.append("Payment AppID:").append(BILLING_APP_ID_STRING).append("\n");

		return sb.toString();
	}
}
