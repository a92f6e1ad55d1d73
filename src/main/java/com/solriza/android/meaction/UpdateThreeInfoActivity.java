/*
 * Edits one contact field of the user, chosen by the "title" extra ("QQ" or "微信"), and saves it
 * with a GET request to the user-update endpoint. initData fills the title, label and edit box
 * from the intent extras. Save checks a QQ value against checkqq, then calls saveInfo. saveInfo
 * shows a shared loading dialog while the request runs. When the reply has no errormsg, it
 * broadcasts the new value under an action for that field and closes the screen, so that other
 * screens can update without reloading.
 */
package com.solriza.android.meaction;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.solriza.android.R;
import com.solriza.android.iviews.onLoadDialog;
import com.solriza.android.tools.HttpRequest;
import com.solriza.android.tools.SharedUtils;

public class UpdateThreeInfoActivity extends Activity implements
		View.OnClickListener {

	private Button me_update_threeinfo_back, me_update_threeinfo_baocun;
	private TextView me_update_threeinfo_tv, me_update_threeinfo_title;
	private EditText me_update_threeinfo_editText;
	private String title, content, menu;
	private Intent intent;
	private SharedUtils sharedUtils;
	private String userid = "0", loginkey;
	private onLoadDialog dialog;
	/**
	 * This field is static, so every instance shares it; it holds the handler of the most recent
	 * save request.
	 */
	private static HttpHandler<String> updateHandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meupdate_threeinfo);
		initview();
		initData();
		addlistener();

	}

	public void initview() {
		// 按键
		me_update_threeinfo_back = (Button) findViewById(R.id.me_update_threeinfo_back);
		me_update_threeinfo_baocun = (Button) findViewById(R.id.me_update_threeinfo_baocun);
		// 编辑
		me_update_threeinfo_editText = (EditText) findViewById(R.id.me_update_threeinfo_ed);
		// 文字
		me_update_threeinfo_title = (TextView) findViewById(R.id.me_update_threeinfo_preview);
		me_update_threeinfo_tv = (TextView) findViewById(R.id.me_update_threeinfo_tv);
	}

	public void initData() {
		sharedUtils = new SharedUtils(this, "login");
		userid = sharedUtils.getUserid();
		loginkey = sharedUtils.getLoginkey();
		// The intent must carry extras. title must be present, because every later title.equals
		// call dereferences it.
		title = this.getIntent().getExtras().getString("title");
		content = this.getIntent().getExtras().getString("content");
		menu = this.getIntent().getExtras().getString("menu");
		me_update_threeinfo_title.setText(title);
		me_update_threeinfo_tv.setText(menu);
		me_update_threeinfo_editText.setText(content);
	}

	public void addlistener() {
		me_update_threeinfo_back.setOnClickListener(this);
		me_update_threeinfo_baocun.setOnClickListener(this);
		me_update_threeinfo_editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.me_update_threeinfo_back:
			finish();
			break;
		case R.id.me_update_threeinfo_baocun:
			// Only QQ input is validated; for any other title the trimmed text is saved as it is,
			// even when it is empty.
			if (title.equals("QQ")) {
				if (checkqq(me_update_threeinfo_editText.getText().toString()
						.trim())) {
					saveInfo(userid, loginkey, me_update_threeinfo_editText
							.getText().toString().trim());
				} else if (title.equals("QQ")) {
					Toast.makeText(UpdateThreeInfoActivity.this, "请输入正确的账户", Toast.LENGTH_LONG)
							.show();
				}
			}
			if (!title.equals("QQ")) {
				saveInfo(userid, loginkey, me_update_threeinfo_editText
						.getText().toString().trim());
			}

			break;
		}
	}

	private boolean checkqq(String param) {
		// The first digit must be 1-9, followed by at least four more digits. "12345" passes,
		// while "1234" and "01234" fail.
		return param.matches("[1-9][0-9]{4,}");
	}

	/*
	 * 保存三个信息
	 */
	private HttpHandler<String> saveInfo(String userid, String loginkey,
			String threeinfo) {
		// Only "QQ" and "微信" map to a parameter name; for any other title the prefix stays empty.
		String paramPrefix = "";
		if (title.equals("QQ")) {
			paramPrefix = "&qq=";
		} else if (title.equals("微信")) {
			paramPrefix = "&weixin=";
		}
		String url = "https://m.service.example/app/1.3/userupdate.jsp?userid="
				+ userid + "&loginkey=" + loginkey + paramPrefix + threeinfo;
		updateHandler = HttpRequest.doGet(url,
				new RequestCallBack<String>() {
					private Bundle bundle;

					@Override
					public void onFailure(HttpException error, String msg) {
						// This relies on onStart having already created the dialog, because dialog
						// starts out null.
						dialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.dismiss();

						// Success means only that errormsg is absent. When errormsg is present,
						// the dialog closes and the screen stays open with no message.
						if (JSON.parseObject(responseInfo.result).getString(
								"errormsg") == null) {
							Toast.makeText(UpdateThreeInfoActivity.this, "保存成功",
									Toast.LENGTH_SHORT).show();

							// Receivers tell the field from the action string. The extra key, "qq"
							// or "weixin", matches the field that was saved.
							if (title.equals("QQ")) {
								intent = new Intent(
										"com.solriza.android.meaction.qq");
								bundle = new Bundle();
								bundle.putString(
										"qq",
										me_update_threeinfo_editText.getText()
												.toString().trim());
								intent.putExtras(bundle);
								sendBroadcast(intent);
							} else if (title.equals("微信")) {
								intent = new Intent(
										"com.solriza.android.meaction.weixin");
								bundle = new Bundle();
								bundle.putString(
										"weixin",
										me_update_threeinfo_editText.getText()
												.toString().trim());
								intent.putExtras(bundle);
								sendBroadcast(intent);
							}
							// The screen closes only on a successful save.
							UpdateThreeInfoActivity.this.finish();
						}

					}

					@Override
					public void onStart() {
						// The dialog is created once, on the first request, and reused by every
						// later save.
						if (dialog == null) {
							dialog = new onLoadDialog(UpdateThreeInfoActivity.this);
						}
						dialog.show();
						super.onStart();
					}

				});
		return updateHandler;
	}

}
