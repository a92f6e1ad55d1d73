/*
 * Login screen with two routes. The first posts a mobile number and password to the login
 * endpoint; getsms_password can request a password by SMS first. The second runs a UMShareAPI
 * authorization for WEIXIN or QQ, fetches the profile, and posts its openid to the open-auth
 * endpoint. initData must run before any request, because it loads the device token, area,
 * xiaoquid and coordinates that every request sends. Both routes write the server's user fields
 * into the "login" SharedUtils store, start MyRunnable to register the push alias, and then open
 * MainActivity or a follow-up screen. The handler field holds the latest SMS or login request so
 * onBackPressed can cancel it.
 */
package com.solriza.android.login;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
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
import com.solriza.android.MainActivity;
import com.solriza.android.SolriZaApplication;
import com.solriza.android.R;
import com.solriza.android.iviews.onLoadDialog;
import com.solriza.android.meaction.MeInfoActivity;
import com.solriza.android.tools.HttpRequest;
import com.solriza.android.tools.LoginUtils;
import com.solriza.android.tools.MyLog;
import com.solriza.android.tools.SharedUtils;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class LoginActivity extends Activity implements View.OnClickListener {
	private Button btn_login = null;
	private EditText edt_username = null;
	private EditText edt_password = null;
	/**
	 * Filled once by initData from the stored area JSON and sent unchanged with both phone and
	 * third-party login.
	 */
	private String area;
	private String xiaoquid;
	/**
	 * Read from SharedUtils in initData and sent as the umtoken parameter of every login request.
	 */
	private String device_token;
	private String deviceToken;
	private SharedUtils sharedUtils = null;
	private Intent intent;
	private Button login_back = null;
	private Button getsms_password = null;
	private HttpHandler<String> handler = null;
	private onLoadDialog dialog = null;
	private HttpHandler<String> openauthHandler = null;
	/**
	 * Profile fields written by umAuthListener just before getThreeLogin. They are sent to the
	 * server or forwarded to PhoneBundleActivity. unionid keeps its last value, so it stays empty
	 * unless a WEIXIN authorization has set it.
	 */
	private String openid = "";
	private String platform1 = "";
	private String Phone_picture = "";
	private String screen_name = "";
	String gender = "";
	String unionid = "";
	private TextView btn_see_deal;
	private Button wx_login;
	private Button qq_login;
	/**
	 * Stays empty if the package lookup in onCreate fails; it is sent as ver.
	 */
	private String version = "";
	private TimeCount time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Must be obtained before any click, since onClick, the listeners and onActivityResult all
		// use shareAPI.
		shareAPI = UMShareAPI.get(this);
		// A 60-second countdown that ticks every second, which blocks repeat SMS requests for one
		// minute.
		time = new TimeCount(60 * 1000, 1000);
		// 获取包信息
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			version = info.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// initView must come before addListers, because the listeners attach to the views it
		// finds.
		initView();
		initData();
		addListers();
	}

	private void initView() {
		btn_login = (Button) findViewById(R.id.btn_login);
		edt_username = (EditText) findViewById(R.id.edt_username);
		edt_password = (EditText) findViewById(R.id.edt_password);
		login_back = (Button) findViewById(R.id.login_back);
		getsms_password = (Button) findViewById(R.id.getsms_password);
		btn_see_deal = (TextView) findViewById(R.id.btn_see_deal);
		wx_login = (Button) findViewById(R.id.wx_login);
		qq_login = (Button) findViewById(R.id.qq_login);

	}

	private void initData() {
		// The "login" store supplies the device token and area here, and receives the credentials
		// and user fields after a successful login.
		sharedUtils = new SharedUtils(this, "login");
		dialog = new onLoadDialog(this);
		// 友盟推送服务 获取DeviceToken
		device_token = sharedUtils.getDeviceToken();
		String jsonarea = sharedUtils.getArea();
		// Each key that is missing falls back to a default: "0" for area and xiaoquid, and fixed
		// coordinates for lat and lon. The lat and lon fields are declared further down but are
		// ordinary instance fields.
		area = JSON.parseObject(jsonarea).getString("areacode") == null ? "0"
				: JSON.parseObject(jsonarea).getString("areacode");
		xiaoquid = JSON.parseObject(jsonarea).getString("xiaoquid") == null ? "0"
				: JSON.parseObject(jsonarea).getString("xiaoquid");
		lat = JSON.parseObject(jsonarea).getString("xqlat") == null ? "40.033388"
				: JSON.parseObject(jsonarea).getString("xqlat");
		lon = JSON.parseObject(jsonarea).getString("xqlng") == null ? "116.317687"
				: JSON.parseObject(jsonarea).getString("xqlng");
	}

	private void addListers() {
		btn_login.setOnClickListener(this);
		login_back.setOnClickListener(this);
		getsms_password.setOnClickListener(this);
		btn_see_deal.setOnClickListener(this);
		wx_login.setOnClickListener(this);
		qq_login.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_back:
			finish();
			break;
		case R.id.getsms_password:
			// For example, " 13800000000 " is trimmed to "13800000000" before
			// LoginUtils.isMobileNO checks it.
			String mobile = edt_username.getText().toString().trim();
			if (!LoginUtils.isMobileNO(mobile)) {
				Toast.makeText(this, "请填写正确手机号", Toast.LENGTH_SHORT).show();
				break;
			}
			// The countdown starts before the request is sent, so the button stays disabled for 60
			// seconds whatever the response is.
			time.start();
			getRandpwd(mobile);
			break;
		case R.id.btn_login:
			String username = edt_username.getText().toString().trim();
			String password = edt_password.getText().toString().trim();
			// Both values are trimmed first, so input made only of spaces counts as empty.
			if ("".equals(username) || "".equals(password)) {
				Toast.makeText(LoginActivity.this, "账号或密码不能为空", Toast.LENGTH_SHORT)
						.show();
			} else {
				if (LoginUtils.isMobileNO(username)) {
					// The lat and lon passed here are the fields loaded by initData.
					doLogin(username, password, area, xiaoquid, lat, lon,
							device_token, version);
					break;
				} else {
					Toast.makeText(LoginActivity.this, "请输入正确的手机号码",
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.btn_see_deal:
			intent = new Intent(LoginActivity.this, SolriZaXieYi.class);
			startActivity(intent);
			break;
		case R.id.wx_login:
			// The platform field is stored here because umListener.onComplete passes it on to
			// getPlatformInfo instead of using its own argument.
			platform = SHARE_MEDIA.WEIXIN;
			shareAPI.doOauthVerify(LoginActivity.this, platform, umListener);
			break;
		case R.id.qq_login:
			platform = SHARE_MEDIA.QQ;
			shareAPI.doOauthVerify(LoginActivity.this, platform, umListener);

			break;
		}
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Re-enables the button after the 60 seconds run out, which restores what onTick
			// turned off.
			getsms_password.setText("重新获取验证码");
			getsms_password.setClickable(true);
			getsms_password.setTextColor(getResources().getColor(
					R.color.orange));
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			getsms_password.setTextColor(getResources().getColor(
					R.color.txtgrey));
			getsms_password.setClickable(false);
			// For example, with 45300 ms left the integer division gives 45, and the label shows
			// "(45)" followed by the message.
			getsms_password.setText("(" + millisUntilFinished / 1000 + ") "
					+ "秒后可重新发送");
		}
	}

	private HttpHandler<String> getRandpwd(String mobile) {
		// The progress dialog is shown in onStart and dismissed on both success and failure.
		String url = "http://m.appsite.example/app/1.3/randpwd.jsp?mobile=" + mobile;
		handler = HttpRequest.doGet(url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String error) {
				dialog.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog.dismiss();
				// A result of "true" gives the confirmation toast. Otherwise the retry toast
				// appears only when the response has no errormsg, so a response that does carry
				// errormsg shows nothing.
				if ((JSON.parseObject(responseInfo.result).getString("result") != null)
						&& ("true".equals(JSON
								.parseObject(responseInfo.result)
								.getString("result")))) {
					Toast.makeText(LoginActivity.this, "验证码已发送到你手机，请注意查收",
							Toast.LENGTH_SHORT).show();
				} else if (JSON.parseObject(responseInfo.result).getString(
						"errormsg") == null) {
					Toast.makeText(LoginActivity.this, "请稍后重试",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onStart() {
				dialog.show();
			}
		});
		// The same request is also stored in the shared handler field, so onBackPressed can cancel
		// it.
		return handler;
	}

	String url;
	/**
	 * Set by initData. doLogin receives copies of them as parameters, and getThreeLogin reads them
	 * directly.
	 */
	String lat;
	String lon;

	/**
	 * The lat parameter shadows the field of the same name; lng carries the lon field.
	 */
	private HttpHandler<String> doLogin(final String username, String password,
			String area, String xiaoquid, String lat, String lng,
			String umtoken, String ver) {
		url = "https://m.appsite.example/app/1.3/login.jsp";
		Map<String, String> params = new HashMap<String, String>();
		// The files map is empty because no upload is sent, but doPost takes it as an argument.
		Map<String, File> files = new HashMap<String, File>();
		params.put("mobile", username);
		params.put("password", password);
		params.put("area", area);
		params.put("xiaoquid", xiaoquid);
		params.put("lat", lat);
		params.put("lng", lng);
		params.put("umtoken", umtoken);
		params.put("ver", ver);
		handler = HttpRequest.doPost(url, params, files, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				dialog.dismiss();
				Toast.makeText(LoginActivity.this, "手机号码登录失败",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog.dismiss();
				// The presence of an errormsg key alone marks failure; that text is shown as is,
				// and nothing is saved.
				if (JSON.parseObject(responseInfo.result).getString("errormsg") != null) {
					Toast.makeText(LoginActivity.this,
							JSON.parseObject(responseInfo.result).getString(
									"errormsg"),
							Toast.LENGTH_SHORT).show();
				} else {
					// The saved username and password are exactly what the user typed, after
					// trimming.
					sharedUtils.setUsername(username);
					sharedUtils.setPassword(password);
					sharedUtils.setHxpwd(JSON.parseObject(responseInfo.result).getString(
							"hxpwd") == null ? "" : JSON.parseObject(
							responseInfo.result).getString("hxpwd"));
					sharedUtils.setIsnew(JSON.parseObject(responseInfo.result).getString(
							"isnew") == null ? "" : JSON.parseObject(
							responseInfo.result).getString("isnew"));
					// A missing userid is stored as "0", and missing text fields are stored as "".
					sharedUtils.setUserid(JSON.parseObject(responseInfo.result).getString(
							"userid") == null ? "0" : JSON.parseObject(
							responseInfo.result).getString("userid"));
					sharedUtils.setLoginkey(JSON.parseObject(responseInfo.result)
							.getString("loginkey") == null ? ""
							: JSON.parseObject(responseInfo.result)
									.getString("loginkey"));
					// Records when the login succeeded.
					sharedUtils.setPassTime(System.currentTimeMillis());
					// Started only after setUserid, so MyRunnable reads the new user id.
					Thread thread = new Thread(new MyRunnable());
					thread.start();
					// isnew is stored as "" when it is absent, so an absent or empty value leads
					// to MainActivity. Any other value opens MeInfoActivity with isgomain set to
					// true.
					if (TextUtils.isEmpty(sharedUtils.getIsnew())) {
						Intent intent = new Intent(LoginActivity.this,
								MainActivity.class);
						sharedUtils.resetLocationExpiredTime();
						startActivity(intent);
						MainActivity.isMyLocation = true;
						finish();
					} else {
						Intent inten = new Intent(LoginActivity.this,
								MeInfoActivity.class);
						inten.putExtra("isgomain", true);
						startActivity(inten);
						finish();
					}
				}

			}

			@Override
			public void onStart() {
				dialog.show();
			}
		});
		return handler;
	}

	@Override
	public void onBackPressed() {
		// Dismisses the progress dialog before leaving, so it does not outlive the activity.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// Only the latest SMS or phone-login request is cancelled here; a running openauthHandler
		// request is left alone.
		if (handler != null) {
			handler.cancel();
		}
		super.onBackPressed();
	}

	/*
	 * 友盟 分享组件 获取用户数据
	 */
	private UMShareAPI shareAPI = null;
	private SHARE_MEDIA platform = null;
	/**
	 * First stage of third-party login. A completed authorization goes straight to a profile
	 * request, while a cancel or an error does nothing.
	 */
	private UMAuthListener umListener = new UMAuthListener() {

		@Override
		public void onCancel(SHARE_MEDIA arg0, int arg1) {

		}

		@Override
		public void onComplete(SHARE_MEDIA arg0, int arg1,
				Map<String, String> arg2) {
			// Uses the platform field set in onClick, not arg0.
			shareAPI.getPlatformInfo(LoginActivity.this, platform,
					umAuthListener);

		}

		@Override
		public void onError(SHARE_MEDIA arg0, int arg1, Throwable arg2) {
		}

	};
	/**
	 * Second stage. It receives the profile map, copies the fields this screen needs, and then
	 * calls getThreeLogin.
	 */
	private UMAuthListener umAuthListener = new UMAuthListener() {
		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			Toast.makeText(getApplicationContext(), "Authorize fail",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onComplete(SHARE_MEDIA pform, int action,
				Map<String, String> data) {
			// 判断授权平台的名称
			if (pform.equals(SHARE_MEDIA.WEIXIN)) {
				// 友盟微信授权返回码是2
				if (action == 2 && data != null) {
					Phone_picture = data.get("profile_image_url").toString();
					screen_name = data.get("screen_name");
					String genderindex = data.get("gender")
							.toString() + "";
					// The WEIXIN gender code is turned into text: "1" and "2" map to the two
					// gender strings, and any other value maps to "".
					if (genderindex.equals("1")) {
						gender = "男";
					} else if (genderindex.equals("2")) {
						gender = "女";
					} else {
						gender = "";
					}
					openid = data.get("openid");
					try {
						unionid = data.get("unionid");
					} catch (Exception e) {

					}
					// Sent to the server as the platform parameter and forwarded to
					// PhoneBundleActivity as platform1.
					platform1 = "weixin";
					getThreeLogin();
				} else {
					MyLog.e("WeixinLogin", "发生错误：" + action);
				}
			} else {
				// QQ's gender value is kept as is. A QQ result with another action or with null
				// data is dropped without a log entry.
				if (pform == SHARE_MEDIA.QQ && action == 2 && data != null) {
					Phone_picture = data.get("profile_image_url").toString();
					gender = data.get("gender").toString();
					screen_name = data.get("screen_name");
					openid = data.get("openid");
					platform1 = "qq";
					getThreeLogin();
				}

			}
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			Toast.makeText(getApplicationContext(), "Authorize cancel",
					Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards every activity result to UMShareAPI, through which the authorization started in
		// onClick reports back.
		shareAPI.onActivityResult(requestCode, resultCode, data);
	}

	/*
	 * 获取三方登录数据
	 */
	private HttpHandler<String> getThreeLogin() {
		// Combines the stored area data from initData with the profile fields set in
		// umAuthListener. For QQ, unionid is sent as "" unless an earlier WEIXIN login set it.
		Map<String, String> params = new HashMap<String, String>();
		Map<String, File> files = new HashMap<String, File>();
		params.put("lat", lat);
		params.put("lng", lon);
		params.put("umtoken", device_token);
		params.put("area", area);
		params.put("unionid", unionid);
		params.put("openid", openid);
		params.put("platform", platform1);
		params.put("xiaoquid", xiaoquid);
		params.put("ver", version);
		String url = "https://m.appsite.example/app/1.3/openauth.jsp";
		openauthHandler = HttpRequest.doPost(url, params, files,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// 请求成功
						dialog.dismiss();
						// When the parsed response is null, the dialog is closed and nothing else
						// happens.
						if (JSON.parseObject(responseInfo.result) != null) {
							if (JSON.parseObject(responseInfo.result)
									.getString("errormsg") != null) {
								Toast.makeText(
										LoginActivity.this,
										JSON.parseObject(responseInfo.result)
												.getString("errormsg"),
										Toast.LENGTH_SHORT).show();

							} else {
								// The presence of the isnew key chooses the path. If it is
								// present, the user fields are saved and PhoneBundleActivity
								// opens. If it is absent, the full login runs and MainActivity
								// opens.
								if (JSON.parseObject(responseInfo.result)
										.getString("isnew") != null) {
									sharedUtils
											.setHxpwd(JSON
													.parseObject(
															responseInfo.result)
													.getString("hxpwd") == null ? ""
													: JSON.parseObject(
															responseInfo.result)
															.getString("hxpwd"));
									sharedUtils
											.setIsnew(JSON
													.parseObject(
															responseInfo.result)
													.getString("isnew") == null ? ""
													: JSON.parseObject(
															responseInfo.result)
															.getString("isnew"));
									sharedUtils
											.setUserid(JSON
													.parseObject(
															responseInfo.result)
													.getString("userid") == null ? "0"
													: JSON.parseObject(
															responseInfo.result)
															.getString("userid"));
									sharedUtils
											.setLoginkey(JSON
													.parseObject(
															responseInfo.result)
													.getString("loginkey") == null ? ""
													: JSON.parseObject(
															responseInfo.result)
															.getString(
																	"loginkey"));

									// Unlike doLogin, the username and password saved here come
									// from the response, not from user input.
									sharedUtils
											.setPassword(JSON
													.parseObject(
															responseInfo.result)
													.getString("password") == null ? ""
													: JSON.parseObject(
															responseInfo.result)
															.getString(
																	"password"));
									sharedUtils
											.setUsername(JSON
													.parseObject(
															responseInfo.result)
													.getString("mobile") == null ? ""
													: JSON.parseObject(
															responseInfo.result)
															.getString(
																	"mobile"));
									// The bundle carries the profile fields under the same names
									// as the fields they come from.
									intent = new Intent(LoginActivity.this,
											PhoneBundleActivity.class);
									Bundle bundle = new Bundle();
									bundle.putString("Phone_picture",
											Phone_picture);
									bundle.putString("openid", openid);
									bundle.putString("platform1", platform1);
									bundle.putString("screen_name",
											screen_name);
									bundle.putString("gender", gender);
									bundle.putString("unionid", unionid);
									intent.putExtras(bundle);
									// This activity stays open on this path, and no pass time or
									// push alias is recorded.
									startActivity(intent);
								} else {
									// Matches doLogin's MainActivity path: pass time, then user
									// fields, then alias, then navigation.
									sharedUtils.setPassTime(System
											.currentTimeMillis());
									sharedUtils
											.setHxpwd(JSON
													.parseObject(
															responseInfo.result)
													.getString("hxpwd") == null ? ""
													: JSON.parseObject(
															responseInfo.result)
															.getString("hxpwd"));
									sharedUtils
											.setIsnew(JSON
													.parseObject(
															responseInfo.result)
													.getString("isnew") == null ? ""
													: JSON.parseObject(
															responseInfo.result)
															.getString("isnew"));
									sharedUtils
											.setUserid(JSON
													.parseObject(
															responseInfo.result)
													.getString("userid") == null ? "0"
													: JSON.parseObject(
															responseInfo.result)
															.getString("userid"));
									sharedUtils
											.setLoginkey(JSON
													.parseObject(
															responseInfo.result)
													.getString("loginkey") == null ? ""
													: JSON.parseObject(
															responseInfo.result)
															.getString(
																	"loginkey"));

									sharedUtils
											.setPassword(JSON
													.parseObject(
															responseInfo.result)
													.getString("password") == null ? ""
													: JSON.parseObject(
															responseInfo.result)
															.getString(
																	"password"));
									sharedUtils
											.setUsername(JSON
													.parseObject(
															responseInfo.result)
													.getString("mobile") == null ? ""
													: JSON.parseObject(
															responseInfo.result)
															.getString(
																	"mobile"));

									// Started after setUserid, so the alias uses the id just
									// saved.
									Thread thread = new Thread(
											new MyRunnable());
									thread.start();
									intent = new Intent(LoginActivity.this,
											MainActivity.class);
									sharedUtils
											.resetLocationExpiredTime();
									startActivity(intent);
									MainActivity.isMyLocation = true;
									finish();
								}
							}
						}
					}

					@Override
					public void onFailure(HttpException e, String strMsg) {
						dialog.dismiss();
						// Shows the callback's message text directly as the toast.
						MyLog.e("Loginactivity", "第三方登录失败" + strMsg);
						Toast.makeText(LoginActivity.this, strMsg,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onStart() {
						dialog.show();
					}
				});
		return openauthHandler;
	}

	/**
	 * Runs on its own thread and registers the saved user id as an alias with the application's
	 * push agent. Every exception is swallowed, so a failure leaves no trace.
	 */
	public class MyRunnable implements Runnable {

		@Override
		public void run() {
			try {
				// Must run after setUserid; otherwise it reads the previous id, or whatever
				// default the store holds.
				SolriZaApplication.getmPushAgent().addAlias(sharedUtils.getUserid(), "0");
			} catch (JSONException e) {

            } catch (Exception e) {

            }
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Only the first back press is sent to onBackPressed and consumed. Repeats from a held key
		// go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			onBackPressed();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
