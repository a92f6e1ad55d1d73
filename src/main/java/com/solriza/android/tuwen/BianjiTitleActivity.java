/*
 * Lets the user edit a plain-text title, starting from the "text" extra; the title placeholder is
 * shown as a hint instead of as content. Save rejects empty text and text longer than 50
 * characters with a toast. Otherwise it returns result code 10001 with the text under both "text"
 * and "h5str". Back closes without setting a result.
 */
package com.solriza.android.tuwen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solriza.android.R;

public class BianjiTitleActivity extends Activity implements View.OnClickListener {

	private TextView bianji_title_baccun, bianji_title_back;
	private EditText editText;
	private String title = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bianji_title);
		// Defaults to an empty string when "text" is absent, so the equals check in init cannot
		// meet null; the extras bundle itself must still exist.
		title = getIntent().getExtras().getString("text", "");
		init();
		initclick();
	}

	public void init() {
		bianji_title_baccun = (TextView) findViewById(R.id.bianji_title_baocun);
		bianji_title_back = (TextView) findViewById(R.id.bianji_title_back);
		editText = (EditText) findViewById(R.id.bianji_title_edit);
		if (title.equals("请输入标题"))
			editText.setHint("标题限定50字");
		else
			editText.setText(title);
	}

	public void initclick() {
		bianji_title_baccun.setOnClickListener(this);
		bianji_title_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bianji_title_back:
			finish();
			break;
		case R.id.bianji_title_baocun:
			String text = editText.getText().toString();
			Intent intent = new Intent();
			if (TextUtils.isEmpty(text)) {
				Toast.makeText(BianjiTitleActivity.this, "请先输入标题",
						Toast.LENGTH_SHORT).show();
				break;
			}
			// length() counts UTF-16 units, so the 50 limit applies to Chinese characters
			// one-for-one.
			if (text.length() > 50) {
				Toast.makeText(BianjiTitleActivity.this, "标题不能超过50字奥", Toast.LENGTH_SHORT).show();
				break;
			}
			intent.putExtra("text", text);
			intent.putExtra("h5str", text);
			setResult(10001, intent);
			finish();
			break;

		default:
			break;
		}
	}
}
