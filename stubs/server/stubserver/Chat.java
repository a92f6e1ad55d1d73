/*
 * Chat of the server replacement: the chat groups of the 小区 (one each, id "grp<xiaoquid>"), their members,
 * and users' contacts. A user's chat (Easemob) name is the userid, the password login.jsp's hxpwd.
 */
package stubserver;

import static stubserver.StubServer.PAGES;
import static stubserver.StubServer.done;
import static stubserver.StubServer.fail;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.StubServer.Req;

final class Chat {
	/** groupid → userids. */
	private static final Map<String, Set<String>> MEMBERS = new HashMap<>();
	/** userid → userids. */
	private static final Map<String, Set<String>> CONTACTS = new HashMap<>();

	private Chat() {
	}

	static void pages() {
		PAGES.put("chatgroup.jsp", Chat::chatgroup);
		PAGES.put("chatgroupuserdel.jsp", Chat::chatgroupuserdel);
		PAGES.put("chatcontact.jsp", q -> users(q, set(CONTACTS, Accounts.auth(q).getString("userid"))));
		PAGES.put("chatcontactnew.jsp", Chat::chatcontactnew);
		PAGES.put("chatuserlist.jsp", q -> users(q, StubServer.ids(q.s("userid"))));
	}

	// chatgroup.jsp?userid&loginkey&lng&lat → {easeuser (the user's chat name: the userid), grouparray:{<groupid>:{groupid, groupname, links (group image, "")}}}: the groups of the 小区 within 5 km (nearest 10); the user becomes a member of each
	// (each group is registered with the chat server by its name: the system property easemob.group.<groupid> that the Easemob stand-in reads)
	private static Object chatgroup(Req q) {
		JSONObject u = Accounts.auth(q);
		if (Double.isNaN(q.d("lat") + q.d("lng"))) {
			throw fail("定位失败");
		}
		JSONObject groups = new JSONObject(true);
		for (JSONArray x : Places.near("xiaoqu", q.d("lat"), q.d("lng"), 5, "")) {
			if (groups.size() < 10) {
				JSONObject g = new JSONObject();
				g.put("groupid", "grp" + x.getString(0));
				g.put("groupname", x.getString(1) + "邻居群");
				g.put("links", "");
				groups.put(g.getString("groupid"), g);
				System.setProperty("easemob.group." + g.getString("groupid"), g.getString("groupname"));
				set(MEMBERS, g.getString("groupid")).add(u.getString("userid"));
			}
		}
		JSONObject o = new JSONObject();
		o.put("easeuser", u.getString("userid"));
		o.put("grouparray", groups);
		return o;
	}

	// chatcontact.jsp?userid&loginkey[&lat&lng] → {ulist:[userview.jsp profiles]} the user's contacts
	// chatuserlist.jsp?userid=<userid[;userid...]>[&lat&lng] → {ulist:[userview.jsp profiles]} of those users
	private static Object users(Req q, Collection<String> ids) {
		List<JSONObject> rows = new ArrayList<>();
		for (String id : ids) {
			if (Accounts.USERS.containsKey(id)) {
				rows.add(Accounts.view(Accounts.USERS.get(id), q));
			}
		}
		JSONObject o = new JSONObject();
		o.put("ulist", rows);
		return o;
	}

	// chatgroupuserdel.jsp?userid&loginkey&groupid → {result:"true"}; the user leaves the group (chatgroup.jsp adds him again while near)
	private static Object chatgroupuserdel(Req q) {
		JSONObject u = Accounts.auth(q);
		members(q).remove(u.getString("userid"));
		return done();
	}

	// chatcontactnew.jsp?userid&loginkey&touserid → {result:"true"}; the two become each other's contacts
	private static Object chatcontactnew(Req q) {
		JSONObject u = Accounts.auth(q);
		String to = q.s("touserid");
		if (!Accounts.USERS.containsKey(to) || to.equals(u.getString("userid"))) {
			throw fail("用户不存在");
		}
		set(CONTACTS, u.getString("userid")).add(to);
		set(CONTACTS, to).add(u.getString("userid"));
		return done();
	}

	private static Set<String> members(Req q) {
		if (!q.s("groupid").matches("grp.+") || Places.xiaoqu(q.s("groupid").substring(3)) == null) {
			throw fail("群组不存在");
		}
		return set(MEMBERS, q.s("groupid"));
	}

	private static Set<String> set(Map<String, Set<String>> map, String key) {
		return map.computeIfAbsent(key, k -> new LinkedHashSet<>());
	}
}
