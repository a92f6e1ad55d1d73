/*
 * Shows a paged list of members of one area and xiaoqu, ten at a time, fetched with the device's
 * stored latitude and longitude. onCreate requests the first page. A pull down resets the offset,
 * and the next reply replaces the list. A pull up moves the offset forward and appends the next
 * page, unless the previous page came back short. The list is shared with the adapter, so the
 * reply callback changes it in place and then notifies the adapter. Tapping a row opens that
 * user's profile.
 */
package com.solriza.android.nearbaraction;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.solriza.android.R;
import com.solriza.android.adapter.SolriZaUserListAdapter;
import com.solriza.android.bean.NearChatBean;
import com.solriza.android.iviews.PullToRefreshView;
import com.solriza.android.iviews.onLoadDialog;
import com.solriza.android.nearchataction.UserInfoActivity;
import com.solriza.android.tools.HttpRequest;
import com.solriza.android.tools.MyLog;
import com.solriza.android.tools.SharedUtils;

import java.util.ArrayList;
import java.util.List;

public class NewSolriZaUserListActivity extends Activity implements
		AdapterView.OnItemClickListener,
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	/**
	 * The adapter holds this same list, so it must be changed in place and never reassigned.
	 */
	private List<NearChatBean> list = new ArrayList<NearChatBean>();// 近吧成员数据源
	private HttpHandler<String> chatHandler = null;// 获得近吧数据源
	private String area = "";
	private String xiaoquid = "";
	/**
	 * startnum is the offset of the next page to request, and itemscountnum is the page size.
	 */
	private int startnum = 0;
	private int itemscountnum = 10;
	private int pagestart = 0;
	/**
	 * The number of entries in the last reply. A count below 10 means there are no more pages.
	 */
	private int getusernum = 0;// 获得每次item的人数
	private String userid = "0";// 用户id
	private ListView userlv;
	private String usernick, gender;
	private SharedUtils sharedUtils;
	private SolriZaUserListAdapter adapter = null;// listview的数据源
	private PullToRefreshView solriza_pull = null;// 下拉刷新和上拉加载控件
	private Button solriza_user_back;
	private onLoadDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_solriza_userlist);
		area = this.getIntent().getExtras().getString("area");
		// xiaoquid falls back to "" when missing. area has no default and may be null.
		xiaoquid = this.getIntent().getExtras().getString("xiaoquid", "");
		sharedUtils = new SharedUtils(this, "login");
		initview();
		getUserList(area, xiaoquid, startnum, itemscountnum);
	}

	private void initview() {
		solriza_pull = (PullToRefreshView) findViewById(R.id.userlist_pull);
		solriza_pull.setFootershow(true);
		userlv = (ListView) findViewById(R.id.solriza_user_lv);
		solriza_user_back = (Button) findViewById(R.id.solriza_user_back); // 返回按钮
		solriza_user_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				NewSolriZaUserListActivity.this.finish();
			}
		});
		userlv.setOnItemClickListener(this);
		adapter = new SolriZaUserListAdapter(this, list, area, xiaoquid);
		userlv.setAdapter(adapter);
		// This puts the view into header-refresh state before any listener is attached. The
		// request made in onCreate ends that state when its reply arrives.
		this.pullHeaderRefresh();
		solriza_pull.setOnHeaderRefreshListener(NewSolriZaUserListActivity.this);
		solriza_pull.setOnFooterRefreshListener(NewSolriZaUserListActivity.this);
	}

	public void pullHeaderRefresh() {
		solriza_pull.headerRefreshing();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// With the offset back at 0, the success callback clears the list before adding, so a
		// refresh replaces the data instead of adding to it.
		startnum = 0;
		getUserList(area, xiaoquid, startnum, itemscountnum);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The offset moves forward before the check. After a full first page, startnum becomes 10
		// and the next request asks for entries 10 to 19. If the last page was short, no request
		// is sent, but startnum still grows by 10 on each pull until a header refresh resets it.
		startnum = startnum + itemscountnum;
		if (getusernum < 10) {
			solriza_pull.onFooterRefreshComplete();
			Toast.makeText(NewSolriZaUserListActivity.this, "已经到最底部啦...", Toast.LENGTH_SHORT)
					.show();
		} else {
			getUserList(area, xiaoquid, startnum, itemscountnum);
		}
	}

	/**
	 * 获取近吧成员列表
	 */
	private HttpHandler<String> getUserList(String area, String xiaoquid,
			int start, int itemscount) {
		// Coordinates are read from stored preferences on every request, so each page uses the
		// latest saved position.
		double lat = sharedUtils.getLat();
		double lon = sharedUtils.getLon();
		chatHandler = HttpRequest.doGet("http://m.service.example/app/1.3/userlist.jsp?area="
				+ area + "&xiaoquid="
				+ xiaoquid + "&start=" + start + "&itemscount=" + itemscount
				+ "&lat=" + lat + "&lng=" + lon, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				MyLog.e("NewSolriZaUserListActivity", "获取近吧成员列表失败" + msg);

				// Both the header and the footer indicators are stopped on every outcome, because
				// the same callback serves both kinds of pull.
				if (solriza_pull != null) {
					solriza_pull.onHeaderRefreshComplete();
					solriza_pull.onFooterRefreshComplete();
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (solriza_pull != null) {
					solriza_pull.onHeaderRefreshComplete();
					solriza_pull.onFooterRefreshComplete();
				}

				// The list changes only when there is no errormsg and ulist is present. Otherwise,
				// the old rows stay as they are.
				if (JSON.parseObject(responseInfo.result).getString("errormsg") == null
						&& JSON.parseObject(responseInfo.result).getString(
								"ulist") != null) {
					JSONArray array = JSON.parseObject(responseInfo.result)
							.getJSONArray("ulist");
					// This counts every raw entry, including any that fail to parse below.
					getusernum = array.size(); // 每次item的个数
					// startnum is read when the reply arrives, not when the request was sent.
					if (startnum == 0) {

						list.clear();
					} 
					List<NearChatBean> users = new ArrayList<NearChatBean>();
					for (int i = 0; i < array.size(); i++) {
						// A malformed entry is logged and skipped, so one bad user does not drop
						// the rest of the page.
						try {

							NearChatBean bean = new NearChatBean();
							JSONObject object = array.getJSONObject(i);
							bean.setLinks(object.getString("photos"));
							bean.setName(object.getString("nickname"));
							bean.setId(object.getString("userid"));
							bean.setAge(object.getInteger("age"));
							bean.setAutograph(object.getString("autograph"));
							bean.setGender(object.getString("gender"));
							bean.setDistance(object.getString("distance"));
							bean.setLastvisittime(object
									.getString("lastvisittime"));
							bean.setHomexiaoqu(object.getString("homexiaoqu"));
							bean.setWorkxiaoqu(object.getString("workxiaoqu"));
							bean.setHomearea(object.getString("homearea"));
							bean.setHomexqname(object.getString("homexqname"));
							bean.setWorkarea(object.getString("workarea"));
							bean.setWorkxqname(object.getString("workxqname"));
							users.add(bean);
						} catch (Exception e) {
							MyLog.e("NewSolriZaUserListActivity", e);
						}
					}
					// Parsed users are appended in one batch before a single adapter refresh.
					list.addAll(users);
					adapter.notifyDataSetChanged();
					

			}
			}

			@Override
			public void onStart() {
				super.onStart();
			}
		});
		return chatHandler;
	}

	@Override
	public void onItemClick(AdapterView<?> av, View v, int pos, long arg3) {
		// 查看个人信息
		Intent intent = new Intent(this, UserInfoActivity.class);
		// The position indexes the shared list directly, because the adapter was built on that
		// same list.
		intent.putExtra("userId", list.get(pos).getId());
		intent.putExtra("usernick", list.get(pos).getName());
		this.startActivity(intent);
	}
}
