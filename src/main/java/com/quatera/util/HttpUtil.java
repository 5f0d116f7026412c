/*
 * Both request methods build the query with encode, open an HttpURLConnection and pass it to read.
 * read checks the status and drains the body into a byte array. GET appends the query to the path,
 * while POST writes it as the body, with a form Content-Type naming the same encoding. Callers get
 * raw bytes and decode or parse them themselves.
 */
package com.quatera.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Sends the services' requests: the parameters as a form, the reply body as bytes. A reply other
 * than 200 throws, like a failed connection.
 */
public class HttpUtil {

	public static byte[] sendGetRequest(String path, Map<String, String> params, String encoding) throws Exception {
		String query = encode(params, encoding);
		if (query.length() > 0) {
			// Uses & when the path already has a query and ? otherwise. For example, "/a?x=1" with
			// y = "b c" becomes "/a?x=1&y=b+c".
			path += (path.contains("?") ? "&" : "?") + query;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		conn.setRequestMethod("GET");
		return read(conn);
	}

	public static byte[] SendPostRequest(String path, Map<String, String> params, String encoding) throws Exception {
		// The body is encoded in the same charset that the Content-Type header names, so the
		// server can decode it consistently.
		byte[] body = encode(params, encoding).getBytes(encoding);
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + encoding);
		OutputStream out = conn.getOutputStream();
		out.write(body);
		out.close();
		return read(conn);
	}

	private static String encode(Map<String, String> params, String encoding) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// Entries with a null value are left out entirely, not sent as empty.
			if (entry.getValue() == null)
				continue;
			if (sb.length() > 0)
				sb.append('&');
			// Only the value is URL-encoded; keys are appended as given and must already be valid
			// in a query. Pairs follow the map's iteration order.
			sb.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), encoding));
		}
		return sb.toString();
	}

	private static byte[] read(HttpURLConnection conn) throws Exception {
		// Both timeouts are in milliseconds: 10 s and 30 s.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		// Any status other than 200, including other 2xx codes, throws before the body is read.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new Exception("HTTP " + conn.getResponseCode() + " from " + conn.getURL());
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		// Copies 4 KB at a time until read returns -1 at the end of the stream.
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
