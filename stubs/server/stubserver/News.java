/*
 * News ("07") and parties ("05") of the server replacement, written with the app's 图文 editor; they are
 * infos of Topics (shown in the bar's list, opened as the web page in fromurl).
 */
package stubserver;

import static stubserver.StubServer.FILES;
import static stubserver.StubServer.PAGES;
import static stubserver.StubServer.fail;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashSet;

import stubserver.StubServer.Req;
import stubserver.StubServer.Upload;

final class News {
	private static final String[] PARTY = { "partytime", "partytype", "begintime", "endtime", "deadline", "attendee",
			"userlimit", "fee", "feedesc", "organizer", "contact", "place" };

	private News() {
	}

	static void pages() {
		PAGES.put("newsedit.jsp", q -> edit(q, "07"));
		PAGES.put("partyedit.jsp", q -> edit(q, "05"));
		PAGES.put("newsphotos.jsp", q -> photos(q, "07"));
		PAGES.put("partyphotos.jsp", q -> photos(q, "05"));
		PAGES.put("news.jsp", q -> Topics.bean(own(q, "07"), Accounts.auth(q), true));
		PAGES.put("party.jsp", q -> Topics.bean(own(q, "05"), Accounts.auth(q), true));
	}

	// newsedit.jsp / partyedit.jsp (POST) userid, loginkey, title, content (html of div.section), area, xiaoquid (or lat/lng), newsid|partyid (to edit; none = new), newstime; party also partytime, partytype (A-J, Z), begintime, endtime, deadline, attendee, userlimit, fee, feedesc, organizer, contact, place → the news/party as news.jsp answers it (newsid|partyid); a new party's organizer takes part in it (joinparty.jsp)
	private static Object edit(Req q, String type) {
		JSONObject u = Accounts.auth(q);
		String key = type.equals("07") ? "newsid" : "partyid";
		JSONObject t;
		if (q.s(key).isEmpty()) {
			t = Topics.create(u, type, q);
			t.put("tuwen", "true");
			if (type.equals("05")) {
				Topics.JOINED.computeIfAbsent(u.getString("userid"), k -> new LinkedHashSet<>()).add(t.getString("infoid"));
			}
		} else {
			t = own(q, type);
			Topics.place(t, q);
			t.put("updatetime", StubServer.now());
		}
		t.put("title", q.s("title"));
		t.put("content", q.s("content"));
		for (String k : type.equals("05") ? PARTY : new String[0]) {
			t.put(k, q.s(k));
		}
		return Topics.bean(t, u, true);
	}

	// newsphotos.jsp / partyphotos.jsp (multipart) userid, loginkey, area, newsid|partyid, delphotos (file names, ";"-joined), files "photos": paragraph images (kept under the names the content's <img src=".../upload/<name>"> use), "headimg_*" the cover (headimg) → the news/party as news.jsp answers it
	private static Object photos(Req q, String type) {
		JSONObject t = own(q, type);
		JSONArray photos = t.getJSONArray("photos");
		for (String name : StubServer.ids(q.s("delphotos"))) {
			FILES.remove(name);
			photos.removeIf(p -> ((JSONObject) p).getString("link").endsWith("/" + name));
		}
		for (Upload f : q.files) {
			if (f.name().startsWith("headimg")) {
				t.put("headimg", StubServer.store(f));
			} else {
				photos.add(Topics.photo(StubServer.store(f.name(), f.bytes())));
			}
		}
		return Topics.bean(t, Accounts.auth(q), true);
	}

	// news.jsp?userid&loginkey&newsid&area / party.jsp?userid&loginkey&partyid&area → the author's news/party to edit: newsid|partyid, areacode, xiaoquid, xiaoquname, title, content, headimg, posttime, photos, (party fields as partyedit.jsp) and the TopicBean fields of topic.jsp
	private static JSONObject own(Req q, String type) {
		JSONObject t = Topics.INFOS.get(q.s(type.equals("07") ? "newsid" : "partyid"));
		if (t == null || !t.getString("infotype").equals(type)) {
			throw fail("内容不存在或已被删除");
		}
		return Topics.ownedBy(t, Accounts.auth(q));
	}
}
