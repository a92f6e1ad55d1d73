/*
 * Topics of the server replacement: the infos of an area's bar (topics "06", news "07", parties "05"; news and
 * parties are written by News), replies, favourites, joined parties and the bar's members.
 */
package stubserver;

import static stubserver.StubServer.PAGES;
import static stubserver.StubServer.done;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.ids;
import static stubserver.StubServer.page;
import static stubserver.StubServer.rows;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import stubserver.StubServer.Req;
import stubserver.StubServer.Upload;

final class Topics {
	/** infoid → a topic, news or party under TopicBean's field names; keys starting with "_" are not answered. */
	static final Map<String, JSONObject> INFOS = new LinkedHashMap<>();
	/** replyid → a reply under TopicbackBean's field names, in the order posted. */
	private static final Map<String, JSONObject> REPLIES = new LinkedHashMap<>();
	/** userid → infoids, oldest first. */
	private static final Map<String, Set<String>> FAVS = new HashMap<>();
	static final Map<String, Set<String>> JOINED = new HashMap<>();
	private static long tick;

	private Topics() {
	}

	static void pages() {
		PAGES.put("infolist.jsp", Topics::infolist);
		PAGES.put("topic.jsp", Topics::topic);
		PAGES.put("replylist.jsp", Topics::replylist);
		PAGES.put("replynew.jsp", Topics::replynew);
		PAGES.put("topicnew.jsp", Topics::topicnew);
		PAGES.put("topicupdate.jsp", Topics::topicupdate);
		PAGES.put("infodel.jsp", Topics::infodel);
		PAGES.put("replydel.jsp", Topics::replydel);
		PAGES.put("bazhu.jsp", Topics::bazhu);
		PAGES.put("bazhudel.jsp", Topics::bazhudel);
		PAGES.put("userlist.jsp", Topics::userlist);
		PAGES.put("favnew.jsp", Topics::favnew);
		PAGES.put("favdel.jsp", Topics::favdel);
		PAGES.put("favlist.jsp", q -> mine(q, uid -> FAVS.getOrDefault(uid, Set.of())));
		PAGES.put("joinparty.jsp", q -> mine(q, uid -> JOINED.getOrDefault(uid, Set.of())));
		PAGES.put("myinfo.jsp", q -> mine(q, Topics::own));
		PAGES.put("myreply.jsp", Topics::myreply);
	}

