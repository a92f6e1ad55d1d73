/*
 * Lists the user's saved items, with pull-down reload, pull-up paging and two ways to remove
 * entries. Pulling down or up calls getBarList, whose callback parses the "tlist" array into
 * listtp, which SolriZaAdapter shows. The delete button switches between browse mode and a
 * multi-select mode, and delBOO is passed to the adapter on every reload. Removal goes through
 * favdel, which broadcasts on success; one of those actions also reaches this screen's own
 * receiver and reloads the list.
 */
package com.solriza.android.meaction;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.solriza.android.swipemenu.SwipeMenu;
import com.solriza.android.swipemenu.SwipeMenuCreator;
import com.solriza.android.swipemenu.SwipeMenuItem;
import com.solriza.android.swipemenu.SwipeMenuListView;
import com.solriza.android.tools.HttpRequest;
import com.solriza.android.tools.LoginCallBack;
import com.solriza.android.tools.LoginUtils;
import com.solriza.android.tools.MyLog;
import com.solriza.android.tools.SharedUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IMyCollectActivity2 extends Activity implements
		View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	/**
	 * Delete button that doubles as the confirm button in selection mode, and the back button.
	 */
	private Button mycollect_del,mytopic_back;//标题
	private HttpHandler<String> barlistHandler = null;// 数据请求句柄（网吧列表）
	private BitmapUtils bitmapUtils = null;// 图片初始化
	private PullToRefreshView solriza_pull = null;//上下拉刷新列表
	private SolriZaAdapter adapter = null;
	private SwipeMenuListView lv_solriza = null;// 列表
	/**
	 * Offset of the page being requested, moved by the footer and corrected after short pages.
	 */
	private int pagestart = 0;// 开始位置
	private int itemscount = 10;// 条数
	/**
	 * Passed through unchanged as the oldnew request parameter.
	 */
	private int oldnew = 0;
	private List<TopicBean> listtp=new ArrayList<TopicBean>();//数据集
	private SharedUtils sharedUtils;
	private String userid="0";
	private String loginkey;//登陆key
	/**
	 * Type and area of the item or items being removed; with several selected items the last one
	 * read wins.
	 */
	private String infotype="",areacode="";//收藏类型
	private HttpHandler<String> favdelhandler = null;// 删除
	private onLoadDialog onLoadDialog;
	private Map<Integer,Boolean> box = new HashMap<Integer,Boolean>();//记录check数据
	/**
	 * Semicolon-joined ids sent as the infoid parameter of the delete request.
	 */
	private String infoids = "";//记录要删除的ID
	/**
	 * True in browse mode, false in selection mode; the adapter receives its negation on every
	 * list reload.
	 */
	private boolean delBOO = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_mycollect2);
		initView();
		initData();
		addListers();
		solriza_pull.headerRefreshing();
	}


	/**
	 * Builds a swipe menu with one red delete button, 100dp wide, and removes that row's entry
	 * when it is tapped.
	 */
	private void initMenuListView() {
		// 创建菜单开始
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// 删除
				SwipeMenuItem delItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				delItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
						0x25)));
				// set item width
				delItem.setWidth(Dp2Px(100));
				delItem.setTitle("刪除");
				delItem.setTitleSize(20);
				delItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(delItem);

			}
		};
		// 创建菜单结束

		// 设置菜单
		lv_solriza.setMenuCreator(creator);

		// 菜单监听事件
		lv_solriza.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu,
					int index) {
				// Index 0 is the only button the creator adds, so every tap on it deletes the
				// swiped row.
				switch (index) {
				case 0:
					// 删除
					infoids = listtp.get(position).getTopicid();
					infotype = listtp.get(position).getInfotype();
					// Prefers the row's area and falls back to its areacode when area is empty.
					if(TextUtils.isEmpty(listtp.get(position).getArea())){
						areacode = listtp.get(position).getAreacode();
					}else{
						areacode = listtp.get(position).getArea();
					}
					favdel(userid, loginkey, infotype, infoids, areacode);
					break;
				}
				return false;
			}
		});

	}

	private void initView() {
		mycollect_del = (Button) findViewById(R.id.mycollect_del2);
		mytopic_back = (Button) findViewById(R.id.mycollect_back2);
		//list
		solriza_pull=(PullToRefreshView) findViewById(R.id.mycollect_pull2);
		solriza_pull.setFootershow(true);
		lv_solriza = (SwipeMenuListView) findViewById(R.id.lv_mycollect2);
	}

	private void initData() {
		// The receiver must exist before it is registered, and onDestroy unregisters it only when
		// it is non-null.
		reciver = new Mybroad();
		registerBroadcastReceiver();
		bitmapUtils = new BitmapUtils(this);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.app_icon);
		bitmapUtils.configDefaultLoadingImage(R.color.lightgry);
		sharedUtils=new SharedUtils(this, "login");
		userid=sharedUtils.getUserid();
		loginkey=sharedUtils.getLoginkey();
		// Takes the area code from the stored area JSON and uses a fixed code when that key is
		// missing.
		areacode = JSON.parseObject(sharedUtils.getArea()).getString("areacode")==null?"1101":JSON.parseObject(sharedUtils.getArea()).getString("areacode");
		onLoadDialog = new onLoadDialog(this);
	}

	private void addListers() {
		mytopic_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		mycollect_del.setOnClickListener(this);
		
		solriza_pull.setOnHeaderRefreshListener(this);
		solriza_pull.setOnFooterRefreshListener(this);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		ViewGroup.LayoutParams p = lv_solriza.getLayoutParams();
		// Makes the list fill the screen minus a 50dp title bar and the status bar, e.g. 1920 -
		// 100 - 50 = 1770 px at density 2.
		p.height = dm.heightPixels - Dp2Px(50) - getStatusBarHeight(this);
		p.width = dm.widthPixels;
		lv_solriza.setLayoutParams(p);
		adapter = new SolriZaAdapter(this,listtp);
		adapter.setMyHuati(true);
		adapter.setBooleanHuati(true);
		lv_solriza.setAdapter(adapter);
		lv_solriza.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// Rows with a non-empty source URL open in FindListActivity marked as a saved
					// item, and all other rows open as a topic. Any failure, such as a null URL,
					// is only logged.
					if(!listtp.get(position).getFromurl().equals("")){
						Intent ite1=new Intent(IMyCollectActivity2.this,FindListActivity.class);
						Bundle bundle=new Bundle();
						bundle.putBoolean("iscollect", true);
						bundle.putSerializable("zixuntp", listtp.get(position));
						ite1.putExtras(bundle);
						startActivity(ite1);
					}else{
						Intent ite=new Intent(IMyCollectActivity2.this,SolriZaActivity.class);
						Bundle bundle=new Bundle();
						bundle.putSerializable("topicbean", listtp.get(position));
						ite.putExtras(bundle);
						startActivity(ite);
					}
				} catch (Exception e) {
					MyLog.e("IMyCollectActivity",e);
				}

			}
		});
	}

	/**
	 * Reads the platform's internal status_bar_height dimension id by reflection and converts it
	 * to pixels; returns 0 if any step fails.
	 */
	private int getStatusBarHeight(Context context) {
		int statusBarHeight = 0;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object bj = c.newInstance();
			int x = Integer.parseInt(c.getField("status_bar_height").get(bj)
					.toString());
			statusBarHeight = context.getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
			MyLog.e("IMyCollectActivity",e1);
		}
		return statusBarHeight;
	}

	/**
	 * Rounds to the nearest pixel, e.g. 50dp at density 1.5 gives 75 + 0.5 = 75.5, truncated to
	 * 75.
	 */
	public int Dp2Px(float dp) {
		final float scale = getResources().getDisplayMetrics().density;
		// 转换为px
		return (int) (dp * scale + 0.5f);
	}
	public void pullHeaderRefresh(){
		solriza_pull.headerRefreshing();
	}

	// 获取收藏列表
	@SuppressWarnings("deprecation")
	private HttpHandler<String> getBarList(String userid, String loginkey,
			String infotype, int start, int itemscount, int oldnew) {
		// Credentials come from sharedUtils rather than the parameters, and infotype is always
		// sent empty.
		String url = "https://m.appserver.example/app/1.3/favlist.jsp?userid="
				+ sharedUtils.getUserid() + "&loginkey=" + sharedUtils.getLoginkey() + "&infotype="
				+ "" + "&start=" + start + "&itemscount=" + itemscount
				+ "&oldnew=" + oldnew;
		barlistHandler = HttpRequest.doGet(url,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						// Both refresh indicators are closed whichever gesture started the
						// request, so neither stays spinning.
						solriza_pull.onHeaderRefreshComplete();
						solriza_pull.onFooterRefreshComplete();
						Toast.makeText(IMyCollectActivity2.this, msg,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						solriza_pull.onHeaderRefreshComplete();
						solriza_pull.onFooterRefreshComplete();
						if (JSON.parseObject(responseInfo.result).getString("errormsg") != null) {
							// Error 10001 triggers a silent re-login when a stored user exists,
							// and its callback reloads from the top. Any other error just shows
							// its message.
							if(JSON.parseObject(responseInfo.result).getString("error").equals("10001")){
								if (TextUtils.isEmpty(sharedUtils.getUser())) {

								} else {
									LoginUtils.doLogin(sharedUtils, IMyCollectActivity2.this, IMyCollectActivity2.this,new LoginCallBack(){
										@Override
										public void onRefresh() {
											pullHeaderRefresh();
										}});
								}
							}else{
								Toast.makeText(
										IMyCollectActivity2.this,
										JSON.parseObject(responseInfo.result).getString(
												"errormsg"), Toast.LENGTH_SHORT)
										.show();
							}
						} else if (JSON.parseObject(responseInfo.result).getString("tlist") != null) {
							try {
								// Only a first-page load replaces the list; later pages are
								// appended.
								if (pagestart == 0) {
									listtp.clear();
								}
								String tlist = JSON.parseObject(responseInfo.result)
										.getString("tlist");
								JSONArray array = JSON.parseArray(tlist);
								List<TopicBean> listres = new ArrayList<TopicBean>();
								for (int i = 0; i < array.size(); i++) {
									TopicBean tBean = JSON.parseObject(array
											.get(i).toString(), TopicBean.class);
									listres.add(tBean);
								}
								// A short page pulls pagestart back so the next footer pull starts
								// at the real end. Example: start 10 returns 4 items, so pagestart
								// becomes 10 - 10 + 4 = 4, and the next pull asks for 14, the list
								// size.
								if (listres.size() < itemscount) {
									pagestart = pagestart - itemscount
											+ listres.size();
								}
								listtp.addAll(listres);
							} catch (Exception e) {
								MyLog.e("IMyCollectActivity",e);
							}
						} else {
							// A reply with neither errormsg nor tlist empties the list on a
							// first-page load, so a fully removed collection shows nothing.
							if (pagestart == 0) {
								listtp.clear();
							}
						}
						// Switches the adapter's selection display to match delBOO before
						// redrawing.
						adapter.settag(!delBOO);
						adapter.notifyDataSetChanged();
					}

				});
		return barlistHandler;
	}


	// 删除收藏
	private HttpHandler<String> favdel(String userid, String loginkey, String infotype, String infoids, String areacode) {
		String url = "https://m.appserver.example/app/1.3/favdel.jsp?userid=" + userid
				+ "&loginkey=" + loginkey + "&infotype=" + infotype
				+ "&infoid=" + infoids + "&area=" + areacode;
		favdelhandler = HttpRequest.doGet(url, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The dialog shown in onStart is dismissed on both success and failure.
				onLoadDialog.dismiss();
				for (int i = 0; i < box.size(); i++) {
					listtp.remove(box.get(i));
				}
				adapter.notifyDataSetChanged();
				// Success means the reply contains no "errormsg". The topic broadcast also fires
				// this activity's own Mybroad, which reloads the list after the adapter is
				// cleared.
				if(!responseInfo.result.contains("errormsg")){
					Intent itent = new Intent("com.solriza.android.meaction.life");
				    sendBroadcast(itent);
				    
				    Intent itent1 = new Intent("com.solriza.android.nearbaraction.topic");
				    sendBroadcast(itent1);		
				    adapter.clear();	
				    Toast.makeText(IMyCollectActivity2.this,"取消成功", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				onLoadDialog.dismiss();
				Toast.makeText(IMyCollectActivity2.this,msg, Toast.LENGTH_SHORT).show();
			}
			
			 @Override  
	         public void onStart() {  
	              onLoadDialog.show(); 
	             super.onStart();  
	         } 
		});
		return favdelhandler;
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		pagestart = 0;
		infotype = "";
		getBarList(userid, loginkey, infotype, pagestart, itemscount, oldnew);
		
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
        // Advances one page, but restarts at offset 0 while fewer than 10 items are loaded, since
        // there is no further page to fetch.
        pagestart += itemscount;
        infotype = "";
        if(listtp.size()<10){
        	pagestart = 0;
        }

        getBarList(userid, loginkey, infotype, pagestart, itemscount, oldnew);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mycollect_del2:
			// The first tap enters selection mode and reloads the list so the adapter draws its
			// selection state.
			if(delBOO){
				//标记只改变一次,设置为编辑状态方便多选删除
				mycollect_del.setText("确定");
				delBOO =false;
				solriza_pull.headerRefreshing();
			}else {
				//删除
				delBOO = true;
				mycollect_del.setText("删除");
				// The second tap collects every checked position that has a value into a
				// semicolon-separated id list, e.g. "12;40".
				StringBuffer sb = new StringBuffer();
				for (Map.Entry<Integer,Boolean> ent: adapter.getchecks().entrySet()) {
				    	if(ent.getValue() != null){
								sb.append(sb.length() == 0 ? "" : ";").append(listtp.get(ent.getKey()).getInfoid());
								infotype = listtp.get(ent.getKey())
										.getInfotype();
								if (TextUtils.isEmpty(listtp.get(
										ent.getKey()).getArea())) {
									areacode = listtp
											.get(ent.getKey())
											.getAreacode();
								} else {
									areacode = listtp
											.get(ent.getKey())
											.getArea();
								}
						}

				}
				infoids = sb.toString();
				// With nothing selected, it only reloads, which brings the adapter back to browse
				// mode.
				if(infoids.length() !=0) favdel(userid, loginkey, infotype, infoids, areacode);
				else pullHeaderRefresh();
			}
			
			break;

		default:
			break;
		}
		
	}
	private Mybroad reciver ;//全局刷新
	@Override
	protected void onDestroy() {
		if(reciver != null) unregisterReceiver(reciver);
		super.onDestroy();
	}

	private void registerBroadcastReceiver(){
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.solriza.android.nearbaraction.topic");
		registerReceiver(reciver,myIntentFilter);
    }
	class Mybroad extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any topic broadcast, including the one favdel sends, restarts the list from its
			// first page.
			solriza_pull.headerRefreshing();
		}
		
	}
	
}
