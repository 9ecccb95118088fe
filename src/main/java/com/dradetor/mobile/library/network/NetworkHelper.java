/*
 * get and post both open their connection through open, which applies the redirect and the
 * 15-second timeouts. They then hand it to read, which returns the status code and the whole body,
 * decoded in the request's charset, as a TaskReturn. Error statuses are not thrown: their body
 * comes from the error stream with the code, so callers must check the code. Only I/O failures
 * throw.
 */
package com.dradetor.mobile.library.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Every call to the clinic's servers goes through here. When the system property clinic.server is
 * set (for example http://127.0.0.1:8765), scheme://host/path?query is asked of
 * clinic.server/host/path?query instead.
 */
public class NetworkHelper {
	public static TaskReturn get(TaskParams params) throws IOException {
		HttpURLConnection connection = open(params.getUrlString());
		// HttpURLConnection defaults to GET, so no method is set.
		return read(connection, params.getCharsetString());
	}

	/** Posts the params form-encoded in their charset. */
	public static TaskReturn post(TaskParams params) throws IOException {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> field : params.getParams().entrySet()) {
			// Fields are joined with &, so {a=1, b=x y} gives a=1&b=x+y, in the map's iteration
			// order.
			if (form.length() > 0) {
				form.append("&");
			}
			form.append(URLEncoder.encode(field.getKey(), params.getCharsetString())).append("=")
					.append(URLEncoder.encode(field.getValue(), params.getCharsetString()));
		}
		HttpURLConnection connection = open(params.getUrlString());
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		// The header names the same charset that encoded the bytes, so the server can decode them
		// the same way.
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + params.getCharsetString());
		OutputStream out = connection.getOutputStream();
		out.write(form.toString().getBytes(params.getCharsetString()));
		out.close();
		return read(connection, params.getCharsetString());
	}

	public static HttpURLConnection open(String urlString) throws IOException {
		String server = System.getProperty("clinic.server");
		if (server != null && server.length() > 0) {
			// Everything after the first :// is kept and the scheme is dropped. A URL with no ://
			// gives indexOf -1, so only its first two characters are cut.
			urlString = server + "/" + urlString.substring(urlString.indexOf("://") + 3);
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(urlString).openConnection();
		// Connecting and reading each wait at most 15 seconds before throwing
		// SocketTimeoutException.
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(15000);
		return connection;
	}

	private static TaskReturn read(HttpURLConnection connection, String charset) throws IOException {
		try {
			int code = connection.getResponseCode();
			// A code of 400 or above has its body in the error stream, which can be null, hence
			// the check below.
			InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buffer = new byte[4096];
				int count;
				while ((count = in.read(buffer)) > 0) {
					body.write(buffer, 0, count);
				}
				in.close();
			}
			// The body is decoded only after it is fully read, so a multi-byte character split
			// across buffers stays whole.
			return new TaskReturn(code, body.toString(charset));
		} finally {
			// The connection is released even when reading throws.
			connection.disconnect();
		}
	}
}
