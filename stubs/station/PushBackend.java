// Replacement for the station's push backend, which can't be had here: an HTTP server on this machine.
// registerGCM.php records a device's registration; getNews.php answers, as JSON, the news its caller
// added for an email.
package station;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class PushBackend {
	/** Registered devices: email to GCM registration id. */
	public final Map<String, String> registrations = new ConcurrentHashMap<String, String>();
	private final Map<String, JSONArray> news = new ConcurrentHashMap<String, JSONArray>();
	private final HttpServer server;

	public PushBackend() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/registerGCM.php", exchange -> {
			Map<String, String> q = query(exchange);
			boolean complete = !q.getOrDefault("email", "").isEmpty() && !q.getOrDefault("gcm_id", "").isEmpty()
					&& !q.getOrDefault("app_type", "").isEmpty();
			if (complete) {
				registrations.put(q.get("email"), q.get("gcm_id"));
			}
			answer(exchange, "{\"status\":\"" + (complete ? "SUCCESS" : "MISSING_VALUE") + "\"}");
		});
		server.createContext("/getNews.php", exchange -> {
			JSONArray items = news.get(query(exchange).getOrDefault("email", ""));
			answer(exchange, items == null ? "[]" : items.toString());
		});
		server.start();
	}

	/** The backend's base address, for Api_web.BASE_URL. */
	public String url() {
		return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
	}

	public void addNews(String email, String title, String message) throws Exception {
		news.computeIfAbsent(email, e -> new JSONArray()).put(new JSONObject().put("title", title).put("message", message));
	}

	public void stop() {
		server.stop(0);
	}

	private static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> values = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] kv = pair.split("=", 2);
			values.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
					kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		return values;
	}

	private static void answer(HttpExchange exchange, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
