/*
 * Places of the server replacement: areas (data.json "areas": [areacode, areaname, longitude, latitude], the
 * rows of the app's area.db) and 小区 ("xiaoqu": [xiaoquid, xiaoquname, areacode, lng, lat]); the Find menu.
 */
package stubserver;

import static stubserver.StubServer.PAGES;
import static stubserver.StubServer.data;
import static stubserver.StubServer.fail;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import stubserver.StubServer.Req;

final class Places {
	private Places() {
	}

	static void pages() {
		PAGES.put("location.jsp", Places::location);
		PAGES.put("xiaoqu.jsp", Places::xiaoquPage);
		PAGES.put("nearby.jsp", Places::nearby);
		PAGES.put("area.jsp", Places::areaPage);
		PAGES.put("find.jsp", Places::find);
	}

	// location.jsp?lng&lat → the nearest 小区 within 3 km: {areacode, xiaoquid, xiaoquname, xqlat, xqlng}; else the nearest district within 50 km: the same with xiaoquid "0" and the district's name as xiaoquname
	private static Object location(Req q) {
		double lat = q.d("lat"), lng = q.d("lng");
		if (Double.isNaN(lat) || Double.isNaN(lng)) {
			throw fail("定位失败");
		}
		JSONObject o = locate(lat, lng);
		if (o == null) {
			throw fail("您所在的位置暂未开通服务");
		}
		return o;
	}

	static JSONObject locate(double lat, double lng) {
		List<JSONArray> xq = near("xiaoqu", lat, lng, 3, "");
		if (!xq.isEmpty()) {
			return place(xq.get(0).getString(2), xq.get(0));
		}
		List<JSONArray> areas = near("areas", lat, lng, 50, "");
		return areas.isEmpty() ? null : place(areas.get(0).getString(0), null);
	}

	// xiaoqu.jsp?area&xiaoquid → {areacode, xiaoquid, xiaoquname, lat, lng, xqlat, xqlng} of that 小区 (xiaoquid ""/"0": of the area, named as it)
	private static Object xiaoquPage(Req q) {
		JSONArray xq = xiaoqu(q.s("xiaoquid"));
		if (xq == null && !q.s("xiaoquid").matches("0?") || area(q.s("area")) == null && xq == null) {
			throw fail("没有这个小区");
		}
		JSONObject o = place(xq == null ? q.s("area") : xq.getString(2), xq);
		o.put("lat", o.get("xqlat"));
		o.put("lng", o.get("xqlng"));
		return o;
	}

	private static JSONObject place(String areacode, JSONArray xq) {
		JSONArray a = area(areacode);
		JSONObject o = new JSONObject();
		o.put("areacode", areacode);
		o.put("xiaoquid", xq == null ? "0" : xq.getString(0));
		o.put("xiaoquname", xq == null ? a.getString(1) : xq.getString(1));
		o.put("xqlat", xq == null ? a.getDouble(3) : xq.getDouble(4));
		o.put("xqlng", xq == null ? a.getDouble(2) : xq.getDouble(3));
		return o;
	}

