/*
 * Stand-in for the customer-service backend that the app's data layer (data/JSONHelper) posts to.
 * It answers every /Service2.asmx/<Op> the app calls (and /WXPayService.asmx/GetPrepayInfo) from the
 * records in stubs/backend/data.json (another file: -Dbackend.data=FILE), in the ASMX form getData parses:
 * <string xmlns="http://tempuri.org/">JSON</string>, with "br /" < > & ; sent as the words lenovonewline,
 * lenovoless, lenovogreater, lenovoand, lenovodash. What the app posts (hits, push status, chat messages,
 * push tickets, activation checks, test results, game records, orders) is kept in memory and shows in later
 * answers. It also serves /image/<name> (a PNG drawn for the name), /apk/<file> (the packages the data names)
 * and the coupon check /mobileapi/CustomerCenter/Lottery.aspx?op=check (plain JSON, from "coupons").
 * Unknown op: HTTP 500. The host is not looked at: stubs/hosts maps the app's host names to 127.0.0.1.
 * Run:   javac -cp gson.jar -d out stubs/backend/java/stubs/backend/*.java
 *        java -cp gson.jar:out stubs.backend.BackendServer [port]      (port 80 by default: the URLs carry none)
 * Tests: BackendServer s = BackendServer.start(80); ... s.stop();
 */
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {
	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final JsonObject db;
	private final int page;
	private final Map<String, Integer> hits = new HashMap<>();
	private final Map<String, Integer> status = new HashMap<>();
	private final Map<String, List<Map<String, String>>> posts = new HashMap<>();
	private final Map<String, byte[]> images = new HashMap<>();
	/** Every request received so far, of any path. */
	public final AtomicInteger requests = new AtomicInteger();
	/** The hour the chat queue's working time is judged by (null: the clock's). */
	public volatile Integer chatHour;

	private BackendServer(int port, JsonObject db) throws IOException {
		this.db = db;
		page = db.get("pageSize").getAsInt();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), port), 0);
		http.createContext("/", this::serve);
		http.setExecutor(pool);
		http.start();
	}

	public static BackendServer start(int port) throws IOException {
		try (Reader r = new InputStreamReader(new FileInputStream(System.getProperty("backend.data", "stubs/backend/data.json")), UTF_8)) {
			return new BackendServer(port, JsonParser.parseReader(r).getAsJsonObject());
		}
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public static void main(String[] args) throws IOException {
		BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
		System.out.println("backend stand-in on 127.0.0.1:" + s.port());
	}

	/** How often op was posted for id (hits, views, RecordFuncHit by func name). */
	public synchronized int hits(String op, String id) {
		return hits.getOrDefault(op + " " + id, 0);
	}

	/** The parameters of every request of op received so far (chat messages, tickets, test results ...). */
	public synchronized List<Map<String, String>> posted(String op) {
		return new ArrayList<>(posts.getOrDefault(op, new ArrayList<>()));
	}

	private void serve(HttpExchange ex) throws IOException {
		requests.incrementAndGet();
		String path = ex.getRequestURI().getPath(), type = "text/xml; charset=utf-8";
		byte[] body;
		int code = 200;
		try {
			if (path.startsWith("/image/")) {
				body = image(path.substring(7));
				type = "image/png";
			} else if (path.startsWith("/apk/")) {
				body = apk(path.substring(5));
				type = "application/vnd.android.package-archive";
			} else if (path.equals("/mobileapi/CustomerCenter/Lottery.aspx")) {
				synchronized (this) {
					body = lottery(form(ex)).toString().getBytes(UTF_8);
				}
				type = "application/json; charset=utf-8";
			} else if (path.matches("/(Service2|WXPayService)\\.asmx/\\w+")) {
				String op = path.substring(path.lastIndexOf('/') + 1);
				JsonElement json;
				synchronized (this) {
					json = answer(op, form(ex));
				}
				body = json == null ? null : envelope(json);
				if (body == null) {
					code = 500;
					body = ("System.InvalidOperationException: Web Service method name is not valid: " + op).getBytes(UTF_8);
					type = "text/plain; charset=utf-8";
				}
			} else
				body = null;
			if (body == null && code == 200) {
				code = 404;
				body = new byte[0];
			}
		} catch (Exception e) {
			code = 500;
			body = String.valueOf(e).getBytes(UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> form(HttpExchange ex) throws IOException {
		String q = ex.getRequestURI().getRawQuery(), b = new String(ex.getRequestBody().readAllBytes(), UTF_8);
		Map<String, String> p = new HashMap<>();
		for (String kv : ((q == null ? "" : q) + "&" + b).split("&")) {
			int i = kv.indexOf('=');
			if (i > 0)
				p.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
		}
		return p;
	}

	static byte[] envelope(JsonElement json) {
		String s = json.toString().replace("br /", "lenovonewline").replace("&", "lenovoand").replace("<", "lenovoless")
				.replace(">", "lenovogreater").replace(";", "lenovodash");
		return ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<string xmlns=\"http://tempuri.org/\">" + s + "</string>").getBytes(UTF_8);
	}

	private JsonElement answer(String op, Map<String, String> p) throws Exception {
		String model = p.getOrDefault(p.containsKey("phoneModel") ? "phoneModel" : "model", ""), imei = p.getOrDefault("imei", ""),
				id = p.getOrDefault("id", ""), ids = p.getOrDefault("ids", "");
		switch (op) {
		case "GetHomePageData":
		case "GetHomePageDataV3": {
			JsonObject o = new JsonObject(), apk = max(rows("apks", model), "c"), a = new JsonObject();
			a.add("versionCode", apk.get("c"));
			a.add("versionName", apk.get("vn"));
			a.add("fileSize", apk.get("fs"));
			a.add("fileName", apk.get("n"));
			a.add("remark", apk.get("r"));
			o.add("apk", arr(List.of(a)));
			String today = LocalDate.now().toString();
			o.add("ad", arr(map(filter(rows("ads", model), r -> s(r, "expire").compareTo(today) >= 0),
					keys("id", "title", "image", "url", "expire", "type", "des", "urlOpenType"))));
			if (op.endsWith("V3")) {
				String[] read = (p.getOrDefault("pushReadID", "") + " 0 0").trim().split("\\s+");
				o.addProperty("newPushNumber", filter(all("cards"), c -> n(c, "id") > num(read[0]) && !read(imei, c)).size());
				o.addProperty("newGuideNumber", filter(rows("guides", model), g -> n(g, "id") > num(read[1])).size());
				o.add("leimei", arr(map(filter(all("leimei"), l -> s(l, "start").compareTo(today) <= 0 && s(l, "expire").compareTo(today) >= 0),
						keys("id", "image", "greeting", "start", "expire"))));
			} else {
				o.addProperty("newAnnounceNumber", filter(rows("announces", model), r -> n(r, "i") > num(p.get("announceReadId"))).size());
				o.addProperty("newPushNumber", filter(rows("pushes", model), r -> status.getOrDefault(imei + "|" + s(r, "id"), 1) < 3).size());
				o.add("recommendApp", arr(map(first(rows("apps", model)), keys("id", "title", "simage"))));
				o.add("evaluation", arr(map(first(all("evaluations")), keys("id", "title", "image", "link"))));
			}
			return o;
		}
		case "GetAdContent":
			return env(map(byIds(all("ads"), "id", id), keys("c")));
		// FAQ: searches look in title, keywords and answer; the hot list and search results put the most read first
		case "GetFAQKeywordJSON": {
			List<JsonObject> l = new ArrayList<>();
			for (JsonElement k : db.getAsJsonArray("keywords")) {
				JsonObject o = new JsonObject();
				o.add("k", k);
				l.add(o);
			}
			return env(l);
		}
		case "GetFAQJSON":
			return paged(byHits(filter(rows("faqs", model), r -> found(r, p.get("keyword"), "t", "k", "c")), "i", "RecordQuestionHit"), "i", keys("i", "t", "k", "c"));
		case "GetHotFAQJSON":
			return paged(byHits(rows("faqs", model), "i", "RecordQuestionHit"), "i", keys("i", "t", "k", "c"));
		case "GetFAQJSONById":
			return env(map(byIds(all("faqs"), "i", ids), keys("i", "t", "k", "c")));
		case "SearchQuestions":
			return env(map(byHits(filter(rows("faqs", model), r -> found(r, p.get("keyword"), "t", "k", "c")), "i", "RecordQuestionHit"), r -> {
				JsonObject o = new JsonObject();
				o.add("id", r.get("i"));
				o.add("question", r.get("t"));
				o.add("answer", r.get("c"));
				return o;
			}));
		// stations: by province and city (and name/address words); nearest first when latitude/longitude are sent
		case "GetStationJSON":
		case "GetStationWithCoupon": {
			List<JsonObject> l = filter(all("stations"), r -> place(r, p) && found(r, p.get("name"), "n") && found(r, p.get("address"), "a")
					&& (op.equals("GetStationJSON") || n(r, "coupon") == 1));
			nearest(l, p);
			return env(map(l, op.equals("GetStationJSON") ? keys("p", "c", "n", "a", "t", "l", "la", "lo", "bla", "blo", "wt", "rc", "remark")
					: keys("p", "c", "n", "a", "t", "l", "la", "lo", "bla", "blo", "wt", "rc")));
		}
		case "GetProvinceCity": {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject r : all("regions"))
				for (JsonElement c : r.getAsJsonArray("c")) {
					JsonObject o = keys("p").apply(r);
					o.add("c", c);
					l.add(o);
				}
			return env(l);
		}
		case "GetAccChannelList": {
			List<JsonObject> l = filter(all("channels"), r -> place(r, p));
			nearest(l, p);
			return env(map(l, keys("p", "c", "n", "a", "p1", "la", "lo", "bla", "blo")));
		}
		case "GetServicePolicyJSONByModel":
			return env(map(best("policies", model), keys("i", "t", "c")));
		case "GetModelForum":
			return env(map(best("forums", model), keys("fi", "fn", "pl")));
		// firmware: the newest build of the line (text before the first '_') of the version sent; test builds only for the software test
		case "GetFirmwareVersionJSON":
		case "GetFirmwareVersionJSONForSoftwareTest": {
			String line = p.getOrDefault("version", "").split("_")[0];
			return env(map(filter(List.of(max(filter(all("firmware"), r -> !line.isEmpty() && s(r, "v").split("_")[0].equalsIgnoreCase(line)
					&& (n(r, "test") == 0 || op.endsWith("Test"))), "dt")), r -> r.size() > 0), keys("m", "v", "d", "dt")));
		}
		case "GetApkVersionJSONByModel":
			return env(map(List.of(max(rows("apks", model), "c")), keys("c", "vn", "fs", "n", "r")));
		case "IsActivate": {
			post(op, p);
			JsonObject o = new JsonObject();
			boolean ok = false;
			for (String i : imei.split(","))
				ok |= !i.trim().isEmpty() && db.getAsJsonArray("activated").toString().contains("\"" + i.trim() + "\"");
			o.addProperty("success", ok);
			if (!ok)
				o.addProperty("error", "IMEI " + imei + " 暂无激活记录");
			return o;
		}
		case "GetAnnounceListJSONByModel":
			return paged(rows("announces", model), "i", keys("i", "tt", "ty", "tm"));
		case "GetAnnounceListByType":
			return paged(filter(rows("announces", model), r -> s(r, "ty").equals(p.get("type"))), "i", keys("i", "tt", "ty", "tm"));
		case "GetRelatedAnnounceList": {
			String ty = byIds(all("announces"), "i", id).stream().map(r -> s(r, "ty")).findFirst().orElse("");
			return env(map(filter(rows("announces", model), r -> s(r, "ty").equals(ty) && !s(r, "i").equals(id)), keys("i", "tt", "ty", "tm")));
		}
		case "GetAnnounceListJSONById":
			return env(map(byIds(all("announces"), "i", ids), keys("i", "tt", "ty", "tm")));
		case "GetAnnounceJSON":
			return env(map(byIds(all("announces"), "i", id), r -> {
				JsonObject o = keys("tt", "ty", "tm", "c").apply(r);
				o.addProperty("ota", n(r, "ota"));
				return o;
			}));
		// accessories; mt = made for the model sent (accessories that name no model fit all)
		case "GetAccTypeListJSON":
			return env(map(all("accTypes"), keys("i", "n", "img")));
		case "GetAccHotListJSON2":
		case "GetAccHotListJSON2ForTest":
			return env(map(byHits(filter(all("accHot"), r -> n(r, "test") == 0 || op.endsWith("Test")), "id", "HitAccHot"),
					keys("id", "title", "pic", "url", "type", "des")));
		case "GetAccListJSON":
			return paged(filter(all("accs"), r -> num(p.get("type")) == 0 || n(r, "type") == num(p.get("type"))), "i", acc(model));
		case "GetAccListJSONByID":
			return env(map(byIds(all("accs"), "i", ids), acc(model)));
		case "GetAccJSON":
			return env(map(byIds(all("accs"), "i", id), r -> {
				JsonObject o = keys("i", "n", "m", "pr", "pp", "mk", "img", "bi", "b", "MN", "s", "p", "d", "tc", "ad", "mtn").apply(r);
				o.add("mt", r.get("mat"));
				return o;
			}));
		case "GetAccArticleList":
			return paged(all("articles"), "i", keys("i", "tt", "ty", "tm"));
		case "GetAccArticleListByIds":
			return env(map(byIds(all("articles"), "i", ids), keys("i", "tt", "ty", "tm")));
		case "GetAccArticle":
			return env(map(byIds(all("articles"), "i", id), keys("tt", "ty", "tm", "c")));
		case "GetAccShopList":
			return env(map(all("shops"), keys("i", "n", "l", "u")));
		// chat: the model's queue (one that names the model before a general one); working time from the hotline hours
		case "GetChatQueueListByModel": {
			List<JsonObject> q = best("chatQueues", model);
			JsonObject o = new JsonObject(), h = db.getAsJsonObject("hotline");
			if (q.isEmpty()) {
				o.addProperty("error", "您的机型暂未开通在线客服，请拨打服务热线");
				return o;
			}
			int hour = chatHour != null ? chatHour : LocalTime.now().getHour();
			boolean w = hour >= n(h, "open") && hour < n(h, "close");
			o = keys("i", "r", "hasRemote").apply(q.get(0));
			o.addProperty("o", s(q.get(0), "o"));
			o.addProperty("w", w ? "1" : "0");
			if (!w)
				o.addProperty("ws", s(h, "msg"));
			return env(List.of(o));
		}
		case "GetChatMsgQueueListByModel":
			return env(map(filter(rows("chatQueues", model), r -> n(r, "msg") == 1), r -> {
				JsonObject o = new JsonObject();
				o.add("queueId", r.get("i"));
				return o;
			}));
		case "GetGuideList2":
			return env(map(rows("guides", model), keys("id", "title", "icon", "keyword")));
		case "GetGuideContent2": {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject g : byIds(all("guides"), "id", id))
				for (JsonElement pic : g.getAsJsonArray("pics")) {
					JsonObject o = new JsonObject();
					o.addProperty("seq", l.size() + 1);
					o.add("pic", pic);
					l.add(o);
				}
			return env(l);
		}
		case "GetVideoList":
			return paged(rows("videos", model), "id", keys("id", "title", "type", "image", "intro", "url"));
		case "GetVideoListByIds":
			return env(map(byIds(all("videos"), "id", ids), keys("id", "title", "type", "image", "intro", "url")));
		case "GetTipList":
			return paged(rows("tips", model), "id", keys("id", "title", "spic", "bpic"));
		case "GetTipListByIds":
			return env(map(byIds(all("tips"), "id", ids), keys("id", "title", "spic", "bpic")));
		// push v1: status as last posted by this imei (3 = read)
		case "GetPushList":
			return env(map(rows("pushes", model), r -> {
				JsonObject o = keys("id", "title", "pushTime", "content").apply(r);
				o.addProperty("status", status.getOrDefault(imei + "|" + s(r, "id"), 1));
				return o;
			}));
		case "GetPushContent":
			return env(map(byIds(all("pushes"), "id", id), r -> {
				JsonObject o = keys("title", "content").apply(r);
				o.add("time", r.get("pushTime"));
				return o;
			}));
		case "UpdatePushInfoStatus":
		case "UpdatePushInfoStatusV3":
			status.put((op.endsWith("V3") ? "v3|" : "") + imei + "|" + id, num(p.get("status")));
			return post(op, p);
		// push v3 / LeFen: cards of items; the class and benefit (fuli) lists page like the others
		case "GetPushListV3":
			return env(map(rows("cards", model), card(true)));
		case "GetLefenClassList":
		case "GetLefenFuliList": {
			String kind = op.contains("Class") ? "class" : "fuli";
			return paged(filter(rows("cards", model), r -> s(r, "kind").equals(kind)), "id", card(kind.equals("fuli")));
		}
		case "GetMoreLefenClassList":
		case "GetMoreLefenFuliList":
			return env(map(byIds(all("cards"), "id", ids), card(op.contains("Fuli"))));
		case "GetPushContentV3":
			for (JsonObject c : all("cards"))
				for (JsonElement e : c.getAsJsonArray("content"))
					if (s(e.getAsJsonObject(), "id").equals(id)) {
						JsonObject o = keys("title").apply(e.getAsJsonObject());
						o.add("content", e.getAsJsonObject().get("body"));
						return env(List.of(o));
					}
			return env(List.of());
		case "GetRepairSurvey":
			return env(map(rows("surveys", model), keys("title", "id")));
		case "GetAllRecommendAppList":
			return paged(filter(rows("apps", model), r -> num(p.get("type")) == 0 || n(r, "type") == num(p.get("type"))), "id", keys("id", "title", "image"));
		case "GetRecommendAppListByID":
			return env(map(byIds(all("apps"), "id", ids), keys("id", "title", "image")));
		case "GetRecommendAppList":
			return env(map(rows("apps", model), keys("id", "title", "simage", "type")));
		case "GetRecommendAppContent":
			return env(map(byIds(all("apps"), "id", id), r -> {
				JsonObject o = keys("content").apply(r);
				o.addProperty("link", "http://app.service.example/apk/" + s(r, "file"));
				return o;
			}));
		case "GetEvaluationList":
			return env(map(all("evaluations"), keys("id", "title", "image", "link")));
		case "GetChargePrice":
			return env(map(all("prices"), keys("money", "price")));
		// WeChat pay: an order only for a price the list offers
		case "GetPrepayInfo": {
			List<JsonObject> l = filter(all("prices"), r -> same(s(r, "money"), p.get("chargeFee")) && same(s(r, "price"), p.get("payFee")));
			if (l.isEmpty())
				return env(l);
			JsonObject o = new JsonObject();
			String no = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", posted(op).size() + 1);
			o.addProperty("prepayId", "wx" + no);
			o.addProperty("nonceStr", UUID.randomUUID().toString().replace("-", ""));
			o.addProperty("packageValue", "Sign=WXPay");
			o.addProperty("orderNumber", no);
			StringBuilder sign = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(("nonceStr=" + s(o, "nonceStr") + "&orderNumber=" + no + "&package=Sign=WXPay&prepayId=wx" + no).getBytes(UTF_8)))
				sign.append(String.format("%02X", b));
			o.addProperty("signValue", sign.toString());
			p.put("orderNumber", no);
			post(op, p);
			return env(List.of(o));
		}
		case "GetSpotGameAward":
			return env(List.of(db.getAsJsonObject("game").getAsJsonObject("award")));
		case "GetSpotGamePic": {
			List<JsonObject> l = new ArrayList<>();
			for (JsonElement e : db.getAsJsonObject("game").getAsJsonArray("pics")) {
				JsonObject o = e.getAsJsonObject().deepCopy();
				o.addProperty("aSize", image(s(o, "picA")).length);
				o.addProperty("bSize", image(s(o, "picB")).length);
				l.add(o);
			}
			return env(l);
		}
		case "GetTestResult": {
			post(op, p);
			JsonObject o = new JsonObject();
			o.addProperty("t", p.get("testItem"));
			o.addProperty("ty", p.get("testType"));
			o.addProperty("tm", p.get("testTime"));
			o.addProperty("r", p.get("testResult"));
			return o;
		}
		case "HitAd": case "HitAccHot": case "HitAccLink": case "HitAccShop": case "HitEvaluation": case "WatchVideo": case "WatchTip":
		case "RecordQuestionHit": case "RecordFuncHit": case "HitBBS": case "HitJHW": case "HitWeiXin": {
			String key = op + " " + (op.equals("RecordFuncHit") ? p.getOrDefault("func", "") : id);
			hits.merge(key, 1, Integer::sum);
			post(op, p);
			JsonObject o = new JsonObject();
			o.addProperty("i", hits.get(key));
			return o;
		}
		case "SubmitChatMsg": case "CommentVideo": case "UpdatePushTicket": case "UpdateNewPushTicketV3": case "SubmitSpotGameRec":
			return post(op, p);
		}
		return null;
	}

	/** The coupon check (op=check, sn = the device's Android id): {"State":{"Code","Msg"},"Data":card}; Code 1 = found, 404001 = none. */
	private JsonObject lottery(Map<String, String> p) {
		post("Lottery." + p.get("op"), p);
		JsonObject o = new JsonObject(), st = new JsonObject();
		List<JsonObject> l = "check".equals(p.get("op")) ? filter(all("coupons"), r -> s(r, "sn").equals(p.get("sn"))) : List.of();
		st.addProperty("Code", l.isEmpty() ? 404001 : 1);
		st.addProperty("Msg", l.isEmpty() ? "没有找到您的优惠券" : "成功");
		o.add("State", st);
		if (!l.isEmpty())
			o.add("Data", l.get(0));
		return o;
	}

	private JsonObject post(String op, Map<String, String> p) {
		List<Map<String, String>> l = posts.computeIfAbsent(op, k -> new ArrayList<>());
		l.add(new HashMap<>(p));
		JsonObject o = new JsonObject();
		o.addProperty("i", l.size());
		return o;
	}

	private List<JsonObject> posts(String op) {
		List<JsonObject> l = new ArrayList<>();
		for (Map<String, String> m : posts.getOrDefault(op, List.of())) {
			JsonObject o = new JsonObject();
			m.forEach(o::addProperty);
			l.add(o);
		}
		return l;
	}

	/** A card is read once this imei has marked each of its items read (status 3). */
	private boolean read(String imei, JsonObject card) {
		for (JsonElement e : card.getAsJsonArray("content"))
			if (status.getOrDefault("v3|" + imei + "|" + s(e.getAsJsonObject(), "id"), 0) < 3)
				return false;
		return true;
	}

	private static Function<JsonObject, JsonObject> card(boolean fuli) {
		return c -> {
			JsonObject o = keys("id", "pushTime").apply(c);
			JsonArray items = new JsonArray();
			for (JsonElement e : c.getAsJsonArray("content"))
				items.add(fuli ? keys("id", "title", "pic", "contentType", "link").apply(e.getAsJsonObject()) : keys("id", "title", "pic").apply(e.getAsJsonObject()));
			o.add("content", items);
			return o;
		};
	}

	private static Function<JsonObject, JsonObject> acc(String model) {
		return r -> {
			JsonObject o = keys("i", "n", "img", "pr", "pp", "l", "o", "m", "mk").apply(r);
			o.addProperty("mt", fits(r, model) ? 1 : 0);
			return o;
		};
	}

	/** The list answer: every row counted, the first page whole, the rest as bare ids that "load more" fetches by id. */
	private JsonObject paged(List<JsonObject> rows, String id, Function<JsonObject, JsonObject> full) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject r : rows)
			l.add(l.size() < page ? full.apply(r) : keys(id).apply(r));
		return env(l);
	}

	/** The records for the ids sent ("7 9 12 "), in the order sent. */
	private static List<JsonObject> byIds(List<JsonObject> all, String key, String ids) {
		List<JsonObject> l = new ArrayList<>();
		for (String t : ids.trim().split("\\s+"))
			for (JsonObject r : all)
				if (s(r, key).equals(t))
					l.add(r);
		return l;
	}

	private List<JsonObject> byHits(List<JsonObject> rows, String key, String op) {
		rows.sort(Comparator.comparingInt(r -> -(n(r, "hits") + hits.getOrDefault(op + " " + s(r, key), 0))));
		return rows;
	}

	private static void nearest(List<JsonObject> rows, Map<String, String> p) {
		try {
			double la = Double.parseDouble(p.get("latitude")), lo = Double.parseDouble(p.get("longitude")), c = Math.cos(Math.toRadians(la));
			rows.sort(Comparator.comparingDouble(r -> Math.hypot(Double.parseDouble(s(r, "bla")) - la, (Double.parseDouble(s(r, "blo")) - lo) * c)));
		} catch (RuntimeException e) {
			// no coordinates sent: data order
		}
	}

	private static boolean place(JsonObject r, Map<String, String> p) {
		return region(p.get("province")).isEmpty() || region(p.get("province")).equals(region(s(r, "p")))
				&& (region(p.get("city")).isEmpty() || region(p.get("city")).equals(region(s(r, "c"))));
	}

	private static String region(String s) {
		return s == null ? "" : s.trim().replaceAll("[省市]$", "");
	}

	/** Every word of the keyword appears in one of the fields. */
	private static boolean found(JsonObject r, String keyword, String... fields) {
		for (String w : (keyword == null ? "" : keyword).trim().toLowerCase().split("\\s+")) {
			boolean f = w.isEmpty();
			for (String k : fields)
				f |= s(r, k).toLowerCase().contains(w);
			if (!f)
				return false;
		}
		return true;
	}

	private List<JsonObject> all(String key) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonElement e : db.getAsJsonArray(key))
			l.add(e.getAsJsonObject());
		return l;
	}

	/** Records for the model: those that name no models, and those that name it. */
	private List<JsonObject> rows(String key, String model) {
		return filter(all(key), r -> !r.has("models") || fits(r, model));
	}

	/** The record that names the model, else the first that names none. */
	private List<JsonObject> best(String key, String model) {
		List<JsonObject> l = filter(all(key), r -> r.has("models") && fits(r, model) && n(r, "msg") == 0);
		if (l.isEmpty())
			l = filter(all(key), r -> !r.has("models") && n(r, "msg") == 0);
		return l.subList(0, Math.min(1, l.size()));
	}

	private static boolean fits(JsonObject r, String model) {
		if (!r.has("models"))
			return true;
		for (JsonElement e : r.getAsJsonArray("models"))
			if (e.getAsString().equalsIgnoreCase(model.trim()))
				return true;
		return false;
	}

	private static List<JsonObject> first(List<JsonObject> rows) {
		return rows.subList(0, Math.min(2, rows.size()));
	}

	private static JsonObject max(List<JsonObject> rows, String key) {
		JsonObject m = new JsonObject();
		for (JsonObject r : rows)
			if (m.size() == 0 || s(r, key).length() > s(m, key).length() || s(r, key).length() == s(m, key).length() && s(r, key).compareTo(s(m, key)) > 0)
				m = r;
		return m;
	}

	private static List<JsonObject> filter(List<JsonObject> rows, java.util.function.Predicate<JsonObject> f) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject r : rows)
			if (f.test(r))
				l.add(r);
		return l;
	}

	private static List<JsonObject> map(List<JsonObject> rows, Function<JsonObject, JsonObject> f) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject r : rows)
			l.add(f.apply(r));
		return l;
	}

	private static Function<JsonObject, JsonObject> keys(String... keys) {
		return r -> {
			JsonObject o = new JsonObject();
			for (String k : keys)
				if (r.has(k))
					o.add(k, r.get(k));
			return o;
		};
	}

	private static JsonArray arr(List<JsonObject> items) {
		JsonArray a = new JsonArray();
		items.forEach(a::add);
		return a;
	}

	private static JsonObject env(List<JsonObject> items) {
		JsonObject o = new JsonObject();
		o.addProperty("totalCount", items.size());
		o.add("data", arr(items));
		return o;
	}

	private static String s(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static int n(JsonObject o, String k) {
		return num(s(o, k));
	}

	private static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static boolean same(String a, String b) {
		try {
			return Double.parseDouble(a) == Double.parseDouble(b);
		} catch (RuntimeException e) {
			return false;
		}
	}

	/** A PNG for any name; the game's second pictures carry a mark at each of their three spots. */
	private synchronized byte[] image(String name) throws IOException {
		byte[] b = images.get(name);
		if (b != null)
			return b;
		JsonObject spots = null;
		boolean second = false;
		for (JsonElement e : db.getAsJsonObject("game").getAsJsonArray("pics"))
			if (name.equals(s(e.getAsJsonObject(), "picA")) || name.equals(s(e.getAsJsonObject(), "picB"))) {
				spots = e.getAsJsonObject();
				second = name.equals(s(spots, "picB"));
			}
		int w = spots == null ? 64 : 720, h = spots == null ? 64 : 500;
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0x404040 | name.hashCode() & 0xbfbfbf));
		g.fillRect(0, 0, w, h);
		g.setColor(Color.WHITE);
		for (String k : second ? new String[] {"spotA", "spotB", "spotC"} : new String[0]) {
			String[] xy = s(spots, k).split(" ");
			g.fillOval(num(xy[0]) - 12, num(xy[1]) - 12, 24, 24);
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		images.put(name, b = out.toByteArray());
		return b;
	}

	/** The packages the data names (app versions, recommended apps): a small archive carrying the name. */
	private byte[] apk(String name) throws IOException {
		if (!(db.getAsJsonArray("apks") + "" + db.getAsJsonArray("apps")).contains("\"" + name + "\""))
			return null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(out)) {
			z.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
			z.write(("Manifest-Version: 1.0\r\nName: " + name + "\r\n").getBytes(UTF_8));
		}
		return out.toByteArray();
	}
}
