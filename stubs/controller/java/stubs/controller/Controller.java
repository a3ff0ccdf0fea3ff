/*
 * Stand-in for the remote-diagnosis controller, the server that commands the phones under test. It connects
 * to a phone's SocketService (port 12580), asks for one-key test items with one JSON line
 * {"testType":2,"items":[...]} and prints each JSON message the phone writes back (they come with no
 * delimiter): {"flag":3,"item":..,"result":..,"alert":..} (result 2 running, 1 pass, 0 fail) and
 * {"flag":4,"isOver":1} at the end, after which it hangs up.
 * Run:   java stubs.controller.Controller HOST TESTTYPE ITEM...      e.g. 127.0.0.1 2 1 12
 * Tests: Controller c = new Controller(host, 12580); c.ask(2, items); c.next() ... c.close();
 */
package stubs.controller;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.Socket;
import java.util.Arrays;

import static java.nio.charset.StandardCharsets.UTF_8;

public class Controller {
	private final Socket socket;
	private final Reader in;

	public Controller(String host, int port) throws IOException {
		socket = new Socket(host, port);
		socket.setSoTimeout(30000);
		in = new InputStreamReader(socket.getInputStream(), UTF_8);
	}

	public void ask(int testType, int... items) throws IOException {
		String line = "{\"testType\":" + testType + ",\"items\":" + Arrays.toString(items).replace(" ", "") + "}\n";
		OutputStream out = socket.getOutputStream();
		out.write(line.getBytes(UTF_8));
		out.flush();
	}

	/** The next message, or null when the phone hung up. */
	public String next() throws IOException {
		StringBuilder b = new StringBuilder();
		int c, depth = 0;
		while ((c = in.read()) != -1) {
			if (c == '{') depth++;
			if (depth > 0) b.append((char) c);
			if (c == '}' && --depth == 0) return b.toString();
		}
		return null;
	}

	public void close() throws IOException {
		socket.close();
	}

	public static void main(String[] args) throws IOException {
		Controller c = new Controller(args[0], 12580);
		int[] items = new int[args.length - 2];
		for (int i = 0; i < items.length; i++) items[i] = Integer.parseInt(args[i + 2]);
		c.ask(Integer.parseInt(args[1]), items);
		for (String m; (m = c.next()) != null; ) {
			System.out.println(m);
			if (m.contains("\"flag\":4")) break;
		}
		c.close();
	}
}
