/*
 * About screen: shows the installed app's version name from the package manager, closes on the
 * back button, and starts a phone call to a fixed support number when the phone text is tapped.
 */
package com.solriza.android.meaction;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solriza.android.R;

/**
 *关于页面
 * 
 */
public class SettingAboutSolriZaActivity extends Activity {

	private Button settings_aboutjinba_back;
	private TextView settings_aboutjinba_banben, settings_aboutjinba_phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_aboutjinba);
		settings_aboutjinba_banben = (TextView) findViewById(R.id.settings_aboutjinba_banben);
		// If the package lookup fails, the exception is logged and the label keeps its layout
		// text.
		try {
			settings_aboutjinba_banben.setText("当前版本："
					+ this.getPackageManager().getPackageInfo(
							this.getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		settings_aboutjinba_back = (Button) findViewById(R.id.settings_aboutjinba_back);
		settings_aboutjinba_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		settings_aboutjinba_phone = (TextView) findViewById(R.id.settings_aboutjinba_phone);
		settings_aboutjinba_phone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// ACTION_CALL places the call directly, without the dialer's confirmation, and
				// needs the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "010-55501234"));
				startActivity(intent);
				
			}
		});
	}

}
