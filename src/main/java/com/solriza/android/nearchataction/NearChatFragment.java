/*
 * Shows nearby chat groups in a pull-to-refresh list and opens a group chat when a row is tapped.
 * The first onCreateView inflates the layout, binds the widgets and starts a header refresh. That
 * refresh reaches onHeaderRefresh, then initData, then getHXList. A successful response replaces
 * the user's cached record in ChatGroupDao, is read back from it and parsed into NearChatBean
 * entries in the shared list, which the adapter displays. The list is cleared and refilled in
 * place, so the adapter always holds the same list object.
 */
package com.solriza.android.nearchataction;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.solriza.android.R;
import com.solriza.android.adapter.ChatGroupInfoAdapter;
import com.solriza.android.bean.ChatGroupInfo;
import com.solriza.android.bean.NearChatBean;
import com.solriza.android.dao.ChatGroupDao;
import com.solriza.android.iviews.PullToRefreshView;
import com.solriza.android.tools.HttpRequest;
import com.solriza.android.tools.SharedUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 附近聊吧
 *
 */
@SuppressLint("NewApi")
public class NearChatFragment extends Fragment implements PullToRefreshView.OnHeaderRefreshListener{
	
	/**
	 * Kept across onCreateView calls, so the same view tree is reused instead of being inflated
	 * again.
	 */
	private View view = null;
	private HttpHandler<String> chatHandler = null;
	private SharedUtils sharedUtils = null;
	private ChatGroupDao chatGroupDao = null;
	private ListView lv_chatgroup = null;
	private ChatGroupInfoAdapter adapter = null;
	/**
	 * Shared by the adapter, the row click handler and the request callback. Refilling it in place
	 * keeps the adapter's reference valid.
	 */
	private List<NearChatBean> list = new ArrayList<NearChatBean>();
	private PullToRefreshView nearchat_pulltorefresh = null;
	/**
	 * 加载界面
	 */
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only the first call inflates the view and starts a refresh. addLister runs before
		// headerRefreshing, so the listener is registered by the time the refresh begins.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_nearchat, null);
			initView();
			addLister();
			nearchat_pulltorefresh.headerRefreshing();
		}
		// A reused view may still be attached to an earlier container. Android throws
		// IllegalStateException when a child that already has a parent is added, so it is detached
		// first.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	/**
	 * 加载控件
	 */
	private void initView() {
		lv_chatgroup = (ListView) view.findViewById(R.id.lv_chatgroup);
		nearchat_pulltorefresh = (PullToRefreshView) view.findViewById(R.id.nearchat_pulltorefresh);
		// Only the header refresh is used here, so the footer is hidden.
		nearchat_pulltorefresh.setFootershow(false);
		adapter = new ChatGroupInfoAdapter(getActivity(), list);
		lv_chatgroup.setAdapter(adapter);
		chatGroupDao = new ChatGroupDao(getActivity());
		// arg2 is the tapped position, which indexes list in the same order the adapter shows it.
		lv_chatgroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(getActivity(),ChatActivity.class);
				list.get(arg2).getName();
				intent.putExtra("groupName", list.get(arg2).getName());
				intent.putExtra("chatType", 2);
				list.get(arg2).getId();
				intent.putExtra("groupId", list.get(arg2).getId());
				startActivity(intent);
			}
		});
	}

	/**
	 * 加载数据
	 */
	private void initData() {
		// User id, login key and location are read again on every refresh, so changes saved since
		// the last load are picked up.
		sharedUtils = new SharedUtils(getActivity(), "login");
		getHXList(sharedUtils.getUserid(), sharedUtils.getLoginkey(), sharedUtils.getLon()+"", sharedUtils.getLat()+"");
	}
	
	/**
	 * 加载侦听
	 */
	private void addLister(){
		nearchat_pulltorefresh.setOnHeaderRefreshListener(this);
	}

	/**
	 * 获取群列表
	 * @param userid
	 * @param loginkey
	 * @param lng
	 * @param lat
	 */
	@SuppressLint("NewApi")
	private HttpHandler<String> getHXList(final String userid, String loginkey, String lng, String lat){
		// Both callbacks end the header refresh, so the pull indicator stops whether the request
		// succeeds or fails.
		chatHandler = HttpRequest.doGet("https://m.appsite.example/app/1.3/chatgroup.jsp?userid="+userid+"&loginkey="+loginkey+"&lng="+lng+"&lat="+lat+"", new RequestCallBack<String>(){
			@Override
			public void onFailure(HttpException exception, String message) {
				nearchat_pulltorefresh.onHeaderRefreshComplete();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				nearchat_pulltorefresh.onHeaderRefreshComplete();
				 // The response is only used when it is a JSON object with no errormsg. Otherwise
				 // the list and the cache are left as they were.
				 if(JSON.isValidObject(responseInfo.result) && JSON.parseObject(responseInfo.result).getString("errormsg")==null){
					 list.clear();
					// Deleting before inserting leaves the DAO with only the latest response. The
					// group data is then parsed from the DAO copy rather than from the response
					// directly.
					chatGroupDao.deleteInfo();
				 	chatGroupDao.insert(userid, responseInfo.result);
				 	try {
						String arraystr=JSON.parseObject(chatGroupDao.getInfo(userid)).getString("grouparray");
						String easeuser=JSON.parseObject(chatGroupDao.getInfo(userid)).getString("easeuser");
						Map<String,ChatGroupInfo> map = new HashMap<String,ChatGroupInfo>();
						// grouparray is parsed as a keyed object. Each value is turned back into
						// text and parsed again to read groupid, links and groupname, in the map's
						// iteration order.
						map=(Map<String,ChatGroupInfo>) JSON.parse(arraystr);
						for (Map.Entry<String, ChatGroupInfo> entry : map.entrySet()) {
							JSONObject register_json = JSONObject.parseObject(entry.getValue() + "");
							NearChatBean ncb = new NearChatBean();
							ncb.setId(register_json.getString("groupid"));
							ncb.setLinks(register_json.getString("links"));
							ncb.setName(register_json.getString("groupname"));
							list.add(ncb);
						} 	
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Runs even after a parse error, so a cleared list is redrawn as empty.
					adapter.notifyDataSetChanged();
				 }
			}
		});
		return chatHandler;
	}
	/**
	 * Reached both from a pull-down gesture and from the headerRefreshing call in onCreateView.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		initData();
	}
}
