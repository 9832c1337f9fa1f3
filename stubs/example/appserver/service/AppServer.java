// Stand-in for the game's app server, the host of the URLs in Constants (not the real server): a
// small HTTP server on 127.0.0.1 that issues a token for an authorization code (act=get_info) and
// answers the user of a token it issued (act=get_user); an empty code or an empty or unknown token
// gets 400. Clients reach it through the JVM settings http.proxyHost and http.proxyPort (useAsProxy).
package example.appserver.service;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class AppServer implements HttpHandler {
	private final HttpServer mServer;
	// Only the server's one dispatcher thread touches it.
	private final Map<String, String> mUserIdsByToken = new HashMap<String, String>();

	private AppServer() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/", this);
		mServer.start();
	}

	public static AppServer start() throws IOException {
		return new AppServer();
	}

	/** Sends this JVM's HTTP requests to this server. */
	public AppServer useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(mServer.getAddress().getPort()));
		return this;
	}

	public void stop() {
		mServer.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		String rawQuery = exchange.getRequestURI().getRawQuery();
		for (String pair : (rawQuery == null ? "" : rawQuery).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		String answer = null;
		String code = query.get("code");
		String userId = mUserIdsByToken.get(query.get("token"));
		if ("get_info".equals(query.get("act")) && code != null && !code.isEmpty()) {
			String token = UUID.randomUUID().toString().replace("-", "");
			mUserIdsByToken.put(token, String.valueOf(10000 + mUserIdsByToken.size()));
			answer = "{\"access_token\":\"" + token + "\",\"expires_in\":3600}";
		} else if ("get_user".equals(query.get("act")) && userId != null) {
			answer = "{\"id\":\"" + userId + "\",\"name\":\"player" + userId + "\"}";
		}
		byte[] body = (answer != null ? answer : "{\"error\":\"invalid request\"}").getBytes("UTF-8");
		exchange.sendResponseHeaders(answer != null ? 200 : 400, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