	// infolist.jsp?area&xiaoquid&infotype (""/06/07/05)&start&itemscount&oldnew&refresh&userid&loginkey&w&h → {refresh (server millis), tlist:[TopicBean rows]}: the area's (and 小区's, if set) infos, latest activity first; oldnew=0: only those posted after refresh; no tlist when none
	private static Object infolist(Req q) {
		JSONObject viewer = Accounts.viewer(q);
		String area = q.s("area"), xq = q.s("xiaoquid").replaceAll("^0$", ""), type = q.s("infotype");
		long since = q.s("oldnew").equals("0") ? (long) q.d("refresh") : -1;
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject t : INFOS.values()) {
			if (t.getString("areacode").startsWith(area) && (xq.isEmpty() || xq.equals(t.getString("xiaoquid")))
					&& (type.isEmpty() || type.equals(t.getString("infotype"))) && t.getLongValue("_t") > since) {
				rows.add(t);
			}
		}
		rows.sort(Comparator.comparingLong((JSONObject t) -> t.getLongValue("_act")).reversed());
		JSONObject out = new JSONObject();
		out.put("refresh", System.currentTimeMillis());
		return rows(out, "tlist", beans(page(rows, q), viewer));
	}

	// topic.jsp?area&topicid|infoid|newsid|partyid&userid&loginkey → one TopicBean: topicid/newsid/partyid, infoid, infotype, title, content (whole), photos:[{photoid, link, linkS}], userid, username, photo (avatar), areacode, xiaoquid, xiaoquname, posttime, replytime, updatetime, replycount, favcount, readcount (counts this view), hasfav (for userid), shareurl, fromurl (news, parties)
	private static Object topic(Req q) {
		JSONObject viewer = Accounts.viewer(q);
		JSONObject t = info(q);
		t.put("readcount", String.valueOf(t.getIntValue("readcount") + 1));
		return bean(t, viewer, true);
	}

	// replylist.jsp?area&topicid|infoid&start&itemscount → {replycount, replylist:[TopicbackBean rows: replyid, indexid, floor, userid, username, photo, content, photos, posttime, updatetime, toreplyid ("0": none), toreplyfloor, toreplyusername, toreplycontent, topicid, title]} by floor; no replylist when the page is empty
	private static Object replylist(Req q) {
		String id = info(q).getString("infoid");
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject r : REPLIES.values()) {
			if (r.getString("topicid").equals(id)) {
				rows.add(reply(r));
			}
		}
		JSONObject out = new JSONObject();
		out.put("replycount", String.valueOf(rows.size()));
		return rows(out, "replylist", page(rows, q));
	}

	// replynew.jsp (POST; multipart with files "photos", or a form) userid, loginkey, topicid|infoid, area, content, toreplyid (the replyid answered, or "0") → the new reply as a replylist.jsp row
	private static Object replynew(Req q) {
		JSONObject u = Accounts.auth(q);
		JSONObject t = info(q);
		if (q.s("content").isEmpty() && q.files.isEmpty()) {
			throw fail("回复内容不能为空");
		}
		JSONObject r = new JSONObject();
		String id = StubServer.id(), now = StubServer.now();
		r.put("replyid", id);
		r.put("indexid", id);
		r.put("topicid", t.getString("infoid"));
		r.put("infotype", t.getString("infotype"));
		r.put("areacode", t.getString("areacode"));
		r.put("userid", u.getString("userid"));
		r.put("content", q.s("content"));
		r.put("posttime", now);
		r.put("updatetime", now);
		t.put("_floor", t.getIntValue("_floor") + 1);
		r.put("floor", t.getString("_floor"));
		JSONObject to = REPLIES.get(q.s("toreplyid"));
		r.put("toreplyid", to == null ? "0" : to.getString("replyid"));
		r.put("toreplyfloor", to == null ? "" : to.getString("floor"));
		r.put("toreplyusername", to == null ? "" : Accounts.USERS.get(to.getString("userid")).getString("nickname"));
		r.put("toreplycontent", to == null ? "" : to.getString("content"));
		r.put("photos", photos(q.files));
		REPLIES.put(id, r);
		t.put("replytime", now);
		t.put("replyuserid", u.getString("userid"));
		t.put("_act", ++tick);
		return reply(r);
	}

	// topicnew.jsp (multipart) userid, loginkey, area, xiaoquid (or lat/lng), title, content, topictype, files "photos" → the new topic as topic.jsp answers it (topicid = infoid, infotype "06")
	private static Object topicnew(Req q) {
		JSONObject u = Accounts.auth(q);
		if (q.s("title").isEmpty() && q.s("content").isEmpty() && q.files.isEmpty()) {
			throw fail("内容不能为空");
		}
		JSONObject t = create(u, "06", q);
		write(t, q);
		return bean(t, u, true);
	}

	// topicupdate.jsp (multipart) userid, loginkey, topicid|infoid, title, content, topictype (those sent change), delphotos (photoids, ";"-joined), files "photos" (added) → the topic as topic.jsp answers it; its author only
	private static Object topicupdate(Req q) {
		JSONObject u = Accounts.auth(q);
		JSONObject t = ownedBy(info(q), u);
		List<String> gone = ids(q.s("delphotos"));
		t.getJSONArray("photos").removeIf(p -> gone.contains(((JSONObject) p).getString("photoid")));
		write(t, q);
		t.put("updatetime", StubServer.now());
		return bean(t, u, true);
	}

	// infodel.jsp?userid&loginkey&infoid|topicid|newsid|partyid (";"-joined)&infotype&area → {result:"true"}; their author only; their replies, favourites and joins go too
	private static Object infodel(Req q) {
		JSONObject u = Accounts.auth(q);
		List<String> ids = ids(q.any("infoid", "topicid", "newsid", "partyid"));
		for (String id : ids) {
			ownedBy(info(id), u);
		}
		ids.forEach(Topics::remove);
		return done();
	}

	/** An info gone, with its replies, favourites and joins. */
	private static void remove(String id) {
		INFOS.remove(id);
		REPLIES.values().removeIf(r -> r.getString("topicid").equals(id));
		FAVS.values().forEach(s -> s.remove(id));
		JOINED.values().forEach(s -> s.remove(id));
	}

	// replydel.jsp?userid&loginkey&indexid|replyid (";"-joined)&area → {result:"true"}; by the reply's author or the topic's
	private static Object replydel(Req q) {
		JSONObject u = Accounts.auth(q);
		List<String> ids = ids(q.any("indexid", "replyid"));
		for (String id : ids) {
			JSONObject r = REPLIES.get(id);
			if (r == null) {
				throw fail("回复不存在或已被删除");
			}
			if (!r.getString("userid").equals(u.getString("userid"))) {
				ownedBy(info(r.getString("topicid")), u);
			}
		}
		ids.forEach(REPLIES::remove);
		return done();
	}

	// bazhu.jsp?area&xiaoquid → {uname (the 吧主's nickname; "招募中": none, one applies through the feedback page), uid ("0": none), ucount (members, as userlist.jsp), headimg:{link, links} (the 吧主's avatar, "" when none)}
	private static Object bazhu(Req q) {
		JSONObject owner = Accounts.USERS.get(Accounts.OWNERS.get(q.s("xiaoquid")));
		JSONObject o = new JSONObject();
		o.put("uname", owner == null ? "招募中" : owner.getString("nickname"));
		o.put("uid", owner == null ? "0" : owner.getString("userid"));
		o.put("ucount", String.valueOf(members(q).size()));
		JSONObject img = new JSONObject();
		img.put("link", owner == null ? "" : owner.getString("photo"));
		img.put("links", owner == null ? "" : owner.getString("photo"));
		o.put("headimg", img);
		return o;
	}

	// bazhudel.jsp?userid&loginkey&xiaoquid (the bar)&infoid|topicid&infotype&area → {result:"true"}: the bar's 吧主 deletes an info of his bar; anyone else gets errormsg
	private static Object bazhudel(Req q) {
		JSONObject u = Accounts.auth(q);
		JSONObject t = info(q);
		String bar = q.s("xiaoquid");
		if (!u.getString("userid").equals(Accounts.OWNERS.get(bar)) || !bar.equals(t.getString("xiaoquid"))) {
			throw fail("只有吧主可以删除");
		}
		remove(t.getString("infoid"));
		return done();
	}

	// userlist.jsp?area&xiaoquid&start&itemscount&lat&lng → {ulist:[userview.jsp profiles: userid, nickname, photos, age, gender, autograph, distance, lastvisittime, homearea, homexiaoqu, homexqname, workarea, workxiaoqu, workxqname, ...]}: the bar's members (home, work or last sign-in there), last visit first
	private static Object userlist(Req q) {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject u : page(members(q), q)) {
			rows.add(Accounts.view(u, q));
		}
		JSONObject o = new JSONObject();
		o.put("ulist", rows);
		return o;
	}

	// favnew.jsp?userid&loginkey&infotype&infoid&area → {result:"true"}
	private static Object favnew(Req q) {
		JSONObject u = Accounts.auth(q);
		FAVS.computeIfAbsent(u.getString("userid"), k -> new LinkedHashSet<>()).add(info(q).getString("infoid"));
		return done();
	}

	// favdel.jsp?userid&loginkey&infotype&infoid|infoids (";"-joined)&area → {result:"true"}
	private static Object favdel(Req q) {
		JSONObject u = Accounts.auth(q);
		FAVS.getOrDefault(u.getString("userid"), new LinkedHashSet<>()).removeAll(ids(q.any("infoid", "infoids")));
		return done();
	}

	// favlist.jsp?userid&loginkey&infotype&start&itemscount&oldnew → {tlist:[TopicBean rows]} the user's favourites, latest first
	// joinparty.jsp?userid&loginkey&start&itemscount&oldnew&area&del → {tlist:[TopicBean rows]} the parties the user takes part in (an organizer takes part in his own), latest first
	// myinfo.jsp?userid&loginkey&infotype&start&itemscount → {tlist:[TopicBean rows]} the user's own topics, news and parties, newest first
	// (no tlist when none)
	private static Object mine(Req q, Function<String, Collection<String>> ids) {
		JSONObject u = Accounts.auth(q);
		List<JSONObject> rows = new ArrayList<>();
		for (String id : ids.apply(u.getString("userid"))) {
			JSONObject t = INFOS.get(id);
			if (t != null && (q.s("infotype").isEmpty() || q.s("infotype").equals(t.getString("infotype")))) {
				rows.add(0, t);
			}
		}
		return rows(new JSONObject(), "tlist", beans(page(rows, q), u));
	}

	// myreply.jsp?userid&loginkey&start&itemscount&area&del → {rlist:[the user's replies as replylist.jsp rows, with topictitle]} newest first; no rlist when none
	private static Object myreply(Req q) {
		JSONObject u = Accounts.auth(q);
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject r : REPLIES.values()) {
			if (r.getString("userid").equals(u.getString("userid"))) {
				rows.add(0, reply(r));
			}
		}
		return rows(new JSONObject(), "rlist", page(rows, q));
	}

	/** The user's counts for userinfo.jsp. */
	static void counts(JSONObject o, String userid) {
		o.put("topiccount", String.valueOf(own(userid).size()));
		o.put("replycount", String.valueOf(REPLIES.values().stream().filter(r -> r.getString("userid").equals(userid)).count()));
		o.put("favcount", String.valueOf(FAVS.getOrDefault(userid, Set.of()).size()));
		o.put("joinpartycount", String.valueOf(JOINED.getOrDefault(userid, Set.of()).size()));
	}

	/** A new info of that type by u, placed where the request says (area, xiaoquid, or lat/lng). */
	static JSONObject create(JSONObject u, String infotype, Req q) {
		JSONObject t = new JSONObject();
		String id = StubServer.id();
		t.put("infoid", id);
		t.put(Map.of("06", "topicid", "07", "newsid", "05", "partyid").get(infotype), id);
		t.put("infotype", infotype);
		t.put("userid", u.getString("userid"));
		t.put("posttime", StubServer.now());
		t.put("readcount", "0");
		t.put("headimg", "");
		t.put("photos", new JSONArray());
		t.put("_t", System.currentTimeMillis());
		t.put("_act", ++tick);
		place(t, q);
		INFOS.put(id, t);
		return t;
	}

	/** Sets area, 小区 and the info's web address (shareurl; fromurl for news and parties) from the request. */
	static void place(JSONObject t, Req q) {
		String area = q.s("area"), xq = q.s("xiaoquid").replaceAll("^0$", "");
		JSONObject at = area.isEmpty() && !Double.isNaN(q.d("lat") + q.d("lng")) ? Places.locate(q.d("lat"), q.d("lng")) : null;
		if (at != null) {
			area = at.getString("areacode");
			xq = at.getString("xiaoquid").replaceAll("^0$", "");
		}
		if (Places.area(area) == null || !xq.isEmpty() && Places.xiaoqu(xq) == null) {
			throw fail("请选择所在的区域");
		}
		t.put("areacode", area);
		t.put("area", area);
		t.put("xiaoquid", xq);
		t.put("xiaoquname", xq.isEmpty() ? "" : Places.xiaoqu(xq).getString(1));
		String id = t.getString("infoid");
		String url = switch (t.getString("infotype")) {
		case "07" -> "http://m.portal.example/m/news/newsview.jsp?newsid=" + id + "&area=" + area;
		case "05" -> "http://m.portal.example/m/party/partyview.jsp?partyid=" + id + "&area=" + area;
		default -> "http://m.community.example/m/bbs/topicview.jsp?area=" + area + "&topicid=" + id;
		};
		t.put("shareurl", url);
		if (!t.getString("infotype").equals("06")) {
			t.put("fromurl", url);
		}
	}

	/** An info answered as TopicBean; in lists (not full) news and parties carry a text excerpt as content. */
	static JSONObject bean(JSONObject t, JSONObject viewer, boolean full) {
		JSONObject o = new JSONObject();
		t.forEach((k, v) -> {
			if (!k.startsWith("_")) {
				o.put(k, v);
			}
		});
		String id = t.getString("infoid");
		JSONObject u = Accounts.USERS.get(t.getString("userid"));
		o.put("username", u.getString("nickname"));
		o.put("photo", u.getString("photo"));
		String replies = String.valueOf(REPLIES.values().stream().filter(r -> r.getString("topicid").equals(id)).count());
		o.put("replycount", replies);
		o.put("commentcount", replies);
		o.put("favcount", String.valueOf(FAVS.values().stream().filter(s -> s.contains(id)).count()));
		o.put("hasfav", String.valueOf(viewer != null && FAVS.getOrDefault(viewer.getString("userid"), Set.of()).contains(id)));
		o.put("indexid", id);
		o.put("headimgs", t.getString("headimg"));
		o.put("digest", "");
		if (!full && !t.getString("infotype").equals("06")) {
			o.put("content", excerpt(t.getString("content")));
		}
		return o;
	}

	static JSONObject photo(String url) {
		JSONObject p = new JSONObject();
		p.put("photoid", StubServer.id());
		p.put("link", url);
		p.put("linkS", url);
		return p;
	}

	static JSONObject info(Req q) {
		return info(q.any("topicid", "infoid", "newsid", "partyid"));
	}

	private static JSONObject info(String id) {
		JSONObject t = INFOS.get(id);
		if (t == null) {
			throw fail("内容不存在或已被删除");
		}
		return t;
	}

	/** t, if u wrote it. */
	static JSONObject ownedBy(JSONObject t, JSONObject u) {
		if (!t.getString("userid").equals(u.getString("userid"))) {
			throw fail("这不是您发布的内容");
		}
		return t;
	}

	private static List<String> own(String userid) {
		List<String> out = new ArrayList<>();
		INFOS.forEach((id, t) -> {
			if (t.getString("userid").equals(userid)) {
				out.add(id);
			}
		});
		return out;
	}

	private static void write(JSONObject t, Req q) {
		for (String k : new String[] { "title", "content", "topictype" }) {
			if (q.params.containsKey(k) || !t.containsKey(k)) {
				t.put(k, q.s(k));
			}
		}
		t.getJSONArray("photos").addAll(photos(q.files));
	}

	private static JSONArray photos(List<Upload> files) {
		JSONArray out = new JSONArray();
		for (Upload f : files) {
			out.add(photo(StubServer.store(f)));
		}
		return out;
	}

	private static List<JSONObject> beans(List<JSONObject> infos, JSONObject viewer) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject t : infos) {
			out.add(bean(t, viewer, false));
		}
		return out;
	}

	private static JSONObject reply(JSONObject r) {
		JSONObject o = new JSONObject();
		o.putAll(r);
		o.put("username", Accounts.USERS.get(r.getString("userid")).getString("nickname"));
		o.put("photo", Accounts.USERS.get(r.getString("userid")).getString("photo"));
		JSONObject t = INFOS.get(r.getString("topicid"));
		String title = excerpt(t.getString("title").isEmpty() ? t.getString("content") : t.getString("title"));
		o.put("title", title);
		o.put("topictitle", title);
		return o;
	}

	private static String excerpt(String html) {
		String s = html.replaceAll("<[^>]*>", " ").replaceAll("&nbsp;", " ").replaceAll("\\s+", " ").trim();
		return s.length() > 80 ? s.substring(0, 80) + "…" : s;
	}

	/** Users whose home, work or last sign-in is in the request's area (and 小区, if set), last visit first. */
	private static List<JSONObject> members(Req q) {
		String area = q.s("area"), xq = q.s("xiaoquid").replaceAll("^0$", "");
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject u : Accounts.USERS.values()) {
			for (String[] w : new String[][] { { "homearea", "homexiaoqu" }, { "workarea", "workxiaoqu" }, { "area", "xiaoquid" } }) {
				if (xq.isEmpty() ? !u.getString(w[0]).isEmpty() && u.getString(w[0]).startsWith(area) : xq.equals(u.getString(w[1]))) {
					out.add(u);
					break;
				}
			}
		}
		out.sort(Comparator.comparingLong((JSONObject u) -> u.getLongValue("_visit")).reversed());// the exact time, not the minute shown
		return out;
	}
}
