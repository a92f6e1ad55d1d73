/*
 * Topic detail screen: it shows the topic in a list header and pages its replies below. From here
 * the user can reply, favorite, edit, delete and report. onCreate resolves infoid, infotype and
 * area from the passed TopicBean, which may hold either the list fields or only topicid and
 * topictype; every request uses those three values. A header refresh reloads the topic and the
 * first reply page together, and a footer refresh appends the next page. Requests that change data
 * go through ActionCallBack, which shows the loader and logs in again and resends on error 10001.
 * It then broadcasts the topic-changed action before running the caller's done step.
 */
package com.solriza.android.nearbaraction;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.solriza.android.R;
import com.solriza.android.TopicNewActivity;
import com.solriza.android.adapter.ImageAdapter2;
import com.solriza.android.adapter.TopicbackAdapter;
import com.solriza.android.bean.SolriZaPhotoBean;
import com.solriza.android.bean.TopicBean;
import com.solriza.android.bean.TopicbackBean;
import com.solriza.android.hxutils.SmileUtils;
import com.solriza.android.iviews.PullToRefreshView;
import com.solriza.android.iviews.SolriZaBackDialog;
import com.solriza.android.iviews.WithScrollGridView;
import com.solriza.android.iviews.onLoadDialog;
import com.solriza.android.login.LoginActivity;
import com.solriza.android.nearchataction.UserInfoActivity;
import com.solriza.android.tools.HttpRequest;
import com.solriza.android.tools.LoginCallBack;
import com.solriza.android.tools.LoginUtils;
import com.solriza.android.tools.MyToasts;
import com.solriza.android.tools.SharedUtils;
import com.solriza.android.tools.SolriZaDateTimeUtils;
import com.solriza.android.tools.Urls;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 话题详情：话题内容、分页的回复列表、回复（可回复某楼）、收藏，以及回复/编辑/删除/举报菜单
 */
