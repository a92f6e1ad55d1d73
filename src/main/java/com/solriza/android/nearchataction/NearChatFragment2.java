/*
 * Shows the recent-conversation list, with a footer list of server-supplied groups, and keeps both
 * in step with the chat SDK's local conversations. A refresh pass (refresh, then refresh2) reloads
 * conversations sorted newest first. getHXList then fetches the group list, stores it through
 * ChatGroupDao, hides groups that already appear as conversations, and leaves groups the server no
 * longer lists through exitGroup. For each single chat, getData fetches an avatar and nickname
 * into avatars and nicks, which stay aligned with conversationList by index; the maps table counts
 * lookups still pending, so the pull-to-refresh header completes only after all of them have
 * answered. Broadcasts, resume and unhide all lead into the same path, and an error response can
 * trigger doLogin, which refreshes again when it succeeds.
 */
package com.solriza.android.nearchataction;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.easemob.EMValueCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.solriza.android.MainActivity;
import com.solriza.android.R;
import com.solriza.android.adapter.ChatAllHistoryAdapter;
import com.solriza.android.adapter.ChatGroupInfoAdapter;
import com.solriza.android.bean.ChatGroupInfo;
import com.solriza.android.bean.NearChatBean;
import com.solriza.android.dao.ChatGroupDao;
import com.solriza.android.iviews.PullToRefreshView;
import com.solriza.android.tools.ExitUtils;
import com.solriza.android.tools.HttpRequest;
import com.solriza.android.tools.MyLog;
import com.solriza.android.tools.SharedUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Acts as the header-refresh listener for its PullToRefreshView; the click listener method has an
 * empty body.
 */
