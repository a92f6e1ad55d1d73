package com.easemob.chat;

import android.os.Handler;
import android.os.Looper;

import com.easemob.EMValueCallBack;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Easemob 2's EMGroupManager: the groups live in memory, each created when a message first names it;
 * "the server" is that memory.
 */
public class EMGroupManager {
	private static final EMGroupManager INSTANCE = new EMGroupManager();

	private final Map<String, EMGroup> groups = new LinkedHashMap<String, EMGroup>();

	public static EMGroupManager getInstance() {
		return INSTANCE;
	}

	synchronized void clear() {
		groups.clear();
	}

	/**
	 * Easemob creates a group only through an explicit create call; here, naming a group in a
	 * message is enough.
	 */
	synchronized void named(String groupId) {
		if (!groups.containsKey(groupId)) {
			groups.put(groupId, new EMGroup(groupId));
		}
	}

	/** null when no message has named the group. */
	public synchronized EMGroup getGroup(String groupId) {
		return groups.get(groupId);
	}

	public synchronized List<EMGroup> getAllGroups() {
		return new ArrayList<EMGroup>(groups.values());
	}

	/** The groups are in memory already: nothing to load. */
	public void loadAllGroups() {
	}

	/**
	 * Easemob fetches these groups from its server; here the in-memory list is returned and
	 * nothing can fail.
	 */
	public List<EMGroup> getGroupsFromServer() throws EaseMobException {
		return getAllGroups();
	}

	public void asyncGetGroupsFromServer(final EMValueCallBack<List<EMGroup>> callBack) {
		final List<EMGroup> all = getAllGroups();
		new Handler(Looper.getMainLooper()).post(() -> callBack.onSuccess(all));
	}

	/** Leaves the group: it and its conversation are gone. */
	public void exitFromGroup(String groupId) throws EaseMobException {
		synchronized (this) {
			if (groups.remove(groupId) == null) {
				throw new EaseMobException("不在群组中: " + groupId);
			}
		}
		EMChatManager.getInstance().removeConversation(groupId);
	}
}
