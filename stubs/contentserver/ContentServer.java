package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

/**
 * Stand-in for the exhibition's content server, which can't be had here. It speaks the app's
 * ":-:" protocol on POST / and serves the items it names, all computed from the request and the
 * plain files in its data folder (stubs/data): current.properties holds the current ids and app
 * version, directory.txt and latest.txt the records, the rest are served as they are.
 * Run it with: java stubs/contentserver/ContentServer.java [port] [data folder]
 */
public class ContentServer {

	public static HttpServer start(int port, File data) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> handle(exchange, data));
		server.start();
		return server;
	}

	static void handle(HttpExchange exchange, File data) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
		if (path.equals("/")) {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			send(exchange, 200, reply(body, data, base).getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("/directory")) {
			// Name:-:ImageURL:-:Booth:-:MapX:-:MapY:-:Description, the image named in the file
			StringBuilder sb = new StringBuilder();
			for (String line : lines(data, "directory.txt")) {
				sb.append(sb.length() > 0 ? ":--:" : "").append(line.replaceFirst(":-:", ":-:" + base));
			}
			send(exchange, 200, sb.toString().getBytes(StandardCharsets.UTF_8));
		} else {
			File f = new File(data, path.substring(1));
			if (path.contains("..") || !f.isFile()) {
				send(exchange, 404, "".getBytes());
			} else {
				send(exchange, 200, Files.readAllBytes(f.toPath()));
			}
		}
	}

	/**
	 * Answers one request body, "TAG:-:appID:-:IMEI:-:settingindex[:-:id or version]".
	 */
	static String reply(String body, File data, String base) throws IOException {
		String[] f = body.split(":-:", -1);
		Properties current = new Properties();
		try (var in = Files.newInputStream(new File(data, "current.properties").toPath())) {
			current.load(in);
		}
		String tag = f[0], last = f[f.length - 1];
		switch (tag) {
		case "UA":
			return "UA:-:" + (newer(current.getProperty("version"), last) ? "1" : "0");
		case "UEP":
			StringBuilder sb = new StringBuilder();
			for (String line : lines(data, "latest.txt")) {
				sb.append(sb.length() > 0 ? ":--:" : "").append("UEP:-:").append(line);
			}
			return sb.toString();
		case "UEL":
		case "UEM":
		case "UER":
		case "UES":
			String id = current.getProperty(tag + ".id");
			if (id.equals(last)) {
				return tag + ":-:0";
			}
			return tag + ":-:" + id + ":-:" + base + current.getProperty(tag + ".item");
		default:
			return "";
		}
	}

	/** Whether dotted version a is later than b; "1.10" is later than "1.9". */
	static boolean newer(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? Integer.parseInt(x[i]) : 0;
			int q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
			if (p != q) {
				return p > q;
			}
		}
		return false;
	}

	static List<String> lines(File data, String name) throws IOException {
		List<String> all = Files.readAllLines(new File(data, name).toPath(), StandardCharsets.UTF_8);
		all.removeIf(String::isBlank);
		return all;
	}

	static void send(HttpExchange exchange, int code, byte[] out) throws IOException {
		exchange.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(out);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		File data = new File(args.length > 1 ? args[1] : "stubs/data");
		start(port, data);
		System.out.println("Content server stand-in on http://localhost:" + port + "/ serving " + data);
	}
}
