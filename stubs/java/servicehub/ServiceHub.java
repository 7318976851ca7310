/*
 * Replacement of the app's service (stubs/): a small working stand-in for the server behind
 * http://wx.servicehub.example/index.php?r=<route>. It keeps workers, tokens, SMS codes, orders,
 * trades and money in memory, seeded from stubs/seed.json, answers the routes the app calls
 * (GateWay JSON posts and HttpRequest form posts) and serves the images and the update file whose
 * addresses it hands out under /files/<name>. Each SMS code it "sends" is printed on its output.
 * Start it alone with: java servicehub.ServiceHub [port (80)] [seed.json path].
 */
package servicehub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ServiceHub {
	private static final Set<String> FORM_ROUTES = Set.of("version/latest", "pay/createOrder", "city/openList");
	private static final Set<String> TOKEN_ROUTES = Set.of("getNeedOfRepairsOrderList", "getOrderDetailById",
			"workerStriveOrder", "cancelOrderByOrderIdForWorker", "updateWorkerStatus", "locationUpdate",
			"/location/update", "getWorkerInfo", "getWorker2DBCUrl", "workerUpdateMobile", "workerRecharge",
			"getCityDistrictList", "workerAddApplyInfo", "getWorkerOrderList", "getWorkerCashList", "workerDrawCash");

	private final HttpServer server;
	private final String host;
	private final Path dataDir; // null: files come from the class path under stubs/
	private final JsonObject seed;
	private final List<JsonObject> workers = new ArrayList<>();
	private final List<JsonObject> orders = new ArrayList<>();
	private final Map<String, JsonObject> tokens = new HashMap<>();
	private final Map<String, String> smsCodes = new HashMap<>();
	private final Map<String, JsonObject> trades = new HashMap<>();
	private final Random random = new Random();

	/** Loads the seed (seedFile, or the class path resource stubs/seed.json) and binds 127.0.0.1:port. */
	public ServiceHub(int port, Path seedFile) throws IOException {
		InputStream in = seedFile != null ? Files.newInputStream(seedFile)
				: ServiceHub.class.getClassLoader().getResourceAsStream("stubs/seed.json");
		if (in == null) {
			seedFile = Paths.get("stubs/data/seed.json");
			in = Files.newInputStream(seedFile);
		}
		try (Reader r = new InputStreamReader(in, UTF_8)) {
			seed = JsonParser.parseReader(r).getAsJsonObject();
		}
		dataDir = seedFile == null ? null : seedFile.toAbsolutePath().getParent();
		for (JsonElement e : seed.getAsJsonArray("workers")) workers.add(e.getAsJsonObject().deepCopy());
		for (JsonElement e : seed.getAsJsonArray("orders")) orders.add(e.getAsJsonObject().deepCopy());
		host = "http://wx.servicehub.example" + (port == 80 ? "" : ":" + port);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", ex -> {
			try {
				handle(ex);
			} finally {
				ex.close();
			}
		});
	}

	/** Starts a server seeded from the class path (tests). */
	public static ServiceHub start(int port) throws IOException {
		return start(port, null);
	}

	/** Starts a server seeded from seedFile, or from the class path when null (tests). */
	public static ServiceHub start(int port, Path seedFile) throws IOException {
		ServiceHub hub = new ServiceHub(port, seedFile);
		hub.server.start();
		return hub;
	}

	public void stop() {
		server.stop(0);
	}

	/** The SMS code last "sent" to this mobile, or null. */
	public synchronized String lastSmsCode(String mobile) {
		return smsCodes.get(mobile);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		ServiceHub hub = new ServiceHub(port, args.length > 1 ? Paths.get(args[1]) : null);
		hub.server.start();
		System.out.println("ServiceHub listening on http://127.0.0.1:" + port + "/ (index.php?r=<route>, /files/<name>)");
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (path.startsWith("/files/")) {
			String name = path.substring(7);
			byte[] bytes = name.matches("[\\w.-]+") && !name.startsWith(".") ? readFile(name) : null;
			String type = name.endsWith(".png") ? "image/png"
					: name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
			send(ex, bytes == null ? 404 : 200, bytes == null ? "text/plain" : type,
					bytes == null ? "not found".getBytes(UTF_8) : bytes);
			return;
		}
		String route = form(ex.getRequestURI().getRawQuery()).getOrDefault("r", "");
		String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
		JsonObject reply = null;
		if (path.equals("/index.php")) {
			synchronized (this) {
				if (FORM_ROUTES.contains(route)) {
					reply = formRoute(route, form(body));
				} else {
					JsonElement q;
					try {
						q = JsonParser.parseString(body);
					} catch (JsonParseException e) {
						q = null;
					}
					reply = gateway(route, q != null && q.isJsonObject() ? q.getAsJsonObject() : new JsonObject());
				}
			}
		}
		if (reply == null) send(ex, 404, "text/plain", "no such route".getBytes(UTF_8));
		else send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(UTF_8));
	}

	private JsonObject gateway(String route, JsonObject q) {
		String mobile = s(q, "mobile");
		JsonObject w;
		switch (route) {
		case "checkLogin":
			w = find("username", s(q, "username"));
			if (w == null) w = find("mobile", s(q, "username"));
			if (w == null || !s(w, "password").equals(s(q, "password"))) return fail("用户名或密码错误");
			newToken(w);
			int st = w.get("account_status").getAsInt();
			return res(st == 1 ? 200 : st == 2 ? 230 : st == -1 ? 231 : 232,
					st == 1 ? "登录成功" : st == 2 ? "您的资料正在审核中" : st == -1 ? "您的申请未通过审核" : "您还未提交申请资料",
					loginData(w));
		case "getWorkerRegCode":
		case "getWorkerChMobileCode":
			if (!mobile.matches("1\\d{10}")) return fail("请输入正确的手机号码");
			if (find("mobile", mobile) != null) return fail("该手机号已注册");
			return ok(obj(route.equals("getWorkerRegCode") ? "code_key" : "codeKey", sms(mobile)));
		case "getWorkerChPwdCode":
		case "getWorkerResetPwdCode":
			if (find("mobile", mobile) == null) return fail("该手机号未注册");
			String key = sms(mobile);
			return route.equals("getWorkerChPwdCode") ? ok(new JsonPrimitive(smsCodes.get(mobile)))
					: ok(obj("codeKey", key));
		case "workerRegister":
			if (s(q, "username").isEmpty() || find("username", s(q, "username")) != null) return fail("该用户名已被使用");
			if (find("mobile", mobile) != null) return fail("该手机号已注册");
			if (s(q, "password").length() < 6) return fail("密码至少6位");
			if (!checkCode(mobile, s(q, "codeKey"))) return fail("验证码不正确");
			w = obj("id", workers.stream().mapToInt(x -> x.get("id").getAsInt()).max().orElse(0) + 1,
					"username", s(q, "username"), "password", s(q, "password"), "mobile", mobile,
					"name", s(q, "username"), "real_name", "", "gender", 0, "birthday", "", "work_type_id", 0,
					"account_status", 0, "status", 0, "create_time", now(), "invitCode", "", "is_business", "0",
					"father_worker_id", "0", "worker_can_auction", "1", "address", "", "idcard", "", "city_code", "",
					"districts", "", "avatar", "", "id_images", new JsonArray(), "balance", "0.00",
					"cash_list", new JsonArray());
			workers.add(w);
			newToken(w);
			return ok(copy(w, "id", "username", "mobile", "gender", "work_type_id", "create_time", "token", "name",
					"status", "address"));
		case "workerEditPassword":
		case "workerResetPassword":
			w = find("mobile", mobile);
			if (w == null) return fail("该手机号未注册");
			if (route.equals("workerEditPassword") && !s(w, "password").equals(s(q, "old_password")))
				return fail("原密码不正确");
			if (s(q, "new_password").length() < 6) return fail("新密码至少6位");
			if (!checkCode(mobile, s(q, "code_key"))) return fail("验证码不正确");
			w.addProperty("password", s(q, "new_password"));
			return ok(new JsonObject());
		}
		if (!TOKEN_ROUTES.contains(route)) return null;
		w = tokens.get(s(q, "token"));
		if (w == null) return res(333, "您的账号已在其他设备登录，请重新登录", new JsonObject());
		int wid = w.get("id").getAsInt();
		JsonObject o;
		switch (route) {
		case "getNeedOfRepairsOrderList":
			return ok(page(orders.stream().filter(x -> i(x, "status") == 1).toList(), q,
					x -> copy(x, "id", "name", "subscribe_time", "address")));
		case "getWorkerOrderList":
			return ok(page(orders.stream().filter(x -> i(x, "worker_id") == wid)
					.sorted(Comparator.comparingInt(x -> -i(x, "id"))).toList(), q,
					x -> copy(x, "id", "order_no", "name", "subscribe_time", "status")));
		case "getOrderDetailById":
			o = order(i(q, "order_id"));
			if (o == null) return fail("订单不存在");
			JsonObject d = copy(o, "id", "order_no", "name", "address", "contact_person", "subscribe_time", "introduce",
					"status", "latitude", "longitude");
			d.add("work_type_object", obj("id", i(o, "work_type"), "name", workType(i(o, "work_type"))));
			d.add("user_object", obj("mobile", s(o, "mobile")));
			JsonArray images = new JsonArray();
			for (JsonElement e : o.getAsJsonArray("images"))
				images.add(obj("img_big", file(e.getAsString()), "img_small", file(e.getAsString())));
			d.add("order_image_list", images);
			return ok(d);
		case "workerStriveOrder":
			o = order(q.has("orderId") ? i(q, "orderId") : i(q, "order_id"));
			if (o == null) return fail("订单不存在");
			if (i(w, "account_status") != 1) return fail("您还未通过审核，不能接单");
			if (i(o, "status") != 1) return fail("手慢了，订单已被其他师傅抢走");
			o.addProperty("status", 2);
			o.addProperty("worker_id", wid);
			return ok(obj("order_id", i(o, "id")));
		case "cancelOrderByOrderIdForWorker":
			o = order(i(q, "order_id"));
			if (o == null || i(o, "worker_id") != wid || i(o, "status") < 2 || i(o, "status") > 3)
				return fail("该订单不能取消");
			if (i(q, "reason_id") <= 0) return fail("请选择取消原因");
			o.addProperty("status", 1);
			o.addProperty("worker_id", 0);
			return ok(obj("order_id", i(o, "id")));
		case "updateWorkerStatus":
			w.addProperty("status", i(q, "status"));
			return ok(obj("workerStatus", i(w, "status")));
		case "locationUpdate":
		case "/location/update":
			JsonObject place = copy(q, "locate_type", "country", "province", "city", "district", "road", "street",
					"address", "longitude", "latitude");
			place.addProperty("update_time", now());
			w.add("location", place);
			return ok(place);
		case "getWorkerInfo":
			JsonObject city = city(s(w, "city_code"));
			JsonObject base = copy(w, "city_code", "gender", "birthday", "address", "idcard");
			base.addProperty("city_name", city == null ? "" : s(city, "city_name"));
			JsonObject imageObject = obj("avatar", obj("img_small", s(w, "avatar").isEmpty() ? "" : file(s(w, "avatar"))),
					"id_list", new JsonArray(), "cert_list", new JsonArray());
			for (String list : new String[] {"id", "cert"}) { // a worker's id card and certificate pictures
				JsonArray pictures = w.has(list + "_images") ? w.getAsJsonArray(list + "_images") : new JsonArray();
				for (int n = 0; n < pictures.size(); n++)
					imageObject.getAsJsonArray(list + "_list").add(obj("id", wid * 100 + n + 1, "type", n + 1,
							"img_small", file(pictures.get(n).getAsString()), "img_big", file(pictures.get(n).getAsString()),
							"user_id", 0, "worker_id", wid, "order_id", 0, "create_time", s(w, "create_time")));
			}
			return ok(obj("base_info", base, "worker_type_string", workType(i(w, "work_type_id")),
					"apply_info", obj("real_name", s(w, "real_name")), "image_object", imageObject));
		case "getWorker2DBCUrl":
			return ok(obj("url", file("qrcode.png") + "?worker_id=" + wid));
		case "workerUpdateMobile":
			if (!s(w, "password").equals(s(q, "password"))) return fail("密码不正确");
			if (find("mobile", mobile) != null) return fail("该手机号已注册");
			if (!checkCode(mobile, s(q, "code_key"))) return fail("验证码不正确");
			w.addProperty("mobile", mobile);
			return ok(obj("mobile", mobile));
		case "workerRecharge":
			BigDecimal fee = money(s(q, "service_fee"));
			if (fee == null || fee.signum() <= 0) return fail("充值金额不正确");
			addCash(w, fee, "服务费充值", 1, 1);
			return ok(obj("balance", s(w, "balance")));
		case "getWorkerCashList":
			JsonArray list = new JsonArray();
			JsonArray rows = w.getAsJsonArray("cash_list");
			for (int n = rows.size() - 1; n >= 0; n--) list.add(rows.get(n));
			return ok(obj("balance", s(w, "balance"), "list", list));
		case "workerDrawCash":
			BigDecimal amount = money(s(q, "amount"));
			if (amount == null || amount.signum() <= 0) return fail("请输入正确的提现金额");
			if (amount.compareTo(new BigDecimal(s(w, "balance"))) > 0) return fail("余额不足");
			addCash(w, amount.negate(), "提现", 4, 2);
			return ok(obj("balance", s(w, "balance")));
		case "getCityDistrictList":
			city = city(s(q, "city_code"));
			if (city == null) return fail("该城市未开通服务");
			JsonArray districts = new JsonArray();
			for (JsonElement e : city.getAsJsonArray("districts"))
				districts.add(obj("city_code", s(e.getAsJsonObject(), "code"), "city_name", s(city, "city_name"),
						"area_name", s(e.getAsJsonObject(), "name")));
			return ok(districts);
		case "workerAddApplyInfo":
			if (i(w, "account_status") == 1) return fail("您已通过审核");
			city = city(s(q, "city_code"));
			if (s(q, "real_name").isEmpty() || s(q, "idcard").isEmpty()) return fail("请填写姓名和身份证号");
			if (workType(i(q, "work_type_id")).isEmpty()) return fail("请选择工种");
			if (city == null) return fail("请选择所在城市");
			List<String> codes = new ArrayList<>();
			for (JsonElement e : city.getAsJsonArray("districts")) codes.add(s(e.getAsJsonObject(), "code"));
			for (String code : s(q, "districts").split(","))
				if (!code.isEmpty() && !codes.contains(code)) return fail("服务区域不正确");
			for (String k : new String[] {"real_name", "birthday", "address", "idcard", "city_code", "districts"})
				w.addProperty(k, s(q, k));
			w.addProperty("gender", i(q, "gender"));
			w.addProperty("work_type_id", i(q, "work_type_id"));
			w.addProperty("account_status", 2);
			return ok(obj("account_status", 2));
		}
		return null;
	}

	private JsonObject formRoute(String route, Map<String, String> q) {
		switch (route) {
		case "version/latest":
			JsonObject v = seed.getAsJsonObject("version");
			return formRes("0", "", obj("update_url", file(s(v, "file")), "ver_code", s(v, "ver_code"),
					"force_ver_code", s(v, "force_ver_code"), "title", s(v, "title"), "message", s(v, "message")));
		case "city/openList":
			JsonArray cities = new JsonArray();
			for (JsonElement e : seed.getAsJsonArray("cities"))
				cities.add(copy(e.getAsJsonObject(), "city_code", "city_name", "pinyin"));
			return formRes("0", "", cities);
		case "pay/createOrder":
			BigDecimal fee = money(q.get("total_fee"));
			if (fee == null || fee.signum() <= 0) return formRes("1", "金额不正确", new JsonObject());
			String no = "T" + System.currentTimeMillis() + (1000 + random.nextInt(9000));
			trades.put(no, obj("worker_id", q.getOrDefault("order_id", ""), "total_fee", fee.toPlainString(),
					"subject", q.getOrDefault("subject", ""), "paid", false));
			JsonObject pay = seed.getAsJsonObject("pay");
			return formRes("0", "", obj("out_trade_no", no, "notify_url", host + "/index.php?r=pay/notify",
					"partner", s(pay, "partner"), "seller_id", s(pay, "seller_id")));
		}
		return null;
	}

	// ---- state helpers

	private JsonObject find(String key, String value) {
		for (JsonObject w : workers)
			if (!value.isEmpty() && s(w, key).equals(value)) return w;
		return null;
	}

	private JsonObject order(int id) {
		for (JsonObject o : orders)
			if (i(o, "id") == id) return o;
		return null;
	}

	private JsonObject city(String code) {
		for (JsonElement e : seed.getAsJsonArray("cities"))
			if (s(e.getAsJsonObject(), "city_code").equals(code)) return e.getAsJsonObject();
		return null;
	}

	private String workType(int id) {
		JsonObject types = seed.getAsJsonObject("work_types");
		return types.has(String.valueOf(id)) ? types.get(String.valueOf(id)).getAsString() : "";
	}

	/** Each login issues a new token; the worker's earlier one stops working (333). */
	private void newToken(JsonObject w) {
		tokens.remove(s(w, "token"));
		String token = UUID.randomUUID().toString().replace("-", "");
		w.addProperty("token", token);
		tokens.put(token, w);
	}

	private JsonObject loginData(JsonObject w) {
		JsonObject d = copy(w, "id", "username", "mobile", "gender", "birthday", "work_type_id", "account_status",
				"create_time", "token", "name", "status", "invitCode", "is_business", "father_worker_id",
				"worker_can_auction");
		d.addProperty("realname", s(w, "real_name"));
		return d;
	}

	/** "Sends" a new 6-digit code to the mobile (printed) and returns a key naming the sending. */
	private String sms(String mobile) {
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(mobile, code);
		System.out.println("SMS to " + mobile + ": code " + code);
		return UUID.randomUUID().toString().replace("-", "").substring(0, 16);
	}

	private boolean checkCode(String mobile, String code) {
		return !code.isEmpty() && code.equals(smsCodes.get(mobile)) && smsCodes.remove(mobile) != null;
	}

	private void addCash(JsonObject w, BigDecimal delta, String name, int type, int status) {
		w.addProperty("balance", new BigDecimal(s(w, "balance")).add(delta).setScale(2, RoundingMode.HALF_UP).toPlainString());
		w.getAsJsonArray("cash_list").add(obj("name", name, "total_amount",
				delta.abs().setScale(2, RoundingMode.HALF_UP).toPlainString(), "create_time", now(), "type", type,
				"status", status));
	}

	private JsonArray page(List<JsonObject> all, JsonObject q, Function<JsonObject, JsonObject> row) {
		int page = Math.max(1, i(q, "page")), per = i(q, "per_page") > 0 ? i(q, "per_page") : 10;
		JsonArray out = new JsonArray();
		for (int n = (page - 1) * per; n < Math.min(all.size(), page * per); n++) out.add(row.apply(all.get(n)));
		return out;
	}

	private String file(String name) {
		return host + "/files/" + name;
	}

	private byte[] readFile(String name) throws IOException {
		if (dataDir != null) {
			Path p = dataDir.resolve(name);
			return Files.isRegularFile(p) ? Files.readAllBytes(p) : null;
		}
		try (InputStream in = ServiceHub.class.getClassLoader().getResourceAsStream("stubs/" + name)) {
			return in == null ? null : in.readAllBytes();
		}
	}

	// ---- JSON and HTTP helpers

	private static JsonObject res(int code, String message, JsonElement data) {
		return obj("resultCode", code, "resultMessage", message, "data", data);
	}

	private static JsonObject ok(JsonElement data) {
		return res(200, "成功", data);
	}

	private static JsonObject fail(String message) {
		return res(201, message, new JsonObject());
	}

	private static JsonObject formRes(String error, String message, JsonElement data) {
		return obj("error", error, "errorMsg", message, "data", data);
	}

	/** An object from key, value pairs (strings, numbers, booleans or JSON). */
	private static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int n = 0; n < kv.length; n += 2) {
			Object v = kv[n + 1];
			if (v instanceof JsonElement) o.add((String) kv[n], (JsonElement) v);
			else if (v instanceof Number) o.addProperty((String) kv[n], (Number) v);
			else if (v instanceof Boolean) o.addProperty((String) kv[n], (Boolean) v);
			else o.addProperty((String) kv[n], String.valueOf(v));
		}
		return o;
	}

	private static JsonObject copy(JsonObject from, String... keys) {
		JsonObject o = new JsonObject();
		for (String k : keys)
			if (from.has(k)) o.add(k, from.get(k).deepCopy());
		return o;
	}

	private static String s(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || !e.isJsonPrimitive() ? "" : e.getAsString().trim();
	}

	private static int i(JsonObject o, String key) {
		try {
			return new BigDecimal(s(o, key)).intValue();
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static BigDecimal money(String value) {
		try {
			return value == null ? null : new BigDecimal(value.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static Map<String, String> form(String text) {
		Map<String, String> m = new HashMap<>();
		if (text != null && !text.isEmpty())
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) m.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
			}
		return m;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
	}
}