public class SolriZaActivity extends Activity implements View.OnClickListener,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	private PullToRefreshView solriza_pull;
	private ListView topic_lv;
	private EditText reply_edit;
	private ImageView header_photo;
	private TextView header_name, header_time, header_xiaoqu, header_title, header_content, header_fav, header_replycount;
	private TopicbackAdapter adapter;
	private ImageAdapter2 imageAdapter;
	private List<TopicbackBean> listback = new ArrayList<TopicbackBean>();
	private List<SolriZaPhotoBean> photos = new ArrayList<SolriZaPhotoBean>();
	private BitmapUtils bitmapUtils;
	private SharedUtils sharedUtils;
	private onLoadDialog dialog;

	private TopicBean tp;
	/**
	 * Compared with the current user id so a bar owner can delete other people's topics; its
	 * default "0" never qualifies because that delete entry also requires a login.
	 */
	private String barzhuid = "0";// 吧主id
	/**
	 * Sent as xiaoquid with the bar-owner delete request.
	 */
	private String bazhuxiaoqu = "";// 吧主所在小区
	private String infoid = "";
	private String infotype = "";
	private String area = "";
	private String xiaoquid = "";
	private String toreplyid = "0";// 回复的楼层，"0"为回复楼主
	/**
	 * Offset of the next reply page; 0 replaces the list, and any other value appends to it.
	 */
	private int pagestart = 0;
	private int itemscount = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_solriza);
		Bundle extras = getIntent().getExtras();
		// The intent must carry a TopicBean under "topicbean"; the other extras have defaults.
		tp = (TopicBean) extras.getSerializable("topicbean");
		barzhuid = extras.getString("barzhuid", "0");
		bazhuxiaoqu = extras.getString("bazhuxiaoqu", "");
		// 列表行带 infoid/infotype，链接和推送只带 topicid/topictype
		infoid = TextUtils.isEmpty(tp.getInfoid()) ? tp.getTopicid() : tp.getInfoid();
		infotype = TextUtils.isEmpty(tp.getInfotype()) ? tp.getTopictype() : tp.getInfotype();
		// area prefers areacode and falls back to area.
		area = TextUtils.isEmpty(tp.getAreacode()) ? tp.getArea() : tp.getAreacode();
		xiaoquid = tp.getXiaoquid();
		sharedUtils = new SharedUtils(this, "login");
		dialog = new onLoadDialog(this);
		bitmapUtils = new BitmapUtils(this);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.app_icon);
		bitmapUtils.configDefaultLoadingImage(R.color.lightgry);
		initView();
		// 从链接或推送进入时只有id，话题等服务器返回后再显示
		if (!extras.getBoolean("isrefresh", false)) {
			showTopic();
		}
		// Starts the first load; onHeaderRefresh fetches both the topic and the reply list.
		solriza_pull.headerRefreshing();
	}

	private void initView() {
		solriza_pull = (PullToRefreshView) findViewById(R.id.solriza_topic_pull);
		solriza_pull.setFootershow(true);
		topic_lv = (ListView) findViewById(R.id.solriza_topic_lv);
		reply_edit = (EditText) findViewById(R.id.solriza_reply_edit);
		View header = LayoutInflater.from(this).inflate(R.layout.solriza_topic_header, null);
		header_photo = (ImageView) header.findViewById(R.id.topic_header_photo);
		header_name = (TextView) header.findViewById(R.id.topic_header_name);
		header_time = (TextView) header.findViewById(R.id.topic_header_time);
		header_xiaoqu = (TextView) header.findViewById(R.id.topic_header_xiaoqu);
		header_title = (TextView) header.findViewById(R.id.topic_header_title);
		header_content = (TextView) header.findViewById(R.id.topic_header_content);
		header_fav = (TextView) header.findViewById(R.id.topic_header_fav);
		header_replycount = (TextView) header.findViewById(R.id.topic_header_replycount);
		WithScrollGridView header_grid = (WithScrollGridView) header.findViewById(R.id.topic_header_grid);
		imageAdapter = new ImageAdapter2(this, photos);
		header_grid.setAdapter(imageAdapter);
		header_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent ite = new Intent(SolriZaActivity.this, PreViewActivity.class);
				Bundle bundle = new Bundle();
				// photos is an ArrayList, so the cast holds; the preview opens at the tapped
				// image.
				bundle.putSerializable("linklist", (Serializable) photos);
				bundle.putInt("selected", position);
				ite.putExtras(bundle);
				startActivity(ite);
			}
		});
		// The header is added as not selectable, so taps on it skip the item listener, and reply
		// positions are shifted by the header count.
		topic_lv.addHeaderView(header, null, false);
		int width = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		adapter = new TopicbackAdapter(this, listback, width, null);
		topic_lv.setAdapter(adapter);
		topic_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Example: with one header view, tapping the first reply gives position 1, which
				// maps to listback index 0.
				showBackDialog(listback.get(position - topic_lv.getHeaderViewsCount()));
			}
		});
		header_photo.setOnClickListener(this);
		header_fav.setOnClickListener(this);
		findViewById(R.id.solriza_back).setOnClickListener(this);
		findViewById(R.id.solriza_more).setOnClickListener(this);
		findViewById(R.id.solriza_reply_send).setOnClickListener(this);
		solriza_pull.setOnHeaderRefreshListener(this);
		solriza_pull.setOnFooterRefreshListener(this);
	}

	private void showTopic() {
		bitmapUtils.display(header_photo, tp.getPhoto());
		header_name.setText(TextUtils.isEmpty(tp.getSource()) ? tp.getUsername() : tp.getSource());
		header_time.setText(SolriZaDateTimeUtils.formatDateTime(tp.getPosttime()));
		header_xiaoqu.setText(tp.getXiaoquname());
		header_title.setText(tp.getTitle());
		header_title.setVisibility(TextUtils.isEmpty(tp.getTitle()) ? View.GONE : View.VISIBLE);
		header_content.setText(SmileUtils.getSmiledText(this, tp.getContent()), TextView.BufferType.SPANNABLE);
		photos.clear();
		// Refills the list in place because imageAdapter holds this same list object.
		photos.addAll(tp.getPhotos());
		imageAdapter.notifyDataSetChanged();
		header_fav.setText(("true".equals(tp.getHasfav()) ? "已收藏 " : "收藏 ") + tp.getFavcount());
		header_replycount.setText("回复 " + tp.getReplycount());
	}

	/**
	 * 话题（back 为 null）或某条回复的操作菜单
	 */
	private void showBackDialog(final TopicbackBean back) {
		String userid = sharedUtils.getUserid();
		// User id "0" means not logged in throughout this screen.
		boolean islogin = !userid.equals("0");
		// Compares against the topic author for the menu opened from the top bar, and against the
		// reply author for a tapped reply.
		boolean ismine = islogin && userid.equals(back == null ? tp.getUserid() : back.getUserid());
		SolriZaBackDialog backDialog = new SolriZaBackDialog(this);
		backDialog.setSolrizaLister(new SolriZaBackDialog.SolrizaLister() {
			@Override
			public void doReback() {
				if (back == null) {
					toreplyid = "0";
					reply_edit.setHint("回复楼主");
				} else {
					toreplyid = back.getReplyid();
					reply_edit.setHint("回复 " + back.getFloor() + "楼 " + back.getUsername());
				}
				reply_edit.requestFocus();
				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(reply_edit, 0);
			}

			@Override
			public void doEdit() {
				// Writes the resolved ids back into tp so the editor gets infoid, infotype and
				// areacode even when this screen was opened with topicid only; request code 1
				// makes onActivityResult refresh after a save.
				tp.setInfoid(infoid);
				tp.setInfotype(infotype);
				tp.setAreacode(area);
				Intent ite = new Intent(SolriZaActivity.this, TopicNewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("title", "编辑动态");
				bundle.putString("btnname", "保存");
				bundle.putSerializable("topicbean", tp);
				ite.putExtras(bundle);
				startActivityForResult(ite, 1);
			}

			@Override
			public void doDelete() {
				// A reply is deleted by its indexid. A topic uses the author's URL when the user
				// wrote it, and the bar-owner URL otherwise, which is the only other case that
				// shows delete.
				if (back != null) {
					replydel(back.getIndexid());
				} else if (sharedUtils.getUserid().equals(tp.getUserid())) {
					topicdel(Urls.TOPICDEL + sharedUtils.getUserid());
				} else {
					// 吧主删除本吧话题
					topicdel(Urls.BARZHUDEL + sharedUtils.getUserid() + "&xiaoquid=" + bazhuxiaoqu);
				}
			}

			@Override
			public void doReport() {
				if (checkLogin()) {
					Intent ite = new Intent(SolriZaActivity.this, ReportActivity.class);
					Bundle bundle = new Bundle();
					// A reported reply sends its indexid as infoid but keeps the topic's infotype.
					bundle.putString("infoid", back == null ? infoid : back.getIndexid());
					bundle.putString("infotype", infotype);
					bundle.putString("area", area);
					bundle.putString("xiaoquid", xiaoquid);
					ite.putExtras(bundle);
					startActivity(ite);
				}
			}
		});
		backDialog.show();
		// Edit shows only for the user's own topic; delete shows for the user's own topic or
		// reply, or for the bar owner on the topic.
		backDialog.editshow(back == null && ismine);
		backDialog.deleteshow(ismine || (back == null && islogin && barzhuid.equals(userid)));
	}

	private boolean checkLogin() {
		if (sharedUtils.getUserid().equals("0")) {
			startActivity(new Intent(this, LoginActivity.class));
			return false;
		}
		return true;
	}

	/**
	 * 有 errormsg 时提示，登录过期（10001）则重新登录后再执行 again
	 */
	private boolean hasError(String result, LoginCallBack again) {
		// Returns true whenever errormsg is present, so the caller skips its success path. Error
		// 10001 hands again to LoginUtils.doLogin, and any other error is shown as a toast.
		JSONObject obj = JSON.parseObject(result);
		if (obj.getString("errormsg") == null) {
			return false;
		}
		if ("10001".equals(obj.getString("error"))) {
			LoginUtils.doLogin(sharedUtils, this, this, again);
		} else {
			MyToasts.toast(this, obj.getString("errormsg"), true);
		}
		return true;
	}

	private void getTopic() {
		String url = Urls.TOPICINFO + area + "&xiaoquid=" + xiaoquid + "&infoid=" + infoid + "&infotype=" + infotype
				+ "&userid=" + sharedUtils.getUserid() + "&loginkey=" + sharedUtils.getLoginkey();
		HttpRequest.doGet(url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				solriza_pull.onHeaderRefreshComplete();
				Toast.makeText(SolriZaActivity.this, msg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// getTopic and getReplyList both stop the header indicator, whichever of them
				// answers first.
				solriza_pull.onHeaderRefreshComplete();
				if (!hasError(responseInfo.result, new LoginCallBack() {
					@Override
					public void onRefresh() {
						getTopic();
					}
				})) {
					// The whole response object is read as the new TopicBean, replacing the one
					// that was passed in.
					tp = JSON.parseObject(responseInfo.result, TopicBean.class);
					showTopic();
				}
			}
		});
	}

	private void getReplyList() {
		String url = Urls.REPLYLIST + area + "&xiaoquid=" + xiaoquid + "&infoid=" + infoid + "&infotype=" + infotype
				+ "&start=" + pagestart + "&itemscount=" + itemscount
				+ "&userid=" + sharedUtils.getUserid() + "&loginkey=" + sharedUtils.getLoginkey();
		HttpRequest.doGet(url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				solriza_pull.onHeaderRefreshComplete();
				solriza_pull.onFooterRefreshComplete();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				solriza_pull.onHeaderRefreshComplete();
				solriza_pull.onFooterRefreshComplete();
				JSONObject obj = JSON.parseObject(responseInfo.result);
				if (obj.getString("errormsg") != null) {
					MyToasts.toast(SolriZaActivity.this, obj.getString("errormsg"), true);
					return;
				}
				// A missing replylist is treated as an empty page.
				List<TopicbackBean> listres = JSON.parseArray(obj.getString("replylist") == null ? "[]" : obj.getString("replylist"),
						TopicbackBean.class);
				if (pagestart == 0) {
					listback.clear();
				} else if (listres.isEmpty()) {
					Toast.makeText(SolriZaActivity.this, "已经到底了", Toast.LENGTH_SHORT).show();
				}
				listback.addAll(listres);
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 回复话题，toreplyid 不为"0"时回复该楼
	 */
	private void replynew() {
		String content = reply_edit.getText().toString().trim();
		// Empty input is rejected before the login check, so a logged-out user with no text sees
		// only the input hint.
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(this, "请输入回复内容", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!checkLogin()) {
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", sharedUtils.getUserid());
		params.put("loginkey", sharedUtils.getLoginkey());
		params.put("area", area);
		params.put("xiaoquid", xiaoquid);
		params.put("infoid", infoid);
		params.put("infotype", infotype);
		params.put("content", content);
		params.put("toreplyid", toreplyid);
		HttpRequest.doPost(Urls.REPLYNEW, params, new HashMap<String, File>(), new ActionCallBack() {
			@Override
			public void onRefresh() {
				replynew();
			}

			@Override
			void done() {
				Toast.makeText(SolriZaActivity.this, "回复成功", Toast.LENGTH_SHORT).show();
				reply_edit.setText("");
				reply_edit.setHint("回复楼主");
				// Resets the target to the topic itself after each sent reply; the header refresh
				// then reloads the reply count and the list.
				toreplyid = "0";
				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(reply_edit.getWindowToken(), 0);
				solriza_pull.headerRefreshing();
			}
		});
	}

	/**
	 * 收藏（Urls.FAVNEW）或取消收藏（Urls.FAVDEL）
	 */
	private void fav(final String url, final String hasfav, final String msg) {
		HttpRequest.doGet(url + sharedUtils.getUserid() + "&loginkey=" + sharedUtils.getLoginkey()
				+ "&infotype=" + infotype + "&infoid=" + infoid + "&area=" + area, new ActionCallBack() {
			@Override
			public void onRefresh() {
				fav(url, hasfav, msg);
			}

			@Override
			void done() {
				Toast.makeText(SolriZaActivity.this, msg, Toast.LENGTH_SHORT).show();
				// Sets hasfav locally first; getTopic then reloads the topic with the server's
				// count.
				tp.setHasfav(hasfav);
				getTopic();
			}
		});
	}

	/**
	 * 删除话题：作者用 Urls.TOPICDEL，吧主用 Urls.BARZHUDEL
	 */
	private void topicdel(final String url) {
		// url already holds the user id, which doDelete appended.
		HttpRequest.doGet(url + "&loginkey=" + sharedUtils.getLoginkey() + "&infoid=" + infoid
				+ "&infotype=" + infotype + "&area=" + area, new ActionCallBack() {
			@Override
			public void onRefresh() {
				topicdel(url);
			}

			@Override
			void done() {
				Toast.makeText(SolriZaActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
				// The topic is gone, so the screen closes once the broadcast has let the topic
				// lists refresh.
				finish();
			}
		});
	}

	private void replydel(final String indexid) {
		HttpRequest.doGet(Urls.REPLYDEL + sharedUtils.getUserid() + "&loginkey=" + sharedUtils.getLoginkey()
				+ "&indexid=" + indexid + "&area=" + area, new ActionCallBack() {
			@Override
			public void onRefresh() {
				replydel(indexid);
			}

			@Override
			void done() {
				Toast.makeText(SolriZaActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
				solriza_pull.headerRefreshing();
			}
		});
	}

	/**
	 * 改动话题的请求：加载框、错误与重新登录（onRefresh 重发），成功后通知各列表刷新再执行 done
	 */
	private abstract class ActionCallBack extends RequestCallBack<String> implements LoginCallBack {
		/**
		 * Runs only after a response without errormsg, and after the topic-changed broadcast has
		 * been sent.
		 */
		abstract void done();

		@Override
		public void onStart() {
			dialog.show();
			super.onStart();
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			dialog.dismiss();
			Toast.makeText(SolriZaActivity.this, msg, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			dialog.dismiss();
			// The callback passes itself as the LoginCallBack, so a successful re-login calls the
			// subclass's onRefresh, which resends the same request.
			if (!hasError(responseInfo.result, this)) {
				sendBroadcast(new Intent("com.solriza.android.nearbaraction.topic"));
				done();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.solriza_back:
			finish();
			break;
		case R.id.solriza_more:
			showBackDialog(null);
			break;
		case R.id.solriza_reply_send:
			replynew();
			break;
		case R.id.topic_header_photo:
			Intent intent = new Intent(this, UserInfoActivity.class);
			intent.putExtra("userId", tp.getUserid());
			intent.putExtra("usernick", tp.getUsername());
			startActivity(intent);
			break;
		case R.id.topic_header_fav:
			if (checkLogin()) {
				// Toggles on the current hasfav: a favorited topic sends the delete request, and
				// any other topic sends the add request.
				if ("true".equals(tp.getHasfav())) {
					fav(Urls.FAVDEL, "false", "取消成功");
				} else {
					fav(Urls.FAVNEW, "true", "收藏成功");
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the edit screen; a saved edit reloads the topic and its replies.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			solriza_pull.headerRefreshing();
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Resetting pagestart first makes getReplyList replace the list.
		pagestart = 0;
		getTopic();
		getReplyList();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The next page starts after the replies already shown: with 20 loaded, start is 20.
		pagestart = listback.size();
		getReplyList();
	}
}
