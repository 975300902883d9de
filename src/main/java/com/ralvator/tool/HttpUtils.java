/*
 * Both request methods build a form-encoded string with encode, open an HttpURLConnection with
 * 10-second connect and read timeouts, and pass it to read for the body. Any IOException is
 * printed and turned into an empty string, so callers cannot tell a failure from an empty reply.
 */
package com.ralvator.tool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/*
 * 与后台的 HTTP 通信：返回应答的正文，失败时返回空字符串
 */
public class HttpUtils {

	private static final int TIMEOUT = 10000;

	// GET, the params sent as the query string
	public static String submitGet(String url, Map<String, Object> params) {
		try {
			String query = encode(params, "utf-8");
			// Joins with & when url already has a query and with ? otherwise; with no params, the
			// url is used as is.
			HttpURLConnection conn = (HttpURLConnection) new URL(query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			return read(conn, "utf-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	// POST, the params sent as a form in the given charset
	public static String submitPost(String url, Map<String, String> params, String encode) {
		try {
			byte[] body = encode(params, encode).getBytes(encode);
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + encode);
			// Declares the known body size up front so the connection streams it without buffering
			// it again.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			return read(conn, encode);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	private static String encode(Map<String, ?> params, String encode) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, ?> entry : params.entrySet()) {
				if (entry.getValue() == null) {
					// A null value drops its key entirely; other values go through String.valueOf
					// and URLEncoder, so {"a":"x y"} becomes a=x+y.
					continue;
				}
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(entry.getKey(), encode)).append('=')
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), encode));
			}
		}
		return sb.toString();
	}

	private static String read(HttpURLConnection conn, String encode) throws IOException {
		try {
			// For status 400 and above, the error stream is read, so an error page comes back as
			// the body instead of an exception.
			InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			if (in == null) {
				return "";
			}
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) != -1;) {
				buf.write(b, 0, n);
			}
			in.close();
			return buf.toString(encode);
		} finally {
			// Runs in finally, so the connection is released even when reading throws.
			conn.disconnect();
		}
	}
}