	// nearby.jsp?lng&lat&area&sname → {xiaoqulist:[{xiaoquname, areacode, xiaoquid, xqlng, xqlat, distance}], arealist:[{areaname, areacode, distance}]} (districts), nearest first; sname: names holding it (any distance), else within 10 km; area (if set): within that area
	private static Object nearby(Req q) {
		double lat = q.d("lat"), lng = q.d("lng");
		if (Double.isNaN(lat) || Double.isNaN(lng)) {
			throw fail("定位失败");
		}
		String sname = q.s("sname");
		double radius = sname.isEmpty() ? 10 : Double.MAX_VALUE;
		JSONArray xqs = new JSONArray();
		for (JSONArray x : near("xiaoqu", lat, lng, radius, sname)) {
			if (x.getString(2).startsWith(q.s("area")) && xqs.size() < 20) {
				JSONObject o = new JSONObject();
				o.put("xiaoquname", x.getString(1));
				o.put("areacode", x.getString(2));
				o.put("xiaoquid", x.getString(0));
				o.put("xqlng", x.getString(3));
				o.put("xqlat", x.getString(4));
				o.put("distance", StubServer.km(StubServer.km(lat, lng, x.getDouble(4), x.getDouble(3))));
				xqs.add(o);
			}
		}
		JSONArray areas = new JSONArray();
		for (JSONArray a : near("areas", lat, lng, radius, sname)) {
			if (a.getString(0).startsWith(q.s("area")) && areas.size() < 10) {
				JSONObject o = new JSONObject();
				o.put("areaname", a.getString(1));
				o.put("areacode", a.getString(0));
				o.put("distance", StubServer.km(StubServer.km(lat, lng, a.getDouble(3), a.getDouble(2))));
				areas.add(o);
			}
		}
		JSONObject o = new JSONObject();
		o.put("xiaoqulist", xqs);
		o.put("arealist", areas);
		return o;
	}

	// area.jsp?area → {areacode, areaname, fullname, pareacode, level (1 province, 2 city, 3 district), longitude, latitude} (AreaBean fields)
	private static Object areaPage(Req q) {
		String code = q.s("area");
		JSONArray a = area(code);
		if (a == null) {
			throw fail("没有这个地区");
		}
		JSONObject o = new JSONObject();
		o.put("areacode", code);
		o.put("areaname", a.getString(1));
		String full = a.getString(1);
		for (int n = code.length() - 2; n >= 2; n -= 2) {
			full = area(code.substring(0, n)).getString(1) + " " + full;
		}
		o.put("fullname", full);
		o.put("pareacode", code.length() > 2 ? code.substring(0, code.length() - 2) : "");
		o.put("level", String.valueOf(code.length() / 2));
		o.put("longitude", a.getDouble(2));
		o.put("latitude", a.getDouble(3));
		return o;
	}

	// find.jsp?area&xiaoquid&userid&loginkey → {menuitems:[[{title, url}], ...]}: groups of Find menu items, their urls for that area and 小区
	private static Object find(Req q) {
		String menus = data.getJSONArray("menuitems").toJSONString().replace("{area}", q.s("area"))
				.replace("{xiaoquid}", q.s("xiaoquid"));
		JSONObject o = new JSONObject();
		o.put("menuitems", JSONArray.parseArray(menus));
		return o;
	}

	static JSONArray area(String code) {
		return find("areas", 0, code);
	}

	static JSONArray xiaoqu(String id) {
		return find("xiaoqu", 0, id);
	}

	private static JSONArray find(String table, int col, String value) {
		for (Object o : data.getJSONArray(table)) {
			if (((JSONArray) o).getString(col).equals(value)) {
				return (JSONArray) o;
			}
		}
		return null;
	}

	/** {lat, lng} of a 小区, else of an area, else null. */
	static double[] point(String areacode, String xiaoquid) {
		JSONArray x = xiaoqu(xiaoquid);
		JSONArray a = area(areacode);
		return x != null ? new double[] { x.getDouble(4), x.getDouble(3) }
				: a != null ? new double[] { a.getDouble(3), a.getDouble(2) } : null;
	}

	/** Rows of "areas" (districts only) or "xiaoqu" within km of lat/lng whose name holds sname, nearest first. */
	static List<JSONArray> near(String table, double lat, double lng, double km, String sname) {
		boolean areas = table.equals("areas");
		int c = areas ? 2 : 3;
		List<JSONArray> out = new ArrayList<>();
		for (Object o : data.getJSONArray(table)) {
			JSONArray r = (JSONArray) o;
			if ((!areas || r.getString(0).length() == 6) && r.getString(1).contains(sname)
					&& StubServer.km(lat, lng, r.getDouble(c + 1), r.getDouble(c)) <= km) {
				out.add(r);
			}
		}
		out.sort(Comparator.comparingDouble(r -> StubServer.km(lat, lng, r.getDouble(c + 1), r.getDouble(c))));
		return out;
	}
}
