/*
 * Edits one text field of the user's profile. The caller passes switch_activity as a string from 1
 * to 7, and onCreate turns it into index. That index picks the title, the prefilled value, the
 * POST parameter name and the broadcast action from three parallel arrays. Saving posts the
 * trimmed text with the user id and login key; on success it broadcasts the new value and closes.
 */
package com.solriza.android.meaction;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.solriza.android.R;
import com.solriza.android.iviews.onLoadDialog;
import com.solriza.android.tools.HttpRequest;
import com.solriza.android.tools.SharedUtils;
import com.solriza.android.tools.Urls;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 修改个人资料的一项文字：switch_activity 1 昵称、3 邮箱、4 学校、5 公司、6 签名、7 个人主页（2 不用）
 */
public class MeUpdateNameActivity extends Activity implements View.OnClickListener {
	// 下标为 switch_activity-1：标题、userupdate.jsp 参数名(也是广播的 extra 名)、广播名
	private static final String[] TITLES = { "昵称", "", "邮箱", "学校", "公司", "我的签名", "个人主页" };
	/**
	 * Must stay aligned with TITLES and ACTIONS; index 1 is empty in all three.
	 */
	private static final String[] KEYS = { "nickname", "", "email", "school", "company", "autograph", "homepage" };
	private static final String[] ACTIONS = { "name", "", "email", "school", "company", "autograph", "homepage" };

	private Button me_update_name_back, me_update_name_baocun;
	private TextView me_update_name_preview;
	private EditText me_update_name_ed;
	private SharedUtils sharedUtils;
	private onLoadDialog dialog;
	private int index;// switch_activity-1

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meupdate_name);
		me_update_name_back = (Button) findViewById(R.id.me_update_name_back);
		me_update_name_baocun = (Button) findViewById(R.id.me_update_name_baocun);
		me_update_name_preview = (TextView) findViewById(R.id.me_update_name_preview);
		me_update_name_ed = (EditText) findViewById(R.id.me_update_name_ed);

		sharedUtils = new SharedUtils(this, "login");
		Bundle bundle = getIntent().getExtras();
		// Example: switch_activity "3" gives index 2, the title 邮箱, the parameter "email" and the
		// action "com.solriza.android.meaction.email". A missing or non-numeric value throws, and
		// a value outside 1 to 7 runs past the arrays.
		index = Integer.parseInt(bundle.getString("switch_activity")) - 1;
		me_update_name_preview.setText(TITLES[index]);
		// 昵称以 info_name 传入，其余以参数名传入
		me_update_name_ed.setText(bundle.getString(index == 0 ? "info_name" : KEYS[index]));

		me_update_name_back.setOnClickListener(this);
		me_update_name_baocun.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.me_update_name_back:
			finish();
			break;
		case R.id.me_update_name_baocun:
			// The trimmed text is sent as it is; an empty string is not rejected here.
			updateInfo(me_update_name_ed.getText().toString().trim());
			break;
		}
	}

	/** POST 保存，成功后广播 com.solriza.android.meaction.<name|email|...> */
	private void updateInfo(final String value) {
		Map<String, String> mapCome = new HashMap<String, String>();
		mapCome.put("userid", sharedUtils.getUserid());
		mapCome.put("loginkey", sharedUtils.getLoginkey());
		mapCome.put(KEYS[index], value);
		HttpRequest.doPost(Urls.UPDATEQUAN, mapCome, new HashMap<String, File>(),
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// dialog is created in onStart, which runs before either result callback,
						// so it is set by the time this line runs.
						dialog.dismiss();
						String errormsg = JSON.parseObject(responseInfo.result).getString("errormsg");
						if (errormsg != null) {
							Toast.makeText(MeUpdateNameActivity.this, errormsg, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(MeUpdateNameActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent("com.solriza.android.meaction." + ACTIONS[index]);
							// The extra uses the same key as the request parameter; the action
							// name differs from it only for the nickname ("name" against
							// "nickname").
							intent.putExtra(KEYS[index], value);
							sendBroadcast(intent);
							finish();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
						Toast.makeText(MeUpdateNameActivity.this, msg, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onStart() {
						super.onStart();
						if (dialog == null) {
							dialog = new onLoadDialog(MeUpdateNameActivity.this);
						}
						dialog.show();
					}
				});
	}
}
