/*
 * Stand-in for the community server (it starts Linux sessions on other machines): a small JDK-only
 * HTTP server that answers the app's calls as ../shared/DESIGN.md tells, with real state: the users'
 * sessions, the files each session was opened with, and the users' files in a storage folder.
 * The app reaches it through http.proxyHost/http.proxyPort; it tells the services apart by the Host header.
 * Run: java community.CommunityServer <port> <storage folder>
 */
package community;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public class CommunityServer implements HttpHandler {

	/** The server name that user.php answers */
	public static final String SRV = "community";

	/** user to the user's session */
	public final Map<String, String> sessions = new ConcurrentHashMap<>();
	/** session to the URL of the file it was opened with */
	public final Map<String, String> editedFiles = new ConcurrentHashMap<>();
	/** Answers without Content-Length, in chunks */
	public boolean chunked = false;
	private final File storage;
	private final HttpServer server;
	private int guests = 0;

	public CommunityServer(int port, File storage) throws IOException {
		this.storage = storage;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		new CommunityServer(Integer.parseInt(args[0]), new File(args[1]));
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestHeaders().getFirst("Host");
		String path = exchange.getRequestURI().getRawPath();
		String user = form(exchange.getRequestURI().getRawQuery()).get("username");
		byte[] body = exchange.getRequestBody().readAllBytes();
		File files = new File(storage, String.valueOf(user));
		String answer = "";
		switch (host + path) {
		case "www.appserver.example/community/user.php":
		case "www.mediashare.example/community/user.php":
			answer = SRV;
			break;
		case SRV + ".appserver.example/community/androlinux/new.php":
			answer = newSession(user);
			break;
		case SRV + ".appserver.example/community/reconnect.php":
			answer = sessions.getOrDefault(user, "");
			break;
		case SRV + ".appserver.example/community/androlinux/edit.php":
			answer = newSession(user);
			editedFiles.put(answer, form(new String(body, StandardCharsets.UTF_8)).get("file"));
			break;
		case SRV + ".mediashare.example/community/listfiles.php":
			StringJoiner list = new StringJoiner("|||||");
			String[] names = files.list();
			for (String name : names == null ? new String[0] : names)
				list.add(fileURL(user, name));
			answer = list.toString();
			break;
		case SRV + ".mediashare.example/community/upload.php":
			Map<String, byte[]> parts = multipart(exchange.getRequestHeaders().getFirst("Content-Type"), body);
			String name = URLDecoder.decode(new String(parts.get("name"), StandardCharsets.UTF_8), "UTF-8");
			files.mkdirs();
			Files.write(new File(files, name).toPath(), parts.get("file"));
			answer = "OKFILE---" + fileURL(user, name);
			break;
		case SRV + ".mediashare.example/community/remove.php":
			new File(files, URLDecoder.decode(form(new String(body, StandardCharsets.UTF_8)).get("file"), "UTF-8")).delete();
			break;
		default:
			String[] segments = path.split("/");
			File file = segments.length == 4 ? new File(new File(storage, segments[2]), URLDecoder.decode(segments[3], "UTF-8")) : null;
			if (!host.equals(SRV + ".mediashare.example") || !path.startsWith("/downloadsxxx/") || !file.isFile()) {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			send(exchange, Files.readAllBytes(file.toPath()));
			return;
		}
		send(exchange, answer.getBytes(StandardCharsets.UTF_8));
	}

	/** A new session guestNN for the user: its viewer's port is 59NN */
	private synchronized String newSession(String user) {
		String session = String.format("guest%02d", guests++ % 99 + 1);
		sessions.put(user, session);
		return session;
	}

	private static String fileURL(String user, String name) throws IOException {
		return "http://" + SRV + ".mediashare.example/runxx/" + user + "/" + URLEncoder.encode(name, "UTF-8");
	}

	private void send(HttpExchange exchange, byte[] answer) throws IOException {
		exchange.sendResponseHeaders(200, answer.length == 0 ? -1 : chunked ? 0 : answer.length);
		exchange.getResponseBody().write(answer);
		exchange.close();
	}

	private static Map<String, String> form(String encoded) throws IOException {
		Map<String, String> fields = new HashMap<>();
		for (String field : encoded == null ? new String[0] : encoded.split("&")) {
			String[] pair = field.split("=", 2);
			fields.put(URLDecoder.decode(pair[0], "UTF-8"), pair.length > 1 ? URLDecoder.decode(pair[1], "UTF-8") : "");
		}
		return fields;
	}

	/** The parts of a multipart/form-data body, by name */
	private static Map<String, byte[]> multipart(String contentType, byte[] body) {
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
		Map<String, byte[]> parts = new HashMap<>();
		for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			int name = part.indexOf("name=\"");
			if (head >= 0 && name >= 0)
				parts.put(part.substring(name + 6, part.indexOf('"', name + 6)),
						part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
		}
		return parts;
	}
}
