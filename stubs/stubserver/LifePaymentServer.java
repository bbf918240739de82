/*
 * Stand-in for the app's own server, which cannot be had here: the /LifePayment/... paths that PellevelUrlConnection
 * sends to the address named by server= in res/raw/properties, and the Sina Weibo status post
 * (/2/statuses/update.json) of the share flow. Every answer comes from its own state, which each start() builds afresh
 * from seed.json beside this file (cities, payment items, accounts and bills, operators, info, users).
 * Two devices are not rebuilt: the SMS of a verify code is only logged and kept (verifyCode), and the UnionPay
 * back-end's notice of a payment is taken to be the app's pay-status query, which the app sends only after the pay
 * plug-in answered "success".
 * Alone: java -cp <classes and stubs/>:<gson.jar> stubserver.LifePaymentServer [port]
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.*;
import java.math.BigDecimal;
import java.net.*;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Function;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static java.nio.charset.StandardCharsets.UTF_8;

public class LifePaymentServer {
	private static final String MAC_KEY = "1234567890";//the app appends it to every MAC
	private static final long CODE_LIFE = 10 * 60 * 1000L;//a verify code stays valid 10 minutes
	private static final long UNPAID_LIFE = 10 * 60 * 1000L;//an unpaid order gives its coupon back after 10 minutes
	private static final String JSON = "application/json;charset=UTF-8";

	private final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").disableHtmlEscaping().create();
	public final JsonObject seed;//tests may change the served state here (e.g. the version)
	private final Random prizeDraw = new Random(1), codeDraw = new Random();
	private final Map<String, User> users = new LinkedHashMap<>(), sessions = new HashMap<>();
	private final Map<String, String> codes = new HashMap<>();
	private final Map<String, Long> codeTimes = new HashMap<>();
	private final List<Order> orders = new ArrayList<>();
	private final ServerSocket socket;
	private int seq, posts;

	private static final class User {
		String uid, mobile, pwd;
		int coupon, cards, chances;
		final int[] activityLeft = {1, 1, 1, 1, 1};//one shake chance for each activity type 9..13
		final List<Map<String, Object>> couponIn = new ArrayList<>(), couponOut = new ArrayList<>(),
				cardIn = new ArrayList<>(), cardOut = new ArrayList<>();
		final List<Rec> records = new ArrayList<>();
		final Set<Integer> dismissedTips = new HashSet<>();
	}

	private static final class Rec {//a saved account (常用缴费)
		int id;
		JsonObject item;
		String billKey, urlParams, description = "";
	}

	private static final class Order {
		String no, tn, billKey, customerName = "", beginDate = "", endDate = "", detail;
		int status, type, pay, coupon;//status (as ModelHelper names them): 0 unpaid, 1 success, 2 processing (reserved), 3 failed; type: 1 payment, 2 card recharge
		User user;
		JsonObject item, account, bill;
		Date created = new Date(), updated = created;
	}

	private static final class Fail extends RuntimeException {
		final Map<String, Object> answer;

		Fail(String code, String msg) {
			super(code, null, false, false);
			answer = map("respCode", code, "respMsg", msg);
		}

		Fail with(String model, Object value) {
			answer.put(model, value);
			return this;
		}
	}

	private static final class Reply {
		final int status;
		final String type;
		final byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	// ---------------- life cycle ----------------//

	private LifePaymentServer(int port) throws IOException {
		try (Reader r = new InputStreamReader(LifePaymentServer.class.getResourceAsStream("seed.json"), UTF_8)) {
			seed = JsonParser.parseReader(r).getAsJsonObject();
		}
		for (JsonElement e : seed.getAsJsonArray("users")) {
			JsonObject s = e.getAsJsonObject();
			User u = newUser(str(s, "mobile"), md5(str(s, "pwd")), s);
			for (JsonElement saved : s.has("saved") ? s.getAsJsonArray("saved") : new JsonArray()) {
				JsonObject it = item(str(saved, "paymentItemId"));
				JsonObject acc = account(it, str(saved, "billKey"));
				JsonObject fields = acc.has("fields") ? acc.getAsJsonObject("fields") : new JsonObject();
				remember(u, it, str(acc, "billKey"), urlParams(it, k -> k.equals("billKey") ? str(acc, "billKey") : str(fields, k)))
						.description = str(saved, "description");
			}
		}
		socket = new ServerSocket();
		socket.setReuseAddress(true);
		socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		Thread acceptor = new Thread(this::accept, "LifePaymentServer");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	/** Starts a server from the seed data on 127.0.0.1:port. */
	public static LifePaymentServer start(int port) {
		try {
			return new LifePaymentServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void stop() {
		try {
			socket.close();
		} catch (IOException ignored) {
		}
	}

	/** The last verify code sent to this number (the SMS is a device), or null. */
	public synchronized String verifyCode(String mobile) {
		return codes.get(mobile);
	}

	public static void main(String[] args) throws Exception {
		int port = 18765;
		if (args.length > 0) {
			port = Integer.parseInt(args[0]);
		} else {
			try (Reader r = new InputStreamReader(new FileInputStream("src/main/res/raw/properties"), UTF_8)) {
				Properties properties = new Properties();
				properties.load(r);
				port = new URL(properties.getProperty("server")).getPort();
			} catch (IOException | NullPointerException e) {
				// no setting here: the default port
			}
		}
		start(port);
		System.out.println("LifePaymentServer listening on 127.0.0.1:" + port);
		Thread.currentThread().join();
	}

	// ---------------- HTTP ----------------//

	private void accept() {
		while (!socket.isClosed()) {
			try {
				Socket connection = socket.accept();
				Thread t = new Thread(() -> exchange(connection));
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	// A plain HTTP/1.1 exchange. The app builds its query strings unencoded, so a value may carry | % " or, sent
	// by another client, raw UTF-8 and spaces, all of which the JDK's HttpServer refuses (400); the target is read
	// as UTF-8 up to the last " HTTP/".
	private void exchange(Socket connection) {
		try (Socket c = connection) {
			c.setSoTimeout(15000);
			InputStream in = new BufferedInputStream(c.getInputStream());
			String line = readLine(in), host = "127.0.0.1:" + socket.getLocalPort(), h;
			if (line == null || line.indexOf(' ') < 0) return;
			int length = 0;
			while ((h = readLine(in)) != null && !h.isEmpty()) {
				int colon = Math.max(h.indexOf(':'), 0);
				String name = h.substring(0, colon).trim().toLowerCase(Locale.ROOT), value = h.substring(colon + 1).trim();
				if (name.equals("content-length")) length = Integer.parseInt(value);
				if (name.equals("host")) host = value;
			}
			String body = new String(in.readNBytes(length), UTF_8);
			int start = line.indexOf(' ') + 1, end = line.lastIndexOf(" HTTP/");
			String target = line.substring(start, end > start ? end : line.length());
			if (target.startsWith("http")) target = target.substring(target.indexOf('/', target.indexOf("//") + 2));
			int q = target.indexOf('?');
			Map<String, String> params = new HashMap<>();
			parse(q < 0 ? "" : target.substring(q + 1), params);
			parse(body, params);
			Reply r = handle(q < 0 ? target : target.substring(0, q), params, "http://" + host);
			OutputStream out = c.getOutputStream();
			out.write(("HTTP/1.1 " + r.status + (r.status == 200 ? " OK" : " Error") + "\r\nContent-Type: " + r.type
					+ "\r\nContent-Length: " + r.body.length + "\r\nConnection: close\r\n\r\n").getBytes(UTF_8));
			out.write(r.body);
			out.flush();
		} catch (IOException e) {
			// the client went away
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n') {
			if (c != '\r') b.write(c);
		}
		return c == -1 && b.size() == 0 ? null : b.toString(UTF_8);
	}

	private static void parse(String s, Map<String, String> into) {
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (!pair.isEmpty()) into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
	}

	// Percent escapes (and +) are decoded as UTF-8; raw text, as most of the app's values come, stays as it is.
	private static String decode(String s) {
		byte[] in = s.getBytes(UTF_8);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < in.length; i++) {
			int hi = i + 2 < in.length ? Character.digit(in[i + 1], 16) : -1, lo = hi < 0 ? -1 : Character.digit(in[i + 2], 16);
			if (in[i] == '%' && lo >= 0) {
				out.write(hi * 16 + lo);
				i += 2;
			} else {
				out.write(in[i] == '+' ? ' ' : in[i]);
			}
		}
		return out.toString(UTF_8);
	}

	private synchronized Reply handle(String path, Map<String, String> p, String base) {
		try {
			JsonObject pages = seed.getAsJsonObject("pages");//a test may have a path answered by a page that is not JSON, as a gateway's may be
			if (pages != null && pages.has(path)) return new Reply(200, "text/html;charset=UTF-8", pages.get(path).getAsString().getBytes(UTF_8));
			if (path.equals("/2/statuses/update.json")) return json(weibo(p));
			if (path.startsWith("/LifePayment/images/") && path.endsWith(".png")) {
				byte[] png = image(path.substring(20, path.length() - 4));
				if (png != null) return new Reply(200, "image/png", png);
			}
			Map<String, Object> answer = path.startsWith("/LifePayment/") ? api(path.substring(13), p, base) : null;
			if (answer == null) {
				return new Reply(404, JSON, gson.toJson(map("respCode", "1002", "respMsg", "1|系统正忙！|亲，没有这项服务。")).getBytes(UTF_8));
			}
			return json(answer);
		} catch (Fail f) {
			return json(f.answer);
		} catch (RuntimeException e) {
			e.printStackTrace();
			return new Reply(500, JSON, gson.toJson(map("respCode", "9999", "respMsg", "1|系统正忙！|请稍后再试试吧亲！")).getBytes(UTF_8));
		}
	}

	private Reply json(Map<String, Object> answer) {
		return new Reply(200, JSON, gson.toJson(answer).getBytes(UTF_8));
	}

	private Map<String, Object> api(String path, Map<String, String> p, String base) {
		switch (path) {
			case "user/sendVerifyCode.json": return sendVerifyCode(p);
			case "user/register.json": return register(p);
			case "user/login.json": return login(p);
			case "user/validateVerifyCode.json": return validateVerifyCode(p);
			case "user/changePwd.json": return changePwd(p);
			case "user/queryUserInfo.json": return ok("userModel", userModel(session(p)));
			case "user/sendCashCouponByActivityType.json": return sendCashCoupon(session(p), p);
			case "user/paymentTips.json": return paymentTips(session(p));
			case "user/updatePaymentTips.json": return updatePaymentTips(session(p), p);
			case "user/queryPaymentItemRecords.json": return queryRecords(session(p), p);
			case "user/updatePaymentItemRecords.json": record(session(p), p).description = nz(p.get("description")); return ok(null, null);
			case "user/deletePaymentItemRecords.json": { User u = session(p); u.records.remove(record(u, p)); return ok(null, null); }
			case "app/appVersionInfo.json": return versionInfo(p, base);
			case "info/queryInfo.json": return queryInfo(base);
			case "info/moreSetting.json": return ok("moreSettingModel", seed.get("settings"));
			case "bill/queryCitiesByCategoryType.json": return queryCities(session(p), p);
			case "bill/queryPaymentItemByCoordinate.json": {
				session(p);
				String name = nz(p.get("cityName"));
				return itemPaging(city("cityName", name.endsWith("市") ? name.substring(0, name.length() - 1) : name), p, name);
			}
			case "bill/queryPaymentItems.json": session(p); return itemPaging(city("cityCode", nz(p.get("cityCode"))), p, "该城市");
			case "bill/queryPaymentItems2.json": {
				session(p);
				JsonObject c = city("cityId", nz(p.get("cityId")));
				return itemPaging(c != null ? c : city("cityCode", nz(p.get("cityCode"))), p, "该城市");
			}
			case "bill/queryPaymentBills.json": return queryBills(session(p), p);
			case "order/createPaymentOrder.json": return createOrder(session(p), p);
			case "order/appointmentPay.json": return appointmentPay(session(p), p);
			case "order/queryPayStatus.json": return queryPayStatus(session(p), p);
			case "order/queryOrderRecords.json": return queryOrders(session(p), p);
			case "recharge/queryMobileRechargePaymentItems.json": return mobileItems(session(p), p, false);
			case "cards/queryRechargeAmount.json": return mobileItems(session(p), p, true);
			case "cards/createCardsOrder.json": return createCardsOrder(session(p), p);
			case "cards/recharge.json": return cardsRecharge(session(p), p);
			case "coupon/obtainCoupon.json": return obtainCoupon(session(p));
			case "coupon/queryObtainCouponRecords.json": return couponRecords(session(p).couponIn, p);
			case "coupon/queryConsumeCouponRecords.json": return couponRecords(session(p).couponOut, p);
			case "cards/queryObtainCardsRecords.json": return couponRecords(session(p).cardIn, p);
			case "cards/queryConsumeCardsRecords.json": return couponRecords(session(p).cardOut, p);
			default: return null;
		}
	}

	// ---------------- accounts ----------------//

	private User session(Map<String, String> p) {
		User u = sessions.get(nz(p.get("sessionId")));
		if (u == null) throw new Fail("2001", "3|未登录！|亲，您还没有登录或登录已过期，请重新登录。");
		long now = System.currentTimeMillis();
		for (Order o : orders) {
			if (o.user == u && o.status == 0 && now - o.created.getTime() > UNPAID_LIFE) {
				o.status = 3;
				o.detail = "支付未完成，订单已关闭";
				o.updated = new Date();
				if (o.coupon > 0) u.couponIn.add(entry("订单未支付，返还代金券", "amount", o.coupon));
				u.coupon += o.coupon;
			}
		}
		return u;
	}

	private User newUser(String mobile, String pwd, JsonObject init) {
		User u = new User();
		u.uid = String.format("U%08d", ++seq);
		u.mobile = mobile;
		u.pwd = pwd;
		u.coupon = num(init, "couponTotalAmount");
		u.cards = num(init, "cardsTotalAmount");
		u.chances = num(init, "couponObtainCount");
		for (JsonElement h : init.has("couponHistory") ? init.getAsJsonArray("couponHistory") : new JsonArray()) {//earlier coupon records, oldest first
			JsonObject r = h.getAsJsonObject();
			String amount = r.has("amount") ? "amount" : "consumeAmount";
			Map<String, Object> e = entry(str(r, "description"), amount, num(r, amount));
			e.put("createdAt", gson.fromJson(r.get("createdAt"), Date.class));
			(r.has("amount") ? u.couponIn : u.couponOut).add(e);
		}
		if (u.coupon > 0) u.couponIn.add(entry("开户赠送代金券", "amount", u.coupon));
		if (u.cards > 0) u.cardIn.add(entry("开户赠送手机充值卡", "amount", u.cards));
		users.put(mobile, u);
		return u;
	}

	private Map<String, Object> userModel(User u) {
		int month = 0;
		String thisMonth = new SimpleDateFormat("yyyy-MM").format(new Date());
		for (Order o : orders) {
			if (o.user == u && o.type == 1 && o.status == 1 && new SimpleDateFormat("yyyy-MM").format(o.updated).equals(thisMonth)) month += o.pay + o.coupon;
		}
		return map("uid", u.uid, "mobile", u.mobile, "couponTotalAmount", u.coupon, "cardsTotalAmount", u.cards,
				"couponObtainCount", u.chances, "billAmountWithCurMoth", month,
				"cardAttenSinaCount", u.activityLeft[0], "cardAttenTencentCount", u.activityLeft[1], "cardShareSinaCount", u.activityLeft[2],
				"cardShareTencentCount", u.activityLeft[3], "cardShareWeixinCount", u.activityLeft[4]);
	}

	private Map<String, Object> signIn(User u) {
		String sessionId = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sessionId, u);
		Map<String, Object> m = userModel(u);
		m.put("sessionId", sessionId);
		return ok("userModel", m);
	}

	private static String mobile(String mobile) {
		if (mobile == null || !mobile.matches("1\\d{10}")) throw new Fail("4001", "5|手机号输错了！|亲，请核对后重新输入！");
		return mobile;
	}

	private User registered(String mobile) {
		User u = users.get(mobile(mobile));
		if (u == null) throw new Fail("7008", "5|未注册！|亲，这个手机号还没有注册哦，请先注册。");
		return u;
	}

	private void checkCode(String mobile, String code) {
		if (code == null || !code.equals(codes.get(mobile)) || System.currentTimeMillis() - codeTimes.get(mobile) > CODE_LIFE) {
			throw new Fail("4003", "3|验证码错了！|亲，验证码不对或已过期，请重新获取。");
		}
	}

	private static String samePwd(String pwd, String confirmPwd) {
		if (pwd == null || pwd.isEmpty() || !pwd.equalsIgnoreCase(confirmPwd)) throw new Fail("4004", "3|登录密码不一致！|亲，您两次输入的登录密码不一致哦，请您重新输入！");
		return pwd.toLowerCase(Locale.ROOT);
	}

	private Map<String, Object> sendVerifyCode(Map<String, String> p) {
		String mobile = mobile(p.get("mobile"));
		boolean reset = "1".equals(p.get("sendType"));
		if (reset && !users.containsKey(mobile)) throw new Fail("7009", "5|未注册！|亲，这个手机号还没有注册哦。");
		if (!reset && users.containsKey(mobile)) throw new Fail("4002", "5|已注册！|亲，这个手机号已经注册过了，请直接登录吧。");
		String code = String.format("%06d", codeDraw.nextInt(1000000));
		codes.put(mobile, code);
		codeTimes.put(mobile, System.currentTimeMillis());
		System.out.println("LifePaymentServer: SMS to " + mobile + ": verify code " + code);
		return ok(null, null);
	}

	private Map<String, Object> register(Map<String, String> p) {
		String mobile = mobile(p.get("mobile"));
		if (users.containsKey(mobile)) throw new Fail("4002", "5|已注册！|亲，这个手机号已经注册过了，请直接登录吧。");
		checkCode(mobile, p.get("verifyCode"));
		String pwd = samePwd(p.get("pwd"), p.get("confirmPwd"));
		codes.remove(mobile);
		return signIn(newUser(mobile, pwd, seed.getAsJsonObject("newUser")));
	}

	private Map<String, Object> login(Map<String, String> p) {
		User u = registered(nz(p.get("mobile")).trim());
		if (!u.pwd.equalsIgnoreCase(nz(p.get("pwd")))) throw new Fail("7007", "3|密码输错了！|亲，登录密码不对，请重新输入。");
		return signIn(u);
	}

	private Map<String, Object> validateVerifyCode(Map<String, String> p) {
		checkCode(registered(p.get("mobile")).mobile, p.get("verifyCode"));
		return ok(null, null);
	}

	// With a session it changes the password (old one checked), else it resets it by the SMS code.
	private Map<String, Object> changePwd(Map<String, String> p) {
		User u;
		if (p.containsKey("sessionId")) {
			u = session(p);
			if (!u.pwd.equalsIgnoreCase(nz(p.get("oldPwd")))) throw new Fail("7007", "3|原密码输错了！|亲，原登录密码不对，请重新输入。");
		} else {
			u = registered(p.get("mobile"));
			checkCode(u.mobile, p.get("verifyCode"));
		}
		u.pwd = samePwd(p.get("newPwd"), p.get("confirmPwd"));
		if (!p.containsKey("sessionId")) codes.remove(u.mobile);
		return ok(null, null);
	}

	private Map<String, Object> sendCashCoupon(User u, Map<String, String> p) {
		int type = number(p.get("activityType")) - 9;
		if (type < 0 || type >= u.activityLeft.length) throw new Fail("4001", "1|没有这个活动！|亲，请稍后再试试吧。");
		if (u.activityLeft[type] <= 0) throw new Fail("4008", "1|已经领过了！|亲，这个活动的摇奖机会您已经领过了哦。");
		u.activityLeft[type]--;
		u.chances++;
		return ok("userModel", userModel(u));
	}

	// ---------------- info ----------------//

	private Map<String, Object> versionInfo(Map<String, String> p, String base) {
		JsonObject v = seed.getAsJsonObject("version");
		String mine = nz(p.get("versionNo"));
		Map<String, Object> m = ok(null, null);
		m.put("force_upgrade", older(mine, str(v, "minimum")) ? 1 : 0);
		m.put("upgrade", older(mine, str(v, "current")) ? 1 : 0);
		m.put("mobile_info_url", base + str(v, "download"));
		return m;
	}

	private static boolean older(String version, String than) {
		String[] a = version.split("\\."), b = than.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = intOr(i < a.length ? a[i] : "", 0), y = intOr(i < b.length ? b[i] : "", 0);
			if (x != y) return x < y;
		}
		return false;
	}

	private Map<String, Object> queryInfo(String base) {
		JsonObject info = seed.getAsJsonObject("info");
		List<Object> banners = new ArrayList<>(), tips = new ArrayList<>();
		for (JsonElement b : info.getAsJsonArray("banners")) {
			String url = base + "/LifePayment/images/" + str(b, "name");
			banners.add(map("content", str(b, "title"), "infoUrl", url + ".png", "infoPic", url + "_detail.png"));
		}
		for (JsonElement t : info.getAsJsonArray("tips")) tips.add(map("content", t.getAsString()));
		return ok("infoListModel", map("lastTime", new Date(), "bannerModelList", banners, "marqueeModelList", info.get("marquee"), "pushModelList", tips));
	}

	// Banner (wide) and detail (tall) pictures: one solid colour each, a plain placeholder.
	private byte[] image(String name) {
		for (JsonElement b : seed.getAsJsonObject("info").getAsJsonArray("banners")) {
			int rgb = Integer.parseInt(str(b, "color").substring(1), 16);
			if (name.equals(str(b, "name"))) return png(rgb, 640, 240);
			if (name.equals(str(b, "name") + "_detail")) return png(rgb, 480, 800);
		}
		return null;
	}

	private static byte[] png(int rgb, int w, int h) {
		try {
			byte[] row = new byte[1 + 3 * w];
			for (int x = 0; x < w; x++) {
				row[1 + 3 * x] = (byte) (rgb >> 16);
				row[2 + 3 * x] = (byte) (rgb >> 8);
				row[3 + 3 * x] = (byte) rgb;
			}
			ByteArrayOutputStream pixels = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
			try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
				for (int y = 0; y < h; y++) z.write(row);
			}
			out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
			chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] {8, 2, 0, 0, 0}).array());
			chunk(out, "IDAT", pixels.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(UTF_8));
		crc.update(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
		out.writeBytes(type.getBytes(UTF_8));
		out.writeBytes(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	private Map<String, Object> weibo(Map<String, String> p) {
		// Any non-empty access_token is accepted without being checked, unlike Sina Weibo's
		// service, which rejects a token it did not issue or one that has expired. The post
		// answers with only an id and the text, where the real service gives back a full status
		// object that also carries the author and the creation time.
		if (nz(p.get("access_token")).isEmpty()) return map("error", "invalid_access_token", "error_code", 21332);
		if (nz(p.get("status")).isEmpty()) return map("error", "content is null", "error_code", 20008);
		return map("id", 3500000000000000L + ++posts, "text", p.get("status"));
	}

	// ---------------- cities, items and bills ----------------//

	private JsonObject city(String field, String value) {
		for (JsonElement c : seed.getAsJsonArray("cities")) {
			if (str(c, field).equals(value)) return c.getAsJsonObject();
		}
		return null;
	}

	private JsonObject item(String id) {
		for (JsonElement it : seed.getAsJsonArray("items")) {
			if (str(it, "paymentItemId").equals(id)) return it.getAsJsonObject();
		}
		throw new Fail("1001", "1|没有这个缴费项目！|亲，请重新选择缴费项目。");
	}

	private List<JsonObject> items(String cityCode, String categoryType) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement it : seed.getAsJsonArray("items")) {
			if (str(it, "cityCode").equals(cityCode) && str(it, "categoryType").equals(categoryType)) list.add(it.getAsJsonObject());
		}
		return list;
	}

	private JsonObject account(JsonObject item, String billKey) {
		for (JsonElement a : seed.getAsJsonArray("accounts")) {
			if (str(a, "paymentItemId").equals(str(item, "paymentItemId")) && str(a, "billKey").equals(billKey)) return a.getAsJsonObject();
		}
		return null;
	}

	private Map<String, Object> queryCities(User u, Map<String, String> p) {
		List<Object> hot = new ArrayList<>(), sections = new ArrayList<>();
		Map<String, List<Object>> letters = new TreeMap<>();
		for (JsonElement c : seed.getAsJsonArray("cities")) {
			if (items(str(c, "cityCode"), nz(p.get("categoryType"))).isEmpty()) continue;
			if (c.getAsJsonObject().get("hot").getAsBoolean()) hot.add(c);
			letters.computeIfAbsent(str(c, "cityFlag").toUpperCase(Locale.ROOT), k -> new ArrayList<>()).add(c);
		}
		if (letters.isEmpty()) throw new Fail("1001", "2|即将开通！|亲，这个缴费项目还没有开通的城市，敬请期待吧！");
		if (!hot.isEmpty()) sections.add(map("section", "热门城市", "cityModelList", hot));
		letters.forEach((letter, list) -> sections.add(map("section", letter, "cityModelList", list)));
		return ok("cityPagingModel", map("cityCategoryModelList", sections, "pageInfo", pageInfo(1, sections.size(), sections.size())));
	}

	private Map<String, Object> itemPaging(JsonObject city, Map<String, String> p, String cityName) {
		List<Object> models = new ArrayList<>();
		for (JsonObject it : city == null ? new ArrayList<JsonObject>() : items(str(city, "cityCode"), nz(p.get("categoryType")))) {
			models.add(itemModel(it, null));
		}
		if (models.isEmpty()) throw new Fail("1001", "2|即将开通！|亲，" + cityName + "暂不支持该缴费项目。开通后我们会通过推送信息通知您，敬请期待吧！");
		return ok("paymentItemPagingModel", map("cityModel", city, "paymentItemModelList", models, "pageInfo", pageInfo(1, models.size(), models.size())));
	}

	private Map<String, Object> itemModel(JsonObject it, String rechargeLimit) {
		List<Object> fields = new ArrayList<>();
		JsonArray params = it.has("params") ? it.getAsJsonArray("params") : new JsonArray();
		for (int i = 0; i < params.size(); i++) {
			JsonObject f = seed.getAsJsonObject("fieldDefaults").deepCopy();
			f.add("paymentItemId", it.get("paymentItemId"));
			f.addProperty("showLevel", i + 1);
			params.get(i).getAsJsonObject().entrySet().forEach(e -> f.add(e.getKey(), e.getValue()));
			fields.add(f);
		}
		return map("paymentItemId", num(it, "paymentItemId"), "paymentItemName", str(it, "paymentItemName"), "companyId", str(it, "companyId"),
				"printAddress", str(it, "printAddress"), "getInvoiceDescription", str(it, "printAddress"), "operator", it.get("operator"),
				"paymentConstraint", str(it, "paymentConstraint"), "status", 1,
				"createPaymentBillParamsModelList", List.of(billParams(it, rechargeLimit != null ? rechargeLimit : str(it, "rechargeLimit"))),
				"queryPaymentBillParamModelList", fields);
	}

	// The amount rules of an item (rangLimit, amountLimit "min-max" yuan, ratioLimit) and its pay-time tip.
	private static Map<String, Object> billParams(JsonObject it, String rechargeLimit) {
		String hours = str(it, "hours");
		String tip = hours.equals("00:00-24:00") ? "全天24小时均可缴费" : hours.isEmpty() ? "现在不在营业时间，可以预约缴费" : "缴费时间：" + hours;
		return map("paymentItemId", num(it, "paymentItemId"), "payTimeTips", tip, "rangLimit", it.get("rangLimit"),
				"amountLimit", it.get("amountLimit"), "ratioLimit", it.get("ratioLimit"), "description", it.get("amountDescription"),
				"rechargeLimit", rechargeLimit.isEmpty() ? null : rechargeLimit);
	}

	private static String fieldTag(JsonElement param) {
		return num(param.getAsJsonObject(), "priorLevel") == 1 ? "billKey" : "filed" + str(param, "filedNum");
	}

	private static String urlParams(JsonObject it, Function<String, String> values) {
		StringBuilder sb = new StringBuilder();
		for (JsonElement f : it.getAsJsonArray("params")) {
			sb.append(sb.length() > 0 ? "&" : "").append(fieldTag(f)).append('=').append(nz(values.apply(fieldTag(f))));
		}
		return sb.toString();
	}

	private Rec remember(User u, JsonObject it, String billKey, String urlParams) {
		for (Rec r : u.records) {
			if (r.item == it && r.billKey.equals(billKey)) return r;
		}
		Rec r = new Rec();
		r.id = ++seq;
		r.item = it;
		r.billKey = billKey;
		r.urlParams = urlParams;
		u.records.add(r);
		return r;
	}

	// Finds the bill by the item's query fields; the smart meter answers step 1 (flag=1) with the meter and step 2
	// (flag=2, filed1 = amount in yuan) with the purchase. A found account joins the user's saved ones.
	private Map<String, Object> queryBills(User u, Map<String, String> p) {
		JsonObject it = item(p.get("paymentItemId")), acc = account(it, nz(p.get("billKey")));
		boolean found = acc != null;
		for (Map.Entry<String, JsonElement> f : found && acc.has("fields") ? acc.getAsJsonObject("fields").entrySet() : Set.<Map.Entry<String, JsonElement>>of()) {
			found &= f.getValue().getAsString().equals(p.get(f.getKey()));
		}
		if (!found) throw new Fail("1001", "3|没有查到账单！|亲，没有查到这个户号的账单，请核对后重新输入。");
		Map<String, Object> result = map("billKey", str(acc, "billKey"), "companyId", str(it, "companyId"), "paymentItemId", num(it, "paymentItemId"),
				"paymentItemName", str(it, "paymentItemName"), "printAddress", str(it, "printAddress"), "isHiddenBillInfo", num(it, "isHiddenBillInfo"),
				"createPaymentBillParamsModel", billParams(it, ""), "paymentBillFieldsInfoModel", map("paymentItemId", num(it, "paymentItemId"), "fieldInfo", str(it, "fieldInfo")));
		List<Object> rows = new ArrayList<>();
		Map<String, Object> row = map("payAmount", "0", "balance", acc.has("balance") ? str(acc, "balance") : "", "beginDate", "", "endDate", "",
				"customerName", str(acc, "customerName"), "originalCustomerName", str(acc, "customerName"), "contractNo", "");
		if (acc.has("meterCount")) {
			int count = num(acc, "meterCount");
			result.putAll(map("item2", String.valueOf(count), "item3", str(acc, "addAmount"), "item4", str(acc, "deductAmount"), "item7", str(acc, "address")));
			row.putAll(map("filed3", str(acc, "filed3"), "filed5", str(acc, "filed5")));
			if ("2".equals(p.get("flag"))) {
				int cents = cents(p.get("filed1"));
				if (cents <= 0) throw new Fail("4001", "1|购电金额不对！|亲，购电金额不能小于等于0。");
				row.put("payAmount", String.valueOf(cents));
				result.put("item2", String.valueOf(count + 1));
				result.put("item1", yuan(cents + cents(str(acc, "addAmount")) - cents(str(acc, "deductAmount"))));
			}
			rows.add(row);
		} else {
			for (JsonElement bill : acc.getAsJsonArray("bills")) {
				Map<String, Object> r = new LinkedHashMap<>(row);
				bill.getAsJsonObject().entrySet().forEach(e -> r.put(e.getKey(), e.getValue().getAsString()));
				rows.add(r);
			}
			if (rows.isEmpty() && num(it, "rangLimit") == 0) throw new Fail("1001", "6|无需缴费！|亲，这个户号现在没有要缴的账单。");
			if (rows.isEmpty()) rows.add(row);
		}
		result.put("billQueryResultDataModelList", rows);
		if (!"2".equals(p.get("flag"))) remember(u, it, str(acc, "billKey"), urlParams(it, p::get));
		return ok("billQueryResultModel", result);
	}

	// ---------------- saved accounts and tips ----------------//

	private static Map<String, Object> recordModel(Rec r) {
		return map("recordsId", r.id, "paymentItemId", num(r.item, "paymentItemId"), "paymentItemName", str(r.item, "paymentItemName"),
				"cityCode", str(r.item, "cityCode"), "billKey", r.billKey, "description", r.description, "urlParams", r.urlParams, "operator", r.item.get("operator"));
	}

	private Rec record(User u, Map<String, String> p) {
		for (Rec r : u.records) {
			if (String.valueOf(r.id).equals(p.get("recordsId"))) return r;
		}
		throw new Fail("1001", "1|没有这条记录！|亲，这条缴费记录已经不在了。");
	}

	private Map<String, Object> queryRecords(User u, Map<String, String> p) {
		List<Object> list = new ArrayList<>();
		for (Rec r : u.records) {
			if (str(r.item, "categoryType").equals(p.get("categoryType"))) list.add(recordModel(r));
		}
		if (list.isEmpty()) throw new Fail("1001", "1|没有常用缴费！|亲，您还没有这一类的常用缴费。");
		return ok("userPaymentItemRecordsPagingModel", map("userPaymentItemRecordsModelList", list, "pageInfo", pageInfo(1, list.size(), list.size())));
	}

	private List<Object> tips(User u) {
		List<Object> tips = new ArrayList<>();
		for (Rec r : u.records) {
			JsonObject acc = account(r.item, r.billKey);
			JsonArray bills = acc != null && acc.has("bills") ? acc.getAsJsonArray("bills") : new JsonArray();
			int due = 0;
			for (JsonElement b : bills) due += num(b.getAsJsonObject(), "payAmount");
			if (due <= 0 || u.dismissedTips.contains(r.id)) continue;
			tips.add(map("tipId", r.id, "tipType", 0, "status", 0, "categoryType", num(r.item, "categoryType"), "payAmount", due,
					"paymentItemName", str(r.item, "paymentItemName"), "customerName", str(acc, "customerName"),
					"billDate", str(bills.get(bills.size() - 1), "endDate"), "paymentItemId", str(r.item, "paymentItemId"),
					"cityCode", str(r.item, "cityCode"), "urlParams", r.urlParams));
		}
		return tips;
	}

	private Map<String, Object> paymentTips(User u) {
		List<Object> tips = tips(u);
		return ok("paymentTipPagingModel", map("paymentTipModelList", tips, "pageInfo", pageInfo(1, tips.size(), tips.size())));
	}

	private Map<String, Object> updatePaymentTips(User u, Map<String, String> p) {
		for (Object tip : tips(u)) {
			Object id = ((Map<?, ?>) tip).get("tipId");
			if (String.valueOf(id).equals(p.get("tipId"))) {
				u.dismissedTips.add((Integer) id);
				return ok(null, null);
			}
		}
		throw new Fail("1001", "1|没有这条提醒！|亲，这条提醒已经不在了。");
	}

	// ---------------- mobile top-up and cards ----------------//

	private JsonObject operatorItem(String mobile) {
		for (JsonObject it : items("", "4")) {
			for (JsonElement prefix : it.getAsJsonArray("prefixes")) {
				if (mobile(mobile).startsWith(prefix.getAsString())) return it;
			}
		}
		throw new Fail("4001", "5|手机号输错了！|亲，暂不支持这个号段的充值，请核对后重新输入！");
	}

	private Map<String, Object> mobileItems(User u, Map<String, String> p, boolean card) {
		String mobile = nz(p.get("mobile"));
		JsonObject op = operatorItem(mobile);
		List<Object> models = new ArrayList<>();
		if (card) {
			models.add(itemModel(op, str(op, "cardRechargeLimit")));
		} else {
			for (JsonObject it : items("", "4")) models.add(itemModel(it, null));
			remember(u, op, mobile, "mobile=" + mobile);
		}
		return ok("mobileRechargeModel", map("mobile", mobile, "operator", num(op, "operator"), "paymentItemModelList", models));
	}

	private Map<String, Object> createCardsOrder(User u, Map<String, String> p) {
		JsonObject op = operatorItem(nz(p.get("billKey")));
		checkMac(p, "amount", "billKey");
		int amount = number(p.get("amount"));
		if (!allowed(str(op, "cardRechargeLimit"), amount)) throw new Fail("4001", "1|充值金额不对！|亲，请选择列出的充值金额。");
		if (amount > u.cards) throw new Fail("4006", "1|充值卡余额不足！|亲，您的充值卡余额不足，继续攒券吧！");
		return ok("orderModel", orderModel(newOrder(u, op, p.get("billKey"), amount, 0, 2)));
	}

	private Map<String, Object> cardsRecharge(User u, Map<String, String> p) {
		checkMac(p, "orderNo");
		Order o = order(u, p.get("orderNo"));
		if (o.type != 2 || o.status != 0 || !o.billKey.equals(p.get("billKey")) || o.pay != number(p.get("amount"))) {
			throw new Fail("4001", "1|充值失败！|亲，这笔充值订单不对，请重新充值。");
		}
		if (o.pay > u.cards) throw new Fail("4006", "1|充值卡余额不足！|亲，您的充值卡余额不足，继续攒券吧！");
		u.cards -= o.pay;
		u.cardOut.add(entry("为" + o.billKey + "充值话费", "consumeAmount", o.pay));
		settle(o);
		return ok("userModel", userModel(u));
	}

	// ---------------- orders and pay ----------------//

	private void checkMac(Map<String, String> p, String... keys) {
		String[] sorted = keys.clone();
		Arrays.sort(sorted);
		StringBuilder sb = new StringBuilder();
		for (String key : sorted) sb.append(nz(p.get(key))).append('|');
		if (!md5(sb + MAC_KEY).equalsIgnoreCase(nz(p.get("mac")))) throw new Fail("4005", "1|订单校验失败！|亲，订单信息校验没有通过，请重新缴费。");
	}

	private Order newOrder(User u, JsonObject it, String billKey, int pay, int coupon, int type) {
		Order o = new Order();
		String time = new SimpleDateFormat("yyyyMMddHHmmss").format(o.created);
		o.no = time + String.format("%04d", ++seq % 10000);
		o.tn = "2" + time + String.format("%06d", seq % 1000000);
		o.user = u;
		o.item = it;
		o.billKey = billKey;
		o.pay = pay;
		o.coupon = coupon;
		o.type = type;
		o.status = 0;
		o.detail = "等待支付";
		orders.add(o);
		return o;
	}

	private Map<String, Object> orderModel(Order o) {
		return map("orderNo", o.no, "tn", o.tn, "status", o.status, "orderType", o.type, "categoryType", num(o.item, "categoryType"),
				"billAmount", o.pay + o.coupon, "payAmount", o.pay, "couponAmount", o.coupon, "couponTotalAmount", o.user.coupon,
				"billKey", o.billKey, "paymentItemName", str(o.item, "paymentItemName"), "customerName", o.customerName,
				"beginDate", o.beginDate, "endDate", o.endDate, "updatedAt", o.updated, "filed4", o.detail,
				"getInvoiceDescription", str(o.item, "printAddress").isEmpty() ? null : str(o.item, "printAddress"));
	}

	private Order order(User u, String orderNo) {
		for (Order o : orders) {
			if (o.user == u && o.no.equals(orderNo)) return o;
		}
		throw new Fail("1001", "1|没有这笔订单！|亲，没有找到这笔订单。");
	}

	private static boolean open(JsonObject it) {
		String[] hours = str(it, "hours").split("-");
		String now = new SimpleDateFormat("HH:mm").format(new Date());
		return hours.length == 2 && now.compareTo(hours[0]) >= 0 && now.compareTo(hours[1]) < 0;
	}

	private static boolean allowed(String amounts, int cents) {
		for (String a : amounts.split("\\|")) {
			if (!a.isEmpty() && number(a) * 100 == cents) return true;
		}
		return false;
	}

	// Checks the MAC and the amount against the bill or the item's rules, spends the coupon and issues orderNo and tn;
	// outside the item's hours the order waits for appointmentPay (4012).
	private Map<String, Object> createOrder(User u, Map<String, String> p) {
		JsonObject it = item(p.get("paymentItemId"));
		if (!str(it, "companyId").equals(p.get("companyId"))) throw new Fail("4001", "1|订单不对！|亲，缴费单位和缴费项目不符。");
		checkMac(p, "companyId", "billKey", "contractNo", "customerName", "payAmount", "couponAmount");
		int pay = number(p.get("payAmount")), coupon = number(p.get("couponAmount")), total = pay + coupon;
		if (pay < 0 || coupon < 0 || total <= 0) throw new Fail("4001", "1|缴费金额不对！|亲，缴费金额不能小于等于0。");
		if (coupon > u.coupon) throw new Fail("4006", "1|代金券金额不足！|亲，您的代金券余额不够，请重新填写。");
		String billKey = nz(p.get("billKey"));
		JsonObject acc = null, bill = null;
		if (num(it, "categoryType") == 4) {
			if (operatorItem(billKey) != it || !allowed(str(it, "rechargeLimit"), total)) throw new Fail("4001", "1|充值金额不对！|亲，请选择列出的充值金额。");
		} else {
			acc = account(it, billKey);
			if (acc == null) throw new Fail("1001", "3|没有查到账单！|亲，没有查到这个户号的账单，请核对后重新输入。");
			for (JsonElement b : acc.has("bills") ? acc.getAsJsonArray("bills") : new JsonArray()) {
				if (str(b, "contractNo").equals(p.get("contractNo"))) bill = b.getAsJsonObject();
			}
			String[] limit = str(it, "amountLimit").split("-");
			boolean right = bill != null && num(it, "rangLimit") == 0 ? total == num(bill, "payAmount")
					: limit.length != 2 || total >= number(limit[0]) * 100 && total <= number(limit[1]) * 100;
			if (!right) throw new Fail("4001", "1|缴费金额不对！|亲，缴费金额不符合这个缴费项目的要求。");
		}
		Order o = newOrder(u, it, billKey, pay, coupon, 1);
		o.account = acc;
		o.bill = bill;
		o.customerName = nz(p.get("customerName"));
		o.beginDate = nz(p.get("beginDate"));
		o.endDate = nz(p.get("endDate"));
		u.coupon -= coupon;
		if (coupon > 0) u.couponOut.add(entry(str(it, "paymentItemName") + " " + billKey, "consumeAmount", coupon));
		if (!open(it)) {
			throw new Fail("4012", "4|不在营业时间！|亲，" + str(it, "paymentItemName") + "现在不在营业时间，您可以预约缴费，我们会在营业时间内为您完成缴费。")
					.with("orderModel", orderModel(o));
		}
		if (pay == 0) settle(o);
		return ok("orderModel", orderModel(o));
	}

	// A paid order: the bill is paid down (or the card or meter topped up) and each payment brings a shake chance.
	private void settle(Order o) {
		o.status = 1;
		o.detail = "缴费成功";
		o.updated = new Date();
		if (o.type != 1) return;
		o.user.chances++;
		int total = o.pay + o.coupon;
		if (o.bill != null && num(o.bill, "payAmount") > total) {
			o.bill.addProperty("payAmount", num(o.bill, "payAmount") - total);
		} else if (o.bill != null) {
			o.account.getAsJsonArray("bills").remove(o.bill);
		} else if (o.account != null && o.account.has("meterCount")) {
			o.account.addProperty("meterCount", num(o.account, "meterCount") + 1);
		} else if (o.account != null) {
			o.account.addProperty("balance", num(o.account, "balance") + total);
		}
	}

	private void reserve(Order o) {
		o.status = 2;
		o.detail = "已预约，将在营业时间内为您缴费";
		o.updated = new Date();
	}

	private Map<String, Object> payModel(Order o, String warmMessage) {
		Map<String, Object> m = userModel(o.user);
		m.put("status", o.status);
		m.put("warmMessage", warmMessage);
		return m;
	}

	private Map<String, Object> appointmentPay(User u, Map<String, String> p) {
		Order o = order(u, p.get("orderNo"));
		if (o.status != 0 || o.type != 1) throw new Fail("3008", "1|预约缴费失败！|亲，这笔订单不能预约。");
		reserve(o);
		return ok("userModel", payModel(o, "您的缴费预约已受理，" + str(o.item, "paymentItemName") + "营业后系统将自动为您完成缴费。"));
	}

	private Map<String, Object> queryPayStatus(User u, Map<String, String> p) {
		Order o = order(u, p.get("orderNo"));
		if (o.status == 0 && open(o.item)) {
			settle(o);
		} else if (o.status == 0) {
			reserve(o);
		}
		if (o.status == 1) return ok("userModel", payModel(o, null));
		if (o.status == 2) throw new Fail("3007", "4|已预约！|" + o.detail).with("userModel", payModel(o, o.detail));
		throw new Fail("3005", "1|缴费失败了！|" + o.detail).with("userModel", payModel(o, o.detail));
	}

	private Map<String, Object> queryOrders(User u, Map<String, String> p) {
		String no = nz(p.get("orderNo")), status = nz(p.get("status")), category = nz(p.get("categoryType"));
		String from = day(p.get("startDate")), to = day(p.get("endDate"));
		List<Object> list = new ArrayList<>();
		for (Order o : orders) {
			String day = new SimpleDateFormat("yyyy-MM-dd").format(o.updated);
			if (o.user != u || !no.isEmpty() && !no.equals(o.no) || !status.isEmpty() && !status.equals("-1") && !status.equals(String.valueOf(o.status))
					|| !category.isEmpty() && !category.equals(str(o.item, "categoryType")) || day.compareTo(from) < 0 || !to.isEmpty() && day.compareTo(to) > 0) {
				continue;
			}
			list.add(orderModel(o));
		}
		if (list.isEmpty()) throw new Fail("1001", "1|没有缴费记录！|亲，没有找到符合条件的缴费记录。");
		return ok("orderPagingModel", page("orderModelList", list, p));
	}

	// ---------------- coupons ----------------//

	// Spends a shake chance on a prize from the seed list (sometimes nothing), paid to the coupon or the card balance.
	private Map<String, Object> obtainCoupon(User u) {
		if (u.chances <= 0) throw new Fail("4007", "1|没有摇奖机会了！|亲，您的摇奖机会用完了，缴费或分享都能获得机会哦。");
		u.chances--;
		JsonArray prizes = seed.getAsJsonArray("prizes");
		JsonObject prize = prizes.get(prizeDraw.nextInt(prizes.size())).getAsJsonObject();
		int amount = num(prize, "amount");
		if (amount > 0 && str(prize, "to").equals("coupon")) {
			u.coupon += amount;
			u.couponIn.add(entry("摇一摇获得代金券", "amount", amount));
		} else if (amount > 0) {
			u.cards += amount;
			u.cardIn.add(entry("摇一摇获得手机充值卡", "amount", amount));
		}
		Map<String, Object> m = userModel(u);
		m.put("newCouponAmount", amount);
		if (prize.has("without")) m.remove(str(prize, "without"));//a prize may name a total its reply leaves out
		return ok("userModel", m);
	}

	private static Map<String, Object> entry(String description, String amountName, int amount) {
		return map("createdAt", new Date(), "description", description, amountName, amount);
	}

	private Map<String, Object> couponRecords(List<Map<String, Object>> all, Map<String, String> p) {
		String from = day(p.get("startDate")), to = day(p.get("endDate"));
		List<Object> list = new ArrayList<>();
		for (Map<String, Object> e : all) {
			String day = new SimpleDateFormat("yyyy-MM-dd").format((Date) e.get("createdAt"));
			if (day.compareTo(from) >= 0 && (to.isEmpty() || day.compareTo(to) <= 0)) list.add(e);
		}
		return ok("couponPagingModel", page("couponModelList", list, p));
	}

	// ---------------- helpers ----------------//

	private static Map<String, Object> page(String listName, List<Object> all, Map<String, String> p) {
		List<Object> sorted = new ArrayList<>(all);
		if (!"asc".equals(p.get("sortType"))) Collections.reverse(sorted);
		int size = Math.max(1, intOr(p.get("pageSize"), 10)), current = Math.max(1, intOr(p.get("curPage"), 1));
		int from = Math.min((current - 1) * size, sorted.size());
		return map(listName, sorted.subList(from, Math.min(from + size, sorted.size())), "pageInfo", pageInfo(current, size, sorted.size()));
	}

	private static Map<String, Object> pageInfo(int current, int size, int total) {
		return map("currentPage", current, "pageSize", size, "totalReco", total, "totalPage", size == 0 ? 0 : (total + size - 1) / size);
	}

	private static Map<String, Object> ok(String model, Object value) {
		Map<String, Object> m = map("respCode", "1000", "respMsg", "6|成功|");
		if (model != null) m.put(model, value);
		return m;
	}

	private static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return m;
	}

	private static String str(JsonElement o, String name) {
		JsonElement e = o.getAsJsonObject().get(name);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static int num(JsonObject o, String name) {
		return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsInt() : 0;
	}

	private static String nz(String s) {
		return s == null ? "" : s;
	}

	private static String day(String date) {
		return nz(date).length() > 10 ? date.substring(0, 10) : nz(date);
	}

	private static int number(String s) {
		try {
			return Integer.parseInt(nz(s).trim());
		} catch (NumberFormatException e) {
			throw new Fail("4001", "1|数据不对！|亲，请核对后重新输入。");
		}
	}

	private static int intOr(String s, int otherwise) {
		try {
			return Integer.parseInt(nz(s).trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	private static int cents(String yuan) {
		try {
			return new BigDecimal(nz(yuan).trim()).movePointRight(2).intValue();
		} catch (NumberFormatException e) {
			throw new Fail("4001", "1|金额不对！|亲，请核对后重新输入。");
		}
	}

	private static String yuan(int cents) {
		return BigDecimal.valueOf(cents, 2).toPlainString();
	}

	private static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))) sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
