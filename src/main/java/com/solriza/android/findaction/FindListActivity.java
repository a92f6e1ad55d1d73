/*
 * Shows a web page in a WebView under a title bar with back, close and "more" buttons; the more
 * popup can share the page, add or remove a favorite, open the page in a browser, or open
 * BianJiActivity. onCreate reads the intent extras and the stored login, then initview copies ids
 * from the TopicBean into the fields that favnew and favdel send. onCreate then picks the start
 * URL from the "url" extra or the bean's fromurl, appending userid and loginkey only for hosts
 * that isPortalUrl accepts. shareurl follows the current page and is read by the popup actions.
 * Page scripts can call clickOnApp through the "solriza" interface, a long press on an image
 * offers SaveImage, and a reload broadcast refreshes the page.
 */
package com.solriza.android.findaction;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.solriza.android.R;
import com.solriza.android.bean.TopicBean;
import com.solriza.android.dao.UserDao;
import com.solriza.android.iviews.ActionSheet;
import com.solriza.android.iviews.onLoadDialog;
import com.solriza.android.login.LoginActivity;
import com.solriza.android.tools.HttpRequest;
import com.solriza.android.tools.MyLog;
import com.solriza.android.tools.SharedUtils;
import com.solriza.android.tools.UmShareUtils;
import com.solriza.android.tools.WebViewUtils;
import com.solriza.android.tuwen.BianJiActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The activity is its own listener for the title-bar and popup buttons, where onClick(View)
 * dispatches by view id, and for the ActionSheet, where onClick(int) dispatches by item index.
 */
