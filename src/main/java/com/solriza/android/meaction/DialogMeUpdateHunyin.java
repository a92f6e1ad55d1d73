/*
 * A dialog that offers three marital-status choices; each choice sends a GET update and then
 * closes the dialog. The constructor stores the host activity and a callback. onCreate reads the
 * stored user id and login key and maps each choice to the code "A", "B" or "C" for getBarList.
 * The dialog is dismissed as soon as the request starts, so the reply is handled through mContext
 * and gets. When the reply has no errormsg, the callback receives the same code and a toast
 * confirms the save.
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

public class DialogMeUpdateHunyin extends Dialog {
	private TextView update_hunyin_yihun;
	private TextView update_hunyin_weihun;
	private TextView update_hunyin_liyi;
	private Button update_hunyin_cancel;
	private String hunyin = "";
	Activity mContext;
	private HttpHandler<String> barlistHandler = null;
	private onLoadDialog dialog;
	private SharedUtils sharedUtils;
	private String userid = "0";
	private String loginkey;
	private gethunyin gets;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_me_update_hunyin);
		update_hunyin_yihun = (TextView) findViewById(R.id.update_hunyin_yihun);// 已婚
		update_hunyin_weihun = (TextView) findViewById(R.id.update_hunyin_weihun);// 未婚
		update_hunyin_liyi = (TextView) findViewById(R.id.update_hunyin_liyi);// 离异
		update_hunyin_cancel = (Button) findViewById(R.id.update_hunyin_cancel);// 取消

		update_hunyin_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();// 取消
			}
		});

		// The credentials are read when the dialog is first created, not in the constructor, so
		// they reflect the login state at show time.
		sharedUtils = new SharedUtils(mContext, "login");
		userid = sharedUtils.getUserid();
		loginkey = sharedUtils.getLoginkey();

		// 已婚
		update_hunyin_yihun.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hunyin = "A";
				// The dismiss() right after the request does not cancel it; the loading dialog is
				// a separate onLoadDialog on the activity.
				getBarList(userid, loginkey, hunyin);
				dismiss();

			}
		});
		// 未婚
		update_hunyin_weihun.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hunyin = "B";
				getBarList(userid, loginkey, hunyin);
				dismiss();
			}
		});
		// 离异
		update_hunyin_liyi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hunyin = "C";
				getBarList(userid, loginkey, hunyin);
				dismiss();
			}
		});

	}

	/**
	 * gs receives the marriage code only after the server accepts it.
	 */
	public DialogMeUpdateHunyin(Activity context, gethunyin gs) {
		super(context, R.style.downloadDialog);
		this.mContext = context;
		this.gets = gs;
	}

	public interface gethunyin {
		void hunyin(String hun);

	}

	/**
	 * 更新婚姻状况
	 */
	private HttpHandler<String> getBarList(final String userid,
			final String loginkey, final String marriage) {
		// marriage is sent as the marriage query parameter together with the caller's credentials.
		barlistHandler = HttpRequest
				.doGet("https://m.barapp.example/app/1.3/userupdate.jsp?userid="
						+ userid + "&loginkey=" + loginkey + "&marriage="
						+ marriage, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.dismiss();
						// Success means the parsed JSON has no errormsg key; otherwise nothing is
						// shown and only the loading dialog closes.
						if (JSON.parseObject(responseInfo.result).getString("errormsg") == null) {
							gets.hunyin(marriage);
							Toast.makeText(mContext, "保存成功", Toast.LENGTH_SHORT)
									.show();
						}

					}

					@Override
					public void onStart() {
						super.onStart();

						// Built on mContext rather than on this dialog, which is usually already
						// dismissed by the time the request starts.
						if (null == dialog) {
							dialog = new onLoadDialog(mContext);
						}

						dialog.show();
					}

				});
		return barlistHandler;
	}
}
