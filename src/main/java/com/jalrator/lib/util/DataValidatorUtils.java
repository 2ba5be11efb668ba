package com.jalrator.lib.util;

/**
 * 数据校验
 */
public class DataValidatorUtils {

	/** A mainland mobile number: 11 digits starting with 1. Null or empty is not one. */
	public static boolean isMobile(String mobile) {
		return mobile != null && mobile.matches("1[0-9]{10}");
	}
}
