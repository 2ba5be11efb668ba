package com.jalrator.lib.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * JSON 转换工具
 */
public class GsonUtils {

	/**
	 * Parses json into cls. Blank or malformed input gives null instead of an exception.
	 */
	public static <T> T fromJsonObject(String json, Class<T> cls) {
		if (StringUtils.isBlank(json)) {
			return null;
		}
		try {
			return new Gson().fromJson(json, cls);
		} catch (JsonParseException e) {
			return null;
		}
	}

	/** Null members are left out. */
	public static String toJsonString(Object obj) {
		return new Gson().toJson(obj);
	}
}
