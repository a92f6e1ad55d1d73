/*
 * A dialog that offers two gender choices and saves the chosen one with a GET update. onCreate
 * reads the stored user id and login key, then each option sets "M" or "F" and calls getBarList
 * before dismissing the dialog. The reply is handled after the dialog closes, using the host
 * activity for the loading indicator and toast. When the reply has no errormsg, the getsex
 * callback receives the gender that was sent.
 */
package com.solriza.android.meaction;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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

public class DialogMeUpdateSex extends Dialog {
	private TextView update_sex_nan;
	private TextView update_sex_nv;
	private Button update_sex_cancel;
	private String gender = "";
	Activity mContext;
	private HttpHandler<String> barlistHandler = null;
	private onLoadDialog dialog;
	private SharedUtils sharedUtils;
	private String userid = "0";
	private String loginkey;
	private getsex gets;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_me_update_sex);
		update_sex_nan = (TextView) findViewById(R.id.update_sex_nan);
		update_sex_nv = (TextView) findViewById(R.id.update_sex_nv);
		update_sex_cancel = (Button) findViewById(R.id.update_sex_cancel);

		update_sex_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();// 取消
			}
		});

		// The credentials are read at creation time from the "login" preferences, the same source
		// the other screens use.
		sharedUtils = new SharedUtils(mContext, "login");
		userid = sharedUtils.getUserid();
		loginkey = sharedUtils.getLoginkey();

		update_sex_nan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gender = "M";
				getBarList(userid, loginkey, gender);
				// The request keeps running after dismiss(); only this choice dialog closes.
				dismiss();

			}
		});
		
		update_sex_nv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gender = "F";
				getBarList(userid, loginkey, gender);
				dismiss();

			}
		});
		

	}

	/**
	 * sx is called back only when a save succeeds.
	 */
	public DialogMeUpdateSex(Activity context, getsex sx) {
		super(context, R.style.downloadDialog);
		this.mContext = context;
		this.gets = sx;
	}

	public interface getsex {
		void sex(String sex);

	}

	/**
	 * 更新性别
	 */
	private HttpHandler<String> getBarList(final String userid,
			final String loginkey, final String gender) {
		barlistHandler = HttpRequest
				.doGet("https://m.barapp.example/app/1.3/userupdate.jsp?userid="
						+ userid + "&loginkey=" + loginkey + "&gender="
						+ gender, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.dismiss();
						// The absence of errormsg is the only success test; any other reply just
						// hides the loading dialog.
						if (JSON.parseObject(responseInfo.result).getString("errormsg") == null) {
							// gender is the final parameter captured by the callback, so the value
							// reported back is the one that was sent.
							gets.sex(gender);
							Toast.makeText(mContext, "保存成功", Toast.LENGTH_SHORT)
									.show();
						}

					}

					@Override
					public void onStart() {
						super.onStart();

						if (null == dialog) {
							// The loading dialog is made once on the activity and reused on later
							// requests from this instance.
							dialog = new onLoadDialog(mContext);
						}

						dialog.show();
					}

				});
		return barlistHandler;
	}
}
