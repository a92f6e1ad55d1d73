/*
 * Accounts of the server replacement: SMS codes, sign-in (phone, WeChat/QQ), sessions (loginkey, valid two
 * hours, as the app signs in again after two hours), profiles and avatars, occupation types, and the 吧主 of the
 * 小区 that data.json's "bazhu" names (accounts made at start, living there, that sign in by SMS like any other).
 */
package stubserver;

import static stubserver.StubServer.PAGES;
import static stubserver.StubServer.data;
import static stubserver.StubServer.done;
import static stubserver.StubServer.fail;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.time.Year;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import stubserver.StubServer.Fail;
import stubserver.StubServer.Req;

final class Accounts {
	static final Map<String, JSONObject> USERS = new LinkedHashMap<>();
	static final Map<String, String> CODES = new HashMap<>();
	/** 小区 id → the userid of its 吧主. */
	static final Map<String, String> OWNERS = new HashMap<>();
	private static final Map<String, Key> KEYS = new HashMap<>();
	private static final Map<String, String> OPEN = new HashMap<>();
	private static final Set<String> TOKENS = new HashSet<>();
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final long KEY_LIFE = 2 * 60 * 60 * 1000L;
	/** Shown to anyone (userview.jsp); userinfo.jsp adds OWN. */
	private static final String[] PUBLIC = { "userid", "nickname", "gender", "marriage", "school", "company",
			"autograph", "homepage", "occupation", "label", "interest", "homeplace", "homearea", "homexiaoqu",
			"homexqname", "workarea", "workxiaoqu", "workxqname", "photo", "lastvisittime" };
	private static final String[] OWN = { "mobile", "qq", "weixin", "email", "birthday", "balance" };
	private static final String[] EDIT = { "nickname", "gender", "birthday", "marriage", "qq", "weixin", "email",
			"school", "company", "autograph", "homepage", "occupation", "label", "interest", "homeplace", "homearea",
			"homexqname", "workarea", "workxqname" };

	private record Key(String userid, long at) {
	}

	private Accounts() {
	}

	static void pages() {
		PAGES.put("randpwd.jsp", Accounts::randpwd);
		PAGES.put("login.jsp", Accounts::login);
		PAGES.put("openauth.jsp", Accounts::openauth);
		PAGES.put("openuser.jsp", Accounts::openuser);
		PAGES.put("userinfo.jsp", q -> profile(auth(q), true));
		PAGES.put("userview.jsp", Accounts::userview);
		PAGES.put("userupdate.jsp", Accounts::userupdate);
		PAGES.put("userphoto.jsp", Accounts::userphoto);
		PAGES.put("umengreg.jsp", Accounts::umengreg);
		PAGES.put("postypelist.jsp", q -> list(q, "postypelist"));
		for (Object o : data.getJSONArray("bazhu")) {
			JSONObject b = (JSONObject) o;
			JSONArray xq = Places.xiaoqu(b.getString("xiaoquid"));
			JSONObject u = create(b.getString("mobile"));
			u.put("nickname", b.getString("nickname"));
			u.put("homearea", xq.getString(2));
			u.put("homexiaoqu", xq.getString(0));
			u.put("homexqname", xq.getString(1));
			u.put("photo", StubServer.store("bazhu_" + xq.getString(0) + ".png", StubServer.avatar(0xef6c00)));
			OWNERS.put(xq.getString(0), u.getString("userid"));
		}
	}

	// randpwd.jsp?mobile → {result:"true"}; the 6-digit code is logged ("sent") and kept for login.jsp and openuser.jsp
	private static Object randpwd(Req q) {
		String mobile = q.s("mobile");
		if (!mobile.matches("1\\d{10}")) {
			throw fail("请输入正确的手机号码");
		}
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		CODES.put(mobile, code);
		System.out.println("[短信] " + mobile + ": 您的验证码是" + code);
		return done();
	}

	// login.jsp (GET or POST) mobile, password (the SMS code, or the password openauth.jsp answered), area, xiaoquid, lat, lng, umtoken, ver → {userid, loginkey, hxpwd, isnew ("1" only when the account was made now)}
	private static Object login(Req q) {
		String mobile = q.s("mobile");
		JSONObject u = byMobile(mobile);
		if (!codeOk(mobile, q.s("password"), u)) {
			throw fail("验证码错误");
		}
		boolean isnew = u == null;
		if (isnew) {
			u = create(mobile);
		}
		u.put("password", q.s("password"));
		return session(u, q, isnew);
	}

	// openauth.jsp (POST) openid, unionid, platform (weixin/qq), lat, lng, area, xiaoquid, umtoken, ver → a bound account: {userid, loginkey, hxpwd, mobile, password}; not bound yet: {isnew:"1"} (bind a phone with openuser.jsp)
	private static Object openauth(Req q) {
		if (q.s("openid").isEmpty() || q.s("platform").isEmpty()) {
			throw fail("授权信息不完整");
		}
		JSONObject u = USERS.get(OPEN.get(q.s("platform") + ":" + q.s("openid")));
		if (u == null) {
			JSONObject o = new JSONObject();
			o.put("isnew", "1");
			return o;
		}
		JSONObject o = session(u, q, false);
		o.put("mobile", u.getString("mobile"));
		o.put("password", u.getString("password"));
		return o;
	}

