// Replacement for the app's servers at api.example, shop.example and temai.example, which can't be
// had here. It listens on 127.0.0.1 and is reached through the JVM's standard proxy settings
// (http.proxyHost/http.proxyPort, set by start()). Every answer is computed from seed.json beside
// this class and from what earlier requests changed; picture addresses are answered with a small
// generated PNG.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {
	private final HttpServer server;
	private final JSONObject seed;
	private final List<JSONObject> sites, categories, brands, goods;
	private final int pageSize;
	private final Map<String, List<JSONObject>> history = new HashMap<String, List<JSONObject>>();
	private final Map<String, Map<String, Integer>> favorites = new HashMap<String, Map<String, Integer>>();
	private int nextFavorId = 1;
	/** Each request as "METHOD path param=value&...", oldest first. */
	public final List<String> requests = new ArrayList<String>();
	public final List<String> marks = new ArrayList<String>();

	public static StubServer start() throws Exception {
		StubServer stub = new StubServer();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(stub.server.getAddress().getPort()));
		return stub;
	}

	private StubServer() throws Exception {
		InputStream in = StubServer.class.getResourceAsStream("seed.json");
		seed = new JSONObject(new String(readAll(in), "UTF-8"));
		sites = list(seed.getJSONArray("sites"));
		categories = list(seed.getJSONArray("categories"));
		brands = list(seed.getJSONArray("brands"));
		goods = list(seed.getJSONArray("goods"));
		pageSize = seed.getInt("pageSize");
		System.setProperty("java.awt.headless", "true");
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			try {
				handle(exchange);
			} catch (Exception e) {
				e.printStackTrace();
				reply(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
			}
		});
		server.start();
	}

	public void stop() {
		// The proxy settings stay, so that later requests fail here instead of leaving the machine.
		server.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getPath();
		String form = exchange.getRequestURI().getRawQuery();
		if ("POST".equals(exchange.getRequestMethod()))
			form = new String(readAll(exchange.getRequestBody()), "UTF-8");
		Map<String, String> p = parse(form);
		requests.add(exchange.getRequestMethod() + " " + path + " " + (form == null ? "" : URLDecoder.decode(form, "UTF-8")));
		if (path.startsWith("/pic/")) {
			reply(exchange, 200, "image/png", picture(path));
			return;
		}
		Object answer = answer(path, p);
		if (answer == null) {
			reply(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
		} else {
			String type = !(answer instanceof String) ? "text/plain"
					: ((String) answer).startsWith("<html") ? "text/html" : "text/xml";
			reply(exchange, 200, type + "; charset=UTF-8", answer.toString().getBytes("UTF-8"));
		}
	}

	private Object answer(String path, Map<String, String> p) throws Exception {
		String uuid = p.get("uuid") == null ? "" : p.get("uuid");
		switch (path) {
		case "/m/iphone/v2.0/index":
			return index();
		case "/m/iphone/v2.0/search/tag/all":
			return tagAll();
		case "/m/iphone/v2.2/search/tags":
			return searchTags(uuid, p.get("catid"));
		case "/m/iphone/v2.0/brandjrtj":
			return brandList(null, null, "y", null);
		case "/m/iphone/v2.2/brand/list":
			return brandList(p.get("from"), p.get("cid"), p.get("today"), p.get("lastid"));
		case "/m/iphone/brand/detail":
			return brandDetail(p.get("id"), p.get("lastid"));
		case "/m/iphone/goods/detail":
			return goodsDetail(uuid, p.get("id"));
		case "/m/iphone/goods/detailbuy":
			return goodsDetailBuy(uuid, p.get("id"));
		case "/m/iphone/v2.2/goods/search":
			return search(uuid, p);
		case "/m/iphone/v2.2/qwbc":
			return recommend("cheap", p.get("p"));
		case "/m/iphone/v2.2/yzfd":
			return recommend("lowDiscount", p.get("p"));
		case "/m/iphone/v2.2/goods/like":
			return likeList(uuid, p.get("lastid"));
		case "/m/iphone/goods/like/add":
			return status(addLike(uuid, p.get("id")));
		case "/m/iphone/goods/like/remove":
			return status(like(uuid).remove(p.get("id")) != null);
		case "/m/iphone/goods/like/expired/remove":
			like(uuid).keySet().removeIf(id -> find(goods, id) == null || find(goods, id).optBoolean("expired"));
			return status(true);
		case "/m/iphone/v2.2/brand/userlike":
			return status(find(goods, p.get("id")) != null && marks.add(uuid + " " + p.get("type") + " " + p.get("id")));
		case "/m/iphone/v2.2/feedback":
			return status(p.get("cont") != null && !p.get("cont").trim().isEmpty());
		case "/m/iphone/login":
			return status(!"".equals(uuid));
		case "/m/iphone/version":
			return version(p.get("v"));
		case "/CategoryServlet":
			return servlet(categories, p, new String[] { "id", "name", "pic" }, "分类");
		case "/PinpaiServlet":
			return servlet(brands, p, new String[] { "id", "name", "logo", "image" }, "品牌");
		case "/ProductServlet":
			if ("query".equals(p.get("action")))
				return xml("products", "product", goods, p, new String[] { "id", "title", "width", "height",
						"sourcePrice", "discountPrice", "pic", "bid", "url", "size", "discount" });
			return servlet(goods, p, new String[] { "id", "title", "height", "sourcePrice", "width", "discountPrice",
					"pic", "bid", "url", "size", "discount" }, "产品");
		case "/m/iphone/v1.1/index":
			return xml("pinpais", "pinpai", brands, p, new String[] { "id", "name", "logo", "image" });
		default:
			return shopPage(path, p.get("to"));
		}
	}

	// A shop's goods page, at its own address (.../1401.html?sid=...) or behind a link that carries
	// that address encoded in its query (...?to=http%3A%2F%2F...%2F1402.html%3Fsid%3D...).
	private String shopPage(String path, String to) {
		Matcher id = Pattern.compile("/(\\w+)\\.html").matcher(to == null ? path : to);
		JSONObject good = id.find() ? find(goods, id.group(1)) : null;
		if (good == null)
			return null;
		return "<html><body><h1>" + good.optString("title") + "</h1><p>" + good.opt("discountPrice")
				+ "</p><input id=\"Button2\" type=\"button\" value=\"加入购物车\"/></body></html>";
	}

	private JSONObject index() throws JSONException {
		JSONArray tags = new JSONArray();
		for (Object id : strings(seed.getJSONArray("hotTags")))
			tags.put(new JSONObject().put("tagId", id).put("tagName", tagName((String) id)));
		tags.put(new JSONObject().put("tagId", "-1").put("tagName", "更多"));
		JSONArray siteList = new JSONArray();
		for (JSONObject site : sites)
			siteList.put(new JSONObject().put("id", site.get("id")).put("name", site.get("name")));
		JSONArray activities = new JSONArray();
		for (JSONObject activity : list(seed.getJSONArray("activities")))
			activities.put(new JSONObject(activity.toString()).put("pic", pic(activity.getString("pic"))));
		return new JSONObject().put("tagList", tags).put("siteList", siteList).put("activityList", activities);
	}

	private JSONObject tagAll() throws JSONException {
		JSONArray info = new JSONArray();
		for (JSONObject category : categories) {
			JSONArray tags = new JSONArray();
			for (JSONObject tag : list(category.optJSONArray("tags")))
				tags.put(new JSONObject().put("tagId", tag.get("id")).put("showName", tag.get("name")));
			info.put(new JSONObject().put("catId", category.get("id")).put("catName", category.get("name"))
					.put("pic", pic(category.optString("pic"))).put("tagList", tags));
		}
		return new JSONObject().put("tagInfo", info);
	}

	private JSONObject searchTags(String uuid, String catid) throws JSONException {
		JSONArray tags = new JSONArray();
		JSONObject category = find(categories, catid);
		if (category != null) {
			for (JSONObject tag : list(category.optJSONArray("tags")))
				tags.put(new JSONObject().put("tagId", tag.get("id")).put("tagName", tag.get("name")));
		} else {
			for (Object id : strings(seed.getJSONArray("hotTags")))
				tags.put(new JSONObject().put("tagId", id).put("tagName", tagName((String) id)));
		}
		JSONArray past = new JSONArray();
		List<JSONObject> mine = history.get(uuid);
		for (int i = mine == null ? -1 : mine.size() - 1; i >= 0; i--)
			past.put(mine.get(i));
		return new JSONObject().put("tagList", tags).put("tagHistoryList", past);
	}

	private JSONObject brandList(String from, String cid, String today, String lastid) throws JSONException {
		List<JSONObject> matching = new ArrayList<JSONObject>();
		for (JSONObject brand : brands) {
			if (brand.optString("from", null) == null)
				continue;
			if (from != null && !from.equals(brand.getString("from")))
				continue;
			if (cid != null && !"0".equals(cid) && !cid.equals(brand.optString("cid")))
				continue;
			if (today != null && brand.optBoolean("today") != "y".equals(today))
				continue;
			matching.add(brand);
		}
		int newBrands = 0, newGoods = 0;
		for (JSONObject brand : matching) {
			if (brand.optBoolean("new"))
				newBrands++;
			newGoods += goodsOf(brand.getString("id")).size();
		}
		JSONArray page = new JSONArray();
		for (JSONObject brand : page(matching, lastid))
			page.put(brandJson(brand));
		JSONObject answer = new JSONObject().put("brandCount", String.valueOf(matching.size()))
				.put("newbrandcount", newBrands).put("newgoodscount", newGoods).put("brandList", page);
		if (page.length() > 0)
			answer.put("lastid", page.getJSONObject(page.length() - 1).getString("id"));
		return answer;
	}

	private JSONObject brandJson(JSONObject brand) throws JSONException {
		String id = brand.getString("id");
		JSONArray pics = new JSONArray();
		for (JSONObject good : goodsOf(id)) {
			if (pics.length() < 2)
				pics.put(new JSONObject().put("pic", goodPic(good)).put("picWidth", 220).put("picHeight", 300));
		}
		return new JSONObject().put("id", id).put("name", brand.optString("name")).put("from", brand.getString("from"))
				.put("type", brand.optString("type", "1")).put("discount", brand.optString("discount"))
				.put("start", brand.optString("start")).put("end", brand.optString("end"))
				.put("hasLogoPic", brand.optBoolean("hasLogoPic")).put("logoPic", pic(brand.optString("logo", "logo-" + id)))
				.put("pic", pic("brand-" + id)).put("width", brand.optString("width", "640"))
				.put("height", brand.optString("height", "300")).put("goodsList", pics);
	}

	private JSONObject brandDetail(String id, String lastid) throws JSONException {
		JSONObject brand = find(brands, id);
		if (brand == null)
			return status(false);
		long end = System.currentTimeMillis() / 1000 + brand.optLong("days") * 86400;
		JSONArray page = new JSONArray();
		for (JSONObject good : page(goodsOf(id), lastid))
			page.put(goodJson(good));
		JSONObject answer = new JSONObject().put("brand", new JSONObject().put("id", id)
				.put("name", brand.optString("name")).put("endTimeStamp", String.valueOf(end))).put("goodsList", page);
		if (page.length() > 0)
			answer.put("lastid", page.getJSONObject(page.length() - 1).getString("id"));
		return answer;
	}

	private JSONObject goodJson(JSONObject good) throws JSONException {
		String id = good.getString("id");
		return new JSONObject().put("id", id).put("title", good.optString("title"))
				.put("width", good.optInt("width", 220)).put("height", good.optInt("height", 300))
				.put("sourcePrice", good.opt("sourcePrice")).put("discountPrice", good.opt("discountPrice"))
				.put("pic", goodPic(good)).put("bid", good.optString("bid")).put("url", goodUrl(good))
				.put("size", good.optString("size")).put("discount", good.optString("discount"))
				.put("from", good.optString("from"));
	}

	private JSONObject goodsDetail(String uuid, String id) throws JSONException {
		JSONObject good = find(goods, id);
		if (good == null)
			return status(false);
		JSONObject answer = goodJson(good).put("resStatus", true).put("isLike", like(uuid).containsKey(id));
		if ("dangdang".equals(good.optString("from")))
			answer.put("script", "function xzzgetSid(){return 'sid=' + document.cookie.length;}");
		return answer;
	}

	private JSONObject goodsDetailBuy(String uuid, String id) throws JSONException {
		JSONObject good = find(goods, id);
		if (good == null)
			return status(false);
		JSONArray pics = new JSONArray();
		for (int i = 1; i <= 3; i++)
			pics.put(pic("g-" + id + "-" + i));
		return new JSONObject().put("resStatus", true).put("isLike", like(uuid).containsKey(id))
				.put("tbkPageUrl", "http://temai.example/tbk/" + id + ".html").put("bid", good.optString("bid"))
				.put("url", goodUrl(good)).put("goodinfo", goodJson(good).put("allPicList", pics));
	}

	private JSONObject search(String uuid, Map<String, String> p) throws JSONException {
		String q = p.get("q"), tagid = p.get("tagid"), cat = p.get("cat");
		int page = p.get("p") == null ? 1 : Integer.parseInt(p.get("p"));
		if (q != null && page == 1) {
			List<JSONObject> mine = history.get(uuid);
			if (mine == null)
				history.put(uuid, mine = new ArrayList<JSONObject>());
			mine.add(new JSONObject().put("cat", cat == null ? "" : cat).put("tag", q));
		}
		List<JSONObject> matching = new ArrayList<JSONObject>();
		for (JSONObject good : goods) {
			if (q != null && !good.optString("title").contains(q))
				continue;
			if (tagid != null && !strings(good.optJSONArray("tags")).contains(tagid))
				continue;
			JSONObject brand = find(brands, good.optString("bid"));
			if (cat != null && (brand == null || !cat.equals(brand.optString("cid"))))
				continue;
			matching.add(good);
		}
		return goodsPage(matching, page).put("currentPage", String.valueOf(page)).put("date", today());
	}

	private JSONObject recommend(String flag, String pageParam) throws JSONException {
		List<JSONObject> matching = new ArrayList<JSONObject>();
		for (JSONObject good : goods)
			if (good.optBoolean(flag))
				matching.add(good);
		int page = pageParam == null ? 1 : Integer.parseInt(pageParam);
		return goodsPage(matching, page).put("p", String.valueOf(page)).put("time", today())
				.put("goodscount", matching.size());
	}

	private JSONObject goodsPage(List<JSONObject> matching, int page) throws JSONException {
		JSONArray list = new JSONArray();
		for (int i = (page - 1) * pageSize; i < Math.min(matching.size(), page * pageSize); i++)
			list.put(goodJson(matching.get(i)));
		return new JSONObject().put("goodsList", list);
	}

	private JSONObject likeList(String uuid, String lastid) throws JSONException {
		int after = lastid == null ? 0 : Integer.parseInt(lastid);
		List<Map.Entry<String, Integer>> entries = new ArrayList<Map.Entry<String, Integer>>(like(uuid).entrySet());
		entries.sort((a, b) -> a.getValue() - b.getValue());
		JSONArray list = new JSONArray();
		for (Map.Entry<String, Integer> entry : entries) {
			JSONObject good = find(goods, entry.getKey());
			if (entry.getValue() <= after || good == null || list.length() == pageSize)
				continue;
			list.put(goodJson(good).put("brandid", Integer.parseInt(good.optString("bid", "0")))
					.put("favorId", String.valueOf(entry.getValue())).put("isExpired", good.optBoolean("expired")));
		}
		return new JSONObject().put("goodsList", list);
	}

	private Map<String, Integer> like(String uuid) throws JSONException {
		Map<String, Integer> mine = favorites.get(uuid);
		if (mine == null) {
			favorites.put(uuid, mine = new LinkedHashMap<String, Integer>());
			for (Object id : strings(seed.getJSONArray("startFavorites")))
				mine.put((String) id, nextFavorId++);
		}
		return mine;
	}

	private boolean addLike(String uuid, String id) throws JSONException {
		if (find(goods, id) == null)
			return false;
		if (!like(uuid).containsKey(id))
			like(uuid).put(id, nextFavorId++);
		return true;
	}

	private String version(String current) throws JSONException {
		JSONObject latest = seed.getJSONObject("version");
		boolean newer = current == null || compareVersions(current, latest.getString("version")) < 0;
		JSONObject answer = new JSONObject().put("resStatus", true).put("hasNewVersion", newer);
		if (newer)
			answer.put("version", latest.get("version")).put("info", latest.get("info")).put("url", latest.get("url"))
					.put("enforce", latest.get("enforce")).put("uid", String.valueOf(latest.get("version").hashCode()));
		return answer.toString();
	}

	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = (i < x.length ? parseInt(x[i]) : 0) - (i < y.length ? parseInt(y[i]) : 0);
			if (d != 0)
				return d;
		}
		return 0;
	}

	private static int parseInt(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** add, update, delete and updateQuery on one store, keyed by id. */
	private Object servlet(List<JSONObject> store, Map<String, String> p, String[] fields, String what)
			throws JSONException {
		String action = p.get("action"), id = p.get("id");
		JSONObject item = find(store, id);
		if ("updateQuery".equals(action)) {
			JSONArray answer = new JSONArray();
			if (item != null) {
				JSONObject copy = new JSONObject();
				for (String field : fields)
					copy.put(field, item.optString(field));
				answer.put(copy);
			}
			return answer;
		}
		if ("add".equals(action)) {
			if (id == null || item != null)
				return what + "信息添加失败!";
			item = new JSONObject();
			store.add(item);
		} else if (item == null) {
			return what + "信息不存在!";
		}
		if ("delete".equals(action)) {
			store.remove(item);
			return what + "信息删除成功!";
		}
		for (String field : fields)
			if (p.containsKey(field))
				item.put(field, p.get(field));
		return what + ("add".equals(action) ? "信息添加成功!" : "信息更新成功!");
	}

	// A feed of the records whose fields equal every condition that the query names.
	private static String xml(String root, String element, List<JSONObject> store, Map<String, String> p, String[] fields) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><" + root + ">");
		records: for (JSONObject item : store) {
			for (String field : fields)
				if (p.get(field) != null && !p.get(field).equals(item.optString(field)))
					continue records;
			sb.append('<').append(element).append('>');
			for (String field : fields) {
				String value = item.optString(field);
				if (!value.isEmpty())
					sb.append('<').append(field).append('>').append(value.replace("&", "&amp;").replace("<", "&lt;"))
							.append("</").append(field).append('>');
			}
			sb.append("</").append(element).append('>');
		}
		return sb.append("</").append(root).append('>').toString();
	}

	private List<JSONObject> goodsOf(String brandId) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject good : goods)
			if (brandId.equals(good.optString("bid")))
				list.add(good);
		return list;
	}

	private List<JSONObject> page(List<JSONObject> items, String lastid) {
		int start = 0;
		if (lastid != null)
			for (int i = 0; i < items.size(); i++)
				if (lastid.equals(items.get(i).optString("id")))
					start = i + 1;
		return items.subList(Math.min(start, items.size()), Math.min(start + pageSize, items.size()));
	}

	private String tagName(String id) throws JSONException {
		for (JSONObject category : categories)
			for (JSONObject tag : list(category.optJSONArray("tags")))
				if (id.equals(tag.getString("id")))
					return tag.getString("name");
		return id;
	}

	private static JSONObject find(List<JSONObject> store, String id) {
		for (JSONObject item : store)
			if (id != null && id.equals(item.optString("id")))
				return item;
		return null;
	}

	private static JSONObject status(boolean ok) throws JSONException {
		return new JSONObject().put("resStatus", ok);
	}

	private static String pic(String name) {
		return name.startsWith("http") ? name : "http://api.example/pic/" + name + ".png";
	}

	private static String goodPic(JSONObject good) {
		return pic(good.optString("pic", "g-" + good.optString("id")));
	}

	private static String goodUrl(JSONObject good) {
		return good.optString("url", "http://temai.example/goods/" + good.optString("id") + ".html");
	}

	private static String today() {
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	/** A 60x40 picture of one colour, taken from the name, so different addresses look different. */
	private static byte[] picture(String path) throws IOException {
		BufferedImage image = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
		int rgb = (path.hashCode() & 0x7f7f7f) | 0x404040;
		for (int y = 0; y < 40; y++)
			for (int x = 0; x < 60; x++)
				image.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static List<JSONObject> list(JSONArray array) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; array != null && i < array.length(); i++)
			list.add(array.getJSONObject(i));
		return list;
	}

	private static List<Object> strings(JSONArray array) throws JSONException {
		List<Object> list = new ArrayList<Object>();
		for (int i = 0; array != null && i < array.length(); i++)
			list.add(array.getString(i));
		return list;
	}

	private static Map<String, String> parse(String form) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		if (form == null || form.isEmpty())
			return map;
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return map;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1)
			out.write(buffer, 0, n);
		in.close();
		return out.toByteArray();
	}

	private static void reply(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
