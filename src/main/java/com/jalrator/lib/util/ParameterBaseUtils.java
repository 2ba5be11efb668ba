package com.jalrator.lib.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * 请求对象转参数
 */
public class ParameterBaseUtils {

	/**
	 * Maps each instance field of obj's class (and, when withSuper is true, of every superclass)
	 * to its value. Private fields are read, static fields and null values are left out, and
	 * values are kept as they are (a File or a List stays one).
	 */
	public static Map<String, Object> objToObjMap(Object obj, boolean withSuper) {
		Map<String, Object> map = new HashMap<String, Object>();
		Class<?> cls = obj.getClass();
		while (cls != null && cls != Object.class) {
			for (Field field : cls.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers())) {
					continue;
				}
				try {
					field.setAccessible(true);
					Object value = field.get(obj);
					if (value != null) {
						map.put(field.getName(), value);
					}
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
			if (!withSuper) {
				break;
			}
			cls = cls.getSuperclass();
		}
		return map;
	}
}