@SuppressLint({ "NewApi", "InflateParams", "ShowToast" })
public class NearChatFragment2 extends Fragment implements View.OnClickListener,
		PullToRefreshView.OnHeaderRefreshListener {

	// Root view, built once: onCreateView builds the UI only while this is null, and later calls
	// return the same tree.
	View v = null;
	private ListView listView;
	// Static so that the static reFreshComplete can reach it; it holds the view of whichever
	// instance was created last.
	private static PullToRefreshView refresh;
	private ChatAllHistoryAdapter adapter;
	private List<EMConversation> conversationList = new ArrayList<EMConversation>();
	private View head;
	// list holds the server groups still shown in the footer list, minus those matching a
	// conversation; groups keeps every group from the last response for the conversation adapter.
	private List<NearChatBean> list = new ArrayList<NearChatBean>();
	private List<NearChatBean> groups = new ArrayList<NearChatBean>();
	private ListView headListView;
	private SharedUtils sharedUtils = null;
	private ChatGroupInfoAdapter headAdapter = null;
	private ChatGroupDao chatGroupDao = null;// 群信息数据库访问类

	public RelativeLayout errorItem;
	public TextView errorText;
	private BitmapUtils mBitmapUtils;
	// Avatar paths or URLs and display nicknames, parallel to conversationList by position;
	// getData writes into them by index.
	private List<String> avatars = new ArrayList<String>();
	private List<String> nicks = new ArrayList<String>();
	// Set once the view is inflated; refresh2 does nothing before then, because sharedUtils and
	// the adapters are still unset.
	private boolean viewCreated = false;
	private InputMethodManager inputMethodManager;

	// Pending profile lookups per user: true while getData's request is outstanding, replaced by
	// null when it answers, so containsValue(true) tells whether any lookup remains.
	private Map<String, Boolean> maps;

	private HttpHandler<String> handler1 = null;
	// Cache directory for avatars; fallbacks point at path + userId + ".png", the same name that
	// saveFile writes.
	private String path = Environment.getExternalStorageDirectory().getPath()
			+ "/Solriza/solriza_image/";// 保存到本地的路径

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 注册Fragment刷新广播(每次显示时, 到onDestroyView)
		receiver = new MyBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction("com.solriza.android.nearchataction.NearChatFragment2");
		intentFilter
				.addAction("com.solriza.android.nearchataction.jinliao");
		// Registered on every call, outside the v == null check, so each call pairs with the
		// unregister in onDestroyView.
		getActivity().registerReceiver(receiver, intentFilter);
		if (v == null) {
			maps = new HashMap<String, Boolean>();
			v = inflater.inflate(R.layout.fragment_conversation_history, container,
					false);
			viewCreated = true;
			chatGroupDao = new ChatGroupDao(getActivity());
			// xutils间接实现下载图片
			mBitmapUtils = new BitmapUtils(getActivity());
			// 读写存储的工具
			sharedUtils = new SharedUtils(getActivity(), "login");

			listView = (ListView) v.findViewById(R.id.list);
			// 用来设置listview的高度
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			ViewGroup.LayoutParams p = listView.getLayoutParams();
			// List height is the screen height minus 110 dp minus the status bar. For example, a
			// 1920 px screen at density 3 with a 75 px status bar gives 1920 - 330 - 75 = 1515 px.
			p.height = dm.heightPixels - Dp2Px(110)
					- getStatusBarHeight(getActivity());
			p.width = dm.widthPixels;
			listView.setLayoutParams(p);

			head = LayoutInflater.from(getActivity()).inflate(
					R.layout.solriza_head_layout, null);
			refresh = (PullToRefreshView) v
					.findViewById(R.id.pulltorefreshview_jinliao);
			refresh.setFootershow(false);
			refresh.setOnHeaderRefreshListener(this);
			// 环信群组列表
			headListView = (ListView) head
					.findViewById(R.id.listView_solriza_head);
			headAdapter = new ChatGroupInfoAdapter(getActivity(), list);
			headListView.setAdapter(headAdapter);
			headListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(getActivity(),
							ChatActivity.class);
					// Reads the group from list at the clicked position; chatType 2 opens it as a
					// group chat.
					intent.putExtra("groupName", list.get(position).getName());
					// 聊天界面群聊方式
					intent.putExtra("chatType", 2);
					intent.putExtra("groupId", list.get(position).getId());
					startActivity(intent);

				}
			});
			// The group list is a footer below the conversations, so it scrolls with them.
			listView.addFooterView(head);

			inputMethodManager = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			errorItem = (RelativeLayout) v.findViewById(R.id.rl_error_item);
			errorText = (TextView) errorItem.findViewById(R.id.tv_connect_errormsg);
			adapter = new ChatAllHistoryAdapter(getActivity(),
					1, conversationList,
					avatars, nicks, groups);
			listView.setAdapter(adapter);
			final String cantChatWithSelf = getResources().getString(
					R.string.Cant_chat_with_yourself);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					EMConversation conversation = adapter.getItem(position);
					final String username = conversation.getUserName();
					// An empty user name shows the cannot-chat-with-yourself toast instead of
					// opening a chat.
					if (username.equals("")) {
						Toast.makeText(getActivity(), cantChatWithSelf,
								Toast.LENGTH_SHORT).show();
					} else {
						// 进入聊天页面
						Intent intent = new Intent(getActivity(),
								ChatActivity.class);
						intent.putExtra("jinliao", true);
						if (conversation.isGroup()) {
							// Chat rooms open with chatType 3 and need no group lookup; ordinary
							// groups need an EMGroup for their display name.
							if (conversation.getType() == EMConversation.EMConversationType.ChatRoom) {
								// it is chat room
								intent.putExtra("chatType", 3);
								intent.putExtra("groupId", username);
							} else {
								// When the SDK has no local copy of the group, getGroupList starts
								// the chat later from its callback, so this branch does not call
								// startActivity itself.
								EMGroup group = EMGroupManager.getInstance()
										.getGroup(username);
								if (group == null) {// 本地不存在这个群时先从服务器获取，
													// 存在直接进入群聊
									getGroupList(username, intent);
								} else {
									// it is group chat
									intent.putExtra("chatType", 2);
									intent.putExtra("groupId", username);
									intent.putExtra("groupName",
											group.getGroupName());
									startActivity(intent);
								}
							}

						} else {
							// it is single chat
							intent.putExtra("userId", username);
							startActivity(intent);
						}
					}
				}
			});

			// Shows the header as refreshing on first build; it completes once the group request
			// and all avatar lookups have finished.
			refresh.headerRefreshing();
		}
		return v;
	}

	// Written and read only inside getGroupList's callback.
	EMGroup group = null; // 群聊天

	// 在本地获取不到群
	private void getGroupList(final String username, final Intent intent) {
		// Reloads the SDK's group list from the server and then looks the group up again. If it is
		// still missing, the tap does nothing; onError is empty, so a failure also gives no
		// feedback.
		EMGroupManager.getInstance().asyncGetGroupsFromServer(
				new EMValueCallBack<List<EMGroup>>() {

					@Override
					public void onSuccess(List<EMGroup> value) {
						group = EMGroupManager.getInstance().getGroup(username);
						if (group == null) {// 服务器上也没有这个群(已不在群中)
							return;
						}
						intent.putExtra("chatType", 2);
						intent.putExtra("groupId", username);
						intent.putExtra("groupName", group.getGroupName());
						startActivity(intent);
					}

					@Override
					public void onError(int error, String errorMsg) {
					}
				});

	}

	/**
	 * 刷新页面
	 */
	public void refresh() {
		// Reloads the conversations and prunes footer groups that already appear as conversations,
		// by matching user name to group id. It then repaints both adapters and hands over to
		// refresh2 for the network pass.
		conversationList.clear();
		conversationList.addAll(loadConversationsWithRecentChat());
		// 开始移除相同的群
		if (list.size() != 0) {
			for (int i = 0; i < conversationList.size(); i++) {
				if (conversationList.get(i).isGroup()) {
					for (int ii = 0; ii < list.size(); ii++) {
						if (conversationList.get(i).getUserName()
								.equals(list.get(ii).getId())) {
							list.remove(ii);
						}
					}
				}
			}
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		if (headAdapter != null) {
			headAdapter.notifyDataSetChanged();
		}
		refresh2();
	}

	// 获取状态栏高度
	private int getStatusBarHeight(Context context) {
		// Reads the status_bar_height dimension by reflection; any failure is logged and 0 is
		// returned, so the list height then leaves no room for the status bar.
		int statusBarHeight = 0;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object instance = c.newInstance();
			int x = Integer.parseInt(c.getField("status_bar_height").get(
					instance).toString());
			statusBarHeight = context.getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			MyLog.e("NearchatFragment",e);
		}
		return statusBarHeight;
	}

	// 将数值转换成像素
	public int Dp2Px(float dp) {
		final float scale = getActivity().getResources().getDisplayMetrics().density;

		// Adding 0.5 before the int cast rounds to nearest: 3 dp at density 1.5 gives 4.5 + 0.5 =
		// 5 px.
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * 刷新会话列表
	 */
	public void refresh2() {
		Log.e("11111", "11111111");
		// Skipped while MainActivity.isRefresh is set or before the view exists. avatars and nicks
		// are emptied first because getHXList appends one entry per conversation and needs them
		// aligned from index 0.
		if (!MainActivity.isRefresh && viewCreated) {
			avatars.clear();
			nicks.clear();
			conversationList.clear();
			conversationList.addAll(loadConversationsWithRecentChat());
			// User id, login key and location all come from the "login" preferences.
			getHXList(sharedUtils.getUserid(), sharedUtils.getLoginkey(),
					sharedUtils.getLon() + "", sharedUtils.getLat() + "");

		}
	}

	/**
	 * 获取会话列表
	 * 
	 * @return 按最后一条消息时间排序的会话
	 */
	private List<EMConversation> loadConversationsWithRecentChat() {
		// 获取到所有的会话，包括最近没聊天的
		Hashtable<String, EMConversation> conversations = EMChatManager
				.getInstance().getAllConversations();
		// 过滤掉messages size为0的conversation
		List<Pair<Long, EMConversation>> sortList = new ArrayList<Pair<Long, EMConversation>>();
		/**
		 * lastMsgTime will change if there is new message during sorting so use
		 * synchronized to ensure the accuracy
		 **/
		synchronized (conversations) {
			for (EMConversation conversation : conversations.values()) {
				// Conversations with no messages are dropped, since the sort key is the time of
				// the last message.
				if (conversation.getAllMessages().size() != 0) {
					sortList.add(new Pair<Long, EMConversation>(conversation
							.getLastMessage().getMsgTime(), conversation));
				}
			}
		}
		// If sorting throws, the failure is logged and the list is used in whatever order it was
		// left.
		try {
			sortConversationByLastChatTime(sortList);
		} catch (Exception e) {
			MyLog.e("NearchatFragment",e);
			e.printStackTrace();
		}
		List<EMConversation> list = new ArrayList<EMConversation>();
		for (Pair<Long, EMConversation> sortItem : sortList) {
			list.add(sortItem.second);
		}
		return list;
	}

	/**
	 * 根据最后一条消息的时间排序
	 * 
	 * @param conversationList
	 */
	private void sortConversationByLastChatTime(
			List<Pair<Long, EMConversation>> conversationList) {
		Collections.sort(conversationList,
				new Comparator<Pair<Long, EMConversation>>() {
					@Override
					public int compare(final Pair<Long, EMConversation> con1,
							final Pair<Long, EMConversation> con2) {

						// Returns 1 when con2 is newer, so newer conversations come first: times
						// 500, 900, 700 become 900, 700, 500.
						if (con1.first.longValue() == con2.first.longValue()) {
							return 0;
						} else if (con2.first > con1.first) {
							return 1;
						} else {
							return -1;
						}
					}

				});
	}

	private boolean hidden;

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Becoming visible reruns the full refresh; hiding only stores the flag.
		this.hidden = hidden;
		if (!hidden) {
			refresh();
		}
	}

	private boolean isfirst = true;

	@Override
	public void onResume() {
		super.onResume();
		// The first resume, and any resume while MainActivity.isrefreshui is set (it is cleared
		// here so that it acts once), reloads; other resumes only stop the header spinner. isfirst
		// is cleared only after a successful group fetch.
		if (isfirst) {
			refresh();
		} else if (MainActivity.isrefreshui) {
			MainActivity.isrefreshui = false;
			refresh();
		} else {
			if (refresh != null) {
				reFreshComplete();
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * 获取环信列表
	 */
	private void getHXList(final String userid, String loginkey, String lng,
			String lat) {
		// Fetches the group list for this user and location; the JSON reply carries error on
		// failure and grouparray on success.
		String url = "https://api.chatapp.example/app/1.3/chatgroup.jsp?userid="
				+ userid + "&loginkey=" + loginkey + "&lng=" + lng + "&lat="
				+ lat;

		HttpRequest.doGet(url, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						refresh.onHeaderRefreshComplete();
						MyLog.e("NearchatFragment","获取环信群组列表失败" + msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// A body that is not a JSON object is passed to onFailure, which only
						// stops the spinner and logs.
						if (!JSON.isValidObject(responseInfo.result)) {
							onFailure(null, responseInfo.result);
							return;
						}
						// 如果返回"error"
						if (JSON.parseObject(responseInfo.result).getString("error") != null) {
							// Any error field ends the refresh. Code 10001 also logs in again with
							// the stored user and password, but only when a user is stored.
							refresh.onHeaderRefreshComplete();
							// 重新登录获取环信ID
							if (JSON.parseObject(responseInfo.result)
									.getString("error").equals("10001")) {
								if (!TextUtils.isEmpty(sharedUtils.getUser())) {
									// 环信自动登录 获取username
									doLogin(sharedUtils.getUser(),
											sharedUtils.getPassword());
								}
							}
						} else {
							// 移除所有的
							list.clear();
							// list, groups and maps are rebuilt from this response; the stored
							// copy in ChatGroupDao is replaced and then read back for parsing.
							groups.clear();
							maps.clear();
							chatGroupDao.deleteInfo();
							// 添加
							chatGroupDao.insert(userid, responseInfo.result);
							try {
								String arraystr = JSON.parseObject(
										chatGroupDao.getInfo(userid))
										.getString("grouparray");
								String easeuser = JSON.parseObject(
										chatGroupDao.getInfo(userid))
										.getString("easeuser");
								Map<String,String> hxidMaps = new HashMap<String, String>();
								// Each grouparray value is turned back into text and parsed again
								// to read groupid, links and groupname.
								Map<String, ChatGroupInfo> map = (Map<String, ChatGroupInfo>) JSON
										.parse(arraystr);
								for (Map.Entry<String, ChatGroupInfo> entry : map
										.entrySet()) {
									JSONObject register_json = JSONObject
											.parseObject(""
													+ String.valueOf(entry.getValue()));
									NearChatBean ncb = new NearChatBean();
									ncb.setId(register_json.getString("groupid"));
									ncb.setLinks(register_json.getString("links"));
									ncb.setName(register_json.getString("groupname"));
									list.add(ncb);
									groups.add(ncb);
								}
								// i is the position in avatars and nicks. They grow by one per
								// conversation and shrink with each removal while i stays put, so
								// i matches the conversation's index and getData writes to the
								// right slot.
								int i = 0;
								for (Iterator<EMConversation> iter = conversationList
										.iterator(); iter.hasNext();) {
									int num = 0;
									boolean b = false;
									EMConversation mconversation = iter.next();
									final String mname = mconversation
											.getUserName();
									avatars.add(path + mname + ".png");
									nicks.add(sharedUtils.getNickName(mname));
									// 刷新单聊 群聊头像名称
									if (!mconversation.isGroup()) {
										// Marks the lookup as pending before getData issues its
										// request.
										maps.put(mname, true);
										// 获取头像
										getData(mname, getActivity(),
												conversationList.size(), i);
									}
									// 首先将群聊的去掉
									// 对群里面的人进行筛选下
									if (mconversation.isGroup()) {
										// A group conversation that matches a server group removes
										// that group from list, since it already shows as a
										// conversation, and sets b; num counts the entries that
										// don't match.
										for (int ii = 0; ii < list.size(); ii++) {
											if (mname.equals(list.get(ii)
													.getId())) {
												list.remove(ii);
												b = true;
											} else {
												num++;
											}
										}
									}
									// A group conversation matching no server group is left. With
									// list [A, B] and conversation C, num ends at 2 = list.size(),
									// so exitGroup(C) runs and the entries at i are removed
									// without advancing i. Single chats keep num at 0, so num != 0
									// keeps them, and an empty server list never causes an exit.
									if (!b && num == list.size()) {
										if (num != 0) {
											exitGroup(mname);
											iter.remove();
											avatars.remove(i);
											nicks.remove(i);
											continue;
										}
									}
									i++;
								}
								isfirst = false;
								if (refresh != null) {
									reFreshComplete();
								}
								// With no single-chat lookups pending, the refresh finishes here
								// and MainActivity.isRefresh is cleared; otherwise the last
								// getData answer finishes it.
								if (!maps.containsValue(true)) {
									MainActivity.isRefresh = false;
									headAdapter.notifyDataSetChanged();
									refresh.onHeaderRefreshComplete();
									adapter.notifyDataSetChanged();
								} else {
									headAdapter.notifyDataSetChanged();
									adapter.notifyDataSetChanged();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	// 获取会话用户的头像和昵称
	private void getData(final String userId, Context mContext,
			final int number, final int i) {
		// Writes one user's photo and nickname into avatars and nicks at index i. Nicknames longer
		// than 7 characters are cut to their first 7 plus "...", so a 10-character name shows 7
		// characters then "...".
		String url = "http://api.chatapp.example/app/1.3/userview.jsp?userid="
				+ userId;
		HttpRequest.doGet(url, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// 网络请求成功
						if (JSON.parseObject(responseInfo.result).getString("errormsg") != null) {
							if (avatars.size() != 0) {
								avatars.set(i, path + userId + ".png");
								if (sharedUtils.getNickName(userId).length() > 7) {
									nicks.set(
											i,
											sharedUtils.getNickName(userId)
													.substring(0, 7) + "...");
								} else {
									nicks.set(i,
											sharedUtils.getNickName(userId));
								}
							}
						} else {
							// Only a body containing "photos" is parsed; otherwise the entries
							// keep the defaults that getHXList set.
							if (responseInfo.result.contains("photos")) {
								JSONObject register_json = JSONObject
										.parseObject(responseInfo.result);
								if (avatars.size() != 0) {
									avatars.set(i,
											register_json.getString("photos"));

									if (register_json.getString("nickname")
											.length() > 7) {
										nicks.set(
												i,
												register_json.getString(
														"nickname").substring(
														0, 7)
														+ "...");
									} else {
										nicks.set(
												i,
												register_json
														.getString("nickname"));
									}
								}
								// Caches the full nickname so that later fallbacks can use it.
								sharedUtils.setNickName(userId,
										register_json.getString("nickname"));
								// errorText serves only as the target view for BitmapUtils; on
								// load, the bitmap is saved as userId.png in the cache directory
								// that the fallbacks point to.
								mBitmapUtils
										.display(
												errorText,
												register_json
														.getString("photos"),
												new BitmapLoadCallBack<View>() {
													@Override
													public void onLoadCompleted(
															View container,
															String uri,
															Bitmap bitmap,
															BitmapDisplayConfig config,
															BitmapLoadFrom from) {
														try {
															saveFile(bitmap,
																	userId
																			+ ".png");
														} catch (IOException e) {
															MyLog.e("NearchatFragment",e);
														}
													}

													@Override
													public void onLoadFailed(
															View container,
															String uri,
															Drawable drawable) {

													}
												});
							}
						}
						// Replacing true with null marks this lookup done; the refresh completes
						// when no true value remains. Failure does the same, so a failed lookup
						// can't leave the spinner running.
						maps.put(userId, null);
						if (!maps.containsValue(true)) {
							MainActivity.isRefresh = false;
							refresh.onHeaderRefreshComplete();
							adapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// 网络请求失败
						if (avatars.size() != 0) {
							avatars.set(i, path + userId + ".png");
							if (sharedUtils.getNickName(userId).length() > 7) {
								nicks.set(
										i,
										sharedUtils.getNickName(userId)
												.substring(0, 7) + "...");
							} else {
								nicks.set(i, sharedUtils.getNickName(userId));
							}
						}
						maps.put(userId, null);
						if (!maps.containsValue(true)) {
							MainActivity.isRefresh = false;
							refresh.onHeaderRefreshComplete();
							adapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onStart() {
						// 开始网络请求
						super.onStart();
					}
				});
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Pulling down does not reload here; it only broadcasts an action that this fragment's own
		// receiver does not listen for.
		Intent ite = new Intent(
				"com.solriza.android.nearchat.refresh");
		getActivity().sendBroadcast(ite);
	}

	/**
	 * 结束下拉刷新
	 */
	public static void reFreshComplete() {
		// Relies on refresh having been set by onCreateView.
		refresh.onHeaderRefreshComplete();
	}

	/**
	 * 退群离线消息处理
	 */
	private void exitGroup(final String groupid) {
		// Tells the server that the user leaves groupid; the SDK leaves the group locally only
		// after the server answers, and the adapters are repainted then.
		String url = "https://api.chatapp.example/app/1.3/chatgroupuserdel.jsp?userid="
				+ sharedUtils.getUserid() + "&loginkey="
				+ sharedUtils.getLoginkey() + "&groupid=" + groupid;
		HttpRequest.doGet(url, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							EMGroupManager.getInstance()
									.exitFromGroup(groupid);
						} catch (EaseMobException e) {
							MyLog.e("NearchatFragment退群失败",e);
						}
						headAdapter.notifyDataSetChanged();
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// 会话还在, 下次刷新群列表时再退
						MyLog.e("NearchatFragment","退群失败" + msg);
					}
				});
	}

	private MyBroadcastReceiver receiver; // 注册的receiver

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in onCreateView; a new receiver is created on each view
		// creation.
		getActivity().unregisterReceiver(receiver);
	}

	/**
	 * 刷新的广播接受
	 * 
	 */
	private class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Both actions run the same refresh2 network pass.
			String action = intent.getAction();
			if (action
					.equals("com.solriza.android.nearchataction.NearChatFragment2")) {
				refresh2();
			}
			if (action
					.equals("com.solriza.android.nearchataction.jinliao")) {
				refresh2();
			}
		}

	}

	/**
	 * 保存文件到本地
	 * 
	 * @param bm
	 * @param fileName
	 * @throws IOException
	 */
	private void saveFile(Bitmap bm, final String fileName) throws IOException {
		// Creates the cache directory if needed and writes the bitmap as JPEG at quality 100; the
		// stream is closed in finally even when compress or flush throws.
		String path = Environment.getExternalStorageDirectory().getPath()
				+ "/Solriza/solriza_image/";
		File dirFile = new File(path);
		dirFile.mkdirs();
		File myCaptureFile = new File(path + fileName);
		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(myCaptureFile));
		try {
			bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
		} finally {
			bos.close();
		}
	}

	/**
	 * 登录加载环信数据
	 */
	private HttpHandler<String> doLogin(final String username,
			final String password) {
		// Area code and xiaoquid default to "0" when they are absent from the stored area JSON.
		String jsonarea = sharedUtils.getArea();
		final String area;
		if (JSON.parseObject(jsonarea).getString("areacode") == null) {
			area = "0";
		} else {
			area = JSON.parseObject(jsonarea).getString("areacode");
		}
		final String xiaoquid;
		if (JSON.parseObject(jsonarea).getString("xiaoquid") == null) {
			xiaoquid = "0";
		} else {
			xiaoquid = JSON.parseObject(jsonarea).getString("xiaoquid");
		}
		String umtoken = sharedUtils.getDeviceToken();
		// Username, password and device token are URL-encoded; area and location are inserted as
		// they are.
		String url1 = "https://api.chatapp.example/app/1.3/login.jsp?mobile="
				+ Uri.encode(username) + "&password=" + Uri.encode(password) + "&area=" + area
				+ "&xiaoquid=" + xiaoquid + "&lat=" + sharedUtils.getLat()
				+ "&lng=" + sharedUtils.getLon() + "&umtoken=" + Uri.encode(umtoken);
		handler1 = HttpRequest.doGet(url1, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String msg) {
						MyLog.e("NearchatFragment","登录失败，跳转登录界面" + msg);
						// A network failure, or an errormsg reply, clears the stored user through
						// ExitUtils.
						ExitUtils.removeUser(sharedUtils, getActivity(),
								getActivity());
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (JSON.parseObject(responseInfo.result).getString(
								"errormsg") != null) {
							ExitUtils.removeUser(sharedUtils, getActivity(),
									getActivity());
						} else {
							// Stores the login fields, using empty text (or "0" for userid) when a
							// field is missing, records the login time and reruns refresh.
							sharedUtils.setUsername(username);
							sharedUtils.setPassword(password);
							sharedUtils.setHxpwd(JSON
									.parseObject(responseInfo.result).getString(
											"hxpwd") == null ? "" : JSON
									.parseObject(responseInfo.result).getString(
											"hxpwd"));
							sharedUtils.setIsnew(JSON.parseObject(responseInfo.result)
									.getString("isnew") == null ? "" : JSON
									.parseObject(responseInfo.result).getString(
											"isnew"));
							sharedUtils.setUserid(JSON.parseObject(responseInfo.result)
									.getString("userid") == null ? "0"
									: JSON.parseObject(responseInfo.result).getString(
											"userid"));
							sharedUtils
									.setLoginkey(JSON.parseObject(responseInfo.result)
											.getString("loginkey") == null ? ""
											: JSON.parseObject(responseInfo.result)
													.getString("loginkey"));
							sharedUtils
									.setPassTime(System.currentTimeMillis());
							refresh();
						}
					}
				});
		// Also kept in handler1; the caller in getHXList ignores the return value.
		return handler1;
	}

}
