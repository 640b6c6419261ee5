package com.twitter.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import twitter4j.conf.ConfigurationBuilder;

/**
 * Stand-in for Twitter's sign-in service (a sign-in service these machines can't reach): a plain
 * HTTP server on loopback that twitter4j-core 4.0.7 talks to. twitter4j.properties points
 * twitter4j's OAuth and REST addresses here; the port is read from those settings.
 * It answers the OAuth 1.0a exchange (request token, the sign-in page, access token) and the user
 * lookup, with one stand-in user who approves every sign-in. Signatures are not checked.
 */
public final class TwitterServer {

	static final long USER_ID = 100001L;
	static final String SCREEN_NAME = "standin_user";

	private static HttpServer server;
	/** request token -> its secret, callback and, once signed in, verifier */
	private static final Map<String, String[]> requestTokens = new HashMap<String, String[]>();
	private static final Map<String, String> accessTokens = new HashMap<String, String>();

	private TwitterServer() {
	}

	/** Starts the server once, on the port that twitter4j's settings name. */
	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		URI base = URI.create(new ConfigurationBuilder().build().getOAuthRequestTokenURL());
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", base.getPort()), 0);
		server.createContext("/", TwitterServer::handle);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		start();
	}

	private static synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		// OAuth parameters come in the Authorization header and the form body.
		Map<String, String> oauth = params(exchange.getRequestHeaders().getFirst("Authorization"), ",");
		oauth.putAll(params(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"), "&"));
		Map<String, String> query = params(exchange.getRequestURI().getRawQuery(), "&");
		if (path.endsWith("/oauth/request_token")) {
			if (!oauth.containsKey("oauth_consumer_key") || !oauth.containsKey("oauth_callback")) {
				reply(exchange, 401, "text/plain", "missing consumer key or callback");
				return;
			}
			String token = newToken();
			String secret = newToken();
			requestTokens.put(token, new String[] {secret, oauth.get("oauth_callback"), null});
			reply(exchange, 200, "text/plain",
					"oauth_token=" + token + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true");
		} else if (path.endsWith("/oauth/authenticate") || path.endsWith("/oauth/authorize")) {
			// The sign-in page: the stand-in user approves at once and the browser goes back to
			// the callback with a verifier.
			String token = query.get("oauth_token");
			String[] request = requestTokens.get(token);
			if (request == null) {
				reply(exchange, 401, "text/plain", "unknown request token");
				return;
			}
			request[2] = newToken();
			String callback = request[1];
			exchange.getResponseHeaders().set("Location", callback + (callback.contains("?") ? "&" : "?")
					+ "oauth_token=" + token + "&oauth_verifier=" + request[2]);
			reply(exchange, 302, "text/plain", "");
		} else if (path.endsWith("/oauth/access_token")) {
			String token = oauth.get("oauth_token");
			String[] request = requestTokens.get(token);
			if (request == null || request[2] == null || !request[2].equals(oauth.get("oauth_verifier"))) {
				reply(exchange, 401, "text/plain", "invalid request token or verifier");
				return;
			}
			requestTokens.remove(token);
			String access = USER_ID + "-" + newToken();
			String secret = newToken();
			accessTokens.put(access, secret);
			reply(exchange, 200, "text/plain", "oauth_token=" + access + "&oauth_token_secret=" + secret
					+ "&user_id=" + USER_ID + "&screen_name=" + SCREEN_NAME);
		} else if (path.endsWith("/users/show.json")) {
			if (!accessTokens.containsKey(oauth.get("oauth_token"))) {
				reply(exchange, 401, "application/json", "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
			} else if (!String.valueOf(USER_ID).equals(query.get("user_id")) && !SCREEN_NAME.equals(query.get("screen_name"))) {
				reply(exchange, 404, "application/json", "{\"errors\":[{\"code\":50,\"message\":\"User not found.\"}]}");
			} else {
				String host = "http://" + exchange.getLocalAddress().getHostString() + ":" + exchange.getLocalAddress().getPort();
				reply(exchange, 200, "application/json", "{\"id\":" + USER_ID + ",\"id_str\":\"" + USER_ID
						+ "\",\"name\":\"Stand-in User\",\"screen_name\":\"" + SCREEN_NAME
						+ "\",\"profile_image_url\":\"" + host + "/profile_images/standin_normal.png\""
						+ ",\"created_at\":\"Mon Jan 02 00:00:00 +0000 2017\"}");
			}
		} else {
			reply(exchange, 404, "text/plain", "not found");
		}
	}

	/** Reads key=value pairs: a query string, or an OAuth Authorization header. */
	private static Map<String, String> params(String text, String separator) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		if (text == null) {
			return map;
		}
		if (text.startsWith("OAuth ")) {
			text = text.substring(6);
		}
		for (String pair : text.split(separator)) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				String value = pair.substring(eq + 1).trim();
				if (value.startsWith("\"") && value.endsWith("\"")) {
					value = value.substring(1, value.length() - 1);
				}
				map.put(pair.substring(0, eq).trim(), URLDecoder.decode(value, "UTF-8"));
			}
		}
		return map;
	}

	private static String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
