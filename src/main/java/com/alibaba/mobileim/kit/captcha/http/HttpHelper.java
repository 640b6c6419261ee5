/*
 * Sends GET requests and returns the response body as text. get builds a query URL with buildUrl,
 * logs it, and passes it to requestBody, which runs executeRequest and then readBody. All requests
 * share one client from createHttpClient through a static field. Failures are not thrown: a failed
 * request gives a null response, and readBody turns that into an empty string, so callers receive
 * "" instead of an error.
 */
package com.alibaba.mobileim.kit.captcha.http;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

import com.alibaba.mobileim.kit.captcha.log.DebugLogger;

public class HttpHelper {

	/**
	 * Appends "?" and then each key=value pair joined by "&", in the map's iteration order and
	 * without encoding. For example, "u" with a=1 and b=2 gives "u?a=1&b=2", and an empty map
	 * gives "u?". A null or empty url returns "".
	 */
	private static String buildUrl(String url, Map<String, String> params) {
		String result = "";
		if (url != null && url.length() > 0) {
			StringBuilder urlString = new StringBuilder(url);
			urlString.append("?");
			Object paramsArray[] = params.entrySet().toArray();
			for (int i = 0, size = paramsArray.length; i < size; i++) {
				String key = ((Map.Entry<String, String>) paramsArray[i])
						.getKey();
				String value = ((Map.Entry<String, String>) paramsArray[i])
						.getValue();
				urlString.append(key).append("=").append(value);
				if (i != size - 1) {
					urlString.append("&");
				}
			}
			result = urlString.toString();
		}
		return result;
	}

	public static String get(String url, Map<String, String> params) {
		String urlString = buildUrl(url, params);
		DebugLogger.log("url", urlString);
		return requestBody(urlString);
	}

	private static String requestBody(String url) {
		return readBody(executeRequest(url));
	}

	private static HttpResponse executeRequest(String url) {
		HttpResponse response = null;
		try {
			HttpClient client = createHttpClient();
			if (client != null) {
				HttpGet request = new HttpGet(url);
				// The 6000 ms connection timeout is written into the shared client's parameters,
				// so it also applies to every later request made with that client.
				HttpConnectionParams.setConnectionTimeout(client.getParams(),
						6000);
				response = client.execute(request);
			}
		} catch (Exception e) {
		}
		// Returns null when there is no client or when execute throws. readBody turns that null
		// into an empty string.
		return response;
	}

	private static HttpClient sharedClient;

	/**
	 * One configured client is built once and reused for every request. If the configured
	 * setup throws, a plain DefaultHttpClient is used instead.
	 */
	private static synchronized HttpClient createHttpClient() {
		if (sharedClient != null) {
			return sharedClient;
		}
		HttpClient client = null;
		try {
			BasicHttpParams httpParams = new BasicHttpParams();
			HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(httpParams, "UTF-8");

			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			registry.register(new Scheme("https", SSLSocketFactory
					.getSocketFactory(), 443));

			ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(
					httpParams, registry);
			client = new DefaultHttpClient(manager, httpParams);
			// Only the configured client is stored here. The fallback client from the catch block
			// is not stored, so the next call tries the full setup again.
			sharedClient = client;
		} catch (Exception e) {
			client = new DefaultHttpClient();
		}

		return client;
	}

	private static String readBody(HttpResponse response) {
		String result = "";
		try {
			HttpEntity entity = response.getEntity();
			InputStream inputStream = entity.getContent();
			BufferedReader buf = new BufferedReader(new InputStreamReader(
					inputStream));
			String line;
			// Lines are joined with no separator, so line breaks in the body are lost. The reader
			// decodes with the platform default charset.
			while ((line = buf.readLine()) != null) {
				result += line;
			}
		} catch (Exception e) {
			DebugLogger.log("entity", e);
		}
		return result;
	}

	public static int getStatusCode(HttpResponse res) {
		StatusLine statusLine = res.getStatusLine();
		return statusLine.getStatusCode();
	}
}
