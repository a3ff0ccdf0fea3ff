/*
 * Stand-in for the remote-assistance servers (com.zalnolio.cchelper.lenovo), all on this machine:
 * - HTTP on 127.0.0.12:80 (stubs/hosts maps www.broker-query.example and www.device-stats.example
 *   there): POST /index.php/Home/App/query_broker answers {"broker_ip","broker_port"} for a known
 *   project_name; POST /b2b_auto_register/ and /b2b_data_statistic/ keep the Base64 form (forms())
 *   and answer "success".
 * - the broker, TCP 127.0.0.12:9000: login 0x0111 with a service code known to the data file gets
 *   answer 1 and the server's address, an unknown code answer 2; the company query gets answer 1.
 * - the support server, TCP 127.0.0.12:8080, told apart by the first type: session login
 *   0x0C02/0x0C03, command link 0x0093, screen share 0x0C04, file transfer 0x0B01/0x0B02.
 *   The session answers the login from the code's record (agent, voice path, queue, result),
 *   answers queue queries (27) with type 28, sends the provider NAT address (516) when the
 *   client falls back to UDP, relays voice back, and keeps every message the client sends
 *   (received(kind)); tests push the server's own messages (session().send(type, body)).
 * - UDP 127.0.0.12:21228: answers hello 0x0200 with 0x0201 while a "udp" session waits for it,
 *   echoes voice.
 * - the agent's side, TCP 127.0.0.13:8080: answers a connect with 0x00AB (direct voice) for a
 *   "provider" session and echoes voice.
 * Data: stubs/cchelper/data.json (another file: -Dcchelper.data=FILE).
 * Run:   java -cp gson.jar:out stubs.cchelper.CcServer     Tests: CcServer.start(); ... stop().
 */
package stubs.cchelper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import static java.nio.charset.StandardCharsets.UTF_8;

public class CcServer {
	public static final String ADDRESS = "127.0.0.12";
	public static final String AGENT_ADDRESS = "127.0.0.13";
	public static final int BROKER_PORT = 9000;
	private final JsonObject db;
	private final HttpServer http;
	private final List<ServerSocket> sockets = new ArrayList<>();
	private final DatagramSocket udp;
	private final Map<String, List<byte[]>> received = new HashMap<>();
	private final List<Map<String, String>> forms = new ArrayList<>();
	private volatile Session session;
	private volatile Link commands, video, files;
	private volatile boolean udpOpen;
	private volatile String agentVoice = "";
	public volatile boolean shareAccepted = true;

	private CcServer() throws IOException {
		String file = System.getProperty("cchelper.data", "stubs/cchelper/data.json");
		try (Reader r = new InputStreamReader(new FileInputStream(file), UTF_8)) {
			db = JsonParser.parseReader(r).getAsJsonObject();
		}
		InetAddress address = InetAddress.getByName(ADDRESS);
		http = HttpServer.create(new InetSocketAddress(address, 80), 0);
		http.createContext("/", this::serveHttp);
		http.start();
		listen(address, BROKER_PORT, this::broker);
		listen(address, 8080, this::server);
		listen(InetAddress.getByName(AGENT_ADDRESS), 8080, this::agent);
		udp = new DatagramSocket(new InetSocketAddress(address, 21228));
		acceptors.add(thread(this::serveUdp));
	}

	public static CcServer start() throws IOException {
		return new CcServer();
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("remote-assistance stand-in on " + ADDRESS + " and " + AGENT_ADDRESS);
	}

	public void stop() {
		http.stop(0);
		udp.close();
		for (ServerSocket s : sockets) {
			close(s);
		}
		for (Thread t : acceptors) {
			try {
				t.join(2000);
			} catch (InterruptedException e) {
			}
		}
		for (Link l : new Link[] { session, commands, video, files }) {
			if (l != null) {
				close(l.socket);
			}
		}
	}

	/** What the client sent, by kind: "broker", "login", "heartbeat", "voice", "deviceinfo", ... */
	public synchronized List<byte[]> received(String kind) {
		return new ArrayList<>(received.getOrDefault(kind, new ArrayList<>()));
	}

	/** Waits (at most ms) until the client sent count messages of a kind. */
	public byte[] await(String kind, int count, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		synchronized (this) {
			while (received(kind).size() < count && System.currentTimeMillis() < end) {
				wait(50);
			}
			List<byte[]> list = received(kind);
			return list.size() >= count ? list.get(count - 1) : null;
		}
	}

