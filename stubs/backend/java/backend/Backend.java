/*
 * Stand-in for the delivery backend, which can't be had here: a small working replacement, JDK only.
 * It loads stubs/backend/seed.txt at start, keeps its state in memory and answers what the app sends
 * (see shared/ARCHITECTURE.md, "Backend contract"), as query or form (POST) parameters: plain HTTP on
 * 127.0.0.1:80 and HTTPS on 127.0.0.1:443 with the key in the javax.net.ssl.trustStore keystore.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;
import com.tomato.common.DES;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {

	static final String KEY = "DES_KEY_PLACEHOLDER";
	static final String[] PROCEED = { "trade_no", "money", "orderType", "voice", "end_name", "hphone", "start_name",
			"teshuText", "otime", "grab_time", "pay_signal", "is_online_int", "is_shoudan", "paotui_price", "buy_price",
			"paotui_sale", "oid", "userid", "start_x", "start_y" };
	static final String[] ENDED = { "oid", "end_time", "start_name", "end_name", "hphone", "money", "orderType", "voice",
			"remark", "otime", "grab_time", "paotui_price", "buy_price", "pay_type", "paotui_sale", "is_online_int",
			"is_shoudan", "driverid", "status", "up_time", "cancel_time", "cancelText" };
	static final String[] DETAIL = { "end_name", "start_name", "teshuText", "otime", "grab_time", "up_time", "orderType",
			"pay_type", "paotui_price", "buy_price", "voice", "paotui_sale", "status", "good_id", "hphone", "peisong_add",
			"money", "shouhuoName", "goods_num", "store_name", "store_location", "store_phone" };
	static final Map<String, String> DEFAULTS = parse("order\ttrade_no=null\tmoney=0\tvoice=\tend_name=\tteshuText=\tgrab_time=\t"
			+ "pay_signal=0\tis_online_int=0\tis_shoudan=0\tpaotui_price=0\tbuy_price=0\tpaotui_sale=无折扣\tpay_type=0\t"
			+ "driverid=\tend_time=\tcancel_time=\tcancelText=\tup_time=\tgood_id=\tgoods_num=\tshouhuoName=\t"
			+ "peisong_add=\tstore_name=\tstore_location=\tstore_phone=");

	private final Map<String, List<Map<String, String>>> rows = new HashMap<String, List<Map<String, String>>>();
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final List<String> checkedPhones = new ArrayList<String>();
	private final SecureRandom random = new SecureRandom();
	/** Each request as a server log shows it: scheme, path and any URL query. */
	public final List<String> log = new ArrayList<String>();
	private HttpServer http;
	private HttpsServer https;
	private int sessions;

	/** Starts the backend with a fresh copy of the seed. */
	public static Backend start() throws Exception {
		Backend backend = new Backend();
		for (String line : Files.readAllLines(Paths.get("stubs/backend/seed.txt"), StandardCharsets.UTF_8)) {
			if (!line.isEmpty() && !line.startsWith("#")) {
				Map<String, String> row = parse(line);
				if (row.get("kind").equals("order")) {
					Map<String, String> order = new HashMap<String, String>(DEFAULTS);
					order.putAll(row);
					row = order;
				}
				backend.all(row.get("kind")).add(row);
			}
		}
		InetAddress local = InetAddress.getByName("127.0.0.1");
		backend.http = HttpServer.create(new InetSocketAddress(local, 80), 0);
		backend.https = HttpsServer.create(new InetSocketAddress(local, 443), 0);
		backend.https.setHttpsConfigurator(new HttpsConfigurator(tls()));
		for (HttpServer server : new HttpServer[] { backend.http, backend.https }) {
			server.createContext("/", backend::handle);
			server.start();
		}
		return backend;
	}

	public void stop() {
		http.stop(0);
		https.stop(0);
	}

	private static SSLContext tls() throws Exception {
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			store.load(in, password);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keys.getKeyManagers(), null, null);
		return context;
	}

	static Map<String, String> parse(String line) {
		Map<String, String> row = new LinkedHashMap<String, String>();
		String[] parts = line.split("\t");
		row.put("kind", parts[0]);
		for (int i = 1; i < parts.length; i++) {
			int eq = parts[i].indexOf('=');
			row.put(parts[i].substring(0, eq), parts[i].substring(eq + 1));
		}
		return row;
	}

	/** The rows of one kind: driver, user, good or order. */
	public synchronized List<Map<String, String>> all(String kind) {
		if (!rows.containsKey(kind)) {
			rows.put(kind, new ArrayList<Map<String, String>>());
		}
		return rows.get(kind);
	}

	/** The SMS code last sent to a phone, as the phone would show it. */
	public synchronized String smsCode(String phone) {
		return smsCodes.get(phone);
	}

	public synchronized Map<String, String> find(String kind, String key, String value) {
		for (Map<String, String> row : all(kind)) {
			if (row.get(key).equals(value)) {
				return row;
			}
		}
		return null;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		log.add((exchange instanceof HttpsExchange ? "https " : "http ") + path + (raw == null || raw.isEmpty() ? "" : "?" + raw));
		String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		raw = form.isEmpty() ? raw : raw == null ? form : raw + "&" + form;
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		byte[] body;
		String type = "application/json; charset=utf-8";
		int status = 200;
		if (path.endsWith(".png") || path.endsWith(".amr")) {
			body = media(path);
			type = path.endsWith(".png") ? "image/png" : "audio/wav";
			status = body == null ? 404 : 200;
		} else {
			Object answer;
			try {
				answer = answer(path.substring(1), query);
			} catch (Refusal refusal) {
				answer = reply(refusal.code, refusal.getMessage(), "");
			}
			body = answer == null ? null : Json.write(answer).getBytes(StandardCharsets.UTF_8);
			status = body == null ? 404 : 200;
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
		if (body != null) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}

	static class Refusal extends RuntimeException {
		final int code;

		Refusal(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	private static Map<String, Object> reply(int code, String error, Object data) {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("code", code);
		reply.put("error", error);
		reply.put("data", data);
		return reply;
	}

	private static Map<String, Object> pick(Map<String, String> row, String... keys) {
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		for (String key : keys) {
			out.put(key, row.get(key));
		}
		return out;
	}

	/** The driver whose current session the idtoken names. */
	private Map<String, String> driver(String idtoken) {
		String[] token;
		try {
			token = new DES(KEY).decrypt(idtoken).split("\\|");
		} catch (Exception e) {
			throw new Refusal(1, "请先登录");
		}
		Map<String, String> driver = find("driver", "id", token[0]);
		if (driver == null || token.length < 2) {
			throw new Refusal(1, "请先登录");
		}
		if (!token[1].equals(driver.get("session"))) {
			throw new Refusal(2, "账号在其他设备登录");
		}
		return driver;
	}

	private Map<String, String> order(String oid, String status, String driverId) {
		Map<String, String> order = find("order", "oid", String.valueOf(oid));
		if (order == null || !order.get("status").equals(status)
				|| (driverId != null && !order.get("driverid").equals(driverId))) {
			throw new Refusal(1, "订单不存在或已被处理");
		}
		return order;
	}

	private Object answer(String name, Map<String, String> q) throws IOException {
		switch (name) {
		case "d_login": {
			Map<String, String> driver = find("driver", "phone", String.valueOf(q.get("user_phone")));
			if (driver == null || !driver.get("password").equals(q.get("password"))) {
				throw new Refusal(1, "手机号或密码错误");
			}
			driver.put("session", String.valueOf(++sessions));
			try {
				String token = new DES(KEY).encrypt(driver.get("id") + "|" + driver.get("session"));
				return reply(0, "", Map.of("idtoken", token));
			} catch (Exception e) {
				throw new IOException(e);
			}
		}
		case "d_getmemberinfo":
			return reply(0, "", pick(driver(q.get("idtoken")), "Working", "agency_phone", "name", "phone", "job_Id",
					"agency_company", "agency_name"));
		case "d_updateWorking":
			driver(q.get("idtoken")).put("Working", "1".equals(q.get("working")) ? "1" : "0");
			return reply(0, "", "");
		case "d_updatePw": {
			Map<String, String> driver = driver(q.get("idtoken"));
			if (!driver.get("password").equals(q.get("pwd"))) {
				throw new Refusal(1, "当前密码不正确");
			}
			driver.put("password", q.get("newpwd"));
			return reply(0, "", "");
		}
		case "driver_MessageSend.php": {
			String phone = String.valueOf(q.get("userphone"));
			if (!phone.matches("\\d{11}")) {
				throw new Refusal(3, "电话格式不正确");
			}
			if (find("driver", "phone", phone) == null) {
				throw new Refusal(1, "该手机号未注册");
			}
			String code = String.format("%06d", random.nextInt(1000000));
			smsCodes.put(phone, code);
			System.out.println("SMS to " + phone + ": " + code);
			return reply(0, "", "");
		}
		case "code.php":
			if (q.get("usercode") == null || !q.get("usercode").equals(smsCodes.get(q.get("userphone")))) {
				throw new Refusal(1, "验证码错误");
			}
			smsCodes.remove(q.get("userphone"));
			checkedPhones.add(q.get("userphone"));
			return reply(0, "", "");
		case "driver_update_pwd.php":
			if (!checkedPhones.remove(q.get("phone")) || q.get("new_pwd") == null || q.get("new_pwd").isEmpty()) {
				throw new Refusal(1, "请先验证手机号");
			}
			find("driver", "phone", q.get("phone")).put("password", q.get("new_pwd"));
			return reply(0, "", "");
		case "d_orderMoniter":
			return reply(0, "", Map.of("orderData", nearby(driver(q.get("idtoken")), q)));
		case "d_robOrder": {
			Map<String, String> driver = driver(q.get("idtoken"));
			Map<String, String> order = find("order", "oid", String.valueOf(q.get("orderId")));
			if (order == null || !order.get("status").equals("0")) {
				throw new Refusal(1, "手慢了，订单已被抢");
			}
			order.put("status", "1");
			order.put("driverid", driver.get("id"));
			order.put("grab_time", now());
			order.put("up_time", now());
			return reply(0, "", "");
		}
		case "d_orderList":
			return reply(0, "", orderList(driver(q.get("idtoken")), q.get("up_time")));
		case "test_d_okOrder": {
			Map<String, String> order = order(q.get("orderId"), "1", driver(q.get("idtoken")).get("id"));
			order.put("status", "3");
			order.put("end_time", now());
			order.put("up_time", now());
			return reply(0, "", "");
		}
		case "d_cancelOrder": {
			Map<String, String> order = order(q.get("orderId"), "1", driver(q.get("idtoken")).get("id"));
			order.put("status", "4");
			order.put("cancel_time", now());
			order.put("cancelText", q.get("cancelText"));
			order.put("up_time", now());
			return reply(0, "", "");
		}
		case "d_userLevel": {
			driver(q.get("idtoken"));
			Map<String, String> user = find("user", "userid", String.valueOf(q.get("userId")));
			if (user == null) {
				throw new Refusal(1, "用户不存在");
			}
			return reply(0, "", List.of(pick(user, "userLevel", "userSale", "userPhone")));
		}
		case "d_moneySub":
			return reply(0, "", moneySub(driver(q.get("idtoken")), q));
		case "runOrderDetail":
			return reply(0, "", Map.of("orderProceed", List.of(detail(driver(q.get("idtoken")), q.get("orderId")))));
		case "getGood_detail": {
			List<Object> goods = new ArrayList<Object>();
			for (String id : String.valueOf(q.get("list")).split(",")) {
				Map<String, String> good = find("good", "id", id);
				if (good != null) {
					Map<String, Object> item = pick(good, "good_name", "good_price");
					item.put("good_coverImg", "http://kimg.example/goods/" + id + ".png");
					goods.add(item);
				}
			}
			return reply(0, "", goods);
		}
		default:
			return null;
		}
	}

	private List<Object> nearby(Map<String, String> driver, Map<String, String> q) {
		List<Object> list = new ArrayList<Object>();
		if (q.get("x") == null || q.get("y") == null) {
			return list;
		}
		double x = Double.parseDouble(q.get("x"));
		double y = Double.parseDouble(q.get("y"));
		double reach = Double.parseDouble(q.getOrDefault("locationNum", "5000"));
		List<String> skipped = Arrays.asList(q.getOrDefault("not", "").split(","));
		List<Map<String, String>> open = new ArrayList<Map<String, String>>();
		for (Map<String, String> order : all("order")) {
			if (order.get("status").equals("0") && !skipped.contains(order.get("oid"))) {
				open.add(order);
			}
		}
		open.sort(Comparator.comparing((Map<String, String> o) -> o.get("otime")).reversed());
		for (Map<String, String> order : open) {
			double metres = distance(x, y, Double.parseDouble(order.get("start_x")),
					Double.parseDouble(order.get("start_y")));
			if (metres <= reach) {
				Map<String, Object> item = pick(order, "oid", "hphone", "start_name", "end_name", "voice", "orderType",
						"otime");
				item.put("key", "0");
				item.put("0", new java.math.BigDecimal(metres / 1000).setScale(2, java.math.RoundingMode.HALF_UP)
						.stripTrailingZeros().toPlainString());
				list.add(item);
			}
		}
		return list;
	}

	/** Great-circle distance in metres. */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private Map<String, Object> orderList(Map<String, String> driver, String upTime) {
		String since = upTime == null ? "" : upTime;
		List<Object> proceed = new ArrayList<Object>();
		List<Map<String, String>> ended = new ArrayList<Map<String, String>>();
		for (Map<String, String> order : all("order")) {
			if (!order.get("driverid").equals(driver.get("id"))) {
				continue;
			}
			if (order.get("status").equals("1")) {
				proceed.add(pick(order, PROCEED));
			} else if (order.get("up_time").compareTo(since) > 0) {
				ended.add(order);
			}
		}
		ended.sort(Comparator.comparing((Map<String, String> o) -> o.get("up_time")));
		List<Object> end = new ArrayList<Object>();
		List<Object> cancel = new ArrayList<Object>();
		for (Map<String, String> order : ended) {
			Map<String, Object> item = pick(order, ENDED);
			item.put("remark", order.get("teshuText"));
			if (order.get("status").equals("3")) {
				end.add(item);
			} else if (order.get("status").equals("4")) {
				cancel.add(item);
			}
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("orderProceed", proceed);
		data.put("orderEnd", end);
		data.put("orderCancel", cancel);
		return data;
	}

	private Object moneySub(Map<String, String> driver, Map<String, String> q) {
		Map<String, String> order = order(q.get("orderId"), "1", driver.get("id"));
		double other = Double.parseDouble(q.get("qitaMoney"));
		double task = Double.parseDouble(q.get("paotuiMoney"));
		String sale = q.get("paotui_sale");
		boolean discounted = sale != null && Integer.parseInt(sale) > 0 && Integer.parseInt(sale) < 100;
		order.put("buy_price", q.get("qitaMoney"));
		order.put("paotui_price", q.get("paotuiMoney"));
		order.put("paotui_sale", discounted ? sale : "无折扣");
		order.put("money", String.valueOf(other + (discounted ? task * Integer.parseInt(sale) / 100 : task)));
		order.put("is_online_int", q.get("online"));
		order.put("pay_signal", "1");
		order.put("up_time", now());
		return "";
	}

	private Map<String, Object> detail(Map<String, String> driver, String oid) {
		Map<String, String> order = find("order", "oid", String.valueOf(oid));
		if (order == null) {
			throw new Refusal(1, "订单不存在");
		}
		Map<String, String> runner = find("driver", "id", order.get("driverid"));
		Map<String, Object> item = pick(order, DETAIL);
		item.put("name", runner == null ? "" : runner.get("name"));
		item.put("imgPath", "");
		item.put("job_Id", runner == null ? "" : runner.get("job_Id"));
		item.put("driverPhone", runner == null ? "" : runner.get("phone"));
		item.put("x", order.get("start_x"));
		item.put("y", order.get("start_y"));
		return item;
	}

	/** Goods cover images and voice files, made here: a solid image a good, a tone a voice file. */
	private byte[] media(String path) {
		String name = path.substring(path.lastIndexOf('/') + 1);
		if (path.startsWith("/goods/")) {
			String id = name.substring(0, name.length() - 4);
			return find("good", "id", id) == null ? null : png(Integer.parseInt(id) * 2654435761L);
		}
		return find("order", "voice", name) == null ? null : wav(440 + Math.abs(name.hashCode()) % 440);
	}

	static byte[] png(long seed) {
		int size = 16;
		byte[] raw = new byte[size * (1 + 3 * size)];
		for (int i = 0; i < raw.length; i++) {
			raw[i] = i % (1 + 3 * size) == 0 ? 0 : (byte) (seed >> (8 * ((i % (1 + 3 * size) - 1) % 3)));
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		byte[] packed = new byte[raw.length + 64];
		int packedLength = deflater.deflate(packed);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", new byte[] { 0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0 });
		chunk(out, "IDAT", Arrays.copyOf(packed, packedLength));
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] head = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(head);
		crc.update(data);
		out.writeBytes(int32(data.length, false));
		out.writeBytes(head);
		out.writeBytes(data);
		out.writeBytes(int32((int) crc.getValue(), false));
	}

	private static byte[] int32(int value, boolean littleEndian) {
		byte[] b = { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value };
		return littleEndian ? new byte[] { b[3], b[2], b[1], b[0] } : b;
	}

	static byte[] wav(int frequency) {
		int rate = 8000;
		int samples = rate / 4;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
		out.writeBytes(int32(36 + samples, true));
		out.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
		out.writeBytes(new byte[] { 16, 0, 0, 0, 1, 0, 1, 0 });
		out.writeBytes(int32(rate, true));
		out.writeBytes(int32(rate, true));
		out.writeBytes(new byte[] { 1, 0, 8, 0 });
		out.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
		out.writeBytes(int32(samples, true));
		for (int i = 0; i < samples; i++) {
			out.write((int) (128 + 90 * Math.sin(2 * Math.PI * frequency * i / rate)));
		}
		return out.toByteArray();
	}
}