	// openuser.jsp (multipart) openid, unionid, platform, mobile, password (the SMS code), nickname, gender (M/F), lat, lng, area, xiaoquid, umtoken, ver, one file (the avatar) → {userid, loginkey, hxpwd, isnew ("1" when the phone had no account)}
	private static Object openuser(Req q) {
		String mobile = q.s("mobile");
		JSONObject u = byMobile(mobile);
		if (q.s("openid").isEmpty() || q.s("platform").isEmpty()) {
			throw fail("授权信息不完整");
		}
		if (!codeOk(mobile, q.s("password"), u)) {
			throw fail("验证码错误");
		}
		boolean isnew = u == null;
		if (isnew) {
			u = create(mobile);
			if (!q.s("nickname").isEmpty()) {
				u.put("nickname", q.s("nickname"));
			}
		}
		u.put("password", q.s("password"));
		OPEN.put(q.s("platform") + ":" + q.s("openid"), u.getString("userid"));
		if (u.getString("gender").isEmpty() && q.s("gender").matches("[MF]")) {
			u.put("gender", q.s("gender"));
		}
		if (u.getString("photo").isEmpty() && !q.files.isEmpty()) {
			u.put("photo", StubServer.store(q.files.get(0)));
		}
		return session(u, q, isnew);
	}

	// userview.jsp?userid[&lat&lng] → that user's public profile: userid, nickname, photo, photos, gender, genderdesc, age, marriage, marriagedesc, school, company, autograph, homepage (absent when unset), occupation, occupationname, label, interest (space-joined), homeplace, homearea, homexiaoqu, homexqname, homelat, homelong, work* alike, lastvisittime, distance (km from lat/lng to where the user last signed in, "" if unknown), infotype ("01", a user, for reports)
	private static Object userview(Req q) {
		JSONObject u = USERS.get(q.s("userid"));
		if (u == null) {
			throw fail("用户不存在");
		}
		JSONObject o = view(u, q);
		if (u.getString("homepage").isEmpty()) {
			o.remove("homepage");
		}
		return o;
	}

	// userupdate.jsp (GET or POST) userid, loginkey and any of: nickname, gender (M/F), birthday, marriage (A/B/C), qq, weixin, email, school, company, autograph, homepage, occupation (a postypelist code), label, interest (space-joined), homeplace (an area code), homearea + homexqid + homexqname, workarea + workxqid + workxqname ("0" = no 小区) → the own profile as userinfo.jsp
	private static Object userupdate(Req q) {
		JSONObject u = auth(q);
		for (String k : EDIT) {
			String v = q.s(k);
			if (!q.params.containsKey(k)) {
				continue;
			}
			if (k.equals("gender") && !v.matches("[MF]") || k.equals("marriage") && !v.matches("[ABC]")
					|| k.equals("occupation") && !v.isEmpty() && occupation(v).isEmpty()
					|| k.matches("homeplace|homearea|workarea") && !v.isEmpty() && Places.area(v) == null) {
				throw fail("资料填写有误");
			}
			u.put(k, v);
		}
		for (String w : new String[] { "home", "work" }) {
			if (q.params.containsKey(w + "xqid")) {
				String xq = q.s(w + "xqid");
				u.put(w + "xiaoqu", "0".equals(xq) ? "" : xq);
			}
		}
		return profile(u, true);
	}

	// userphoto.jsp (multipart) userid, loginkey, file "photos" → {photo, photos} (the new avatar's URL)
	private static Object userphoto(Req q) {
		JSONObject u = auth(q);
		if (q.files.isEmpty()) {
			throw fail("请选择头像");
		}
		u.put("photo", StubServer.store(q.files.get(0)));
		JSONObject o = new JSONObject();
		o.put("photo", u.getString("photo"));
		o.put("photos", u.getString("photo"));
		return o;
	}

	// umengreg.jsp?token → {result: "true" (the device token is registered) or "false" (no token)}
	private static Object umengreg(Req q) {
		String token = q.s("token");
		if (!token.isEmpty()) {
			TOKENS.add(token);
		}
		JSONObject o = new JSONObject();
		o.put("result", String.valueOf(!token.isEmpty()));
		return o;
	}

	// postypelist.jsp?versions → {versions, postypelist:[{poscode (2 chars), posname, child:[{childposcode, childposname}]}]}
	private static Object list(Req q, String key) {
		JSONObject o = new JSONObject();
		o.put("versions", q.s("versions"));
		o.put(key, data.getJSONArray(key));
		return o;
	}

	/** The user the request's userid and loginkey sign in, or error 10001. */
	static JSONObject auth(Req q) {
		Key k = KEYS.get(q.s("loginkey"));
		if (k == null || !k.userid().equals(q.s("userid")) || System.currentTimeMillis() - k.at() > KEY_LIFE) {
			throw new Fail("10001", "登录已过期，请重新登录");
		}
		JSONObject u = USERS.get(k.userid());
		u.put("lastvisittime", StubServer.now());
		u.put("_visit", System.nanoTime());
		return u;
	}

