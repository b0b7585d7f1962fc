/*
 * Converts JSON text to entities with one shared Gson instance. Parse failures are printed and
 * become null or an empty list instead of being thrown. The exception is parseJsonToBookType,
 * which lets org.json errors on the outer array reach the caller.
 */
package com.valtetro.goodstudent.primary.util;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.valtetro.goodstudent.primary.bean.BookTypeEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * JSON 与实体类的转换（Gson，实体字段名即 JSON 的键名）
 */
public class JsonUtil {

	private static final Gson gson = new Gson();

	/**
	 * 解析一个 JSON 对象，内容为空或格式不对时返回 null。
	 */
	public static <T> T getEntityFromJson(String json, Class<T> c) {
		if (json == null || json.trim().length() == 0) {
			return null;
		}
		try {
			// Gson throws runtime exceptions for malformed JSON or mismatched types, and the catch
			// turns them into null.
			return gson.fromJson(json, c);
		} catch (RuntimeException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 解析一个 JSON 数组，内容为空或格式不对时返回空列表。
	 */
	public static <T> List<T> jsonToList(String json, Class<T> c) {
		return fromJsonList(json, c);
	}

	/**
	 * 解析一个 JSON 数组，内容为空或格式不对时返回空列表。
	 */
	public static <T> ArrayList<T> fromJsonList(String json, Class<T> c) {
		ArrayList<T> list = new ArrayList<T>();
		if (json == null || json.trim().length() == 0) {
			return list;
		}
		try {
			JsonElement root = JsonParser.parseString(json);
			// A JSON object or primitive at the root yields an empty list, not an error.
			if (root.isJsonArray()) {
				JsonArray array = root.getAsJsonArray();
				for (JsonElement element : array) {
					list.add(gson.fromJson(element, c));
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			// One bad element discards the whole list, so callers never get a partial result.
			list.clear();
		}
		return list;
	}

	/**
	 * 解析教材版本数组，不是 JSON 数组时抛出 JSONException。
	 */
	public static List<BookTypeEntity> parseJsonToBookType(String json) throws JSONException {
		// JSONArray throws JSONException when the text is not a JSON array.
		JSONArray array = new JSONArray(json);
		List<BookTypeEntity> list = new ArrayList<BookTypeEntity>();
		for (int i = 0; i < array.length(); i++) {
			// Each element is serialized again and parsed by Gson, so an element that is not an
			// object throws JSONException, while an object that Gson rejects is skipped.
			BookTypeEntity entity = getEntityFromJson(array.getJSONObject(i).toString(),
					BookTypeEntity.class);
			if (entity != null) {
				list.add(entity);
			}
		}
		return list;
	}
}
