/*
 * Uploads one local file to UPYUN as a multipart/form-data POST. The policy and signature strings
 * are written unchanged as text fields, followed by the file's raw bytes. A response other than
 * 200 raises UpYunException, carrying the status code and response body. A 200 response is parsed
 * as JSON, and its "url" value is returned. I/O and JSON errors are wrapped in UpYunException, and
 * the connection is disconnected in every case.
 */
package com.valtetro.goodstudent.primary.upyun;

import com.valtetro.goodstudent.primary.util.Constant;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 又拍云表单上传：multipart/form-data POST of policy, signature and file to UPYUN_API + bucket.
 */
public class Uploader {

	/**
	 * The body is never scanned for this boundary, so it must not occur inside the file's bytes or
	 * the field values.
	 */
	private static final String BOUNDARY = "----UpYunFormBoundary7d4a6d158c9";
	private static final String LINE_END = "\r\n";

	/**
	 * Returns the saved path from the answer's "url" (e.g. /test/123.jpg).
	 */
	public static String upload(String policy, String signature, String bucket,
			String filePath) throws UpYunException {
		File file = new File(filePath);
		HttpURLConnection conn = null;
		try {
			// The bucket name is appended directly, so UPYUN_API must end exactly where the bucket
			// goes.
			conn = (HttpURLConnection) new URL(Constant.UPYUN_API + bucket).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			writeField(out, "policy", policy);
			writeField(out, "signature", signature);
			// The file part's header uses only the last path segment as filename and declares a
			// generic binary type.
			out.write(("--" + BOUNDARY + LINE_END
					+ "Content-Disposition: form-data; name=\"file\"; filename=\""
					+ file.getName() + "\"" + LINE_END
					+ "Content-Type: application/octet-stream" + LINE_END + LINE_END)
					.getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			// The leading CRLF ends the file data, and the trailing "--" marks the final boundary.
			out.write((LINE_END + "--" + BOUNDARY + "--" + LINE_END).getBytes("UTF-8"));
			out.flush();
			out.close();

			int code = conn.getResponseCode();
			// For codes of 400 or above, the error stream is read instead, and it may be null; a
			// null stream gives an empty body.
			InputStream is = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			String body = is == null ? "" : read(is);
			// Any code other than exactly 200 fails, for example 201 or 302.
			if (code != HttpURLConnection.HTTP_OK) {
				throw new UpYunException("upload failed: " + code + " " + body);
			}
			// If "url" is missing, getString throws a JSONException, which is reported as "bad
			// answer".
			return new JSONObject(body).getString("url");
		} catch (IOException e) {
			throw new UpYunException("upload failed", e);
		} catch (JSONException e) {
			throw new UpYunException("bad answer", e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Writes one text field: the boundary line, the disposition header, a blank line, then the
	 * value followed by CRLF.
	 */
	private static void writeField(DataOutputStream out, String name, String value)
			throws IOException {
		out.write(("--" + BOUNDARY + LINE_END
				+ "Content-Disposition: form-data; name=\"" + name + "\"" + LINE_END
				+ LINE_END + value + LINE_END).getBytes("UTF-8"));
	}

	/**
	 * Reads the whole stream in 1 KB chunks, closes it, and decodes the bytes as UTF-8.
	 */
	private static String read(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = is.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
		}
		is.close();
		return bos.toString("UTF-8");
	}
}
