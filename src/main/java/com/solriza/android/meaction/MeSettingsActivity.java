/*
 * Settings menu screen: each row opens its own settings activity, and the back button closes this
 * screen. The exit row clears the login through ExitUtils before closing.
 */
package com.solriza.android.meaction;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solriza.android.R;
import com.solriza.android.tools.ExitUtils;
import com.solriza.android.tools.SharedUtils;

/**
 * 设置：消息通知、意见反馈、关于、退出登录
 */
public class MeSettingsActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_settings);
		findViewById(R.id.me_settings_back).setOnClickListener(this);
		findViewById(R.id.me_settings_newinfo_rel).setOnClickListener(this);
		findViewById(R.id.me_settings_yijian_rel).setOnClickListener(this);
		findViewById(R.id.me_settings_about_rel).setOnClickListener(this);
		findViewById(R.id.me_settings_exit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.me_settings_back:
			finish();
			break;
		case R.id.me_settings_newinfo_rel:// 消息通知
			startActivity(new Intent(this, SettingNewInfoActivity.class));
			break;
		case R.id.me_settings_yijian_rel:// 意见反馈
			startActivity(new Intent(this, SettingYiJianActivity.class));
			break;
		case R.id.me_settings_about_rel:// 关于
			startActivity(new Intent(this, SettingAboutSolriZaActivity.class));
			break;
		case R.id.me_settings_exit:// 退出登录
			// Hands the "login" preferences to ExitUtils.removeUser, then finishes this screen.
			ExitUtils.removeUser(new SharedUtils(this, "login"), this, this);
			finish();
			break;
		}
	}
}
