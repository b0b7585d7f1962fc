/*
 * Sends GET, POST and PUT requests with HttpURLConnection and returns the response body decoded as
 * UTF-8. Every call goes through request, which percent-encodes the path and query, writes an
 * optional JSON body of fixed length, and turns any status outside 200–299 into ApiException with
 * the error body. The connection is opened per call and disconnected in a finally block. Separate
 * helpers report the first non-loopback IPv4 address and whether a network is connected and on
 * Wi-Fi.
 */
package com.valtetro.goodstudent.primary.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.Enumeration;

import org.json.JSONException;

/**
 * 网络请求工具：GET / POST / PUT，请求体为 UTF-8 的 JSON 文本，返回服务器的响应文本。
 * 非 2xx 状态抛出 {@link ApiException}。
 */
public class HttpUtils {

	private static final int CONNECT_TIMEOUT = 10 * 1000;
	private static final int READ_TIMEOUT = 20 * 1000;
	/** 网址路径和参数中可以原样发送的字符，其余按 UTF-8 编码为 %XX */
	private static final String URL_SAFE = "-._~:/?#@!$&'()*+,;=%";

	/** 服务器返回了非 2xx 的状态 */
	public static class ApiException extends IOException {
		private static final long serialVersionUID = 1L;

		public ApiException(String message) {
			super(message);
		}
	}

	/**
	 * A null body means no Content-Type header is set and no output stream is opened.
	 */
	public static String get(String url) throws ApiException, IOException, JSONException {
		return request("GET", url, null);
	}

	public static String doPost(String url, String jsonBody) throws IOException {
		return request("POST", url, jsonBody);
	}

	public static String doPut(String url, String jsonBody) throws IOException {
		return request("PUT", url, jsonBody);
	}

	private static String request(String method, String url, String body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(encodeUrl(url)).openConnection();
		try {
			conn.setRequestMethod(method);
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			// With caches turned off, each call goes to the server and is not answered from a
			// local HTTP cache.
			conn.setUseCaches(false);
			conn.setRequestProperty("Accept", "application/json");
			conn.setRequestProperty("Accept-Charset", "utf-8");
			if (body != null) {
				byte[] data = body.getBytes("UTF-8");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				// Content-Length is the UTF-8 byte count, not the character count: "数学" is 2
				// characters but 6 bytes.
				conn.setFixedLengthStreamingMode(data.length);
				OutputStream out = conn.getOutputStream();
				try {
					out.write(data);
				} finally {
					out.close();
				}
			}
			// getResponseCode sends the request and reads the status, so the body must be fully
			// written before this line.
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				String error = "";
				try {
					error = read(conn.getErrorStream());
				} catch (IOException e) {
					// 只用于提示
				}
				// A 404 whose body is {"msg":"x"} gives "GET <url> -> 404 {"msg":"x"}", where
				// <url> is the URL as passed in, before encoding.
				throw new ApiException(method + " " + url + " -> " + code + " " + error);
			}
			return read(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}

	private static String read(InputStream in) throws IOException {
		// getErrorStream can be null when the server sent no body, and that yields an empty
		// string.
		if (in == null) {
			return "";
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// All bytes are collected before decoding, so a multi-byte UTF-8 character split
			// across two reads stays intact.
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/**
	 * 路径和参数中的汉字、空格等按 UTF-8 编码（如 type=单元测试），已编码的 %XX 保持不变。
	 */
	private static String encodeUrl(String url) throws IOException {
		int scheme = url.indexOf("://");
		int start = scheme < 0 ? 0 : url.indexOf('/', scheme + 3);
		if (start < 0) {
			return url;
		}
		StringBuilder sb = new StringBuilder(url.substring(0, start));
		for (int i = start; i < url.length(); i++) {
			char c = url.charAt(i);
			// Because '%' is in URL_SAFE, existing %XX escapes pass through untouched instead of
			// being encoded twice.
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| URL_SAFE.indexOf(c) >= 0) {
				sb.append(c);
			} else {
				int end = i + 1;
				// A high surrogate takes its low partner with it, so a supplementary character is
				// encoded as one 4-byte UTF-8 sequence and not as two invalid halves.
				if (Character.isHighSurrogate(c) && end < url.length()) {
					end++;
				}
				for (byte b : url.substring(i, end).getBytes("UTF-8")) {
					// Each byte is written as %XX in uppercase hex; a space becomes %20.
					sb.append('%').append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xF, 16)))
							.append(Character.toUpperCase(Character.forDigit(b & 0xF, 16)));
				}
				// i is set to the last character consumed, because the loop's i++ then steps past
				// a surrogate pair.
				i = end - 1;
			}
		}
		return sb.toString();
	}

	/**
	 * 本机的 IPv4 地址（非回环），取不到时为 null。
	 */
	public static String getLocalIpAddress() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces != null && interfaces.hasMoreElements()) {
				Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					// The first match in enumeration order wins, so on a device with several
					// interfaces the result depends on the order the system lists them in.
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 当前网络：0 无网络，1 Wi-Fi，2 其他（移动网络等）。
	 */
	public static int getNetworkState(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		// No active network and a network that is not yet connected both give 0.
		if (info == null || !info.isConnected()) {
			return 0;
		}
		// Any connected type other than Wi-Fi, such as mobile data, gives 2.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}

	public static boolean isNetworkAvailable(Context context) {
		return getNetworkState(context) != 0;
	}

	public static boolean isWifi(Context context) {
		return getNetworkState(context) == 1;
	}

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager is reported the same way as no network.
		return manager == null ? null : manager.getActiveNetworkInfo();
	}
}
