/*
 * Shows the signed-in user's favourited posts in a pull-to-refresh list, loaded page by page from
 * a favourites service, and lets the user select entries and remove them. onCreate sets up the
 * views and reads the user id, login key and area from the "login" preferences. It then starts a
 * header refresh, whose listener fetches the first page; footer pulls fetch later pages by moving
 * pagestart forward. The delete button switches delBOO between browsing and selection modes, and
 * its second press sends the checked rows' ids to a removal request. A receiver registered in
 * initData and unregistered in onDestroy reloads the list whenever the topic action is broadcast.
 */
package com.solriza.android.meaction;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.solriza.android.R;
import com.solriza.android.adapter.SolriZaAdapter;
import com.solriza.android.bean.TopicBean;
import com.solriza.android.findaction.FindListActivity;
import com.solriza.android.iviews.PullToRefreshView;
import com.solriza.android.iviews.onLoadDialog;
import com.solriza.android.nearbaraction.SolriZaActivity;
import com.solriza.android.tools.HttpRequest;
import com.solriza.android.tools.MyLog;
import com.solriza.android.tools.SharedUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的收藏
 */
 public class IMyCollectActivity extends Activity implements View.OnClickListener, // 添加上拉的接口
		PullToRefreshView.OnHeaderRefreshListener,// 下拉刷新
		PullToRefreshView.OnFooterRefreshListener {// 上拉加载
	/**
	 * 帖子列表加载HttpUtils
	 */
	private HttpHandler<String> barlistHandler = null;
	/**
	 * 加载网络图片
	 */
	private BitmapUtils bitmapUtils = null;
	/**
	 * 上下拉加载控件
	 */
	private PullToRefreshView solriza_pull = null;
	/**
	 * 帖子列表适配器
	 */
	private SolriZaAdapter adapter = null;
	/**
	 * 帖子列表控件
	 */
	private ListView lv_solriza = null;
	/**
	 * 列表数据开始序号
	 */
	private int pagestart = 0;
	/**
	 * 单页数据大小
	 */
	private int itemscount = 10;
	/**
	 * 帖子列表排序类型
	 */
	private int oldnew = 0;
	/**
	 * 存放返回帖子列表数据
	 */
	private List<TopicBean> listtp = new ArrayList<TopicBean>();
	/**
	 * 声明SharedPreferences工具类
	 */
	private SharedUtils sharedUtils;
	/**
	 * 声明userid
	 */
	private String userid = "0";
	/**
	 * 声明登录秘钥
	 */
	private String loginkey;
	// 我的收藏
	/**
	 * 声明返回按钮
	 */
	private Button mytopic_back;
	/**
	 * 收藏信息类型
	 */
	private String infotype = "06";
	/**
	 * 地区代码
	 */
	private String areacode = "";
	/**
	 * 声明删除收藏事件Http工具类
	 */
	private HttpHandler<String> favdelhandler = null;
	/**
	 * 声明删除收藏监听控件
	 */
	private Button mycollect_del;
	/**
	 * 收藏删除掉帖子集合
	 */
	private Map<Integer, Boolean> box = new HashMap<Integer, Boolean>();
	/**
	 * 声明删除后收藏ids 以分号隔开
	 */
	private String infoids = "";
	/**
	 * 加载进度
	 */
	private onLoadDialog onLoadDialog;
	/**
	 * True means browsing mode, with the button reading 删除; false means selection mode. After
	 * every successful list load, getBarList passes !delBOO to the adapter's settag, so the rows
	 * always match the current mode.
	 */
	private boolean delBOO = true;// 删除按钮的标志
	private Mybroad reciver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_mycollect);
		initView();
		initData();
		addListers();
		// Starting a header refresh calls onHeaderRefresh, which resets pagestart to 0 and sends
		// the first request, so the list loads without a user pull; this must come after
		// addListers has registered the listeners.
		solriza_pull.headerRefreshing();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		mycollect_del = (Button) findViewById(R.id.mycollect_del);
		// 返回
		mytopic_back = (Button) findViewById(R.id.mycollect_back);
		// 控件初始化
		solriza_pull = (PullToRefreshView) findViewById(R.id.mycollect_pull);
		solriza_pull.setFootershow(true);
		// 帖子列表
		lv_solriza = (ListView) findViewById(R.id.lv_mycollect);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// The receiver must exist before registerBroadcastReceiver, which passes this field to
		// registerReceiver.
		reciver = new Mybroad();
		registerBroadcastReceiver();
		// 初始化加载网络图片
		bitmapUtils = new BitmapUtils(IMyCollectActivity.this);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.app_icon);
		bitmapUtils.configDefaultLoadingImage(R.color.lightgry);
		// 声明sharedUtils实例化
		sharedUtils = new SharedUtils(IMyCollectActivity.this, "login");
		// 获取userid
		userid = sharedUtils.getUserid();
		// 获取登录秘钥
		loginkey = sharedUtils.getLoginkey();
		// 地区初始化
		areacode = JSON.parseObject(sharedUtils.getArea()).getString("areacode") == null ? "1101"
				: JSON.parseObject(sharedUtils.getArea()).getString("areacode");
		onLoadDialog = new onLoadDialog(IMyCollectActivity.this);
	}

	/**
	 * 加载监听器
	 */
	private void addListers() {
		// 返回
		mytopic_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				IMyCollectActivity.this.finish();

			}
		});
		// 删除
		mycollect_del.setOnClickListener(this);
		// The activity itself handles both gestures; each one ends in getBarList, with a different
		// pagestart.
		solriza_pull.setOnHeaderRefreshListener(this);
		solriza_pull.setOnFooterRefreshListener(this);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		ViewGroup.LayoutParams p = lv_solriza.getLayoutParams();
		// The list fills the screen minus a 50dp bar and the status bar. For example, a
		// 1920px-high screen at density 3.0 with a 75px status bar gives 1920 - 150 - 75 = 1695px.
		p.height = dm.heightPixels - Dp2Px(50) - getStatusBarHeight(this);
		p.width = dm.widthPixels;
		lv_solriza.setLayoutParams(p);
		sharedUtils.getArea();

		// 帖子适配器初始化
		adapter = new SolriZaAdapter(IMyCollectActivity.this, listtp);
		// The adapter is built over listtp itself, so clearing, adding to or removing from listtp
		// appears on screen once notifyDataSetChanged is called.
		adapter.setMyHuati(true);
		adapter.setBooleanHuati(true);
		// 进行适配
		lv_solriza.setAdapter(adapter);
		// 帖子点击事件

		lv_solriza.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// A non-empty fromurl opens FindListActivity with iscollect set and the bean
					// under "zixuntp"; otherwise the post detail opens with the bean under
					// "topicbean". A null fromurl throws here, and the catch only logs it, so the
					// tap does nothing.
					if(!listtp.get(position).getFromurl().equals("")){
						Intent ite1 = new Intent(IMyCollectActivity.this,
								FindListActivity.class);
						Bundle bundle = new Bundle();
						bundle.putBoolean("iscollect", true);
						bundle.putSerializable("zixuntp",
								listtp.get(position));
						ite1.putExtras(bundle);
						startActivity(ite1);
					}else{
						// 跳转帖子详情
						Intent ite = new Intent(IMyCollectActivity.this,
								SolriZaActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("topicbean",
								listtp.get(position));
						ite.putExtras(bundle);
						startActivity(ite);
					}

				} catch (Exception e) {
					MyLog.e("IMyCollectActivity", e);
				}

			}
		});

	}

	/**
	 * 关于状态栏的代码
	 */
	private int getStatusBarHeight(Context context) {
		int statusBarHeight = 0;
		try {
			// Reads the platform's internal status_bar_height resource id by reflection. On any
			// exception it returns 0, so the list height above simply leaves out the status bar.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object o = c.newInstance();
			Field field = c.getField("status_bar_height");
			final int resourceId = Integer.parseInt(field.get(o).toString());
			statusBarHeight = context.getResources().getDimensionPixelSize(
					resourceId);
		} catch (Exception e) {
			MyLog.e("IMyCollectActivity", e);
		}
		return statusBarHeight;
	}

	public int Dp2Px(float dp) {
		final float scale = getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 50dp at density 1.5 gives
		// 75.5, which becomes 75; at density 2.625 it gives 131.75, which becomes 131.
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * 主动刷新
	 */
	public void pullHeaderRefresh() {
		solriza_pull.headerRefreshing();
	}

	/**
	 * 获取收藏列表
	 * 
	 * @param userid
	 *            用户id
	 * @param loginkey
	 *            登录秘钥
	 * @param infotype
	 *            帖子类型
	 * @param start
	 *            显示数据开始序号
	 * @param itemscount
	 *            最多信息数
	 * @param oldnew
	 *            新旧程度
	 */
	private HttpHandler<String> getBarList(String userid, String loginkey,
			String infotype, int start, int itemscount, int oldnew) {
		String url = "https://m.barapp.example/app/1.2.1/favlist.jsp?"
				+ "userid=" + userid + "&loginkey=" + loginkey + "&infotype="
				+ infotype + "&start=" + start + "&itemscount=" + itemscount
				+ "&oldnew=" + oldnew;

		/**
		 * 发送请求
		 */
		barlistHandler = HttpRequest.doGet(url,
				new RequestCallBack<String>() {

					/**
					 * 请求失败后调用
					 * 
					 * @param error
					 * @param msg
					 */
					@Override
					public void onFailure(HttpException error, String msg) {
						// Both indicators are closed whichever pull started the request, so
						// neither spinner is left running; the list itself is not changed on
						// failure.
						solriza_pull.onHeaderRefreshComplete();
						solriza_pull.onFooterRefreshComplete();
					}

					/**
					 * 请求成功后调用
					 */
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						solriza_pull.onHeaderRefreshComplete();
						solriza_pull.onFooterRefreshComplete();
						// 判断错误
						if (JSON.parseObject(responseInfo.result).getString(
								"errormsg") == null) {
							// When errormsg is present, the list is left as it is and only the
							// adapter mode below is refreshed. A response without tlist on the
							// first page empties the list.
							if (JSON.parseObject(responseInfo.result).getString(
									"tlist") != null) {
								try {
									// Clearing only when pagestart is 0 makes a header refresh
									// replace the list, while footer pages are appended.
									if (pagestart == 0) {
										// 清空列表
										listtp.clear();
									}
									String tlist = JSON
											.parseObject(responseInfo.result)
											.getString("tlist");
									JSONArray array = JSON.parseArray(tlist);
									List<TopicBean> listres = new ArrayList<TopicBean>();
									for (int i = 0; i < array.size(); i++) {
										TopicBean tBean = JSON.parseObject(
												array.get(i).toString(),
												TopicBean.class);
										listres.add(tBean);
									}
									// A short page moves pagestart back so that the next footer
									// pull adds a full page from where the data ended. With
									// itemscount 10, pagestart 20 and 4 results, pagestart becomes
									// 14; the next footer pull adds 10, giving 24, which equals
									// the 24 rows now loaded.
									if (listres.size() < itemscount) {
										pagestart = pagestart - itemscount
												+ listres.size();
									}
									listtp.addAll(listres);
									// 通知刷新
									adapter.notifyDataSetChanged();
								} catch (Exception e) {
									MyLog.e("IMyCollectActivity", e);
								}
							} else {
								if (pagestart == 0) {
									listtp.clear();
									adapter.notifyDataSetChanged();
								}
							}
						}

						// This runs even for error responses, so the selection mode is reapplied
						// after every successful HTTP reply.
						adapter.settag(!delBOO);
						adapter.notifyDataSetChanged();
					}
				});
		return barlistHandler;
	}

	/**
	 * 删除我的收藏
	 * 
	 * @param userid
	 *            用户id
	 * @param loginkey
	 *            登录秘钥
	 * @param infotype
	 *            信息类型
	 * @param infoids
	 *            需要删除的id
	 * @param areaCode
	 *            地区
	 * @return 请求句柄
	 */
	private HttpHandler<String> favdel(String userid, String loginkey,
			String infotype, String infoids, String areaCode) {
		String url = "https://m.barapp.example/app/1.2.1/favdel.jsp?"
				+ "userid=" + userid + "&loginkey=" + loginkey + "&infotype="
				+ infotype + "&infoids=" + infoids + "&area=" + areaCode;

		/**
		 * 发送请求
		 */
		favdelhandler = HttpRequest.doGet(url,
				new RequestCallBack<String>() {

					/**
					 * 请求失败后调用
					 * 
					 * @param error
					 * @param msg
					 */
					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure the dialog opened in onStart is closed, the library's message
						// is shown, and the list is left untouched.
						onLoadDialog.dismiss();
						Toast.makeText(IMyCollectActivity.this, msg,
								Toast.LENGTH_SHORT).show();
					}

					/**
					 * 开始请求时调用
					 */
					@Override
					public void onStart() {
						onLoadDialog.show();
						super.onStart();
					}

					/**
					 * 请求成功后调用
					 */
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						onLoadDialog.dismiss();
						for (int i = 0; i < box.size(); i++) {
							listtp.remove(box.get(i));
						}
						adapter.notifyDataSetChanged();
						// Success is judged by the raw body not containing the text "errormsg"
						// anywhere; the body is not parsed.
						if (!responseInfo.result.contains("errormsg")) {
							// 生活
							Intent itent = new Intent(
									"com.solriza.android.meaction.life");
							// The topic action is also in this activity's own filter, so Mybroad
							// triggers a header refresh here as well as the call on the next
							// lines.
							sendBroadcast(itent);
							Intent itent1 = new Intent(
									"com.solriza.android.nearbaraction.topic");
							sendBroadcast(itent1);
							solriza_pull.headerRefreshing();
							adapter.clear();
							Toast.makeText(IMyCollectActivity.this, "取消成功",
									Toast.LENGTH_SHORT).show();

						}

					}
				});
		return favdelhandler;
	}

	// 下拉刷新
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A header refresh always restarts from the first page, which makes getBarList clear the
		// list before filling it.
		pagestart = 0;
		getBarList(userid, loginkey, infotype, pagestart, itemscount, oldnew);
	}

	// 上拉加载
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Moves forward one page, but if fewer than a page of rows is loaded it starts again at 0,
		// which reloads and replaces the first page. For example, with 7 rows, pagestart goes from
		// 0 to 10 and is then reset to 0.
		pagestart = pagestart + itemscount;
		if (listtp.size() < itemscount) {
			pagestart = 0;
		}
		getBarList(userid, loginkey, infotype, pagestart, itemscount, oldnew);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mycollect_del:
			// The first press enters selection mode and reloads the list, so the success handler
			// calls settag(true) on the adapter.
			if (delBOO) {
				// 是否能删除
				mycollect_del.setText("确定");
				delBOO = false;
				solriza_pull.headerRefreshing();
			} else {
				delBOO = true;
				mycollect_del.setText("删除");
				// Joins the topic ids of every checked position with a non-null value, separated
				// by ';', and drops the trailing separator: ids 12 and 34 give "12;34". If nothing
				// is checked, no request is sent, but the mode still returns to browsing.
				Map<Integer, Boolean> ll = adapter.getchecks();
				StringBuffer sb = new StringBuffer();
				for (Map.Entry<Integer, Boolean> entry : ll.entrySet()) {
					if (entry.getValue() != null) {
						sb.append(listtp.get(entry.getKey()).getTopicid() + ";");
					}
				}
				String index = sb.toString();
				if (index.length() != 0) {
					infoids = index.substring(0, index.length() - 1);
					favdel(userid, loginkey, infotype, infoids, areacode);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in initData, so the receiver stays active for exactly the
		// activity's lifetime.
		unregisterReceiver(reciver);
		super.onDestroy();
	}

	/**
	 * 注册广播
	 */
	private void registerBroadcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.solriza.android.nearbaraction.topic");
		// 注册广播
		registerReceiver(reciver, myIntentFilter);
	}

	// 广播接收器
	class Mybroad extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any topic broadcast, including the ones this activity sends after a removal, reloads
			// the list from the first page.
			solriza_pull.headerRefreshing();
		}

	}
}