	/** The signed-in user when the request names one (userid set and not "0"), else null. */
	static JSONObject viewer(Req q) {
		return q.s("userid").isEmpty() || q.s("userid").equals("0") ? null : auth(q);
	}

	/** A user's public profile with the distance from the request's lat/lng. */
	static JSONObject view(JSONObject u, Req q) {
		JSONObject o = profile(u, false);
		double lat = q.d("lat"), lng = q.d("lng");
		boolean known = !Double.isNaN(lat) && !u.getString("lat").isEmpty() && !u.getString("lng").isEmpty();
		o.put("distance", known ? StubServer.km(StubServer.km(lat, lng, Double.parseDouble(u.getString("lat")),
				Double.parseDouble(u.getString("lng")))) : "");
		o.put("infotype", "01");
		return o;
	}

	private static JSONObject profile(JSONObject u, boolean own) {
		JSONObject o = new JSONObject();
		for (String k : PUBLIC) {
			o.put(k, u.getString(k));
		}
		if (own) {
			for (String k : OWN) {
				o.put(k, u.getString(k));
			}
			Topics.counts(o, u.getString("userid"));
		}
		if (!u.getString("photo").isEmpty()) {
			o.put("photos", u.getString("photo"));
		}
		o.put("genderdesc", u.getString("gender").equals("M") ? "男" : u.getString("gender").equals("F") ? "女" : "");
		o.put("marriagedesc", Map.of("A", "已婚", "B", "未婚", "C", "离异").getOrDefault(u.getString("marriage"), ""));
		o.put("occupationname", occupation(u.getString("occupation")));
		String b = u.getString("birthday");
		o.put("age", b.matches("\\d{4}\\D.*") ? Year.now().getValue() - Integer.parseInt(b.substring(0, 4)) : 0);
		for (String w : new String[] { "home", "work" }) {
			double[] at = Places.point(u.getString(w + "area"), u.getString(w + "xiaoqu"));
			o.put(w + "lat", at == null ? "" : String.valueOf(at[0]));
			o.put(w + "long", at == null ? "" : String.valueOf(at[1]));
		}
		return o;
	}

	private static String occupation(String code) {
		for (Object o : data.getJSONArray("postypelist")) {
			JSONObject p = (JSONObject) o;
			if (p.getString("poscode").equals(code)) {
				return p.getString("posname");
			}
			for (Object c : p.getJSONArray("child")) {
				if (((JSONObject) c).getString("childposcode").equals(code)) {
					return ((JSONObject) c).getString("childposname");
				}
			}
		}
		return "";
	}

	private static JSONObject byMobile(String mobile) {
		for (JSONObject u : USERS.values()) {
			if (u.getString("mobile").equals(mobile)) {
				return u;
			}
		}
		return null;
	}

	private static boolean codeOk(String mobile, String code, JSONObject u) {
		return !code.isEmpty() && (code.equals(CODES.get(mobile)) || u != null && code.equals(u.getString("password")));
	}

	private static JSONObject create(String mobile) {
		JSONObject u = new JSONObject();
		for (String k : PUBLIC) {
			u.put(k, "");
		}
		for (String k : OWN) {
			u.put(k, "");
		}
		for (String k : new String[] { "area", "xiaoquid", "lat", "lng", "umtoken" }) {
			u.put(k, "");
		}
		u.put("userid", StubServer.id());
		u.put("mobile", mobile);
		u.put("nickname", mobile.substring(0, 3) + "****" + mobile.substring(7));
		u.put("hxpwd", UUID.randomUUID().toString().substring(0, 8));
		u.put("balance", "0.00");
		USERS.put(u.getString("userid"), u);
		return u;
	}

	/** Signs u in: keeps where the request says it is and answers {userid, loginkey, hxpwd[, isnew]}. */
	private static JSONObject session(JSONObject u, Req q, boolean isnew) {
		for (String k : new String[] { "area", "xiaoquid", "umtoken" }) {
			if (!q.s(k).isEmpty()) {
				u.put(k, q.s(k).equals("0") ? "" : q.s(k));
			}
		}
		if (q.d("lat") != 0 && q.d("lng") != 0 && !Double.isNaN(q.d("lat") + q.d("lng"))) {
			u.put("lat", q.s("lat"));
			u.put("lng", q.s("lng"));
		}
		u.put("lastvisittime", StubServer.now());
		u.put("_visit", System.nanoTime());
		String key = UUID.randomUUID().toString().replace("-", "");
		KEYS.put(key, new Key(u.getString("userid"), System.currentTimeMillis()));
		JSONObject o = new JSONObject();
		o.put("userid", u.getString("userid"));
		o.put("loginkey", key);
		o.put("hxpwd", u.getString("hxpwd"));
		if (isnew) {
			o.put("isnew", "1");
		}
		return o;
	}
}
