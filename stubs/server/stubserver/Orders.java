/*
 * Orders of the server replacement: the products (data.json "productlist") and the orders made for them; an
 * order stays unpaid here (payment goes through WeChat).
 */
package stubserver;

import static stubserver.StubServer.PAGES;
import static stubserver.StubServer.data;
import static stubserver.StubServer.fail;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.StubServer.Req;

final class Orders {
	private static final Map<String, JSONObject> ORDERS = new LinkedHashMap<>();

	private Orders() {
	}

	static void pages() {
		PAGES.put("ordernew.jsp", Orders::ordernew);
	}

	// ordernew.jsp (POST) userid, loginkey, prodcode, amount (count, 1-50), ordertype → {orderid, prodcode, prodname, price, amount, money (price × amount), ordertype, status ("0" unpaid), ordertime}
	private static Object ordernew(Req q) {
		JSONObject u = Accounts.auth(q);
		JSONObject product = null;
		for (Object p : data.getJSONArray("productlist")) {
			if (((JSONObject) p).getString("prodcode").equals(q.s("prodcode"))) {
				product = (JSONObject) p;
			}
		}
		int amount = q.i("amount", 0);
		if (product == null || amount < 1 || amount > 50) {
			throw fail("订单信息有误");
		}
		JSONObject o = new JSONObject();
		o.put("orderid", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + StubServer.id());
		o.put("userid", u.getString("userid"));
		o.put("prodcode", product.getString("prodcode"));
		o.put("prodname", product.getString("prodname"));
		o.put("price", product.getString("price"));
		o.put("amount", String.valueOf(amount));
		o.put("money", new BigDecimal(product.getString("price")).multiply(BigDecimal.valueOf(amount)).toPlainString());
		o.put("ordertype", q.s("ordertype"));
		o.put("status", "0");
		o.put("ordertime", StubServer.now());
		ORDERS.put(o.getString("orderid"), o);
		return o;
	}
}