	public synchronized List<Map<String, String>> forms() {
		return new ArrayList<>(forms);
	}

	public Session session() {
		return session;
	}

	public Link commands() {
		return commands;
	}

	public Link video() {
		return video;
	}

	public Link files() {
		return files;
	}

	private synchronized void keep(String kind, byte[] data) {
		received.computeIfAbsent(kind, k -> new ArrayList<>()).add(data);
		notifyAll();
	}

	// ------------------------------------------------------------ HTTP
	private void serveHttp(HttpExchange ex) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(ex.getRequestBody().readAllBytes(), UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
			}
		}
		String path = ex.getRequestURI().getPath(), answer = null;
		if (path.equals("/index.php/Home/App/query_broker")) {
			for (var p : db.getAsJsonArray("projects")) {
				if (p.getAsString().equals(form.get("project_name"))) {
					answer = "{\"broker_ip\":\"" + ADDRESS + "\",\"broker_port\":\"" + BROKER_PORT + "\"}";
				}
			}
		} else if (path.equals("/b2b_auto_register/") || path.equals("/b2b_data_statistic/")) {
			Map<String, String> decoded = new HashMap<>();
			decoded.put("url", path);
			form.forEach((k, v) -> decoded.put(k, new String(Base64.getMimeDecoder().decode(v), UTF_8)));
			synchronized (this) {
				forms.add(decoded);
			}
			answer = "success";
		}
		byte[] body = (answer == null ? "not found" : answer).getBytes(UTF_8);
		ex.sendResponseHeaders(answer == null ? 404 : 200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	// ------------------------------------------------------------ TCP helpers
	interface Handler {
		void handle(Socket s, DataInputStream in) throws IOException;
	}

	private void listen(InetAddress address, int port, Handler handler) throws IOException {
		ServerSocket ss = new ServerSocket();
		ss.setReuseAddress(true);
		ss.bind(new InetSocketAddress(address, port));
		sockets.add(ss);
		acceptors.add(thread(() -> {
			while (!ss.isClosed()) {
				try {
					Socket s = ss.accept();
					thread(() -> {
						try {
							handler.handle(s, new DataInputStream(s.getInputStream()));
						} catch (IOException e) {
							// the client went away
						}
						close(s);
					});
				} catch (IOException e) {
					return;
				}
			}
		}));
	}

	private final List<Thread> acceptors = new ArrayList<>();

	private static Thread thread(Runnable r) {
		Thread t = new Thread(r, "CcServer");
		t.setDaemon(true);
		t.start();
		return t;
	}

	private static void close(java.io.Closeable c) {
		try {
			c.close();
		} catch (IOException e) {
		}
	}

	/** type, 4-byte length, then the parts */
	public static byte[] frame(int type, byte[]... parts) {
		int n = 0;
		for (byte[] p : parts) {
			n += p.length;
		}
		ByteBuffer b = ByteBuffer.allocate(6 + n).putShort((short) type).putInt(n);
		for (byte[] p : parts) {
			b.put(p);
		}
		return b.array();
	}

	public static byte[] padded(String s, int n) {
		return Arrays.copyOf(s.getBytes(UTF_8), n);
	}

	private static byte[] ipBlock(String ip) {
		byte[] b = new byte[50];
		System.arraycopy(ip.getBytes(UTF_8), 0, b, 1, ip.length());
		return b;
	}

	private static byte[] read(DataInputStream in, int n) throws IOException {
		byte[] b = new byte[n];
		in.readFully(b);
		return b;
	}

	private static String text(byte[] b, int off, int len) {
		return new String(b, off, len, UTF_8).trim();
	}

	/** one connection whose server side tests may write to */
	public static class Link {
		final Socket socket;
		public volatile String code;

		Link(Socket socket) {
			this.socket = socket;
		}

		public synchronized void send(byte[] data) throws IOException {
			socket.getOutputStream().write(data);
			socket.getOutputStream().flush();
		}
	}

	// ------------------------------------------------------------ broker
	private void broker(Socket s, DataInputStream in) throws IOException {
		int type = in.readUnsignedShort();
		byte[] body = read(in, in.readInt());
		keep("broker", body);
		short answer = 1;
		if (type == 0x0111) {
			int modelLength = ByteBuffer.wrap(body).getInt();
			String code = text(body, 4 + modelLength + 36, 6);
			answer = (short) (db.getAsJsonObject("codes").has(code) ? 1 : 2);
		}
		ByteBuffer b = ByteBuffer.allocate(2).putShort(answer);
		s.getOutputStream().write(answer == 1 ? frame(5, b.array(), ipBlock(ADDRESS)) : frame(5, b.array()));
	}

	// ------------------------------------------------------------ support server
	private void server(Socket s, DataInputStream in) throws IOException {
		int type = in.readUnsignedShort();
		if (type == 0x0C02 || type == 0x0C03) {
			session(new Session(s), type, read(in, in.readInt()), in);
		} else if (type == 0x0093) {
			commands(s, read(in, 32), in);
		} else if (type == 0x0C04) {
			video(s, read(in, in.readInt()), in);
		} else if (type == 0x0B01 || type == 0x0B02) {
			files(s, type, read(in, in.readInt()), in);
		}
	}

	public class Session extends Link {
		JsonObject record;
		int queue;

		Session(Socket socket) {
			super(socket);
		}

		/** login answer: the agent (direct voice) or, for udp/relay, none */
		void assign() throws IOException {
			String voice = record.get("voice").getAsString();
			agentVoice = voice;
			if (voice.equals("provider")) {
				ByteBuffer b = ByteBuffer.allocate(2 + 16 + 50 + 2 + 2 + 4).putShort((short) 3)
						.put(padded(record.get("agent").getAsString(), 16)).put(ipBlock(AGENT_ADDRESS))
						.putShort((short) 1).putShort((short) 1);
				send(frame(2, b.array()));
			} else {
				send(frame(2, new byte[] { 0, 5 }));
			}
		}
	}

	private void session(Session link, int type, byte[] body, DataInputStream in) throws IOException {
		keep("login", body);
		session = link;
		JsonObject record = null;
		if (type == 0x0C02) {
			link.code = text(body, body.length - 10, 6);
			if (db.getAsJsonObject("codes").has(link.code)) {
				record = db.getAsJsonObject("codes").getAsJsonObject(link.code);
			}
		} else {
			String company = String.valueOf(ByteBuffer.wrap(body).getShort());
			if (db.getAsJsonObject("companies").has(company)) {
				record = db.getAsJsonObject("companies").getAsJsonObject(company);
			}
		}
		if (record == null) {
			link.send(frame(2, new byte[] { 0, 9 }));
			return;
		}
		link.record = record;
		if (record.has("result")) {
			link.send(frame(2, new byte[] { 0, (byte) record.get("result").getAsInt() }));
			return;
		}
		link.queue = record.has("queue") ? record.get("queue").getAsInt() : 0;
		if (link.queue > 0) {
			link.send(frame(2, new byte[] { 0, 4 }));
		} else {
			link.assign();
		}
		while (true) {
			int t = in.readUnsignedShort();
			switch (t) {
			case 0x0099:
				keep("heartbeat", new byte[0]);
				break;
			case 27:
				keep("query", new byte[0]);
				link.send(frame(28, ByteBuffer.allocate(4).putInt(link.queue).array()));
				break;
			case 30:
				keep("wait", new byte[0]);
				while (link.queue > 0) {
					link.queue--;
					link.send(frame(28, ByteBuffer.allocate(4).putInt(link.queue).array()));
				}
				link.assign();
				break;
			case 31:
				keep("nowait", new byte[0]);
				return;
			case 0x0090:
			case 0x0091:
				keep("togglevideo", new byte[] { (byte) t });
				break;
			case 0x0009:
				byte[] detect = read(in, 4);
				keep("audiodetect", detect);
				if (detect[0] == 0 && detect[1] == 0 && agentVoice.equals("udp")) {
					udpOpen = true;
					ByteBuffer b = ByteBuffer.allocate(2 + 50 + 2).putShort((short) 516)
							.put(ipBlock("127.0.0.14")).putShort((short) 5000);
					thread(() -> {
						try {
							Thread.sleep(300);
							link.send(b.array());
						} catch (Exception e) {
						}
					});
				}
				break;
			case 0x0030:
				byte[] inner = read(in, in.readInt());
				int innerType = ByteBuffer.wrap(inner).getShort() & 0xffff;
				byte[] data = Arrays.copyOfRange(inner, 6, inner.length);
				if (innerType == 0x80) {
					keep("voice", data);
					link.send(frame(128, data));
				} else if (innerType == 0x4E) {
					keep("shareanswer", data);
				} else if (innerType == 0x4C) {
					keep("rating", data);
				} else if (innerType == 0xA0) {
					keep("deviceinfo", data);
				}
				break;
			default:
				keep("unknown", new byte[] { (byte) (t >> 8), (byte) t });
				return;
			}
		}
	}

	private void commands(Socket s, byte[] guid, DataInputStream in) throws IOException {
		Link link = new Link(s);
		keep("commandlogin", guid);
		commands = link;
		link.send(new byte[] { 0, (byte) 0x94 });
		while (true) {
			int t = in.readUnsignedShort();
			if (t == 0x0099) {
				keep("commandheartbeat", new byte[0]);
				link.send(new byte[] { 0, (byte) 0x98 });
			} else if (t == 0x0095) {
				in.readLong();
				in.readUnsignedShort();
				keep("zip", read(in, (int) in.readLong()));
			} else {
				return;
			}
		}
	}

	/** a command for the command link: type 0xA6 and 256 bytes of text */
	public static byte[] command(String text) {
		return ByteBuffer.allocate(258).putShort((short) 0xA6).put(padded(text, 256)).array();
	}

	private void video(Socket s, byte[] login, DataInputStream in) throws IOException {
		Link link = new Link(s);
		keep("videologin", login);
		video = link;
		link.send(frame(0x0C05, new byte[] { 0, 1 }));
		while (true) {
			int t = in.readUnsignedShort();
			byte[] body = read(in, in.readInt());
			if (t == 0x0C07) {
				keep("screensize", body);
				thread(() -> {
					try {
						Thread.sleep(300);
						link.send(frame(0x0C06, new byte[] { (byte) (shareAccepted ? 1 : 0) }));
					} catch (Exception e) {
					}
				});
			} else if (t == 0x0C08) {
				keep("frame", body);
				if (body[8] == body[9]) {
					link.send(frame(0x0C06, new byte[] { 1 }));
				}
			}
		}
	}

	private void files(Socket s, int type, byte[] login, DataInputStream in) throws IOException {
		Link link = new Link(s);
		keep("filelogin", login);
		link.code = type == 0x0B02 ? text(login, 0, 32) : "";
		files = link;
		link.send(frame(0x0B81, padded(link.code, 32), new byte[] { 0, 1 }));
		while (true) {
			int t = in.readUnsignedShort();
			byte[] body = read(in, in.readInt());
			byte[] data = Arrays.copyOfRange(body, 32, body.length);
			keep(t == 0x0B03 ? "listing" : t == 0x0B04 ? "uploadanswer" : t == 0x0B05 ? "filedata" : "filestatus", data);
		}
	}

	/** a message from the server or peer on the file-transfer link */
	public byte[] fileMessage(int type, byte[] body) {
		return frame(type, padded(files.code, 32), body);
	}

	// ------------------------------------------------------------ agent and UDP
	private void agent(Socket s, DataInputStream in) throws IOException {
		if (!agentVoice.equals("provider")) {
			return;
		}
		Link link = new Link(s);
		link.send(new byte[] { 0, (byte) 0xAB });
		while (in.readUnsignedShort() == 0x80) {
			byte[] data = read(in, in.readInt());
			keep("agentvoice", data);
			link.send(frame(0x80, data));
		}
	}

	private void serveUdp() {
		byte[] buf = new byte[2048];
		while (!udp.isClosed()) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			try {
				udp.receive(p);
				ByteBuffer b = ByteBuffer.wrap(p.getData(), 0, p.getLength());
				int type = b.getShort() & 0xffff;
				if (type == 0x0200 && udpOpen) {
					keep("udphello", Arrays.copyOfRange(p.getData(), 2, p.getLength()));
					udp.send(new DatagramPacket(new byte[] { 2, 1 }, 2, p.getSocketAddress()));
				} else if (type == 0x00B0 && p.getLength() > 60) {
					byte[] data = Arrays.copyOfRange(p.getData(), 60, p.getLength());
					keep("udpvoice", data);
					byte[] echo = frame(0x80, data);
					udp.send(new DatagramPacket(echo, echo.length, p.getSocketAddress()));
				}
			} catch (IOException e) {
				return;
			}
		}
	}
}
