/*
 * Stand-in for the live-chat server the chat screens talk to (livechat/biz/Action*, Chat's download):
 * http://chat.example/chat/<call>, the URLs of the chatBaseUrl/chat* strings. It works from
 * stubs/chat/data.json (another file: -Dchat.data=FILE): departments with their operators and seats,
 * the stand-in operator's greeting and keyword replies (a reply may also send a file, ask for an upload
 * or a rating, hand over to the robot or close the chat), the files it sends and the robot's questions.
 * A request waits in its department's queue; on a state check the operator with the fewest chats accepts
 * it while a seat is free (declined after maxWaitChecks checks; no operator at all: result -10). What the
 * user sends, types, uploads, rates and leaves as a message is kept in memory (chat(id), offline()).
 * Answers are {"result":n,"message":...,"data":{...}}; a poll hands over one event of the chat at a time.
 * It listens on 127.0.0.89: stubs/hosts maps chat.example there (port 80 is shared with the backend).
 * Run:   java -cp gson.jar:out stubs.chat.ChatServer [port]
 * Tests: ChatServer s = ChatServer.start(80); s.reset(); ... s.stop();
 */
package stubs.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class ChatServer {
	public static final String ADDRESS = "127.0.0.89";
	private static final String QUESTION = "http://chat.example/chat/question?id=";
	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private JsonObject db;
	private final Map<Integer, JsonObject> chats = new HashMap<>();
	private final Map<Integer, List<JsonObject>> events = new HashMap<>();
	private JsonArray offline;
	private int nextId;

	private ChatServer(int port) throws IOException {
		reset();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(ADDRESS), port), 0);
		http.createContext("/chat/", this::serve);
		http.setExecutor(pool);
		http.start();
	}

	public static ChatServer start(int port) throws IOException {
		return new ChatServer(port);
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
		System.out.println("chat stand-in on " + ADDRESS);
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** Back to the data file: no chats, no messages left. */
	public synchronized void reset() throws IOException {
		try (Reader r = new InputStreamReader(new FileInputStream(System.getProperty("chat.data", "stubs/chat/data.json")), UTF_8)) {
			db = JsonParser.parseReader(r).getAsJsonObject();
		}
		chats.clear();
		events.clear();
		offline = new JsonArray();
		nextId = 1001;
	}

	/** How many state checks a waiting request gets before it is declined (the data file's again after reset()). */
	public synchronized void maxWaitChecks(int n) {
		db.addProperty("maxWaitChecks", n);
	}

	/** The chat as kept here: department, nick, imei, state, operator, typing, log [{from,text}], uploads, rating, review, ended. */
	public synchronized JsonObject chat(int id) {
		JsonObject c = chats.get(id);
		return c == null ? null : c.deepCopy();
	}

	/** The messages left so far, each with the parts the app posted. */
	public synchronized JsonArray offline() {
		return offline.deepCopy();
	}

	private void serve(HttpExchange ex) throws IOException {
		String call = ex.getRequestURI().getPath().substring(6);
		byte[] body;
		int code = 200;
		String type = "application/json; charset=utf-8";
		try {
			Map<String, String> p = query(ex);
			Map<String, byte[]> parts = parts(ex);
			for (Map.Entry<String, byte[]> e : parts.entrySet())
				p.putIfAbsent(e.getKey(), new String(e.getValue(), UTF_8));
			if (call.equals("download")) {
				JsonObject f;
				synchronized (this) {
					f = file(p.get("file"));
				}
				if (f == null) {
					code = 404;
					body = new byte[0];
				} else {
					body = f.get("text").getAsString().getBytes(UTF_8);
					String name = new String(f.get("name").getAsString().getBytes(UTF_8), ISO_8859_1);
					ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + name + "\"");
					type = "application/octet-stream";
				}
			} else {
				JsonObject o;
				synchronized (this) {
					o = answer(call, p, parts);
				}
				body = o == null ? new byte[0] : o.toString().getBytes(UTF_8);
				code = o == null ? 404 : 200;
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

	private JsonObject answer(String call, Map<String, String> p, Map<String, byte[]> parts) {
		JsonObject data = new JsonObject(), c = chats.get(num(p.get("id")));
		switch (call) {
		case "queue": {
			JsonArray a = new JsonArray();
			for (JsonElement e : db.getAsJsonArray("departments")) {
				JsonObject d = e.getAsJsonObject(), o = new JsonObject();
				o.add("id", d.get("id"));
				o.add("name", d.get("name"));
				o.addProperty("operator_count", d.getAsJsonArray("operators").size());
				o.addProperty("session_count", waiting(d.get("id").getAsInt()).size());
				a.add(o);
			}
			data.add("avaliable_department", a);
			return result(1, "", data);
		}
		case "request": {
			JsonObject d = department(p.get("departmentid"));
			if (d == null)
				return result(0, "没有这个部门", null);
			if (d.getAsJsonArray("operators").size() == 0)
				return result(-10, "暂无客服在线", null);
			c = new JsonObject();
			c.addProperty("id", nextId);
			c.add("department", d.get("id"));
			c.addProperty("nick", p.get("nick"));
			c.addProperty("imei", p.get("imei"));
			c.addProperty("state", "");
			c.addProperty("checks", 0);
			c.add("log", new JsonArray());
			c.add("uploads", new JsonArray());
			chats.put(nextId, c);
			events.put(nextId, new ArrayList<>());
			data.addProperty("chatid", String.valueOf(nextId++));
			return result(1, "", data);
		}
		case "check":
			if (c == null)
				return result(0, "没有这个对话", null);
			if (c.get("state").getAsString().isEmpty())
				check(c);
			String state = c.get("state").getAsString();
			int ahead = waiting(c.get("department").getAsInt()).indexOf(c);
			data.addProperty("request_state", state.isEmpty() && ahead > 0 ? "sessionnum" : state);
			data.addProperty("sessionnum", Math.max(ahead, 0));
			return result(1, "", data);
		case "message": {
			if (c == null || !c.get("state").getAsString().equals("accept"))
				return result(0, "对话未建立", null);
			if (p.containsKey("aardvark_typing"))
				c.addProperty("typing", p.get("aardvark_typingcontent"));
			List<JsonObject> q = events.get(c.get("id").getAsInt());
			if (!q.isEmpty())
				data = q.remove(0);
			else if (c.has("closed"))
				data.addProperty("closed", 1);
			return result(1, "", data);
		}
		case "send":
			if (c == null || c.has("closed") || c.has("ended"))
				return result(0, "对话已结束", null);
			log(c, "user", p.get("msg"));
			c.remove("typing");
			reply(c, p.get("msg"));
			return result(1, "", null);
		case "upload": {
			byte[] f = parts.get("file");
			if (c == null || f == null)
				return result(0, "上传失败", null);
			JsonObject u = new JsonObject();
			u.addProperty("name", p.get("file.name"));
			u.addProperty("size", f.length);
			u.addProperty("text", new String(f, ISO_8859_1));
			c.getAsJsonArray("uploads").add(u);
			say(c, "已收到您的文件" + p.get("file.name") + "，我看一下。");
			return result(1, "", null);
		}
		case "end":
			if (c == null)
				return result(0, "没有这个对话", null);
			c.addProperty("ended", 1);
			return result(1, "", null);
		case "comment": {
			int rating = num(p.get("rating"));
			if (c == null || rating < 1 || rating > 5)
				return result(0, "评价无效", null);
			c.addProperty("review", p.get("review"));
			c.addProperty("rating", rating);
			c.addProperty("comment", p.get("message"));
			return result(1, "", null);
		}
		case "offline": {
			if (department(p.get("departmentid")) == null)
				return result(0, "没有这个部门", null);
			JsonObject m = new JsonObject();
			for (String k : new String[] {"departmentid", "email_send", "sn", "subject", "email", "telephone", "message", "name", "modelName"})
				m.addProperty(k, p.get(k));
			offline.add(m);
			return result(1, "", null);
		}
		case "robot": {
			StringBuilder html = new StringBuilder();
			for (JsonObject q : questions(p.getOrDefault("msg", "")))
				html.append(html.length() == 0 ? "为您找到以下问题：" : "").append("<br/><a href=\"").append(QUESTION)
						.append(q.get("id").getAsInt()).append("\">").append(q.get("question").getAsString()).append("</a>");
			return result(1, html.toString(), null);
		}
		case "question":
			for (JsonElement e : db.getAsJsonArray("questions"))
				if (e.getAsJsonObject().get("id").getAsInt() == num(p.get("id"))) {
					data.add("question", e.getAsJsonObject().get("question"));
					data.add("content", e.getAsJsonObject().get("content"));
					return result(1, "", data);
				}
			return result(0, "没有这个问题", null);
		default:
			return null;
		}
	}

	/** The operator looks at a waiting request: accepts it while a seat is free and it is next, or declines it after too long. */
	private void check(JsonObject c) {
		int dept = c.get("department").getAsInt();
		JsonObject d = department(String.valueOf(dept));
		c.addProperty("checks", c.get("checks").getAsInt() + 1);
		String operator = null;
		int least = d.get("seats").getAsInt();
		for (JsonElement o : d.getAsJsonArray("operators")) {
			int n = 0;
			for (JsonObject x : chats.values())
				n += x.get("state").getAsString().equals("accept") && !x.has("ended") && !x.has("closed")
						&& o.getAsString().equals(x.has("operator") ? x.get("operator").getAsString() : null) ? 1 : 0;
			if (n < least) {
				least = n;
				operator = o.getAsString();
			}
		}
		if (operator != null && waiting(dept).indexOf(c) == 0) {
			c.addProperty("state", "accept");
			c.addProperty("operator", operator);
			say(c, String.format(db.get("greeting").getAsString(), operator));
		} else if (c.get("checks").getAsInt() >= db.get("maxWaitChecks").getAsInt())
			c.addProperty("state", "decline");
	}

	/** The operator answers what the user sent: the first reply whose keyword it holds, and that reply's action. */
	private void reply(JsonObject c, String msg) {
		for (JsonElement e : db.getAsJsonArray("replies")) {
			JsonObject r = e.getAsJsonObject();
			for (JsonElement k : r.getAsJsonArray("k"))
				if (msg.contains(k.getAsString())) {
					say(c, r.get("text").getAsString());
					String op = r.has("op") ? r.get("op").getAsString() : "";
					JsonObject ev = new JsonObject();
					if (op.equals("download")) {
						JsonObject f = file(r.get("file").getAsString());
						ev.addProperty("download", 1);
						ev.addProperty("fileid", f.get("id").getAsString());
						ev.addProperty("filesize", URLEncoder.encode(f.get("text").getAsString().getBytes(UTF_8).length + "字节", UTF_8));
					} else if (op.equals("robot")) {
						ev.addProperty("robot", 1);
						ev.add("departmentid", c.get("department"));
						c.addProperty("closed", 1);
					} else if (op.equals("closed"))
						c.addProperty("closed", 1);
					else if (!op.isEmpty())
						ev.addProperty(op, 1);
					if (ev.size() > 0)
						events.get(c.get("id").getAsInt()).add(ev);
					return;
				}
		}
		say(c, db.get("defaultReply").getAsString());
	}

	private void say(JsonObject c, String text) {
		JsonObject ev = new JsonObject();
		ev.addProperty("message", text);
		ev.addProperty("operator", c.get("operator").getAsString());
		ev.add("department", department(c.get("department").getAsString()).get("name"));
		events.get(c.get("id").getAsInt()).add(ev);
		log(c, c.get("operator").getAsString(), text);
	}

	private static void log(JsonObject c, String from, String text) {
		JsonObject m = new JsonObject();
		m.addProperty("from", from);
		m.addProperty("text", text);
		c.getAsJsonArray("log").add(m);
	}

	private List<JsonObject> waiting(int dept) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject c : chats.values())
			if (c.get("department").getAsInt() == dept && c.get("state").getAsString().isEmpty())
				l.add(c);
		l.sort((a, b) -> a.get("id").getAsInt() - b.get("id").getAsInt());
		return l;
	}

	private List<JsonObject> questions(String msg) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonElement e : db.getAsJsonArray("questions"))
			for (JsonElement k : e.getAsJsonObject().getAsJsonArray("k"))
				if (!msg.isEmpty() && msg.toLowerCase().contains(k.getAsString().toLowerCase())) {
					l.add(e.getAsJsonObject());
					break;
				}
		return l;
	}

	private JsonObject department(String id) {
		for (JsonElement e : db.getAsJsonArray("departments"))
			if (e.getAsJsonObject().get("id").getAsString().equals(id))
				return e.getAsJsonObject();
		return null;
	}

	private JsonObject file(String id) {
		for (JsonElement e : db.getAsJsonArray("files"))
			if (e.getAsJsonObject().get("id").getAsString().equals(id))
				return e.getAsJsonObject();
		return null;
	}

	private static JsonObject result(int result, String message, JsonObject data) {
		JsonObject o = new JsonObject();
		o.addProperty("result", result);
		o.addProperty("message", message);
		if (data != null)
			o.add("data", data);
		return o;
	}

	private static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static Map<String, String> query(HttpExchange ex) {
		Map<String, String> p = new HashMap<>();
		String q = ex.getRequestURI().getRawQuery();
		for (String kv : (q == null ? "" : q).split("&")) {
			int i = kv.indexOf('=');
			if (i > 0)
				p.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), UTF_8));
		}
		return p;
	}

	/** The parts of a multipart/form-data body by name; a file part's name (sent as UTF-8 bytes) goes under "<name>.name". */
	private static Map<String, byte[]> parts(HttpExchange ex) throws IOException {
		Map<String, byte[]> m = new HashMap<>();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		String body = new String(ex.getRequestBody().readAllBytes(), ISO_8859_1);
		if (type == null || !type.contains("boundary="))
			return m;
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
		for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0)
				continue;
			String head = part.substring(0, h), name = attr(head, "name"), file = attr(head, "filename");
			m.put(name, part.substring(h + 4, part.length() - 2).getBytes(ISO_8859_1));
			if (file != null)
				m.put(name + ".name", file.getBytes(ISO_8859_1));
		}
		return m;
	}

	private static String attr(String head, String key) {
		int i = head.indexOf(" " + key + "=\"");
		return i < 0 ? null : head.substring(i + key.length() + 3, head.indexOf('"', i + key.length() + 3));
	}
}