@SuppressLint("JavascriptInterface")
public class FindListActivity extends Activity implements View.OnClickListener, ActionSheet.OnActionSheetSelected,
		DialogInterface.OnCancelListener {
	private WebView findlist_web = null;
	/**
	 * Holds the "url" extra; onCreate may rewrite it to carry userid and loginkey before loading
	 * it.
	 */
	private String url = "";
	private String title = "";
	private TextView findlist_title = null;
	private Button findlist_back = null;
	private Button findlist_close = null;
	private Button findlist_more = null;
	private onLoadDialog dialog = null;
	private PopupWindow popupWindow = null;
	private View layout = null;
	/**
	 * Latest page title from onReceivedTitle; it is the share text when tp is null.
	 */
	private String sharetitle = null;

	private TextView findlist_more_reweet = null;
	private TextView findlist_more_collect = null;
	private TextView findlist_more_liulanqi = null;
	/**
	 * When true, the more button is hidden and, unless iswatch is set, leaving the screen
	 * broadcasts the topic action.
	 */
	private boolean hidemore = false;
	/**
	 * Bean from the "zixuntp" extra; clickOnApp can replace it, and initview, initPopView and the
	 * share branch all check it for null.
	 */
	private TopicBean tp = null;

	private SharedUtils shareUtils;
	private UserDao userDao;
	/**
	 * Holds the string "true" or "false"; it picks the collect label each time the popup is built,
	 * and it flips after a successful favnew or favdel.
	 */
	private String hasfav = "";

	private String areacode = "";
	private String infotype = "";
	/**
	 * Stays "0" unless initview finds a newsid, then a partyid, then the bean's infoid, in that
	 * order.
	 */
	private String infoid = "0";
	/**
	 * The value "0" means no login, so the collect entry opens LoginActivity instead of calling
	 * favnew; onResume reloads it.
	 */
	private String userid = "0";
	private String loginkey = "";
	private boolean iscollect = false;

	private String tuwen = "";
	private String newsuserid = "";
	private String newsid = "";
    private String partyid = "";
	private HttpHandler<String> favhandler;
	private HttpHandler<String> favdelhandler;
	private TextView findlist_more_bianji;
	private TextView findlist_more_copy;
	private boolean iswatch = false;
	private int downX;
	private int downY;
	private GestureDetector gestureDetector;
	private String webopenurl = "";

	/**
	 * Created on the main thread; JavascriptInterface methods run on a WebView background thread,
	 * so they post their work here before touching tp or the WebView.
	 */
	Handler mHandler = new Handler();
	/**
	 * Set by a long press on an image and read by SaveImage when the sheet's save item is chosen.
	 */
	private String imgurl = "";//图片链接

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_findlist);
		// The "login" preferences supply userid and loginkey here and again in onResume.
		shareUtils = new SharedUtils(this, "login");
		userDao = new UserDao(this);
		userid = shareUtils.getUserid();
		loginkey = shareUtils.getLoginkey();
		iscollect = getIntent().getExtras().getBoolean("iscollect", false);
		url = getIntent().getExtras().getString("url");
		title = getIntent().getExtras().getString("title");
		hidemore = getIntent().getExtras().getBoolean("hidemore", false);
		iswatch = getIntent().getExtras().getBoolean("iswatch", false);
		tp = (TopicBean) getIntent().getExtras().getSerializable("zixuntp");
		dialog = new onLoadDialog(this);
		// Must run before the listeners below, because it is what looks up the buttons and the
		// WebView.
		initview();
		// Registered once here and unregistered in onDestroy.
		registerBroadcastReceiver();
		findlist_more.setOnClickListener(this);
		findlist_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!iswatch && hidemore) {
					Intent intent = new Intent("com.solriza.android.nearbaraction.topic");
					sendBroadcast(intent);
				}
				finish();
			}
		});
		findlist_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Back walks the WebView history first and only finishes the activity from the
				// first page.
				if (findlist_web.canGoBack()) {
					findlist_web.goBack();
				} else {
					if (!iswatch && hidemore) {
						Intent intent = new Intent("com.solriza.android.nearbaraction.topic");
						sendBroadcast(intent);
					}
					finish();
				}
			}
		});

		// Any exception during WebView setup or the first load is swallowed, and the activity
		// stays open.
		try {
			WebViewUtils.webSet(findlist_web, this);
			findlist_web.getSettings().setUserAgentString(HttpRequest.getua());
			findlist_web.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// shareurl follows every intercepted link, including ones handed off to other
					// apps.
					shareurl = url;
					// Non-http schemes such as tel: are passed to the system with ACTION_VIEW; if
					// no app accepts one, the exception is ignored.
					if (!(url.startsWith("http:") || url.startsWith("https:"))) {
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(url));
							startActivity(intent);
						} catch (Exception e) {
						}
					} else {
						// Loads the link in this WebView; returning true stops the WebView from
						// also handling it itself.
						view.loadUrl(url);
					}
					return true;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
				}
			});

			findlist_web.setWebChromeClient(new WebChromeClient() {
				@Override
				public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
					return super.onJsAlert(view, url, message, result);
				}

				@Override
				public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
					return super.onJsConfirm(view, url, message, result);
				}

				@Override
				public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
						JsPromptResult result) {
					return super.onJsPrompt(view, url, message, defaultValue, result);
				}

				@Override
				public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
					return super.onJsBeforeUnload(view, url, message, result);
				}

				@Override
				@Deprecated
				public boolean onJsTimeout() {
					return super.onJsTimeout();
				}

				@Override
				public void onReceivedTitle(WebView view, String newtitle) {
					super.onReceivedTitle(view, newtitle);
					sharetitle = newtitle;
					findlist_title.setText(newtitle);
				}

				// These openFileChooser overloads override nothing in the public WebChromeClient
				// API; each one stores its callback in mUploadMessage and opens an image picker
				// under FILECHOOSER_RESULTCODE.
				protected void openFileChooser(ValueCallback uploadMsg, String acceptType) {
					mUploadMessage = uploadMsg;
					Intent i = new Intent(Intent.ACTION_GET_CONTENT);
					i.addCategory(Intent.CATEGORY_OPENABLE);
					i.setType("image/*");
					startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
				}

				public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
					mUploadMessage = uploadMsg;
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					intent.setType("image/*");
					startActivityForResult(Intent.createChooser(intent, "File Browser"), FILECHOOSER_RESULTCODE);
				}

				protected void openFileChooser(ValueCallback<Uri> uploadMsg) {
					mUploadMessage = uploadMsg;
					Intent i = new Intent(Intent.ACTION_GET_CONTENT);
					i.addCategory(Intent.CATEGORY_OPENABLE);
					i.setType("image/*");
					startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
				}

				@Override
				public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
						WebChromeClient.FileChooserParams fileChooserParams) {
					// Returning true commits to calling filePathCallback later, which
					// onActivityResult always does, even on cancel.
					openFileChooserImplForAndroid5(filePathCallback);
					return true;
				}
			});

			findlist_web.setDownloadListener(new MyWebViewDownLoadListener());
			// Scripts in the page reach NewJavaInterface as window.solriza.
			findlist_web.addJavascriptInterface(new NewJavaInterface(), "solriza");

			// The title extra wins; otherwise the bean's source is shown, or its title when the
			// source is empty.
			if (TextUtils.isEmpty(title)) {
				findlist_title.setText(TextUtils.isEmpty(tp.getSource()) ? tp.getTitle() : tp.getSource());
			} else {
				findlist_title.setText(title);
			}
			if (TextUtils.isEmpty(url)) {
				if (!isPortalUrl(tp.getFromurl())) {
					String surl = "";
					// HTML-escaped ampersands are restored before loading, so "?a=1&amp;b=2"
					// becomes "?a=1&b=2".
					if (tp.getFromurl().contains("&amp;")) {
						surl = tp.getFromurl().replace("&amp;", "&");
					} else {
						surl = tp.getFromurl();
					}
					shareurl = surl;
					findlist_web.loadUrl(surl);
				} else {
					shareurl = tp.getFromurl();
					// The separator depends on whether the URL already has a "?": "p.jsp" becomes
					// "p.jsp?userid=5&loginkey=k", while "p.jsp?id=3" becomes
					// "p.jsp?id=3&userid=5&loginkey=k". shareurl keeps the bare form.
					if (tp.getFromurl().contains("?")) {
						findlist_web.loadUrl(tp.getFromurl() + "&userid=" + shareUtils.getUserid() + "&loginkey="
								+ shareUtils.getLoginkey());
					} else {
						findlist_web.loadUrl(tp.getFromurl() + "?userid=" + shareUtils.getUserid() + "&loginkey="
								+ shareUtils.getLoginkey());
					}

				}
			} else {
				// shareurl is set before the credentials are appended, so a shared link never
				// carries them.
				shareurl = url;
				if (!isPortalUrl(url)) {
					findlist_web.loadUrl(url);
				} else {
					if (url.contains("?")) {
						// Appending is skipped whenever the text "userid" appears anywhere in the
						// URL.
						if (!url.contains("userid")) {
							url = url + "&userid=" + shareUtils.getUserid() + "&loginkey=" + shareUtils.getLoginkey();
						}

					} else {
						if (!url.contains("userid")) {
							url = url + "?userid=" + shareUtils.getUserid() + "&loginkey=" + shareUtils.getLoginkey();
						}

					}
					findlist_web.loadUrl(url);
				}
			}

		} catch (Exception e) {
		}

		// Only image hits set imgurl; a non-empty imgurl opens the ActionSheet, and its choice
		// arrives in onClick(int).
		findlist_web.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				WebView webView = (WebView) v;
				WebView.HitTestResult result = webView.getHitTestResult();
				if (null == result)
					return false;
				int type = result.getType();
				// Returning false lets the WebView apply its default long-press behaviour, for
				// example text selection in an edit field.
				if (type == WebView.HitTestResult.UNKNOWN_TYPE || type == WebView.HitTestResult.EDIT_TEXT_TYPE)
					return false;
				switch (type) {
					case WebView.HitTestResult.IMAGE_TYPE: // 图片类型
					case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE: // 带有链接的图片类型
						imgurl = result.getExtra();
						break;
					default:
						break;
				}

				if (!TextUtils.isEmpty(imgurl)) {
					ActionSheet.showSheet(FindListActivity.this, FindListActivity.this, FindListActivity.this);
				}

				return true;
			}
		});

	}

	/**
	 * Pending callback for the picker opened by openFileChooser; onActivityResult delivers it once
	 * and then clears it.
	 */
	public ValueCallback<Uri> mUploadMessage;
	public static final int FILECHOOSER_RESULTCODE = 1;

	/**
	 * Wraps an image GET_CONTENT request in an explicit chooser under its own request code, so
	 * onActivityResult can tell which pending callback to answer.
	 */
	private void openFileChooserImplForAndroid5(ValueCallback<Uri[]> uploadMsg) {
		mUploadMessageForAndroid5 = uploadMsg;
		Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
		contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
		contentSelectionIntent.setType("image/*");

		Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
		chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
		chooserIntent.putExtra(Intent.EXTRA_TITLE, "图片选择");

		startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
	}

	public ValueCallback<Uri[]> mUploadMessageForAndroid5;

	public static final int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 2;

	/**
	 * Copies the bean's ids into fields first, then looks up the views; with a null tp, the field
	 * defaults stay as they are.
	 */
	public void initview() {
		if (tp != null) {
			newsid = tp.getNewsid();
			partyid = tp.getPartyid();
			newsuserid = tp.getUserid();
			tuwen = tp.getTuwen();
			// areacode falls back to the bean's area when its areacode is empty.
			if (!tp.getAreacode().equals("")) {
				areacode = tp.getAreacode();
			} else {
				areacode = tp.getArea();
			}
			infotype = tp.getInfotype();
			if (TextUtils.isEmpty(tp.getNewsid())) {
				infoid = tp.getPartyid();
			} else {
				infoid = tp.getNewsid();
			}
			if(TextUtils.isEmpty(infoid)){
				infoid = tp.getInfoid();
			}
			hasfav = tp.getHasfav().toString();
		}
		findlist_close = (Button) findViewById(R.id.findlist_close);
		findlist_web = (WebView) findViewById(R.id.findlist_web);
		findlist_title = (TextView) findViewById(R.id.findlist_title);
		findlist_back = (Button) findViewById(R.id.findlist_back);
		findlist_more = (Button) findViewById(R.id.findlist_more);
		if (hidemore) {
			findlist_more.setVisibility(View.GONE);
		} else {
			findlist_more.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Each branch delivers its pending callback exactly once and then clears it; on cancel or
	 * missing data the older path receives null and the newer path an empty array, so the page's
	 * chooser always completes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == FILECHOOSER_RESULTCODE) {
			if (null == this.mUploadMessage)
				return;
			Uri result = null;
			if (intent != null && resultCode == RESULT_OK) {
				result = intent.getData();
			}
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;

		} else if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
			if (null == mUploadMessageForAndroid5)
				return;
			Uri result = null;
			if (intent != null && resultCode == RESULT_OK) {
				result = intent.getData();
			}
			if (result != null) {
				mUploadMessageForAndroid5.onReceiveValue(new Uri[] { result });
			} else {
				mUploadMessageForAndroid5.onReceiveValue(new Uri[] {});
			}
			mUploadMessageForAndroid5 = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes Back only while there is history; otherwise super is called, which leads to
		// onBackPressed.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && findlist_web.canGoBack()) {
			findlist_web.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		if (findlist_web.canGoBack()) {
			findlist_web.goBack();
		} else {
			if (!iswatch && hidemore) {
				Intent intent = new Intent("com.solriza.android.nearbaraction.topic");
				sendBroadcast(intent);
			}
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.findlist_more:
			// A new popup is built on every tap, so initPopView re-reads tp and hasfav each time.
			popupWindow = new PopupWindow(this);
			layout = LayoutInflater.from(this).inflate(R.layout.findlist_more_layout, null);
			// A background drawable together with outside-touchable lets a tap outside the popup
			// dismiss it.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setWidth(LayoutParams.WRAP_CONTENT);
			popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.setContentView(layout);
			initPopView(layout);
			popupWindow.showAsDropDown(findlist_more, 0, 0);
			break;
		case R.id.findlist_more_reweet:
			popupWindow.dismiss();
			if (tp != null) {
				// For adclick links, every ruid value is replaced by the current userid and every
				// sid value by 2, so "ruid=12&sid=7" with userid 5 becomes "ruid=5&sid=2".
				if (shareurl.contains("adclick.jsp?")) {
					String regex = "ruid=\\d*";
					Pattern pattern = Pattern.compile(regex);
					Matcher matcher = pattern.matcher(shareurl);
					while (matcher.find()) {
						shareurl = shareurl.replace(matcher.group(), "ruid=" + shareUtils.getUserid());
					}
					regex = "sid=\\d*";
					pattern = Pattern.compile(regex);
					matcher = pattern.matcher(shareurl);
					while (matcher.find()) {
						shareurl = shareurl.replace(matcher.group(), "sid=2");
					}
				}
				// The share image is the bean's headimgs, or else a fixed icon; the share text is
				// the digest, or the source when the digest is empty.
				if (!TextUtils.isEmpty(tp.getHeadimgs())) {
					UmShareUtils.setshared(this, TextUtils.isEmpty(tp.getDigest()) ? tp.getSource() : tp.getDigest(),
							tp.getTitle(), tp.getHeadimgs(), shareurl, this);
				} else {
					UmShareUtils.setshared(this, TextUtils.isEmpty(tp.getDigest()) ? tp.getSource() : tp.getDigest(),
							tp.getTitle(), "http://static.assets.example/images/apple-touch-icon-57x57.png", shareurl,
							this);
				}
			} else {
				UmShareUtils.setshared(this, sharetitle, title,
						"http://static.assets.example/images/apple-touch-icon-57x57.png", shareurl, this);
			}
			break;
		case R.id.findlist_more_collect:
			popupWindow.dismiss();
			String text = findlist_more_collect.getText().toString();
			// The action follows the label that initPopView set from hasfav.
			if (text.equals("收藏")) {
				if (userid.equals("0")) {
					Intent intent = new Intent(this, LoginActivity.class);
					startActivity(intent);
				} else {
					favnew();
				}
			} else if (text.equals("取消收藏")) {
				favdel();
			}
			break;
		case R.id.findlist_more_liulanqi:
			popupWindow.dismiss();
			// Opens the current shareurl outside the app.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(shareurl));
			startActivity(intent);
			break;
		case R.id.findlist_more_bianji:
			Intent intent1 = new Intent(this, BianJiActivity.class);
			Bundle bundle = new Bundle();
			// A non-empty partyid sends partyid with isparty=true; otherwise newsid is sent.
			if (TextUtils.isEmpty(partyid)) {
				bundle.putString("newsid", newsid);
			} else {
				bundle.putString("partyid", partyid);
				bundle.putBoolean("isparty", true);
			}
			String newsarea;
            // Here area is preferred over areacode, the opposite order to initview.
            if (tp.getArea().equals("")){
                newsarea = tp.getAreacode();
            }else{
                newsarea = tp.getArea();
            }
            // When the bean has no xiaoquname, the name comes from the UserDao area record for
            // newsarea.
            String xiaoqu = tp.getXiaoquname() == null || "".equals(tp.getXiaoquname()) ? userDao.getArea(newsarea).getAreaname() : tp.getXiaoquname();
            bundle.putString("area", newsarea);
            bundle.putString("xiaoquname",xiaoqu);
			intent1.putExtras(bundle);
			startActivity(intent1);
			// This screen closes after starting BianJiActivity.
			finish();
			break;
		}

	}

	private void registerBroadcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.solriza.android.findaction.reload");
		// 只收持有本应用签名权限者（即本应用）的广播
		registerReceiver(mBroadcastReceiver, myIntentFilter, "com.solriza.android.permission.FIND_RELOAD", null);
	}

	/**
	 * On the reload action it reloads the page, and if a "back" extra is present it then loads
	 * that URL.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@SuppressLint("NewApi")
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String back = intent.getStringExtra("back");
			if (action.equals("com.solriza.android.findaction.reload")) {
				findlist_web.reload();
				if (!TextUtils.isEmpty(back)) {
					findlist_web.loadUrl(back);
				}
			}
		}
	};

	/**
	 * iscollect sets the default visibility of the collect entry, and a non-null tp then overrides
	 * it; the edit entry shows only when tuwen is "true" and the bean's userid equals the current
	 * userid.
	 */
	private void initPopView(View v) {
		findlist_more_reweet = (TextView) v.findViewById(R.id.findlist_more_reweet);
		findlist_more_collect = (TextView) v.findViewById(R.id.findlist_more_collect);
		findlist_more_liulanqi = (TextView) v.findViewById(R.id.findlist_more_liulanqi);
		findlist_more_bianji = (TextView) v.findViewById(R.id.findlist_more_bianji);
		findlist_more_copy = (TextView) v.findViewById(R.id.findlist_more_copy);
		if (iscollect) {
			findlist_more_collect.setVisibility(View.VISIBLE);
		} else {
			findlist_more_collect.setVisibility(View.GONE);
		}
		if (tp != null) {
			if (tp.getTuwen().equals("true") && tp.getUserid().equals(userid)) {
				findlist_more_bianji.setVisibility(View.VISIBLE);
			} else {
				findlist_more_bianji.setVisibility(View.GONE);
			}
			// A non-empty hasfav in the bean shows the collect entry, and the field hasfav then
			// chooses which of the two labels it gets.
			if (!TextUtils.isEmpty(tp.getHasfav())) {
				findlist_more_collect.setVisibility(View.VISIBLE);
				if (hasfav.equals("true")) {
					findlist_more_collect.setText("取消收藏");
				} else {
					findlist_more_collect.setText("收藏");
				}
			} else {
				findlist_more_collect.setVisibility(View.GONE);
			}

		} else {
			findlist_more_bianji.setVisibility(View.GONE);
			findlist_more_collect.setVisibility(View.GONE);
		}

		findlist_more_reweet.setOnClickListener(this);
		findlist_more_collect.setOnClickListener(this);
		findlist_more_liulanqi.setOnClickListener(this);
		findlist_more_bianji.setOnClickListener(this);
		findlist_more_copy.setOnClickListener(this);

	}

	@Override
	protected void onPause() {
		super.onPause();

		// Pauses the WebView together with the activity; onResume resumes it.
		findlist_web.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (mBroadcastReceiver != null) {
			unregisterReceiver(mBroadcastReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-reading the login here means a login completed in LoginActivity is used by the next
		// favnew.
		userid = shareUtils.getUserid();
		loginkey = shareUtils.getLoginkey();
		findlist_web.onResume();
	}

	/**
	 * Sends userid, loginkey, infotype, infoid and area in a GET request; the dialog is shown in
	 * onStart and dismissed on both success and failure. Success means the JSON has no "errormsg";
	 * it sets hasfav to "true" and broadcasts the topic action.
	 */
	private HttpHandler<String> favnew() {
		String url = "https://m.portal.example/app/1.3/favnew.jsp?userid=" + userid + "&loginkey=" + loginkey
				+ "&infotype=" + infotype + "&infoid=" + infoid + "&area=" + areacode;
		favhandler = HttpRequest.doGet(url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog.dismiss();
				JSONObject obj = JSON.parseObject(responseInfo.result);
				if (obj.getString("errormsg") == null) {
					Intent intent = new Intent("com.solriza.android.nearbaraction.topic");
					sendBroadcast(intent);
					hasfav = "true";
					Toast.makeText(FindListActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {

				dialog.dismiss();
			}

			@Override
			public void onStart() {
				dialog.show();
				super.onStart();
			}

		});
		return favhandler;
	}

	/**
	 * Same request shape as favnew against the delete endpoint; on success hasfav becomes "false",
	 * so the next popup shows the add label.
	 */
	private HttpHandler<String> favdel() {
		String url = "https://m.portal.example/app/1.3/favdel.jsp?userid=" + userid + "&loginkey=" + loginkey
				+ "&infotype=" + infotype + "&infoid=" + infoid + "&area=" + areacode;
		favdelhandler = HttpRequest.doGet(url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog.dismiss();
				JSONObject obj = JSON.parseObject(responseInfo.result);
				if (obj.getString("errormsg") == null) {
					Intent intent = new Intent("com.solriza.android.nearbaraction.topic");
					sendBroadcast(intent);
					hasfav = "false";
					Toast.makeText(FindListActivity.this, "取消成功", Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {

				dialog.dismiss();
			}

			@Override
			public void onStart() {
				dialog.show();
				super.onStart();
			}

		});
		return favdelhandler;
	}

	/**
	 * The link that the share and browser actions use; onCreate and shouldOverrideUrlLoading set
	 * it, and the share action may rewrite it.
	 */
	private String shareurl = "";

	/**
	 * Compares only the parsed host, case-insensitively, against one host and its subdomains; null
	 * input, a relative link or a URL without a host returns false, and a match elsewhere in the
	 * path or query does not count.
	 */
	private static boolean isPortalUrl(String link) {
		if (link == null) {
			return false;
		}
		String host = Uri.parse(link.trim()).getHost();
		if (host == null) {
			return false;
		}
		host = host.toLowerCase(Locale.US);
		return host.equals("m.portal.example") || host.endsWith(".m.portal.example");
	}

	/**
	 * Rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 + 0.5 = 5.0, so the result is 5.
	 */
	public int Dp2Px(float dp) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * Same rounding as Dp2Px, but uses scaledDensity, so the font-size setting also scales the
	 * result.
	 */
	public int sp2px(float spValue) {
		final float fontScale = this.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}

	class NewJavaInterface {
		public NewJavaInterface() {
		}

		@JavascriptInterface
		public void clickOnApp(final String json) {
			MyLog.w("interface", json.toString());
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					tp = JSON.parseObject(json.toString(), TopicBean.class);
					if (isPortalUrl(tp.getFromurl())) {
						// Unlike onCreate, the credentials are appended here even if the URL
						// already contains a userid.
						findlist_web.loadUrl(
								tp.getFromurl() + (tp.getFromurl().contains("?") ? "&" : "?") + "userid=" + shareUtils.getUserid() + "&loginkey=" + shareUtils.getLoginkey());
					} else {
						findlist_web.loadUrl(tp.getFromurl());
					}
				}
			});

		}

		@JavascriptInterface
		public void clickOnApp() {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(FindListActivity.this, "无参数点击交互", Toast.LENGTH_LONG).show();
				}
			});

		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {

	}

	@Override
	public void onClick(int which) {
		// Index 0 of the ActionSheet starts SaveImage; any other index does nothing.
		switch (which) {
		case 0:// 保存
			new SaveImage().execute();
			break;
		default:
			break;
		}
	}

	/**
	 * Downloads imgurl into a Solriza folder on external storage, inserts it into MediaStore and
	 * asks the media scanner to index it; any exception turns into a failure message, which
	 * onPostExecute shows on the main thread.
	 */
	private class SaveImage extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String result;
			try {
				String sdcard = Environment.getExternalStorageDirectory().toString();
				File file = new File(sdcard + "/Solriza");
				if (!file.exists()) {
					file.mkdirs();
				}
				// The file name is the last path segment, so a URL ending in "/img/b.jpg" is saved
				// as "b.jpg"; a file with the same name is overwritten.
				String newPhoto = imgurl.substring(imgurl.lastIndexOf("/") + 1);
				File file2 = new File(sdcard + "/Solriza/" + newPhoto);

				InputStream inputStream = null;
				URL url = new URL(imgurl);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("GET");
				// Only the connect step is limited, to 20 seconds; reads have no timeout set here.
				conn.setConnectTimeout(20 * 1000);
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					inputStream = conn.getInputStream();
				}
				byte[] buffer = new byte[4096];
				int len = 0;
				FileOutputStream outStream = new FileOutputStream(file2);
				while ((len = inputStream.read(buffer)) != -1) {
					outStream.write(buffer, 0, len);
				}
				outStream.close();
				result = "图片已保存至：" + file2.getAbsolutePath();
				try {
					MediaStore.Images.Media.insertImage(getContentResolver(), file2.getAbsolutePath(), newPhoto, null);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				// 最后通知图库更新
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + sdcard + "/Solriza/" + newPhoto)));

			} catch (Exception e) {
				result = "保存失败！" + e.getLocalizedMessage();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			Toast.makeText(FindListActivity.this, result, Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Every download the page starts is handed to another app as an ACTION_VIEW of its URL; the
	 * MIME type, length and headers are not used.
	 */
	private class MyWebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}
}
