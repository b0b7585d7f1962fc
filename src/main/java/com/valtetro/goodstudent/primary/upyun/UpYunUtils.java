package com.valtetro.goodstudent.primary.upyun;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 又拍云表单上传的 policy 与签名。
 */
public class UpYunUtils {

	/**
	 * Base64 (standard alphabet, no line breaks) of the UTF-8 JSON policy
	 * {"bucket", "save-key", "expiration": now + expiration, in seconds}.
	 */
	public static String makePolicy(String saveKey, long expiration, String bucket)
			throws UpYunException {
		JSONObject json = new JSONObject();
		try {
			json.put("bucket", bucket);
			json.put("save-key", saveKey);
			json.put("expiration", System.currentTimeMillis() / 1000 + expiration);
			return Base64.encodeToString(json.toString().getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (JSONException e) {
			throw new UpYunException("make policy failed", e);
		} catch (UnsupportedEncodingException e) {
			throw new UpYunException("make policy failed", e);
		}
	}

	/** MD5 of the UTF-8 text, 32 lower-case hex digits. */
	public static String signature(String source) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(source.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
