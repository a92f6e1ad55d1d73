package com.easemob.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Easemob 2's EMChatManager: login takes the user and password it is given (the session is kept in
 * the app's preferences for auto login); each user's conversations are kept in memory, and a sent message lands in
 * the conversation it is addressed to. Callbacks and events come on the main thread.
 */
public class EMChatManager {
	private static final EMChatManager INSTANCE = new EMChatManager();

	boolean debug;
	private SharedPreferences session;
	private String currentUser;
	private final Map<String, Hashtable<String, EMConversation>> conversations = new HashMap<String, Hashtable<String, EMConversation>>();
	private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<EMConnectionListener>();
	private final Map<EMEventListener, List<EMNotifierEvent.Event>> eventListeners = new LinkedHashMap<EMEventListener, List<EMNotifierEvent.Event>>();

	public static EMChatManager getInstance() {
		return INSTANCE;
	}

	synchronized void start(Context context, boolean autoLogin) {
		session = context.getSharedPreferences("easemob", Context.MODE_PRIVATE);
		conversations.clear();
		connectionListeners.clear();
		eventListeners.clear();
		currentUser = autoLogin ? session.getString("user", null) : null;
	}

	private static void onMain(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	private void log(String s) {
		if (debug) {
			Log.d("EMChatManager", s);
		}
	}

	/**
	 * The password is never checked, unlike Easemob, whose server rejects a wrong one; here an
	 * empty user name is the only way to fail.
	 */
	public void login(final String username, String password, final EMCallBack callBack) {
		if (TextUtils.isEmpty(username)) {
			onMain(() -> callBack.onError(-1, "用户名为空"));
			return;
		}
		synchronized (this) {
			currentUser = username;
			if (session != null) {
				session.edit().putString("user", username).commit();
			}
		}
		log("login " + username);
		// Easemob calls back on its own thread, but here every callback is posted to the main
		// thread.
		onMain(callBack::onSuccess);
	}

	public synchronized void logout() {
		log("logout " + currentUser);
		currentUser = null;
		if (session != null) {
			session.edit().remove("user").commit();
		}
	}

	public void logout(EMCallBack callBack) {
		logout();
		onMain(callBack::onSuccess);
	}

	/**
	 * Here being logged in counts as connected, whereas Easemob reports its live connection to its
	 * server.
	 */
	public synchronized boolean isConnected() {
		return currentUser != null;
	}

	public synchronized String getCurrentUser() {
		return currentUser;
	}

	/** Once connected, a new listener hears so at once. */
	public void addConnectionListener(final EMConnectionListener listener) {
		connectionListeners.add(listener);
		if (isConnected()) {
			onMain(() -> {
				if (connectionListeners.contains(listener) && isConnected()) {
					listener.onConnected();
				}
			});
		}
	}

	public void removeConnectionListener(EMConnectionListener listener) {
		connectionListeners.remove(listener);
	}

	/** Registering a listener again replaces the events it hears. */
	public synchronized void registerEventListener(EMEventListener listener, EMNotifierEvent.Event[] events) {
		eventListeners.put(listener, Arrays.asList(events));
	}

	/** The stand-in posts no notifications, so an activity coming to the front changes nothing. */
	public void activityResumed() {
	}

	/** The current user's conversations, by the other party's name (a user or a group id). */
	public synchronized Hashtable<String, EMConversation> getAllConversations() {
		return conversationsOf(currentUser);
	}

	private Hashtable<String, EMConversation> conversationsOf(String user) {
		Hashtable<String, EMConversation> all = conversations.get(user);
		if (all == null) {
			all = new Hashtable<String, EMConversation>();
			conversations.put(user, all);
		}
		return all;
	}

	public synchronized EMConversation getConversation(String username) {
		return conversationOf(currentUser, username);
	}

	private EMConversation conversationOf(String user, String username) {
		EMConversation c = conversationsOf(user).get(username);
		if (c == null) {
			c = new EMConversation(username, EMGroupManager.getInstance().getGroup(username) != null
					? EMConversation.EMConversationType.GroupChat : EMConversation.EMConversationType.Chat);
			conversationsOf(user).put(username, c);
		}
		return c;
	}

	public synchronized int getUnreadMsgsCount() {
		int n = 0;
		for (EMConversation c : getAllConversations().values()) {
			n += c.getUnreadMsgCount();
		}
		return n;
	}

	/**
	 * Sends as the current user: the message lands in the conversation named by its receipt (a group message names
	 * its group, which is created then if new), and a message to a user also in that user's conversation with the
	 * sender, unread; then onSuccess, then EventConversationListChanged.
	 */
	public void sendMessage(final EMMessage message, final EMCallBack callBack) {
		// Nothing goes over the network, unlike Easemob: delivery is a copy into the receiver's
		// in-memory conversation, so only users of this same process ever receive it.
		synchronized (this) {
			if (!isConnected()) {
				onMain(() -> callBack.onError(-1, "未登录"));
				return;
			}
			if (message.getChatType() == EMMessage.ChatType.GroupChat) {
				EMGroupManager.getInstance().named(message.getTo());
			}
			getConversation(message.getTo()).add(message);
			if (message.getChatType() == EMMessage.ChatType.Chat && !message.getTo().equals(currentUser)) {
				conversationOf(message.getTo(), currentUser).add(message.received());
			}
		}
		log("send " + message.getTo());
		onMain(() -> {
			callBack.onSuccess();
			EMNotifierEvent event = new EMNotifierEvent(EMNotifierEvent.Event.EventConversationListChanged, message);
			Map<EMEventListener, List<EMNotifierEvent.Event>> listeners;
			synchronized (this) {
				listeners = new LinkedHashMap<EMEventListener, List<EMNotifierEvent.Event>>(eventListeners);
			}
			for (Map.Entry<EMEventListener, List<EMNotifierEvent.Event>> e : listeners.entrySet()) {
				if (e.getValue().contains(event.getEvent())) {
					e.getKey().onEvent(event);
				}
			}
		});
	}

	synchronized void removeConversation(String username) {
		getAllConversations().remove(username);
	}
}
