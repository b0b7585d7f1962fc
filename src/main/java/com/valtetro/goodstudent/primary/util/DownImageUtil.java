/*
 * Caches remote images on external storage under the MD5 hex of their URL, and downloads only when
 * no non-empty cached file exists. The body is streamed into a .tmp file that is renamed to the
 * final name only after the whole response is read, so a partial download never appears under that
 * name. The finally block deletes the temp file and disconnects.
 */
package com.valtetro.goodstudent.primary.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 下载题目中的图片到本地目录，本地文件名由图片地址得出。
 */
public class DownImageUtil {

	/** 图片缓存目录 */
	public static String SDPATH = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/GRTS/images/";

	/**
	 * 图片地址对应的本地文件路径：文件名为地址的 MD5。
	 */
	public static String getFileNameFromUrl(String url) {
		return SDPATH + md5(url);
	}

	/**
	 * 下载图片（本地已有则不再下载），返回本地文件路径。
	 */
	public static String getHttpImgPath(String url) throws IOException {
		File file = new File(getFileNameFromUrl(url));
		// A zero-length file counts as missing and is fetched again.
		if (file.exists() && file.length() > 0) {
			return file.getPath();
		}
		File dir = file.getParentFile();
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		File temp = new File(file.getPath() + ".tmp");
		try {
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(20 * 1000);
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("GET " + url + " -> " + code);
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(temp);
			try {
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				out.close();
				in.close();
			}
			// The rename publishes the image in one step; when it fails, the caller gets an
			// IOException instead of a path.
			if (!temp.renameTo(file)) {
				throw new IOException("cannot write " + file);
			}
		} finally {
			// After a successful rename the temp path no longer exists, so this delete only
			// matters on failure.
			temp.delete();
			conn.disconnect();
		}
		return file.getPath();
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Each byte becomes two lowercase hex digits, so the name is 32 characters long;
				// byte 0x3F gives "3f".
				sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// The fallback name is the decimal String hash code, which still maps the same URL to
			// the same file.
			return String.valueOf(text.hashCode());
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(text.hashCode());
		}
	}
}
