/*
 * Stand-in for the forum server that the forum module (com.lenovo.service.bbs) talks to: the JSON API at
 * /source/plugin/bbs/requo/api.php?mod=<name> (multipart POSTs, session cookie "auth"), the thread page at
 * /source/plugin/bbs/requo/forum.php?mod=viewthread&tid=&page=&pagesize= (HTML with the lenovobbs:// links
 * the app handles), avatars and pictures at .../uc_server/avatar.php?uid=U or ?pic=AID (also under /dz20/).
 * It answers from stubs/forum/data.json (another file: -Dforum.data=FILE): users, categories and forums,
 * threads with their posts, favourites, private messages, the home feed menu. What is posted (logins, registrations, threads,
 * replies, pictures, follows, messages, deletions) is kept in memory and shows in later answers.
 * Times are unix seconds. It listens on 127.0.0.88: stubs/hosts maps forum.example there, so it can share
 * port 80 with the backend stand-in on 127.0.0.1.
 * Run:   java -cp gson.jar:out stubs.forum.ForumServer [port]
 * Tests: ForumServer s = ForumServer.start(80); ... s.stop();
 */
package stubs.forum;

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
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class ForumServer {
	public static final String ADDRESS = "127.0.0.88";
	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private JsonArray users, cats, forums, threads, favs, pms, homeMenu;
	private final Map<String, Integer> sessions = new HashMap<>();
	private final Map<Integer, byte[]> attachments = new HashMap<>();
	private int nextId = 1000;

	private ForumServer(int port) throws IOException {
		reset();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(ADDRESS), port), 0);
		http.createContext("/", this::serve);
		http.setExecutor(pool);
		http.start();
	}

	public static ForumServer start(int port) throws IOException {
		return new ForumServer(port);
	}

	/** Back to the records of the data file: what was posted and every session are dropped. */
	public synchronized void reset() throws IOException {
		try (Reader r = new InputStreamReader(new FileInputStream(System.getProperty("forum.data", "stubs/forum/data.json")), UTF_8)) {
			JsonObject db = JsonParser.parseReader(r).getAsJsonObject();
			users = db.getAsJsonArray("users");
			cats = db.getAsJsonArray("categories");
			forums = db.getAsJsonArray("forums");
			threads = db.getAsJsonArray("threads");
			favs = db.getAsJsonArray("favorites");
			pms = db.getAsJsonArray("pms");
			homeMenu = db.getAsJsonArray("homeMenu");
		}
		sessions.clear();
		attachments.clear();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
		System.out.println("forum stand-in on " + ADDRESS);
	}

	/** The thread tid as the server keeps it (posts, replies, ...), or null. */
	public synchronized JsonObject thread(int tid) {
		JsonObject t = find(threads, "tid", tid);
		return t == null ? null : t.deepCopy();
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		String type = "application/json; charset=utf-8";
		byte[] body;
		try {
			synchronized (this) {
				Integer me = sessions.get(cookie(ex));
				if (path.endsWith("/avatar.php")) {
					body = q.containsKey("pic") && attachments.containsKey(Integer.valueOf(q.get("pic"))) ? attachments.get(Integer.valueOf(q.get("pic")))
							: png(q.containsKey("uid") ? "uid" + q.get("uid") : q.get("pic"));
					type = "image/png";
				} else if (path.endsWith("/forum.php")) {
					body = page(me, num(q.get("tid")), Math.max(1, num(q.get("page"))), Math.max(1, num(q.get("pagesize")))).getBytes(UTF_8);
					type = "text/html; charset=utf-8";
				} else if (path.endsWith("/api.php")) {
					Map<String, Object> form = form(ex);
					form.putAll(q);
					JsonObject out = api(q.get("mod"), form, me, ex);
					body = out == null ? null : out.toString().getBytes(UTF_8);
				} else {
					body = null;
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			body = null;
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null) {
			try (OutputStream o = ex.getResponseBody()) {
				o.write(body);
			}
		}
		ex.close();
	}

	private JsonObject api(String mod, Map<String, Object> f, Integer me, HttpExchange ex) {
		JsonObject o = new JsonObject();
		JsonArray list = new JsonArray();
		int page = Math.max(1, num(f.get("page")));
		switch (String.valueOf(mod)) {
		case "login": {
			JsonObject u = find(users, "username", f.get("username"));
			if (u == null || !u.get("password").getAsString().equals(f.get("password"))) {
				return result(o, -10, "登录失败,用户名或密码错误");
			}
			login(ex, u);
			return result(o, 1, "登录成功");
		}
		case "register": {
			String name = str(f.get("username"));
			if (find(users, "username", name) != null) {
				return result(o, -1, "该用户名已被注册");
			}
			if (!str(f.get("password")).equals(f.get("password2"))) {
				return result(o, -1, "两次输入的密码不一致");
			}
			JsonObject u = new JsonObject();
			u.addProperty("uid", maxId(users, "uid") + 1);
			u.addProperty("username", name);
			u.addProperty("password", str(f.get("password")));
			u.addProperty("email", str(f.get("email")));
			u.addProperty("regdate", now());
			u.addProperty("groupid", 10);
			users.add(u);
			login(ex, u);
			return result(o, 1, "注册成功");
		}
		case "loaduserdetail":
		case "userauthor":
			if (me == null) {
				return result(o, -1, "未登录");
			}
			o.add("userinfo", user(me));
			return result(o, 1, "");
		case "loadgridviewdata":
			o.add("gridlist", gridlist());
			return result(o, 1, "");
		case "group":
			for (JsonElement e : cats) {
				list.add(e.deepCopy());
			}
			o.addProperty("count1", list.size());
			o.add("catlist", list);
			return o;
		case "subgroup":
			for (JsonElement e : forums) {
				JsonObject fo = e.getAsJsonObject();
				if (!fo.has("parent")) {
					list.add(forumRow(fo));
				}
			}
			o.addProperty("count", list.size());
			o.add("forumlist", list);
			return o;
		case "loadsublist":
			for (JsonElement e : forums) {
				JsonObject fo = e.getAsJsonObject();
				if (fo.has("parent") && fo.get("parent").getAsInt() == num(f.get("fid"))) {
					list.add(forumRow(fo));
				}
			}
			o.add("sublist", list);
			return result(o, 1, "");
		case "forums": {
			int fid = num(f.get("fid"));
			if (find(forums, "fid", fid) == null) {
				return result(o, -1, "指定的版块不存在");
			}
			List<JsonObject> ts = threads(t -> t.get("fid").getAsInt() == fid);
			if (ts.isEmpty()) {
				return result(o, -1, "该版块暂无主题");
			}
			ts.sort(Comparator.comparingInt((JsonObject t) -> -t.get("displayorder").getAsInt()).thenComparingLong(t -> -lastpost(t)));
			return paged(o, ts, page, Math.max(1, num(f.get("pagesize"))), "threadlist", "count");
		}
		case "newesttopic":
		case "newestlist":
			return threadFeed(o, threads(t -> true), Comparator.comparingLong(t -> -t.get("dateline").getAsLong()));
		case "newestreply":
			return threadFeed(o, threads(t -> posts(t).size() > 1), Comparator.comparingLong(t -> -lastpost(t)));
		case "hottopic":
			return threadFeed(o, threads(t -> true), Comparator.comparingInt(t -> -(posts(t).size())));
		case "digesttopic":
			return threadFeed(o, threads(t -> t.get("digest").getAsInt() > 0), Comparator.comparingLong(t -> -t.get("dateline").getAsLong()));
		case "newesttop":
			return threadFeed(o, threads(t -> t.get("displayorder").getAsInt() > 0), Comparator.comparingInt(t -> -t.get("displayorder").getAsInt()));
		case "newest":
			o.add("home_data", homeMenu);
			return result(o, 1, "");
		case "newestpicture":
			for (JsonObject t : threads(t -> true)) {
				for (JsonElement p : posts(t)) {
					for (JsonElement a : p.getAsJsonObject().getAsJsonArray("aids")) {
						JsonObject pic = new JsonObject();
						pic.addProperty("src", "pic=" + a.getAsInt());
						pic.addProperty("smallsrc", "pic=" + a.getAsInt());
						pic.addProperty("itd", String.valueOf(a.getAsInt()));
						pic.addProperty("tid", t.get("tid").getAsInt());
						list.add(pic);
					}
				}
			}
			o.add("threadlist", list);
			return result(o, 1, "");
		case "newestuser": {
			List<JsonObject> us = all(users);
			us.sort(Comparator.comparingLong(u -> -u.get("regdate").getAsLong()));
			for (JsonObject u : us) {
				JsonObject r = userRow(u);
				r.addProperty("regdate", u.get("regdate").getAsString());
				list.add(r);
			}
			o.addProperty("count", list.size());
			o.add("userlist", list);
			return o;
		}
		case "postrank": {
			List<JsonObject> us = all(users);
			us.sort(Comparator.comparingInt(u -> -postsBy(u.get("uid").getAsInt())));
			for (JsonObject u : us) {
				JsonObject r = userRow(u);
				r.addProperty("posts", String.valueOf(postsBy(u.get("uid").getAsInt())));
				list.add(r);
			}
			o.addProperty("count", list.size());
			o.add("ranklist", list);
			return o;
		}
		case "bbsstatistics": {
			long day = now() - now() % 86400;
			int all = 0, today = 0, yesterday = 0;
			for (JsonObject t : threads(t -> true)) {
				for (JsonElement p : posts(t)) {
					long d = p.getAsJsonObject().get("dateline").getAsLong();
					all++;
					today += d >= day ? 1 : 0;
					yesterday += d >= day - 86400 && d < day ? 1 : 0;
				}
			}
			o.addProperty("allpost", String.valueOf(all));
			o.addProperty("totalmembers", String.valueOf(users.size()));
			o.addProperty("todaypost", String.valueOf(today));
			o.addProperty("yestodaypost", String.valueOf(yesterday));
			o.addProperty("onlinenum", String.valueOf(online().size()));
			return result(o, 1, "");
		}
		case "useronline": {
			List<JsonObject> us = online();
			o.addProperty("allcount", us.size());
			for (JsonObject u : us) {
				list.add(userRow(u));
			}
			o.add("userlist", list);
			return result(o, 1, "");
		}
		case "searchforum":
		case "searchpage": {
			String kw = str(f.get("srchtxt"));
			List<JsonObject> ts = threads(t -> !kw.isEmpty() && t.get("subject").getAsString().contains(kw));
			if (ts.isEmpty()) {
				return result(o, -1, "没有找到匹配结果");
			}
			ts.sort(Comparator.comparingLong(t -> -t.get("dateline").getAsLong()));
			o.addProperty("pageurl", "&srchtxt=" + enc(kw) + "&page=");
			paged(o, ts, page, 20, "threadlist", "allcount");
			for (JsonElement e : o.getAsJsonArray("threadlist")) {
				JsonObject t = e.getAsJsonObject();
				t.addProperty("dateline", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(t.get("dateline").getAsLong() * 1000)));
			}
			return result(o, 1, "");
		}
		default:
			break;
		}
		if (me == null) {
			return result(o, -10, "请先登录");
		}
		switch (mod) {
		case "searchuser": {
			String kw = str(f.get("username"));
			List<JsonObject> us = new ArrayList<>();
			for (JsonObject u : all(users)) {
				if (!kw.isEmpty() && u.get("username").getAsString().contains(kw)) {
					us.add(userRow(u));
				}
			}
			if (us.isEmpty()) {
				return result(o, -1, "没有找到匹配结果");
			}
			return result(paged(o, us, page, 20, "userlist", "allcount"), 1, "");
		}
		case "loadpersoncenter": {
			JsonObject u = find(users, "uid", num(f.get("uid")));
			if (u == null) {
				return result(o, -1, "用户不存在");
			}
			JsonObject s = user(u.get("uid").getAsInt());
			s.addProperty("credits", String.valueOf(postsBy(u.get("uid").getAsInt()) * 2 + 10));
			s.addProperty("extcredits1", String.valueOf(postsBy(u.get("uid").getAsInt())));
			s.addProperty("extcredits2", String.valueOf(postsBy(u.get("uid").getAsInt()) * 5));
			s.addProperty("conisbind", u.has("conisbind") ? u.get("conisbind").getAsString() : "0");
			o.add("space", s);
			return result(o, 1, "");
		}
		case "loadmyforumlist": {
			List<JsonObject> ts = threads(t -> t.get("authorid").getAsInt() == me);
			ts.sort(Comparator.comparingLong(t -> -t.get("dateline").getAsLong()));
			paged(o, ts, page, 10, "list", "count");
			for (JsonElement e : o.getAsJsonArray("list")) {
				JsonObject t = e.getAsJsonObject();
				t.addProperty("dateline", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(t.get("dateline").getAsLong() * 1000)));
			}
			return result(o, 1, "");
		}
		case "gettitle":
		case "quote": {
			JsonObject t = find(threads, "tid", num(f.get("tid")));
			if (t == null) {
				return result(o, -1, "指定的主题不存在");
			}
			if (mod.equals("gettitle")) {
				return result(o, 1, t.get("subject").getAsString());
			}
			JsonObject p = find(posts(t), "pid", num(f.get("repostid")));
			if (p == null) {
				return result(o, -1, "指定的帖子不存在");
			}
			o.addProperty("subject", t.get("subject").getAsString());
			return result(o, 1, "[quote]" + name(p.get("authorid").getAsInt()) + ": " + p.get("message").getAsString() + "[/quote]");
		}
		case "replypicture": {
			Object file = f.get("Filedata");
			if (!(file instanceof byte[])) {
				return result(o, -1, "没有上传文件");
			}
			int aid = ++nextId;
			attachments.put(aid, (byte[]) file);
			return result(o, 1, String.valueOf(aid));
		}
		case "reply": {
			JsonObject t = find(threads, "tid", num(f.get("tid")));
			String msg = str(f.get("noticetrimstr")) + str(f.get("message"));
			if (t == null) {
				return result(o, -2, "指定的主题不存在");
			}
			if (str(f.get("message")).length() < 10) {
				return result(o, -1, "抱歉，您的帖子小于 10 个字符的限制");
			}
			posts(t).add(post(me, msg, f));
			return result(o, 1, "回复发布成功");
		}
		case "postforum": {
			int fid = num(f.get("fid"));
			if (find(forums, "fid", fid) == null || str(f.get("subject")).isEmpty() || str(f.get("message")).length() < 10) {
				return result(o, -1, "发帖失败");
			}
			JsonObject t = new JsonObject();
			t.addProperty("tid", maxId(threads, "tid") + 1);
			t.addProperty("fid", fid);
			t.addProperty("typeid", num(f.get("typeid")));
			t.addProperty("authorid", me);
			t.addProperty("subject", str(f.get("subject")));
			t.addProperty("dateline", now());
			t.addProperty("digest", 0);
			t.addProperty("displayorder", 0);
			t.add("posts", new JsonArray());
			posts(t).add(post(me, str(f.get("message")), f));
			threads.add(t);
			o.addProperty("tid", t.get("tid").getAsInt());
			return result(o, 1, "主题发布成功");
		}
		case "loadspinner": {
			JsonObject fo = find(forums, "fid", num(f.get("fid")));
			o.add("type", fo != null && fo.has("types") ? fo.get("types").deepCopy() : list);
			return result(o, fo == null ? -1 : 1, "");
		}
		case "favorite":
		case "favoritebangkuai": {
			String idtype = mod.equals("favorite") ? "tid" : "fid";
			int id = num(f.get("id"));
			if (find(idtype.equals("tid") ? threads : forums, idtype, id) == null && (idtype.equals("tid") || find(cats, "fid", id) == null)) {
				return result(o, -2, "指定的信息不存在");
			}
			for (JsonElement e : favs) {
				JsonObject fv = e.getAsJsonObject();
				if (fv.get("uid").getAsInt() == me && fv.get("idtype").getAsString().equals(idtype) && fv.get("id").getAsInt() == id) {
					return result(o, -1, "您已关注过");
				}
			}
			JsonObject fv = new JsonObject();
			fv.addProperty("favid", maxId(favs, "favid") + 1);
			fv.addProperty("uid", me);
			fv.addProperty("idtype", idtype);
			fv.addProperty("id", id);
			fv.addProperty("description", str(f.get("description")));
			fv.addProperty("dateline", now());
			favs.add(fv);
			return result(o, 1, "关注成功");
		}
		case "favoritelist": {
			List<JsonObject> fl = new ArrayList<>();
			for (JsonElement e : favs) {
				JsonObject fv = e.getAsJsonObject();
				JsonObject t = find(threads, "tid", fv.get("id").getAsInt());
				if (fv.get("uid").getAsInt() == me && fv.get("idtype").getAsString().equals("tid") && t != null) {
					JsonObject r = new JsonObject();
					r.addProperty("favid", fv.get("favid").getAsInt());
					r.addProperty("id", fv.get("id").getAsInt());
					r.addProperty("title", t.get("subject").getAsString());
					r.addProperty("userid", t.get("authorid").getAsInt());
					r.addProperty("username", name(t.get("authorid").getAsInt()));
					r.addProperty("dateline", fv.get("dateline").getAsLong());
					fl.add(0, r);
				}
			}
			paged(o, fl, page, 10, "list", "count1");
			o.addProperty("allcount", fl.size());
			return result(o, 1, "");
		}
		case "deletefavorite":
			return result(o, remove(favs, e -> e.get("favid").getAsInt() == num(f.get("favid")) && e.get("uid").getAsInt() == me) ? 1 : -1, "");
		case "postpm": {
			int to = num(f.get("touid"));
			if (find(users, "uid", to) == null || to == me || str(f.get("message")).isEmpty()) {
				return result(o, -1, "收件人不存在");
			}
			JsonObject pm = new JsonObject();
			pm.addProperty("pmid", maxId(pms, "pmid") + 1);
			pm.addProperty("from", me);
			pm.addProperty("to", to);
			pm.addProperty("message", str(f.get("message")));
			pm.addProperty("dateline", now());
			pms.add(pm);
			return result(o, 1, "发送成功");
		}
		case "pmlist": {
			Map<Integer, JsonObject> last = new HashMap<>();
			for (JsonObject pm : all(pms)) {
				int other = pm.get("from").getAsInt() == me ? pm.get("to").getAsInt() : pm.get("from").getAsInt();
				if (pm.get("from").getAsInt() == me || pm.get("to").getAsInt() == me) {
					JsonObject prev = last.get(other);
					if (prev == null || prev.get("dateline").getAsLong() <= pm.get("dateline").getAsLong()) {
						last.put(other, pm);
					}
				}
			}
			List<JsonObject> conv = new ArrayList<>();
			for (Map.Entry<Integer, JsonObject> e : last.entrySet()) {
				JsonObject pm = e.getValue(), r = new JsonObject();
				int from = pm.get("from").getAsInt();
				r.addProperty("plid", String.valueOf(Math.min(me, e.getKey()) * 100000 + Math.max(me, e.getKey())));
				r.addProperty("uid", String.valueOf(me));
				r.addProperty("touid", String.valueOf(e.getKey()));
				r.addProperty("tousername", name(e.getKey()));
				r.addProperty("authorid", String.valueOf(e.getKey()));
				r.addProperty("msgfromid", String.valueOf(from));
				r.addProperty("msgfrom", name(from));
				r.addProperty("msgtoid", pm.get("to").getAsString());
				r.addProperty("message", pm.get("message").getAsString());
				r.addProperty("lastdateline", pm.get("dateline").getAsString());
				conv.add(r);
			}
			conv.sort(Comparator.comparingLong(r -> -r.get("lastdateline").getAsLong()));
			o.addProperty("allcount", conv.size());
			paged(o, conv, page, 15, "list", "count");
			return result(o, 1, "");
		}
		case "pmchatlist": {
			int other = num(f.get("touid"));
			for (JsonObject pm : all(pms)) {
				int from = pm.get("from").getAsInt(), to = pm.get("to").getAsInt();
				if (from == me && to == other || from == other && to == me) {
					JsonObject r = new JsonObject();
					r.addProperty("pmid", pm.get("pmid").getAsString());
					r.addProperty("authorid", String.valueOf(from));
					r.addProperty("founderuid", String.valueOf(from));
					r.addProperty("msgfrom", name(from));
					r.addProperty("message", html(pm.get("message").getAsString()));
					r.addProperty("dateline", pm.get("dateline").getAsString());
					list.add(r);
				}
			}
			o.add("list", list);
			return result(o, 1, "");
		}
		case "deleteallpm": {
			int other = num(f.get("touid"));
			return result(o, remove(pms, pm -> pm.get("from").getAsInt() == me && pm.get("to").getAsInt() == other
					|| pm.get("from").getAsInt() == other && pm.get("to").getAsInt() == me) ? 1 : -1, "");
		}
		case "deleteonepm": {
			int pmid = num(f.get("deletepm_pmid[]"));
			return result(o, remove(pms, pm -> pm.get("pmid").getAsInt() == pmid && (pm.get("from").getAsInt() == me || pm.get("to").getAsInt() == me)) ? 1 : -1, "");
		}
		default:
			return null;
		}
	}

	/** The thread page: posts of page, each with its quote link, the page links, a login link for guests. */
	private String page(Integer me, int tid, int page, int size) {
		JsonObject t = find(threads, "tid", tid);
		if (t == null) {
			return "<html><body><p>指定的主题不存在</p></body></html>";
		}
		JsonArray ps = posts(t);
		int pages = Math.max(1, (ps.size() + size - 1) / size);
		StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(html(t.get("subject").getAsString()))
				.append("</title></head><body><h1>").append(html(t.get("subject").getAsString())).append("</h1>");
		for (int i = (page - 1) * size; i < Math.min(ps.size(), page * size); i++) {
			JsonObject p = ps.get(i).getAsJsonObject();
			b.append("<div class=\"post\"><p>").append(html(name(p.get("authorid").getAsInt()))).append(" #").append(i + 1).append("</p><p>")
					.append(html(p.get("message").getAsString())).append("</p>");
			for (JsonElement a : p.getAsJsonArray("aids")) {
				b.append("<img src=\"/uc_server/avatar.php?pic=").append(a.getAsInt()).append("\"/>");
			}
			b.append("<a href=\"lenovobbs://reply?tid=").append(tid).append("&repostid=").append(p.get("pid").getAsInt()).append("\">引用</a></div>");
		}
		for (int i = 1; i <= pages; i++) {
			b.append(i == page ? " <b>" + i + "</b>" : " <a href=\"lenovobbs://viewthread?page=" + i + "\">" + i + "</a>");
		}
		if (me == null) {
			b.append("<p><a href=\"lenovobbs://login\">登录</a>后可以回复</p>");
		}
		return b.append("</body></html>").toString();
	}

	private JsonObject post(int me, String message, Map<String, Object> f) {
		JsonObject p = new JsonObject();
		JsonArray aids = new JsonArray();
		for (String k : f.keySet()) {
			if (k.startsWith("attachnew[") && k.endsWith("][description]") && attachments.containsKey(num(k.substring(10, k.indexOf(']'))))) {
				aids.add(num(k.substring(10, k.indexOf(']'))));
			}
		}
		p.addProperty("pid", ++nextId);
		p.addProperty("authorid", me);
		p.addProperty("message", message);
		p.addProperty("dateline", now());
		p.add("aids", aids);
		return p;
	}

	private JsonObject threadFeed(JsonObject o, List<JsonObject> ts, Comparator<JsonObject> order) {
		ts.sort(order);
		return paged(o, ts, 1, 20, "threadlist", "count");
	}

	/** Page page of rows (threads are turned into list rows) under field, the total under countField, and allpage. */
	private JsonObject paged(JsonObject o, List<JsonObject> rows, int page, int size, String field, String countField) {
		JsonArray list = new JsonArray();
		for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) {
			JsonObject r = rows.get(i);
			list.add(r.has("posts") ? threadRow(r) : r);
		}
		o.addProperty(countField, rows.size());
		o.addProperty("allpage", Math.max(1, (rows.size() + size - 1) / size));
		o.add(field, list);
		return o;
	}

	private JsonObject threadRow(JsonObject t) {
		JsonObject r = new JsonObject();
		JsonArray ps = posts(t);
		boolean pic = false;
		for (JsonElement p : ps) {
			pic |= p.getAsJsonObject().getAsJsonArray("aids").size() > 0;
		}
		r.addProperty("tid", t.get("tid").getAsString());
		r.addProperty("fid", t.get("fid").getAsString());
		r.addProperty("authorid", t.get("authorid").getAsString());
		r.addProperty("author", name(t.get("authorid").getAsInt()));
		r.addProperty("subject", t.get("subject").getAsString());
		r.addProperty("dateline", t.get("dateline").getAsString());
		r.addProperty("dblastpost", String.valueOf(lastpost(t)));
		r.addProperty("replies", String.valueOf(ps.size() - 1));
		r.addProperty("digest", t.get("digest").getAsString());
		r.addProperty("displayorder", t.get("displayorder").getAsString());
		r.addProperty("attachment", pic ? "2" : "0");
		return r;
	}

	private JsonObject forumRow(JsonObject fo) {
		JsonObject r = new JsonObject();
		int fid = fo.get("fid").getAsInt();
		r.addProperty("fid", String.valueOf(fid));
		r.addProperty("name", fo.get("name").getAsString());
		r.addProperty("threads", String.valueOf(threads(t -> t.get("fid").getAsInt() == fid).size()));
		return r;
	}

	private JsonArray gridlist() {
		JsonArray a = new JsonArray();
		for (JsonElement e : cats) {
			JsonObject c = e.getAsJsonObject();
			if (c.has("key")) {
				a.add(grid(c));
			}
		}
		for (JsonElement e : forums) {
			JsonObject c = e.getAsJsonObject();
			if (c.has("key")) {
				a.add(grid(c));
			}
		}
		return a;
	}

	private static JsonObject grid(JsonObject c) {
		JsonObject g = new JsonObject();
		g.addProperty("key", c.get("key").getAsString());
		g.addProperty("id", c.get("fid").getAsInt());
		g.addProperty("display", c.has("display") ? c.get("display").getAsString() : "true");
		return g;
	}

	private JsonObject user(int uid) {
		JsonObject u = find(users, "uid", uid), r = userRow(u);
		r.addProperty("groupid", u.get("groupid").getAsString());
		r.addProperty("email", u.get("email").getAsString());
		return r;
	}

	private static JsonObject userRow(JsonObject u) {
		JsonObject r = new JsonObject();
		r.addProperty("uid", u.get("uid").getAsString());
		r.addProperty("username", u.get("username").getAsString());
		return r;
	}

	private List<JsonObject> online() {
		List<JsonObject> us = new ArrayList<>();
		for (JsonObject u : all(users)) {
			if (sessions.containsValue(u.get("uid").getAsInt())) {
				us.add(u);
			}
		}
		return us;
	}

	private void login(HttpExchange ex, JsonObject u) {
		String token = UUID.randomUUID().toString().replace("-", "");
		sessions.put(token, u.get("uid").getAsInt());
		ex.getResponseHeaders().add("Set-Cookie", "auth=" + token + "; path=/");
	}

	private int postsBy(int uid) {
		int n = 0;
		for (JsonObject t : threads(t -> true)) {
			for (JsonElement p : posts(t)) {
				n += p.getAsJsonObject().get("authorid").getAsInt() == uid ? 1 : 0;
			}
		}
		return n;
	}

	private String name(int uid) {
		JsonObject u = find(users, "uid", uid);
		return u == null ? "" : u.get("username").getAsString();
	}

	private List<JsonObject> threads(Predicate<JsonObject> p) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject t : all(threads)) {
			if (p.test(t)) {
				out.add(t);
			}
		}
		return out;
	}

	private static JsonArray posts(JsonObject t) {
		return t.getAsJsonArray("posts");
	}

	private static long lastpost(JsonObject t) {
		JsonArray ps = posts(t);
		return ps.get(ps.size() - 1).getAsJsonObject().get("dateline").getAsLong();
	}

	private static List<JsonObject> all(JsonArray a) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement e : a) {
			out.add(e.getAsJsonObject());
		}
		return out;
	}

	private static boolean remove(JsonArray a, Predicate<JsonObject> p) {
		boolean any = false;
		for (int i = a.size() - 1; i >= 0; i--) {
			if (p.test(a.get(i).getAsJsonObject())) {
				a.remove(i);
				any = true;
			}
		}
		return any;
	}

	private static JsonObject find(JsonArray a, String key, Object value) {
		for (JsonElement e : a) {
			JsonObject o = e.getAsJsonObject();
			if (o.has(key) && o.get(key).getAsString().equals(String.valueOf(value))) {
				return o;
			}
		}
		return null;
	}

	private static int maxId(JsonArray a, String key) {
		int n = 0;
		for (JsonElement e : a) {
			n = Math.max(n, e.getAsJsonObject().get(key).getAsInt());
		}
		return n;
	}

	private static JsonObject result(JsonObject o, int result, String message) {
		o.addProperty("result", result);
		o.addProperty("message", message);
		return o;
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static int num(Object s) {
		try {
			return Integer.parseInt(str(s).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String str(Object s) {
		return s instanceof String ? (String) s : "";
	}

	private static String enc(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String cookie(HttpExchange ex) {
		String all = ex.getRequestHeaders().getFirst("Cookie");
		if (all != null) {
			for (String c : all.split(";\\s*")) {
				if (c.startsWith("auth=")) {
					return c.substring(5);
				}
			}
		}
		return "";
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> m = new HashMap<>();
		if (raw != null) {
			for (String kv : raw.split("&")) {
				int i = kv.indexOf('=');
				try {
					m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
				} catch (IOException | IllegalArgumentException e) {
					m.put(kv, "");
				}
			}
		}
		return m;
	}

	/** The multipart/form-data parts: text as String, file parts (with a filename) as byte[]. */
	private static Map<String, Object> form(HttpExchange ex) throws IOException {
		Map<String, Object> m = new HashMap<>();
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		byte[] body = ex.getRequestBody().readAllBytes();
		if (ct == null || !ct.contains("boundary=")) {
			return m;
		}
		String boundary = "--" + ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "").split(";")[0];
		String text = new String(body, ISO_8859_1);
		for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0) {
				continue;
			}
			String headers = part.substring(0, head);
			String value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			java.util.regex.Matcher n = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
			if (n.find()) {
				byte[] raw = value.getBytes(ISO_8859_1);
				m.put(n.group(1), headers.contains("filename=") ? raw : new String(raw, UTF_8));
			}
		}
		return m;
	}

	/** A small PNG drawn for the name: its colour comes from the name. */
	private static byte[] png(String name) throws IOException {
		BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(String.valueOf(name).hashCode() & 0xffffff));
		g.fillRect(0, 0, 48, 48);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
