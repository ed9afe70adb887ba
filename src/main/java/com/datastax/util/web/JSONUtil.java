/*
 * Binds JSON text through fastjson to a class, a generic type, a list or an array.
 */
package com.datastax.util.web;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.lang.reflect.Array;
import java.util.List;

public class JSONUtil {

	public static <T> T getEntity(String json, Class<T> cls) {
		return JSON.parseObject(json, cls);
	}

	public static <T> T getEntity(String json, TypeReference<T> type) {
		return JSON.parseObject(json, type);
	}

	@SuppressWarnings("unchecked")
	public static <T> T[] parseArray(String json, Class<T> cls) {
		// Copies the parsed list into an array created with cls, so the unchecked cast matches the
		// runtime type.
		return parseList(json, cls).toArray((T[]) Array.newInstance(cls, 0));
	}

	public static <T> List<T> parseList(String json, Class<T> cls) {
		return JSON.parseArray(json, cls);
	}
}
