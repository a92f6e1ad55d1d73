/*
 * Message-notification settings: a checkbox stored through SharedUtils.setXiaoxi turns push
 * receiving on or off. It also enables or disables the row that opens NewInfoGongNeng, where the
 * notification mode is chosen.
 */
package com.solriza.android.meaction;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.solriza.android.R;
import com.solriza.android.tools.SharedUtils;
import com.umeng.message.PushAgent;

/**
 * 设置里面的消息通知界面
 * 
 * 
 */
public class SettingNewInfoActivity extends Activity {

	private CheckBox settings_newinfo_xiangq_btn;
	private SharedUtils share;
	private RelativeLayout settings_newinfo_darao_rel;
	private Button settings_newinfo_back;
	private PushAgent mPushAgent;// 友盟推送引用变量
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_newinfo);
		share = new SharedUtils(this, "login");
		mPushAgent = PushAgent.getInstance(this);// 友盟推送引用变量
		initview();
	}

	private void initview() {
		settings_newinfo_xiangq_btn = (CheckBox) findViewById(R.id.settings_newinfo_xiangq_btn);
		// The stored state is applied before the listener is attached, so loading it neither
		// writes it back nor calls the push agent.
		settings_newinfo_xiangq_btn.setChecked(share.getXiaoxi());
		settings_newinfo_xiangq_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				share.setXiaoxi(isChecked);
				if (isChecked == true) {
					mPushAgent.enable();// 开启接收推送消息
					// settings_newinfo_darao_rel is assigned further down in initview; this works
					// because the listener only runs on later user toggles, after initview has
					// finished.
					settings_newinfo_darao_rel.setEnabled(true);//设置勿扰模式可以点击
				} else {
					mPushAgent.disable();// 关闭接收推送消息
					settings_newinfo_darao_rel.setEnabled(false);//设置勿扰模式不可以点击
				}
			}
		});
		settings_newinfo_darao_rel = (RelativeLayout) findViewById(R.id.settings_newinfo_darao_rel);
		settings_newinfo_darao_rel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intent = new Intent(SettingNewInfoActivity.this,
						NewInfoGongNeng.class);
				startActivity(intent);
			}
		});

		settings_newinfo_back = (Button) findViewById(R.id.settings_newinfo_back);
		settings_newinfo_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
